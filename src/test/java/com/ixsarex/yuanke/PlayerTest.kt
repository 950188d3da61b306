/*
 * Robolectric tests of the audio player screen opened by openPlayer(). They check that the play
 * list fills the rows, the track count and the waveform seek bar, and that the play, next,
 * previous and row controls move the service's playingPosition. They also cover the speed and
 * play-mode dialogs, which reach the service and the "play_mode" int stored under "yc", how the
 * waveform follows playback and seeks when scrolled, and how a row's mic button shows the
 * evaluator's result as a score. Every test opens its own player and reads state through the small
 * view helpers below.
 */
package com.ixsarex.yuanke

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.utils.DensityUtils
import com.ixsarex.yuanke.widget.YcWaveformSeekBar
import com.renrolin.cloudrecitation.R
import com.yc.music.config.PlayModeEnum
import com.yc.music.model.AudioBean
import com.yc.music.utils.MusicSpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PlayerTest : AppTest() {
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Robolectric's shadow reports the resource id a drawable was loaded from, so icons are
     * compared by R.mipmap id and not as drawable objects.
     */
    private fun icon(v: View, id: Int) = shadowOf(v.findViewById<ImageView>(id).drawable).createdFromResId
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.mRecyclerView)
    private fun bar(a: Activity) = a.findViewById<YcWaveformSeekBar>(R.id.seekbar)
    /**
     * Clicks entry index of the newest AlertDialog's list, as a user picking an option, then calls
     * idle() before the caller asserts.
     */
    private fun choose(index: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
        idle()
    }

    @Test
    fun playlistFillsRowsCountAndWaveformAndPlaysTheFirstTrack() {
        val p = openPlayer()
        // tv_3 holds the list size and tv_1 the 1-based number of the current track. The waveform
        // has one block per track.
        assertEquals("3", text(p, R.id.tv_3))
        assertEquals(3, rows(p).adapter!!.itemCount)
        assertEquals(3, bar(p).view.childCount)
        assertEquals("1", text(p, R.id.tv_1))
        assertEquals("春眠不觉晓，处处闻啼鸟。", text(p, R.id.tv_title))
        // While a track plays the button shows ic_play_stop, so this proves the first track starts
        // at once.
        assertEquals(R.mipmap.ic_play_stop, icon(p.window.decorView, R.id.iv_play))
        assertEquals(View.VISIBLE, rows(p).getChildAt(0).findViewById<View>(R.id.iv_play_ic).visibility)
        // Rows that are not playing hide the marker as INVISIBLE, not GONE, so row layout stays
        // the same.
        assertEquals(View.INVISIBLE, rows(p).getChildAt(1).findViewById<View>(R.id.iv_play_ic).visibility)
    }

    @Test
    fun controlsPauseResumeSkipAndPickTracks() {
        val p = openPlayer()
        // The first click pauses and shows ic_play. The second click resumes.
        click(p, R.id.iv_play)
        assertEquals(R.mipmap.ic_play, icon(p.window.decorView, R.id.iv_play))
        click(p, R.id.iv_play)
        assertEquals(R.mipmap.ic_play_stop, icon(p.window.decorView, R.id.iv_play))
        click(p, R.id.iv_next)
        assertEquals("2", text(p, R.id.tv_1))
        assertEquals("白日依山尽，黄河入海流。欲穷千里目，更上一层楼。", text(p, R.id.tv_title))
        click(p, R.id.iv_pre)
        assertEquals("1", text(p, R.id.tv_1))
        // No play mode is stored here, so PlayService.skip uses LOOP: floorMod(0 - 1, 3) = 2 wraps
        // from the first track to the third.
        click(p, R.id.iv_pre)
        assertEquals("3", text(p, R.id.tv_1))
        // A row click selects that row's track: row index 1 becomes playingPosition 1, shown as
        // "2".
        rows(p).getChildAt(1).performClick()
        idleFor(300)
        assertEquals(1, service.playingPosition)
        assertEquals("2", text(p, R.id.tv_1))
    }

    @Test
    fun speedDialogReachesTheServiceAndTheLabel() {
        val p = openPlayer()
        assertEquals("1.0x", text(p, R.id.tv_Speed))
        click(p, R.id.tv_Speed)
        // The second speed entry is 1.5x. The choice reaches the service, the label and closes the
        // dialog.
        choose(1)
        assertEquals(1.5f, service.playSpeed)
        assertEquals("1.5x", text(p, R.id.tv_Speed))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun playModeDialogStoresTheChoiceAndTheIconFollows() {
        val p = openPlayer()
        assertEquals(R.mipmap.ic_repeat, icon(p.window.decorView, R.id.iv_model))
        click(p, R.id.iv_model)
        // Entry 2 stores SHUFFLE's value and entry 1 stores SINGLE's value, so list order differs
        // from enum order. Each stored mode has its own icon.
        choose(2)
        assertEquals(PlayModeEnum.SHUFFLE.value(), MusicSpUtils.getInstance("yc").getInt("play_mode", -1))
        assertEquals(R.mipmap.ic_play_model_sj, icon(p.window.decorView, R.id.iv_model))
        click(p, R.id.iv_model)
        choose(1)
        assertEquals(PlayModeEnum.SINGLE.value(), MusicSpUtils.getInstance("yc").getInt("play_mode", -1))
        assertEquals(R.mipmap.ic_play_model_s, icon(p.window.decorView, R.id.iv_model))
    }

    @Test
    fun waveformFollowsProgressAndADragSeeksToTheTrackUnderItAfterReattaching() {
        val p = openPlayer()
        val bar = bar(p)
        // After about 1.2 s of playback the time label reads 00:01 and the bar's lasttime has
        // moved.
        idleFor(1200)
        assertEquals("00:01", text(p, R.id.tv_time))
        assertTrue(bar.lasttime > 0)
        val parent = bar.parent as ViewGroup
        val index = parent.indexOfChild(bar)
        // The bar is removed and re-added at the same index, so the drag below runs on a view that
        // has been detached and attached again.
        parent.removeView(bar)
        parent.addView(bar, index)
        idle()
        // Scroll offset for the middle of the second block: the first block's width, the 8dp gap,
        // then half the second block.
        val x = bar.view.getChildAt(0).width + DensityUtils.dp2px(p, 8f) + bar.view.getChildAt(1).width / 2
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Up to five tries. Each one shifts by one more pixel so every scrollTo is a new position,
        // and lets real and looper time pass. The loop stops once the service reaches track 2.
        for (attempt in 0 until 5) {
            bar.scrollTo(x + attempt, 0)
            Thread.sleep(300)
            idleFor(300)
            if (service.playingPosition == 1) break
        }
        assertEquals("2", text(p, R.id.tv_1))
        assertTrue(bar.lasttime in 4000L..8000L)
        assertTrue(service.playingPosition == 1)
    }

    @Test
    fun anUnattachedWaveformPollsNothingAndNewDataReplacesItsBlocks() {
        // Lists live threads whose class is YcWaveformSeekBar or nested in it. A bar that was only
        // constructed must start none.
        fun pollers() = Thread.getAllStackTraces().keys.filter { it.javaClass.name.startsWith(YcWaveformSeekBar::class.java.name) }
        val before = pollers()
        val bar = YcWaveformSeekBar(app)
        assertTrue((pollers() - before).isEmpty())
        val one = listOf(AudioBean().apply { duration = 2350 })
        bar.setdata(one)
        // Setting the same list twice still leaves one block, so setdata replaces blocks rather
        // than appending them.
        bar.setdata(one)
        assertEquals(1, bar.view.childCount)
        val block = bar.view.getChildAt(0).layoutParams as LinearLayout.LayoutParams
        assertEquals(DensityUtils.getScreenW(app) / 2, block.marginEnd)
        // The block's end margin is half the screen width, and setdata writes each block's width
        // back into its bean's fileSize.
        assertEquals(block.width.toLong(), one[0].fileSize)
    }

    @Test
    fun completingTheLastTrackRewindsTheWaveform() {
        val p = openPlayer()
        rows(p).getChildAt(2).performClick()
        idleFor(200)
        // Picking the third track puts lasttime at 9000 or more, so lasttime counts across the
        // whole list rather than within one track.
        assertTrue(bar(p).lasttime >= 9000)
        // When the last track ends, LOOP wraps playback to the first track and the waveform
        // rewinds to 0.
        idleFor(TRACK_MS - 50L)
        assertEquals(0L, bar(p).lasttime)
    }

    @Test
    fun micEvaluatesTheRowAndShowsTheResultAsItsScore() {
        val p = openPlayer()
        // The first mic click shows a toast, turns the mic icon on and hides the score. It also
        // stores SINGLE so the row repeats while it is read.
        rows(p).getChildAt(0).findViewById<View>(R.id.tv_sd).performClick()
        idleFor(700)
        assertEquals("开始评测", ShadowToast.getTextOfLatestToast())
        assertEquals(R.mipmap.ic_mic_on, icon(rows(p).getChildAt(0), R.id.tv_sd))
        assertEquals(View.GONE, rows(p).getChildAt(0).findViewById<View>(R.id.tv_fs).visibility)
        assertEquals(PlayModeEnum.SINGLE.value(), MusicSpUtils.getInstance("yc").getInt("play_mode", -1))
        rows(p).getChildAt(0).findViewById<View>(R.id.tv_sd).performClick()
        idleFor(700)
        assertEquals(R.mipmap.ic_mic_off, icon(rows(p).getChildAt(0), R.id.tv_sd))
        val score = rows(p).getChildAt(0).findViewById<TextView>(R.id.tv_fs)
        assertEquals(View.VISIBLE, score.visibility)
        // The second click stops evaluation. The SpeechEvaluator stub answers "text=" plus the
        // row's text, which is shown after the score label.
        assertTrue(score.text.startsWith("分数：text=春眠不觉晓"))
    }
}

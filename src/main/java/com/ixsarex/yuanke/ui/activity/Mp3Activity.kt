/*
 * Shows an online audio playlist with a horizontal waveform seekbar, and hands a speech evaluator
 * to the list adapter. initView wires the controls and player callbacks, then load() fetches the
 * list from test.php, turns each entry into an AudioBean and gives the same list to the adapter,
 * BaseAppHelper and the seekbar, so indexes match across all three. Playback events come back
 * through OnPlayerEventListener to update labels, highlight the playing row and advance the
 * seekbar. The seekbar is treated as track segments laid end to end: changPostion turns a track
 * index into a scroll offset and elapsed time, and loactionPlay turns a scroll offset back into a
 * track index and an in-track position. isUserTouch, mLastProgress and mtouchProgress carry state
 * between these paths, telling user drags from playback and holding a dragged position until
 * playback restarts and the seek completes.
 */
package com.ixsarex.yuanke.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.iflytek.cloud.SpeechEvaluator
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.model.Playinfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.adapter.PlayAdapter
import com.ixsarex.yuanke.utils.DensityUtils
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.utils.StringUtils
import com.ixsarex.yuanke.widget.YcWaveformSeekBar
import com.yc.music.config.PlayModeEnum
import com.yc.music.inter.OnPlayerEventListener
import com.yc.music.model.AudioBean
import com.yc.music.tool.BaseAppHelper
import com.yc.music.utils.MusicSpUtils
import com.renrolin.cloudrecitation.R

class Mp3Activity : BaseActivity() {
    private val playAdapter by lazy { PlayAdapter() }
    /**
     * Set by any touch on the seekbar and cleared once a drag's scroll comes to rest, so only
     * user-driven scrolls count as seeking.
     */
    var isUserTouch = false
    /**
     * Progress value already applied to the seekbar; onUpdateProgress only scrolls by the amount
     * beyond it, and it is reset to 0 whenever the seekbar jumps to a track start.
     */
    var mLastProgress = 0
    /**
     * Position inside a track picked by dragging; onPlayerStart seeks to it when it is above 0,
     * and onSeekComplete clears it.
     */
    var mtouchProgress = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(savedInstanceState: Bundle?) {
        // Click handlers and player callbacks are registered before load(), so they are in place
        // when the loaded list auto-plays its first item.
        initPlayServiceListener()

        findViewById<RecyclerView>(R.id.mRecyclerView).let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.setHasFixedSize(true)
            it.adapter = playAdapter
        }

        load()

        initPlayMode()
        initPlaySpeed()

        playAdapter.setOnItemClickListener { adapter, view, position ->
            changPostion(position)
            // The seekbar is moved to the tapped track first, then the service is asked to play
            // that index.
            BaseAppHelper.get().playService.play(position)
        }

        playAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_sd) {
                val item = playAdapter.data[position]
            }
        }

        // The adapter gets this same instance, so its parameters are set right after, and
        // onDestroy destroys it and clears the field.
        mIse = SpeechEvaluator.createEvaluator(this, null)
        playAdapter.setSpeechEvaluator(mIse)
        setParams()
    }

    private fun setParams() {
        mIse?.setParameter("language", "zh_cn")
        mIse?.setParameter("ent", "cn_vip")
        mIse?.setParameter("subject", "ise")
        mIse?.setParameter("plev", "0")
        mIse?.setParameter("ise_unite", "1")
        mIse?.setParameter("rst", "entirety")

        mIse?.setParameter("extra_ability", "syll_phone_err_msg;pitch;multi_dimension")

        mIse?.setParameter("category", "complete")
        mIse?.setParameter("text_encoding", "utf-8")

        mIse?.setParameter("vad_bos", "5000")  // 设置前端点
        mIse?.setParameter("vad_eos", "1800") // 设置后端点

        mIse?.setParameter("speech_timeout", "5000") // 设置录音超时时间

        mIse?.setParameter("aue", "opus")
        mIse?.setParameter("audio_format", "wav")
        // The evaluator's recording is written to ise.wav in the app's external msc folder; the !!
        // throws if getExternalFilesDir returns null.
        mIse?.setParameter("ise_audio_path", getExternalFilesDir("msc")!!.getAbsolutePath() + "/ise.wav")

    }

    private fun initPlaySpeed(){
        val playSpeed = BaseAppHelper.get().musicService.playSpeed
        findViewById<TextView>(R.id.tv_Speed).text = "${playSpeed}x"
        // Reapplies the speed the service already reports, so the label and the player agree when
        // the screen opens.
        BaseAppHelper.get().musicService.setPlaySpeed(playSpeed)
    }

    private fun initPlayMode() {
        // Reads the saved mode from the "yc" preferences, defaulting to LOOP; any unknown value
        // also shows the repeat icon.
        val playModeId = MusicSpUtils.getInstance("yc").getInt("play_mode", PlayModeEnum.LOOP.value())
        val resId = when (playModeId) {
            PlayModeEnum.LOOP.value() -> R.mipmap.ic_repeat
            PlayModeEnum.SHUFFLE.value() -> R.mipmap.ic_play_model_sj
            PlayModeEnum.SINGLE.value() -> R.mipmap.ic_play_model_s
            else -> R.mipmap.ic_repeat
        }
        findViewById<ImageView>(R.id.iv_model).setImageResource(resId)
    }

    override fun getLayoutId(): Int = R.layout.activity_mp3

    var mIse: SpeechEvaluator? = null

    override fun onDestroy() {
        mIse?.let {
            it.destroy()
            mIse = null
        }
        // Quits the shared music service when this screen is destroyed, so playback does not
        // continue after it.
        BaseAppHelper.get().musicService.quit()
        super.onDestroy()
    }

    override fun load() {
        HttpRes.requestGet("test.php", null, object : CustomCallBack<List<Playinfo>>() {

            override fun onSuccess(playinfolist: List<Playinfo>) {

                val mPlayList = mutableListOf<AudioBean>()
                for (i in 0 until playinfolist.size) {
                    val playinfo = playinfolist.get(i)
                    val audioBean = AudioBean()
                    // The id is the entry's index as a string, so the third entry gets "2";
                    // onChangeImpl passes this id to the adapter as playId.
                    audioBean.id = i.toString()
                    audioBean.duration = playinfo.item_duration
                    audioBean.title = playinfo.item_txt
                    audioBean.path = playinfo.item_mp3
                    audioBean.type = AudioBean.Type.ONLINE
                    mPlayList.add(audioBean)
                }
                playAdapter.setNewData(mPlayList)
                findViewById<TextView>(R.id.tv_3).text = mPlayList.size.toString()
                // The service, adapter and seekbar all receive the same list, so an index means
                // the same track in each.
                BaseAppHelper.get().setMusicList(mPlayList)
                findViewById<YcWaveformSeekBar>(R.id.seekbar).setdata(mPlayList)
                if (mPlayList.isNotEmpty()) {
                    //默认播放第一首
                    BaseAppHelper.get().playService.play(0)
                }
            }

        })
    }


    fun showSinglemModelAlertDialog() {
        val singleChoiceItems = arrayOf("顺序播放", "单曲循环", "随机播放") /* 数据源 */
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("模式")
        // Item indexes map to modes as 0 → LOOP, 1 → SINGLE, 2 → SHUFFLE; the choice is saved and
        // the icon refreshed before the dialog closes.
        builder.setSingleChoiceItems(singleChoiceItems, 0) { dialogInterface, index ->
            when (index) {
                0 -> MusicSpUtils.getInstance("yc").put("play_mode", PlayModeEnum.LOOP.value())
                1 -> MusicSpUtils.getInstance("yc").put("play_mode", PlayModeEnum.SINGLE.value())
                2 -> MusicSpUtils.getInstance("yc").put("play_mode", PlayModeEnum.SHUFFLE.value())
            }
            initPlayMode()
            if (dialogInterface != null) {
                dialogInterface.dismiss()
            };
        }.create().show()
    }

    fun showSpeedAlertDialog(textView: TextView) {
        val singleChoiceItems = arrayOf("1.0", "1.5", "2.0", "2.5", "3.0") /* 数据源 */
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("倍数")
        builder.setSingleChoiceItems(singleChoiceItems, 0) { dialogInterface, index ->
            val speed = singleChoiceItems.get( index)
            // The chosen label is parsed directly, so "1.5" sets a speed of 1.5f and the label
            // then reads "1.5x".
            BaseAppHelper.get().musicService.setPlaySpeed(speed.toFloat())

            if (dialogInterface != null) {
                dialogInterface.dismiss()
            };

            textView.text = "${speed}x"
        }.create().show()
    }
    fun initPlayServiceListener() {
         /*
        * 设置视图
        * */

        findViewById<ImageView>(R.id.iv_dw).clickWithTrigger {
            // Scrolls the list to the row of the track the service is currently playing.
            findViewById<RecyclerView>(R.id.mRecyclerView).smoothScrollToPosition(BaseAppHelper.get().musicService.playingPosition)
        }

        findViewById<TextView>(R.id.tv_Speed).clickWithTrigger {
            //弹出倍速选项框
            showSpeedAlertDialog(it as TextView)
        }

        findViewById<ImageView>(R.id.iv_play).clickWithTrigger {
            BaseAppHelper.get().musicService.playPause()
        }

        findViewById<ImageView>(R.id.iv_pre).clickWithTrigger {
            val position = BaseAppHelper.get().musicService.playingPosition
            val preposition = position - 1
            // The seekbar is moved before the service switches track; changPostion clamps, so on
            // the first track the -1 becomes 0.
            changPostion(preposition)
            BaseAppHelper.get().musicService.prev()
        }
        findViewById<ImageView>(R.id.iv_next).clickWithTrigger {
            val position = BaseAppHelper.get().musicService.playingPosition
            val nextposition = position + 1
            changPostion(nextposition)
            BaseAppHelper.get().musicService.next()
        }

        findViewById<ImageView>(R.id.iv_model).clickWithTrigger {
            //弹出播放模式选项框
            showSinglemModelAlertDialog()
            initPlayMode()
        }

        // 判断 BaseAppHelper 中获取的 musicService 是否为空
        if (BaseAppHelper.get().musicService == null) return

        findViewById<YcWaveformSeekBar>(R.id.seekbar).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning false lets the seekbar still handle the touch itself; any earlier
                // dragged position is cleared so a new drag starts from 0.
                isUserTouch = true
                mtouchProgress = 0
                return false
            }
        })

        findViewById<YcWaveformSeekBar>(R.id.seekbar).setScrollViewListener(object : YcWaveformSeekBar.OnScrollListener {

            override fun onScrollStateChanged(view: HorizontalScrollView?,
                                              scrollState: Int, arriveBottom: Boolean) {
                // Only scrolls that follow a touch on the seekbar count as seeking. While the drag
                // is moving, playback is stopped and the labels are refreshed. When the scroll
                // state returns to idle, the found track is played, and mtouchProgress is kept for
                // onPlayerStart to seek to.
                if (isUserTouch) {
                    // Called on every state change during a user drag so the track number and time
                    // labels follow the finger.
                    loactionPlay(view?.scrollX ?: 0)
                    if (scrollState == YcWaveformSeekBar.OnScrollListener.SCROLL_STATE_IDLE) {
                        val moveProgress = loactionPlay(view?.scrollX ?: 0)
                        BaseAppHelper.get().playService.play(moveProgress)
                        isUserTouch = false
                    } else {
                        BaseAppHelper.get().playService.stop()
                    }
                }

            }

            override fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int) {

            }
        })
        //设置状态监听
        BaseAppHelper.get().musicService.setOnPlayEventListener(object : OnPlayerEventListener {
            override fun onChange(music: AudioBean?) {
                //切换歌曲播放
                onChangeImpl(music)

                //可以在此处进行UI的更新
            }

            override fun onPlayerStart() {
                val position = BaseAppHelper.get().musicService.playingPosition
                // Each time playback starts, the seekbar is moved to the start of the playing
                // track, which also resets mLastProgress.
                changPostion(position)
                LogUtils.e("onPlayerStart---" + position)
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ic_play_stop)
                //播放开始，可以根据自己需求设置 视图样式
                if (mtouchProgress > 0) {
                    mLastProgress = mtouchProgress
                    BaseAppHelper.get().playService.seekTo(mtouchProgress)

                } else {
                    mLastProgress = 0
                }
            }

            override fun onPlayerPause() {
                //播放暂停，可以根据自己需求设置 视图样式
                LogUtils.e("onPlayerPause---")
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ic_play)
            }

            override fun onUpdateProgress(progress: Int) {
                //进度更新
                val showtime = StringUtils.ShowTime(progress)
                findViewById<TextView>(R.id.tv_time).text = showtime
                // Only forward movement scrolls the seekbar: with mLastProgress 3000 and progress
                // 5000, dif is 2000 and mLastProgress becomes 5000, while a smaller progress is
                // ignored.
                var dif = progress - mLastProgress
                LogUtils.d("seekbar", "progress-->$progress,mLastProgress-->$mLastProgress,dif-->$dif");
                if (dif > 0) {
                    findViewById<YcWaveformSeekBar>(R.id.seekbar).setScrollProgress(dif)
                    mLastProgress = progress
                }
            }

            override fun onBufferingUpdate(percent: Int) {
                //开始播放之后 进行的缓冲更新--用于网络播放
            }

            override fun onCompletion() {
                //播放完成，没有下一曲时回到开头
                val isHaveNext = BaseAppHelper.get().musicService.isHaveNext
                // When no next track exists, the seekbar returns to its start and its elapsed time
                // to 0.
                if (!isHaveNext) {
                    findViewById<YcWaveformSeekBar>(R.id.seekbar).scrollTo(0, 0)
                    findViewById<YcWaveformSeekBar>(R.id.seekbar).setLasttime(0)
                }
            }

            override fun onTimer(remain: Long) {
                //关闭定时播放的 剩余时间
            }

            override fun onSeekComplete() {
                val position = BaseAppHelper.get().musicService.playingPosition
                LogUtils.d("seekbar", "onSeekComplete")

                // Elapsed time is the sum of durations of all tracks before the playing one, plus
                // the dragged in-track position; clearing mtouchProgress afterwards stops a later
                // onPlayerStart from seeking again.
                var ljTime: Long = 0
                for (i in 0 until position) {
                    val item = playAdapter.data[i]
                    ljTime += item.duration
                }

                findViewById<YcWaveformSeekBar>(R.id.seekbar).setLasttime(ljTime + mtouchProgress)
                mtouchProgress = 0
            }
        })
    }

    /**
     * Converts a track index into the seekbar scroll offset and the elapsed time at that track's
     * start, then applies both.
     */
    private fun changPostion(postion: Int) {
        var nextposition = postion
        // The index is clamped to 0..size; size itself is allowed, so moving past the last track
        // sums every segment and scrolls to the strip's end.
        if (nextposition < 0) {
            nextposition = 0
        } else if (nextposition > playAdapter.data.size) {
            nextposition = playAdapter.data.size
        }
        var ljTime: Long = 0
        var ljwidth = 0
        for (i in 0 until nextposition) {
            val item = playAdapter.data[i]
            ljTime += item.duration

            // Each segment takes its child view's width plus an 8dp gap; e.g. index 2 with child
            // widths 100 and 120 and a 24px gap gives 268px.
            ljwidth += ((findViewById<YcWaveformSeekBar>(R.id.seekbar).getView().getChildAt(i).width) + DensityUtils.dp2px(this@Mp3Activity, 8f))
        }
        findViewById<YcWaveformSeekBar>(R.id.seekbar).smoothScrollTo(ljwidth, 0)
        // The seekbar now sits at a track start, so later progress updates are measured from 0.
        mLastProgress = 0
        findViewById<YcWaveformSeekBar>(R.id.seekbar).setLasttime(ljTime)
    }

    /**
     * Finds which segment contains scrollX, updates the track-number and time labels, stores the
     * in-track position in mtouchProgress, and returns the segment index, or 0 if none is found.
     */
    private fun loactionPlay(scrollX: Int): Int {
        val count = findViewById<YcWaveformSeekBar>(R.id.seekbar).getView().childCount
        var ljwidth: Int = 0
        for (i in 0 until count) {
            //移动进度
            val childWidth = if (i == findViewById<YcWaveformSeekBar>(R.id.seekbar).getView().childCount - 1) {
                findViewById<YcWaveformSeekBar>(R.id.seekbar).getView().getChildAt(i).width
            } else {
                (findViewById<YcWaveformSeekBar>(R.id.seekbar).getView().getChildAt(i).width) + DensityUtils.dp2px(this@Mp3Activity, 8f)
            }
            ljwidth += childWidth
            // Distance of scrollX into this segment: with widths 124 then 100 and scrollX 150,
            // segment 1 ends at 224, so the offset is 100 - (224 - 150) = 26.
            val offsetProgress = childWidth - (ljwidth - scrollX)

            LogUtils.d("seekbar", "index:" + i + ",scrollX:" + scrollX + ",widthChild:" + childWidth + ",ljwidth:" + ljwidth + ",offsetProgress:" + offsetProgress + "," );

            // A segment that ends before scrollX is skipped; the first one reaching it is the
            // match.
            if (ljwidth - scrollX < 0) continue

            findViewById<TextView>(R.id.tv_1).text = "${i + 1}"
            val item = playAdapter.data[i]
            // Scales the offset to the track's duration: offset 26 of width 100 on a 60000
            // duration gives 15600.
            mtouchProgress = ((item.duration * offsetProgress) / childWidth).toInt()
            val showtime = StringUtils.ShowTime(mtouchProgress)
            findViewById<TextView>(R.id.tv_time).text = showtime

            LogUtils.d("seekbar", "index:" + i + ",mtouchProgress:" + mtouchProgress + ",duration:" + item.duration );
            return i

        }
        return 0

    }

    private fun onChangeImpl(music: AudioBean?) {
        // A null track leaves the labels and list unchanged.
        if (music==null){
            return
        }
        val postion = BaseAppHelper.get().musicService.playingPosition
        findViewById<TextView>(R.id.tv_1).text = "${postion+1}"
        val id = music.id
        // The adapter gets the new track's id and is fully refreshed so it can mark the playing
        // row.
        playAdapter.playId = id
        findViewById<TextView>(R.id.tv_title).text = music.title
        playAdapter.notifyDataSetChanged()
        MoveToPosition(postion)
        LogUtils.e("onChangeImpl----" + postion)
    }

    /**
     * Brings row n to the top of the list: if n is at or above the first visible row, or below the
     * last, it scrolls to n directly; if n is visible, it scrolls by that row's top offset.
     */
    fun MoveToPosition(n: Int) {

        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        val firstItem = (findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition();
        val lastItem = (findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager as LinearLayoutManager).findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            val top = findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(n - firstItem).top;
            findViewById<RecyclerView>(R.id.mRecyclerView).scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(n);
        }
    }
}

/*
 * Binds AudioBean rows showing a title, an optional score and a microphone toggle, and runs speech
 * evaluation from that toggle. A click on the mic either starts the shared SpeechEvaluator on the
 * item's title or stops it, then flips item.isRead and redraws the row. The last evaluator result
 * is stored as item.score and that item's row is refreshed. An error resets isRead so the next
 * click starts again. setSpeechEvaluator must be called first, or clicks only flip the flag.
 */
package com.ixsarex.yuanke.ui.adapter

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.toast.ToastUtils
import com.iflytek.cloud.EvaluatorListener
import com.iflytek.cloud.EvaluatorResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechEvaluator
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.utils.LogUtils
import com.yc.music.config.PlayModeEnum
import com.yc.music.model.AudioBean
import com.yc.music.utils.MusicSpUtils
import com.renrolin.cloudrecitation.R

class PlayAdapter   : BaseQuickAdapter<AudioBean, BaseViewHolder>(R.layout.itmes_play) {
    /**
     * Shared by every row. While null, the safe calls skip starting and stopping, but the row's
     * read flag still flips.
     */
    var mIse: SpeechEvaluator? = null

    //是否是当前播放的歌曲
    var playId = ""

    override fun convert(helper: BaseViewHolder, item: AudioBean) {
        helper.setText(R.id.tv_name, item.title)
        val mIv = helper.getView<ImageView>(R.id.tv_sd)
        // Hides tv_fs while the score is null or empty, so the score text set next is only seen
        // once a result has arrived.
        helper.setGone(R.id.tv_fs, !item.score.isNullOrEmpty())
        helper.setText(R.id.tv_fs, "分数：${item.score}分")
        // Only the row whose id equals playId shows the play marker, and a new playId needs a
        // notify before rows redraw.
        helper.setVisible(R.id.iv_play_ic, playId == item.id)
        if (item.isRead) {//如果点击开始
            mIv.setImageResource(R.mipmap.ic_mic_on)
        } else {//如果点击停止
            mIv.setImageResource(R.mipmap.ic_mic_off)
        }
        // The branch reads isRead from before the flip at the end, so false starts evaluation and
        // true stops it. The flip runs in both cases as soon as the call returns, before any
        // result arrives.
        mIv.clickWithTrigger {
            if (!item.isRead) {

                ToastUtils.show("开始评测")
                // Stores the single play mode under "play_mode" in the "yc" preferences before
                // evaluation starts.
                MusicSpUtils.getInstance("yc")
                    .put("play_mode", PlayModeEnum.SINGLE.value())
                mIse?.startEvaluating(item.title, null, object : EvaluatorListener {
                    override fun onResult(result: EvaluatorResult, isLast: Boolean) {
                        LogUtils.d("evaluator result :$isLast")
                        // Only the final callback is kept, and earlier calls are just logged.
                        if (isLast) {// 判断是否是最后的结果
                            val builder = StringBuilder()
                            builder.append(result.resultString)    // 拼接最后的结果
                            if (!TextUtils.isEmpty(builder)) { /* result字符串即为最终的评测结果 */
                                // The whole raw result string becomes the score, so the row shows
                                // exactly what the evaluator returned.
                                item.score = builder.toString()
                                // The row may show another item by now, so the item's own position is
                                // refreshed.
                                val position = data.indexOf(item)
                                // The text is written straight into this holder only when it still
                                // shows the same item.
                                if (helper.layoutPosition == position) helper.setText(R.id.tv_fs, "分数：${item.score}分")
                                //当前选中项刷新
                                this@PlayAdapter.notifyItemChanged(position)
                            }
                        }
                    }

                    override fun onError(error: SpeechError) {
                        LogUtils.e("onError---" + error.errorDescription)
                        ToastUtils.show(error.errorDescription)
                        // Going back to false makes the next click start evaluation again. The row
                        // is found through data.indexOf because the holder may now show another
                        // item.
                        item.isRead = false
                        this@PlayAdapter.notifyItemChanged(data.indexOf(item))
                    }

                    override fun onBeginOfSpeech() {
                        LogUtils.d("evaluator begin---录音机已经准备好了")
                    }

                    override fun onEndOfSpeech() {
                        LogUtils.d("evaluator stoped---进入识别过程")
                    }

                    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle) {
                    }

                    override fun onVolumeChanged(volume: Int, data: ByteArray) {
                        LogUtils.d("返回音频数据：${data.size}")
                    }

                })
            } else {
                mIse?.stopEvaluating()
            }
            item.isRead = !item.isRead
            // Redraws the clicked row so the mic icon matches the new flag.
            this@PlayAdapter.notifyItemChanged(helper.layoutPosition)
        }
    }

    /**
     * Holds the evaluator that every row's click uses.
     */
    fun setSpeechEvaluator(eva: SpeechEvaluator?) {
        mIse = eva
    }
}

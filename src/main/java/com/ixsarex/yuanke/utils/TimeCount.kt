/*
 * Counts down on a TextView, disabling it and showing whole seconds left, then re-enables it with
 * a resend label when time runs out.
 */
package com.ixsarex.yuanke.utils

import android.os.CountDownTimer
import android.widget.TextView

class TimeCount(
        millisInFuture: Long, countDownInterval: Long, private val btn_count: TextView
) : CountDownTimer(millisInFuture, countDownInterval) { //参数依次为总时长,和计时的时间间隔

    override fun onTick(millisUntilFinished: Long) { //计时过程显示
        btn_count.setEnabled(false)
        // Integer division truncates, so 4999 ms left shows 4s.
        btn_count.setText((millisUntilFinished / 1000).toString() + "s")
    }

    override fun onFinish() { //计时完毕时触发
        btn_count.setEnabled(true)
        btn_count.setText("重新发送")
    }

}

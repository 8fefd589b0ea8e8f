/*
 * Counts down totalTime, ignoring ticks; on finish it notifies the controller's callback, then
 * cancels and clears the controller's countDownTimer.
 */
package com.obnevio.audiotranscribe.controller

import android.os.CountDownTimer

/**
 * @Description :录音状态倒计时定时器
 */
class RecordingCountdownTimer(totalTime: Long, interval: Long,
                              private val controller: RealTimeRecordingController
                              , countdownInterval:Long
) :
    CountDownTimer(totalTime, interval) {
    override fun onTick(millisUntilFinished: Long) {
    }

    /**
     * The callback runs before the reference is cleared, so it can still see
     * controller.countDownTimer set.
     */
    override fun onFinish() {
        controller.callback.onCountdownFinished()
        controller.countDownTimer?.cancel()
        controller.countDownTimer = null
    }
}

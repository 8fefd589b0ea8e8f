/*
 * Passes each animated value to the layout manager as its progress and lays out again. Once
 * progress reaches 1, it fires the layout-changed callback, clears the pending operation and lays
 * out again.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator

class ExpandAnimatorListener(private val manager: RtePortraitLayoutManager) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        manager.setAnimationProgress(animator.animatedValue as Float)
        manager.requestLayout()
        if (manager.getAnimationProgress() == 1.0f) {
            //完成添加的回调
            manager.getCallback()?.onLayoutChanged()
            manager.setPendingOperation(RtePortraitLayoutManager.Operation.NONE)
            manager.requestLayout()
        }
    }
}

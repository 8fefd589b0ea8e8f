/*
 * Drives a collapse animation by passing each animated value to the layout manager as its progress
 * and laying out again. At progress 0 it reports the removal, resets the manager and lays out once
 * more.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator

class CollapseAnimatorListener(private val manager: RtePortraitLayoutManager) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        manager.setAnimationProgress(animator.animatedValue as Float)
        manager.requestLayout()

        if (manager.getAnimationProgress() == 0.0f) {
            //完成删除的回调
            manager.getCallback()?.remove(manager.getOperationPosition())
            manager.setAnimationProgress(1.0f)
            manager.setPendingOperation(RtePortraitLayoutManager.Operation.NONE)
            manager.requestLayout()
        }
    }
}

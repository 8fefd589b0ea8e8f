/*
 * Listens to one item move animation of BaseItemAnimator. Start and end report the move to the
 * item animator. End also detaches the listener, drops the holder from moveAnimations and then
 * calls dispatchFinishedWhenDone. Cancel resets translation only on the axes whose starting offset
 * was nonzero.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.RecyclerView

internal class MoveListener(private val itemAnimator: BaseItemAnimator, private val holder: RecyclerView.ViewHolder,
                            private val fromX: Int, private val itemView: View, private val fromY: Int,
                            private val propertyAnimator: ViewPropertyAnimator) : BaseItemAnimator.DefaultAnimatorListener() {
    /**
     * After a cancel, Animator still calls onAnimationEnd, so the bookkeeping there runs on both
     * paths.
     */
    override fun onAnimationCancel(animator: Animator) {
        if (fromX != 0) {
            itemView.translationX = 0f
        }
        if (fromY != 0) {
            itemView.translationY = 0f
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        // The view reuses this ViewPropertyAnimator, so the listener is cleared before any later
        // animation.
        propertyAnimator.setListener(null)
        itemAnimator.dispatchMoveFinished(holder)
        itemAnimator.moveAnimations.remove(holder)
        itemAnimator.dispatchFinishedWhenDone()
    }

    override fun onAnimationStart(animator: Animator) {
        itemAnimator.dispatchMoveStarting(holder)
    }
}

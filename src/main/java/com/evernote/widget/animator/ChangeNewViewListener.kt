/*
 * Listens to one change animation of BaseItemAnimator. At start it reports the change starting. At
 * end it detaches itself, restores full opacity and zero translation, reports the change finished,
 * removes the holder from changeAnimations and lastly calls dispatchFinishedWhenDone.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator

internal class ChangeNewViewListener(private val itemAnimator: BaseItemAnimator,
                                     private val changeInfo: BaseItemAnimator.ChangeInfo, private val propertyAnimator: ViewPropertyAnimator,
                                     private val itemView: View) : BaseItemAnimator.DefaultAnimatorListener() {
    override fun onAnimationEnd(animator: Animator) {
        // A view reuses its ViewPropertyAnimator, so clearing the listener keeps it from firing
        // for later animations of the same view.
        propertyAnimator.setListener(null)
        itemView.alpha = 1f
        itemView.translationX = 0f
        itemView.translationY = 0f
        itemAnimator.dispatchChangeFinished(changeInfo.oldHolder, true)
        // When the holder is null, the removal is skipped.
        changeInfo.oldHolder?.let { itemAnimator.changeAnimations.remove(it) }
        itemAnimator.dispatchFinishedWhenDone()
    }

    override fun onAnimationStart(animator: Animator) {
        itemAnimator.dispatchChangeStarting(changeInfo.oldHolder, true)
    }
}

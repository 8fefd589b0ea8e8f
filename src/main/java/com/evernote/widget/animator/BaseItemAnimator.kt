package com.evernote.widget.animator

import android.animation.Animator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Base of the list item animators: keeps the holders whose move and change animations are
 * running, so the end listeners can drop them and report the whole run finished once none is left.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {
    val moveAnimations = ArrayList<RecyclerView.ViewHolder>()
    val changeAnimations = ArrayList<RecyclerView.ViewHolder>()

    /** The two holders of one change animation; either may be null. */
    class ChangeInfo(var oldHolder: RecyclerView.ViewHolder?, var newHolder: RecyclerView.ViewHolder?)

    /** An animator listener that ignores every event; subclasses override the ones they need. */
    open class DefaultAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {}
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    /** Reports the end of all animations once no animation of this animator is still running. */
    fun dispatchFinishedWhenDone() {
        if (!isRunning) {
            dispatchAnimationsFinished()
        }
    }
}

/*
 * Hooks for add and remove animations of a RecyclerView holder. Each has a variant that also takes
 * an AnimatorListener to receive the animation's events.
 */
package com.evernote.widget.animator

import android.animation.Animator
import androidx.recyclerview.widget.RecyclerView

interface ViewAnimationCallback {
    fun animateAdd(holder: RecyclerView.ViewHolder)

    fun animateAddWithListener(holder: RecyclerView.ViewHolder, animatorListener: Animator.AnimatorListener)

    fun animateRemove(holder: RecyclerView.ViewHolder)

    fun animateRemoveWithListener(holder: RecyclerView.ViewHolder, animatorListener: Animator.AnimatorListener)
}

/*
 * Puts a view back at rest: opaque, unscaled, unmoved and unrotated, with its pivot at the
 * measured centre, the default interpolator and no start delay.
 */
@file:JvmName("ViewResetHelper")

package com.evernote.widget.animator

import android.view.View

fun resetViewProperties(v: View) {
    v.alpha = 1f
    v.scaleY = 1f
    v.scaleX = 1f
    v.translationY = 0f
    v.translationX = 0f
    v.rotation = 0f
    v.rotationY = 0f
    v.rotationX = 0f
    v.pivotY = v.measuredHeight / 2.0f
    v.pivotX = v.measuredWidth / 2.0f
    v.animate().setInterpolator(null).startDelay = 0
}

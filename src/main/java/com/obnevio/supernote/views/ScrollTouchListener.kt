package com.obnevio.supernote.views

import android.view.MotionEvent
import android.view.View

/**
 * Used for scrollable children inside scrolling parents, so the child keeps the whole gesture.
 */
internal object ScrollTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Disallow the parent to intercept touch events.
        v.parent.requestDisallowInterceptTouchEvent(true)

        // Let the view handle the touch event itself.
        v.onTouchEvent(event)

        // Always consumes the event, so later listeners and default handling never see it.
        return true
    }
}

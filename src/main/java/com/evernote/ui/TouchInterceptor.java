package com.evernote.ui;

import android.view.MotionEvent;

/**
 * Returns true when the touch event is consumed.
 */
public interface TouchInterceptor {
    boolean onInterceptTouch(MotionEvent ev);
}

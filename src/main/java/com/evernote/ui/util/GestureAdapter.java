package com.evernote.ui.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener with no-op defaults, so subclasses only override what they need.
 */
public abstract class GestureAdapter implements GestureDetector.OnGestureListener {

	/**
	 * Returning false from onDown tells the detector the gesture was not claimed.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}
}

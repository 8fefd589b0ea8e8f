package com.evernote.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the quick note's body: while a finger is down on the body, the dialog's
 * scroll view leaves the gesture to it, so a long body scrolls inside its own box.
 */
class Shape implements View.OnTouchListener {
    final QuickNoteDialogActivity activity;

    Shape(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (activity.scrollView != null) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            activity.scrollView.requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return false;
    }
}

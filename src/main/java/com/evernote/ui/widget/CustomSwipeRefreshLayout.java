/*
 * A pull-to-refresh layout that stops intercepting a gesture once the finger moves sideways past
 * the touch slop. The rest of that gesture is left to the children; vertical pulls still reach the
 * refresh handling.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.ui.helper.DeviceHelper;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public static final int MIN_SWIPE_DISTANCE = DeviceHelper.dpToPx(64.0F);
    private float downX;
    private int touchSlop;
    private boolean scrolledHorizontally;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Records where the gesture starts and resets the flag, so each new press is
                // judged afresh.
                downX = MotionEvent.obtain(ev).getX();
                scrolledHorizontally = false;
                return super.onInterceptTouchEvent(ev);
            }
            case MotionEvent.ACTION_MOVE: {
                float dX = Math.abs(ev.getX() - downX);
                // The flag sticks for the rest of the gesture. With a slop of 16 px, a move 20 px
                // from downX sets it, and every later move returns false even if the finger comes
                // back.
                if (scrolledHorizontally || dX > touchSlop) {
                    scrolledHorizontally = true;
                    return false;
                }
                return super.onInterceptTouchEvent(ev);
            }
            default: {
                return super.onInterceptTouchEvent(ev);
            }
        }
    }
}

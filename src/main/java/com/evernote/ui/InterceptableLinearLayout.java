/*
 * Lets an owner take over touch handling of a LinearLayout by installing a TouchInterceptor. When
 * one is set it decides both whether touches are stolen from the children and whether events
 * reaching this layout are consumed; without one the layout behaves as a normal LinearLayout.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;

public class InterceptableLinearLayout extends LinearLayout {

    /**
     * Null means default touch handling.
     */
    private TouchInterceptor touchInterceptor = null;

    static {
        TaggedLogger.forClass(InterceptableRelativeLayout.class);
    }

    public InterceptableLinearLayout(Context context) {
        super(context);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true result takes the gesture away from the children; with no interceptor they always
        // receive it.
        if(touchInterceptor != null){
            return touchInterceptor.onInterceptTouch(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchInterceptor != null){
            // The interceptor's result is the consumed flag, so super's handling is skipped
            // entirely while one is set.
            return touchInterceptor.onInterceptTouch(event);
        }

        return super.onTouchEvent(event);
    }

    public void setTouchInterceptor(@Nullable TouchInterceptor l){
        this.touchInterceptor = l;
    }
}

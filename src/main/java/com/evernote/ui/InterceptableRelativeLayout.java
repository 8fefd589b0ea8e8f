/*
 * Lets an owner take over touch handling of a RelativeLayout and hear about size changes. An
 * installed TouchInterceptor decides both whether touches are stolen from the children and whether
 * events reaching this layout are consumed. A SizeChangedListener is told each new and old size
 * after the framework has recorded it; with neither set the layout behaves as a normal
 * RelativeLayout.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;

public class InterceptableRelativeLayout extends RelativeLayout {

    /**
     * Null means default touch handling.
     */
    private TouchInterceptor touchInterceptor = null;
    /**
     * Optional; null means size changes are not reported.
     */
    private SizeChangedListener sizeChangedListener;

    static {
        TaggedLogger.forClass(InterceptableRelativeLayout.class);
    }

    public InterceptableRelativeLayout(Context context) {
        super(context);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Super runs first so the view's recorded size is current before the listener is called.
        super.onSizeChanged(w, h, oldw, oldh);

        if(sizeChangedListener != null){
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    /**
     * Receives new width and height followed by the old ones, in pixels.
     */
    public interface SizeChangedListener{
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}

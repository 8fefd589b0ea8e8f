/*
 * A WebView that turns single taps into click callbacks through a GestureDetector and has a single
 * teardown call. setOnClickListener builds the detector, onTouchEvent feeds it every event ahead
 * of normal WebView handling, and shutDown stops loading, drops clients and state, detaches from
 * the parent and destroys the view.
 */
package com.evernote.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evernote.logging.tagged.TaggedLogger;

public class EnWebView extends WebView
{
    protected static final TaggedLogger logger = TaggedLogger.forClass(EnWebView.class);
    /**
     * Null until setOnClickListener runs; while null, every touch goes straight to the WebView.
     */
    private GestureDetector gestureDetector;

    
    public EnWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EnWebView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }
    
    public EnWebView(Context context) {
        super(context);
    }

    public void shutDown(){
        logger.info("Shuting down webview", null);
        stopLoading();
        setWebViewClient(null);
        setWebChromeClient(null);
        
        clearAnimation(); 
        clearFormData();
        clearDisappearingChildren();
        clearHistory();
        destroyDrawingCache();
        
        // The view is detached before destroy(), and destroy() comes last because the WebView must
        // not be used after it.
        ViewGroup parent=(ViewGroup) getParent();
        if(parent!=null){
            parent.removeView(this);
        } 
        removeAllViews();
        destroy();      
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		return (gestureDetector != null && gestureDetector.onTouchEvent(ev)) || super.onTouchEvent(ev);
	}

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // Each call replaces the previous detector, and the listener must be non-null. The
        // listener is never registered with View, so clicks come only from taps. The tap handler
        // returns false, so the WebView still handles the event.
        gestureDetector = new GestureDetector(getContext(), new GestureAdapter() {
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                listener.onClick(EnWebView.this);
                return false;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }
}

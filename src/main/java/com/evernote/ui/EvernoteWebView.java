package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view that shows a note: tells its callback of each scroll, turns a long press from the
 * fragment's gesture detector into the view's long click, and carries the pinch-zoom flag that
 * WebViewZoomHelper sets.
 */
public class EvernoteWebView extends WebView {

    /** Told each scroll step of the web view. */
    public interface WebViewCallback {
        void updateSlideOutLayout(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /** A client that gets one call once the new page first becomes visible. */
    public static class EvernoteWebViewClient extends WebViewClient {

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            showPlaceholderOnce();
        }

        public void showPlaceholderOnce() {
        }
    }

    public boolean zoomGestureDetected = false;

    private WebViewCallback scrollListener;

    public EvernoteWebView(Context context) {
        super(context);
    }

    public EvernoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(WebViewCallback listener) {
        this.scrollListener = listener;
    }

    public void handleLongPress() {
        performLongClick();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.updateSlideOutLayout(l, t, oldl, oldt);
        }
    }
}

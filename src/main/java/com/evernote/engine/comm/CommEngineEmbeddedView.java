/*
 * Shows server-sent HTML in a WebView nested inside this layout and sizes the view to fit the
 * page. loadHtml records the activity and placement, builds the WebView on first use, sets a
 * starting height for CARD or BANNER, and loads the HTML. When a page finishes loading or the
 * configuration changes, requestResizeCheck runs JavaScript that passes the body height to
 * HeightBridge.processHeight. processHeight converts that height and, if it is positive and
 * differs from the current height, applies it on the main thread. Link clicks never navigate
 * inside the WebView; they go to DeepLinkHandler with the stored activity and placement.
 */
package com.evernote.engine.comm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkConstants;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.inappmessage.Placement;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebViewRenderClient;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.widget.MaxWidthRelativeLayout;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ThreadHelper;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import java.lang.ref.WeakReference;

/**
 * This view displays (i.e. embeds) HTML content sent over by the server; HTML content 
 * can be loaded dynamically by calling the {@link #loadHtml(EvernoteFragmentActivity, Placement, String)} 
 * method, which renders it in an embedded Webview.
 * 
 */
public class CommEngineEmbeddedView extends MaxWidthRelativeLayout {
    
    protected static final TaggedLogger LOG = TaggedLogger.forClass(CommEngineEmbeddedView.class);
    
    /**
     * True in every build that is not a custom build; it gates the debug-only WebView setup in
     * initWebView.
     */
    protected static final boolean DEBUG = !Evernote.isCustomBuild();
    
    /**
     * Stays null until the first loadHtml call builds it in initWebView; requestResizeCheck and
     * processHeight check for null before using it.
     */
    protected WebView webView;
      
    /**
     * Held weakly so this view does not keep the activity alive; it is replaced on every loadHtml
     * call, and get() may return null once the activity is collected.
     */
    protected WeakReference<EvernoteFragmentActivity> activityRef;

    /**
     * Placement from the last loadHtml call, passed along with every clicked URL.
     */
    protected Placement placement;
  
    public CommEngineEmbeddedView(Context context) {
        super(context);
    }

    public CommEngineEmbeddedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommEngineEmbeddedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Checks this view's height by injecting JavaScript on this view's WebView; JavaScript then 
     * reads the page's height and sends it (over a JavaScript bridge) back to the app client, 
     * which then optionally resizes this view's height.
     */
    static void requestResizeCheck(final CommEngineEmbeddedView commEngineEmbeddedView, String callerName) {

        LOG.debug("loadResizeCheckUrl - " + callerName + " - called", null);
        // Static and takes the view as an argument; a null WebView, meaning loadHtml has not built
        // one yet, is only logged.
        final WebView webView = commEngineEmbeddedView.webView;
        if (webView != null) {
            // The interface and method names come from HeightBridge so they match the name
            // registered with addJavascriptInterface; renaming one side without the other breaks
            // the height report.
            webView.loadUrl("javascript:window." + HeightBridge.INTERFACE_NAME + "." + HeightBridge.METHOD_NAME + "(document.querySelector('body').offsetHeight);");
        } else {
            LOG.warn("loadResizeCheckUrl - " + callerName + " - mWebView is null", null);
        }
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWebView() throws Exception {
        
        // The WebView is a child of this layout, so the layout must already contain that id; if it
        // does not, the null result fails on the next line and loadHtml catches the exception and
        // returns false.
        webView = findViewById(R.id.comm_engine_embedded_web_view);
        
        // allow JavaScript to be executed in the webpage
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        
        if (DEBUG) {
            ErrorReporter.canUseNativeHandler();
            // Remote debugging is turned on only when the app is also flagged debuggable; the
            // setting is static and affects every WebView in the process.
            if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                setWebContentsDebuggingEnabled();
            }
        }
                
        // swallow move events so the page can't be scrolled
        webView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true only for ACTION_MOVE drops drags before the WebView sees them,
                // while down and up events still pass through, so taps on links keep working.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        // completely disable "scroll bars"
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        
        // don't allow long clicks
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click keeps the WebView from starting its own long-press
                // handling.
                return true;
            }
        });
        webView.setLongClickable(false);

        // Registered before any HTML is loaded, so the page's first resize call finds the bridge.
        webView.addJavascriptInterface(new HeightBridge(), HeightBridge.INTERFACE_NAME);
                        
        // check the page height once loaded, and route clicked urls through the deep link handler
        final WebViewClient webViewClient = new WebViewRenderClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page height is only meaningful once loading finishes, so the first size
                // report is requested here.
                requestResizeCheck(CommEngineEmbeddedView.this, "onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The activity may already be gone; in that case the URL is still handed on, with
                // a null account.
                EvernoteFragmentActivity activity = activityRef.get();
                AbstractAccount account = null;
                if (activity != null){
                    account = activity.getAccount();
                }
                DeepLinkHandler.overrideUrlLoadingForCommEngine("CommEngineEmbeddedView", account, activityRef, placement, url);
                // Returning true for every URL keeps the WebView on the loaded HTML and leaves all
                // navigation to DeepLinkHandler.
                return true;
                }
            };                                                        

        webView.setWebViewClient(webViewClient);
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWebContentsDebuggingEnabled() {
        
        WebView.setWebContentsDebuggingEnabled(true);
    }
      
    private void setWebViewHeight(int deviceHeight) {
        
        // Sets the height in pixels on the WebView's existing layout params, so the WebView must
        // exist and already have layout params from being inside this layout.
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        lp.height = deviceHeight;
        webView.setLayoutParams(lp);
        webView.requestLayout();
    }
            
    /**
     * Loads the given HTML content into an embedded WebView.
     */
    public boolean loadHtml(@NonNull EvernoteFragmentActivity activity, @NonNull Placement placement, @NonNull String html) {
        
        LOG.debug("loadHtml - called for placement = " + placement, null);
                
        // Each call replaces the stored activity and placement, so later link clicks use the most
        // recent ones.
        this.activityRef = new WeakReference<EvernoteFragmentActivity>(activity);
        this.placement = placement;
        
        // init and set the WebView here, only when needed
        if (webView == null) {
            // Setup runs only while webView is null; any exception there is logged and the method
            // returns false without loading anything.
            try { 
                initWebView();
            } catch (Exception e) {
                LOG.error("loadHtml - exception thrown: ", e);
                return false;
            }
        }
        
        // set an initial height that can be changed later on, once the page reports its own height
        if (placement.equals(Placement.CARD)) {
            // CARD and BANNER start at their dimension-resource heights; any other placement keeps
            // the WebView's current height until the page reports its own.
            setWebViewHeight(activity.getResources().getDimensionPixelSize(R.dimen.comm_engine_card_height));
        } else if (placement.equals(Placement.BANNER)) {            
            setWebViewHeight(activity.getResources().getDimensionPixelSize(R.dimen.comm_engine_banner_height));
        }
        
        // The HTML is loaded with DeepLinkConstants.BASE_URL as its base, so relative links in it
        // resolve against that URL before reaching shouldOverrideUrlLoading.
        webView.loadDataWithBaseURL(DeepLinkConstants.BASE_URL, html, "text/html", "UTF-8", null);
        
        // True means the load was started, not that the page rendered.
        return true;
    }
    
    /**
     * Requests a height check shortly after a configuration change (e.g. an orientation change), 
     * s.t. the embedded view keeps fitting its content.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The check waits 400 ms so the page has time to lay out for the new configuration before
        // its height is read.
        ThreadHelper.runAfterDelay(400, true, new Runnable() {
            @Override
            public void run() {
                requestResizeCheck(CommEngineEmbeddedView.this, "onConfigurationChanged");
            }
        });
    }
     
    /**
     * Inner, non-static class so it can read and resize the outer view's webView; it is exposed to
     * JavaScript under INTERFACE_NAME.
     */
    private class HeightBridge {
                
        static final String INTERFACE_NAME = "WebViewResizer";
        static final String METHOD_NAME = "processHeight";
        
        /**
         * WebView calls this on its own JavaScript thread, not the main thread, which is why the
         * resize itself is posted with runOnMainThread.
         */
        @JavascriptInterface
        public void processHeight(final String height) {
            
            if (webView == null) {
                LOG.warn("processHeight - mWebView is null; aborting", null);
                return;
            }

            TextHelpers.logConcatError("processHeight - called with unadjusted height = ", height, LOG, null);
            
            boolean resize = false;
            
            try {
                
                // A non-numeric string throws here; the catch logs it and resize stays false, so
                // the height is left unchanged.
                int heightInPx = Integer.parseInt(height);
                int deviceHeight = DeviceHelper.toDeviceHeight(heightInPx);                
                
                int currentDeviceHeight = webView.getLayoutParams().height;
                LOG.debug("processHeight - resultHeight = " + deviceHeight + "; currentHeight = " + currentDeviceHeight, null);
                // Example: the page reports "120", toDeviceHeight gives 360 and the current height
                // is 300, so resize is true. A result of 300 or 0 leaves the view alone, which
                // also keeps repeated reports of the same height from triggering relayouts.
                resize = (deviceHeight > 0 && deviceHeight != currentDeviceHeight);

            } catch (Exception e) {
                LOG.error("processHeight - exception thrown: ", e);
            }
            
            if (resize) {
                
                ThreadHelper.runOnMainThread(new Runnable() {                   
                    @Override
                    public void run() {
                        try {
                            
                            // The string is parsed and converted again here because the
                            // deviceHeight computed earlier was scoped to that try block.
                            int deviceHeight = DeviceHelper.toDeviceHeight(Integer.parseInt(height));
                            setWebViewHeight(deviceHeight);
                        } catch (Exception e) {
                            LOG.error("processHeight/run - exception thrown: ", e);
                        }
                    }
                });
            }
        }
    }                   
}

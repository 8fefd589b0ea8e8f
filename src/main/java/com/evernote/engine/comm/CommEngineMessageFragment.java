/*
 * Shows fullscreen message HTML in a JavaScript-enabled WebView; CommEngineMessageActivity creates
 * it with EXTRA_HTML_CONTENT and EXTRA_PLACEMENT arguments. Every link click goes to
 * DeepLinkHandler with Placement.FULLSCREEN and mActivity's account instead of navigating inside
 * the WebView.
 */
package com.evernote.engine.comm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evernote.deeplink.DeepLinkConstants;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.inappmessage.Placement;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.WebViewRenderClient;
import com.obnevio.voicenote.R;

public class CommEngineMessageFragment extends EvernoteFragment {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(CommEngineMessageFragment.class);

    protected WebView webView;
    
    /** Placement passed from the parent activity via arguments */
    private Placement placement;

    @Override
    protected String getFragmentName() {
        return "CommEngineMessageFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View rootView = inflater.inflate(R.layout.comm_engine_message_fragment, container, false);

        webView = rootView.findViewById(R.id.comm_engine_message_web_view);
        
        // getArguments must be non-null, so the fragment has to be created with a Bundle, as the
        // activity does; a missing placement int reads as 0.
        placement = Placement.findByValue(getArguments().getInt("EXTRA_PLACEMENT"));
        String htmlContent = getArguments().getString("EXTRA_HTML_CONTENT");

        // allow JavaScript to be executed in the webpage
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewRenderClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links are reported as FULLSCREEN whatever placement the arguments carried;
                // returning true keeps the WebView on the loaded HTML.
                DeepLinkHandler.overrideUrlLoading("CommEngineMessageFragment", mActivity.getAccount(), mActivity, Placement.FULLSCREEN, url);
                return true;
            }
        });
        
        // Relative links in the HTML resolve against DeepLinkConstants.BASE_URL.
        webView.loadDataWithBaseURL(DeepLinkConstants.BASE_URL, htmlContent, "text/html", "UTF-8", null);
        
        return rootView;
    }
}

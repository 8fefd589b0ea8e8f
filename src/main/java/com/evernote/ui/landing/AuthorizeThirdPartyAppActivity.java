/*
 * Validates an incoming authorize request and shows the authorization page in a WebView, then
 * hands the redirect URL back to the caller as the activity result. onCreate dispatches on the
 * intent action. For the authorize action it first records a cancelled result, then finishes
 * unless the URL extra is https on one of three accepted hosts. For the profile-name action it
 * answers at once with the bootstrap profile name. createFragment builds the retained fragment
 * only for the authorize action and a logged-in account; that fragment rereads the same URL extra,
 * sets a session cookie in the background unless the host is the test host, loads the page, and
 * catches the custom-scheme redirect.
 */
package com.evernote.ui.landing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evernote.auth.BootstrapProfile;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.WebViewRenderClient;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.evernote.util.ErrorReporter;
import com.obnevio.voicenote.R;

public class AuthorizeThirdPartyAppActivity extends com.evernote.ui.EvernoteFragmentActivity {

    protected static final TaggedLogger log = TaggedLogger.forClass(
            AuthorizeThirdPartyAppActivity.class);
    
    /**
     * Keeps at most one WebView at a time. webViewReady gates getWebView, so the background task
     * can only load into a view that has not had onDestroyView called.
     */
    public static class AuthorizeThirdPartyAppFragment extends com.evernote.ui.EvernoteFragment {
        
    	private WebView webView;
    	/**
    	 * True from the end of onCreateView until onDestroyView; outside that window getWebView
    	 * returns null even if the WebView object still exists.
    	 */
    	private boolean webViewReady;
    	/**
    	 * True when the authorization URL's host is the test host; such pages are loaded directly,
    	 * without the auth cookie step.
    	 */
    	private boolean sandbox;
        protected String authorizationUrl;

        private WebViewRenderClient webViewClient = new WebViewRenderClient() {
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ("en-oauth".equals(Uri.parse(url).getScheme())) {
                    ((AuthorizeThirdPartyAppActivity)mActivity).setCallbackUrlResult(url);
                    mActivity.finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        /**
         * Removes the view from its parent before destroying it, then nulls the field, so a second
         * call does nothing.
         */
        private void destroyWebView() {
			if(webView != null) {
	        	// detach from the parent before destroying
	        	ViewGroup vg = (ViewGroup)webView.getParent();
				if( vg != null ) { vg.removeView(webView); }
				webView.destroy();
	        	webView = null;
	        }
		}

		public WebView getWebView() {
    		return webViewReady ? webView : null;
    	}
        
        @Override
        public void onAttach(Activity activity) {
            // The host must be this activity, because the WebView client casts mActivity to it to
            // set the result.
            if (!(activity instanceof AuthorizeThirdPartyAppActivity)) {
                throw new IllegalArgumentException();
            }
            super.onAttach(activity);
            // Fills mActivity from the argument only when the superclass left it null, so the
            // intent reads below have a source.
            if(mActivity == null && activity instanceof com.evernote.ui.EvernoteFragmentActivity) {
            	mActivity = (com.evernote.ui.EvernoteFragmentActivity)activity;
            }
            authorizationUrl = mActivity != null && mActivity.getIntent() != null
            	? mActivity.getIntent().getStringExtra("authorization_url") : null;
            // The URL is read again here rather than passed in; the sandbox title is a fixed
            // string, while other hosts use the localized authorize title.
            sandbox = !TextUtils.isEmpty(authorizationUrl)
            	&& Uri.parse(authorizationUrl).getHost().equalsIgnoreCase("test.notes.example");
            if( sandbox ) {
            	setBaseTitle("Sandbox");
            } else {
            	setBaseTitle(mActivity != null
            			? mActivity.getString(R.string.authorize_app) : activity.getString(R.string.authorize_app));
            }
        }

        @SuppressLint( "SetJavaScriptEnabled" )
        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        	// createFragment sets retain-instance, so this fragment can outlive its view and still
        	// hold an earlier WebView; destroying it first keeps one live instance.
        	destroyWebView();
            webView = new WebView(mActivity);
            webView.setWebViewClient(webViewClient);
            
            final WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // The URL is loaded on every creation, including recreation with saved state, because
            // the new WebView starts empty.
            {
            	if(sandbox) {
            		webView.loadUrl(authorizationUrl);
            	} else if(!TextUtils.isEmpty(authorizationUrl)) {
                	new AsyncTask<Void, Void, Void>() {
        				
						@Override
						protected Void doInBackground(Void... params) {
							BetterFragment bf = AuthorizeThirdPartyAppFragment.this;
                			String authToken = bf.getAccount().getAccountInfo().getAuthToken();
                			String domain = Uri.parse(bf.getAccount().getAccountInfo().getServiceUrl()).getHost();
                			if(domain != null) {
                				String cookie = "auth=\"" + authToken + "\";";
                				ErrorReporter.canUseCrashReporter();
                				CookieManager manager = CookieManager.getInstance();
                				manager.setCookie(domain, cookie);
                				// Flushing before the task ends makes the cookie visible by the
                				// time onPostExecute loads the page.
                				manager.flush();
                			}
                			return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							// Runs on the main thread after the cookie step. The page is loaded
							// only if the fragment is still attached and its view is ready, so a
							// WebView whose view was torn down meanwhile gets no load.
							WebView webview = getWebView();
			    			if(isAttachedToActivity() && mActivity != null && webview != null) {
			    				webview.loadUrl(authorizationUrl);
			    			}
						};
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            // Set after the client, settings and load request are in place, so getWebView never
            // hands out a half-configured view.
            webViewReady = true;
            return webView;
        }

        @Override
        public void onDestroy() {
    		destroyWebView();
        	super.onDestroy();
        }
        
        @Override
        public void onDestroyView() {
        	// Only the readiness flag is cleared here; the WebView object itself is released in
        	// onDestroy or at the next onCreateView.
        	webViewReady = false;
        	super.onDestroyView();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pauses the WebView along with the fragment and resumes it before the fragment
            // resumes.
            webView.onPause();
        }

        @Override
        public void onResume() {
            webView.onResume();
            super.onResume();
        }
        
        @Override
        public String getSubtitle() {
        	return "AuthorizeThirdPartyApp";
        }
        
		@Override
		protected String getFragmentName() {
			return "AuthorizeThirdPartyAppFragment";
		}
        
		@Override
		public int getDialogId() { return -1; }
     }

    /**
     * A null or empty URL gives RESULT_CANCELED and anything else gives RESULT_OK; the extra is
     * attached either way. onCreate calls this with null first, so every early finish reports
     * cancelled.
     */
    protected void setCallbackUrlResult(String callbackUrl) {
        Intent intent = new Intent();
        intent.putExtra("oauth_callback_url", callbackUrl);
        setResult(TextUtils.isEmpty(callbackUrl) ? RESULT_CANCELED : RESULT_OK, intent);
    }

	@Override
	public EvernoteFragment createFragment() {
		// Returns no fragment for any other action or when no account is logged in.
		if(!"com.obnevio.voicenote.action.AUTHORIZE".equals(getIntent().getAction())
			|| !AppLocator.accountManager().isLoggedIn()) { return null; }
		EvernoteFragment ef = new AuthorizeThirdPartyAppFragment();
		// Retained so the WebView and the pending cookie task survive a configuration change.
		ef.setRetainInstance(true);
		return ef;
	}
    
    @Override
    public String getGAName() {
    	return "AuthorizeThirdPartyAppActivity";
    }

	@Override
	public boolean isPinLockable() {
		return false;
	}
	
	@Override
    protected int getLayoutId() {
    	return R.layout.fragment_shell;
    }
            
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        String action = getIntent().getAction();
        // With no action there is nothing to dispatch on, so the activity finishes without setting
        // a result.
        if(action == null) {
        	log.warn("action is null", null);
        	finish();
        	return;
        }
        switch(action) {
        case "com.obnevio.voicenote.action.AUTHORIZE":
            // only accept an https authorization url from a well-known host.
            // NOTE: this doesn't check for subdomains.
            setCallbackUrlResult(null);
            String uri = getIntent().getStringExtra("authorization_url");
            if(TextUtils.isEmpty(uri)) {
            	log.warn("no uri passed, return cancelled", null);
            	finish();
            	return;
            }
            Uri u = Uri.parse(uri);
            // The scheme check ignores case, so HTTPS passes; a URL without a scheme yields null
            // and is rejected.
            if (!"https".equalsIgnoreCase(u.getScheme())) {
            	log.warn("https required, return cancelled", null);
                finish();
                return;
            }
            String host = u.getHost();
            // The host must equal one of three names, ignoring case; a null host matches none of
            // them and is rejected.
            if (!("main.notes.example".equalsIgnoreCase(host)
            	  || "test.notes.example".equalsIgnoreCase(host)
            	  || "cn.notes.example".equalsIgnoreCase(host))) {
            	log.warn("unacceptable host, return cancelled", null);
                finish();
                return;
            }
            // On success the activity stays open, and the fragment from createFragment shows the
            // page.
            break;
        case "com.obnevio.voicenote.action.GET_BOOTSTRAP_PROFILE_NAME":
        	String name = null;
        	// The current account's profile name is preferred; the selected bootstrap profile is
        	// used only when there is no account info. An empty name gives RESULT_CANCELED, and
        	// the activity finishes in both cases.
        	if(getAccount().getAccountInfo() != null) {
        		name = getAccount().getAccountInfo().getBootstrapProfileName();
        	} else {
        		BootstrapProfile profile = BootstrapProfileManager.getInstance().getSelectedProfile();
        		if(profile != null) { name = profile.getName(); }
        	}
        	if(TextUtils.isEmpty(name)) {
        		log.warn("onGetBootstrapProfileName - name is empty, abort!", null);
        		setResult(RESULT_CANCELED);
        	} else {
        		Intent data = new Intent();
        		data.putExtra("bootstrap_profile_name", name);
        		setResult(RESULT_OK, data);
        	}
        	finish();
        	break;
        default:
        	log.warn("action not supported " + action, null);
        	finish();
        	break;
        }
	}
}

/*
 * Routes page loads in the connected-accounts settings WebView and turns Google OAuth URLs into
 * native sign-in flows. The shared fragment supplies the progress view, the ignoreLoading flag,
 * the Google API client, the handler and the WebView itself. A Google v2 OAuth URL starts the
 * Google sign-in activity. Any other Google OAuth URL fetches a token through GoogleDriveHelper
 * and reloads the connected services page once the token arrives. All other URLs load in the
 * WebView.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.note.composer.GoogleDriveHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import app.text.TextHelpers;

class ConnectedAccountsWebViewClient extends WebViewRenderClient {
    final ConnectedAccountsPreferenceFragment fragment;

    ConnectedAccountsWebViewClient(ConnectedAccountsPreferenceFragment connectedAccountsPreferenceFragment) {
        this.fragment = connectedAccountsPreferenceFragment;
    }

    public void onPageFinished(WebView webView, String url) {
        // While ignoreLoading is set the progress view stays as it is.
        if (!this.fragment.ignoreLoading) {
            this.fragment.progressView.setVisibility(View.GONE);
        }
        super.onPageFinished(webView, url);
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Load errors are only logged, with no retry and no message to the user.
        log.error("onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl, null);
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        TextHelpers.logConcatError("shouldOverrideUrlLoading: ", url, log, null);
        // While ignoreLoading is set, every URL loads in the WebView unchanged, OAuth ones
        // included.
        if (this.fragment.ignoreLoading) {
            return false;
        }
        if (url != null) {
            // This v2 prefix must be tested before the shorter oauth2 prefix below, because every
            // v2 URL also matches that one.
            if (url.startsWith("https://accounts.google.com/o/oauth2/v2")) {
                EventTracker2.trackEvent("settings", "openid", "google_openid_on", null);
                // Without a Google API client, the v2 URL falls through and loads in the WebView.
                if (this.fragment.getGoogleApiClient() != null) {
                    // Signing out first clears any earlier Google sign-in; a failure is only
                    // logged, and the sign-in intent is still started.
                    try {
                        com.google.android.gms.common.api.GoogleApiClient client = this.fragment.googleApiClient;
                        com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(client);
                    } catch (Exception e) {
                        log.error("Unable to sign out of Google API Client but its not mission-critical.", e);
                    }
                    GoogleSignInApi signInApi = com.google.android.gms.auth.api.Auth.GoogleSignInApi;
                    Intent intent = signInApi.getSignInIntent(this.fragment.getGoogleApiClient());
                    // The sign-in result comes back to the fragment with request code 500, and
                    // returning true keeps the WebView off the OAuth page.
                    this.fragment.startActivityForResult(intent, 500);
                    return true;
                }
                return false;
            } else if (url.startsWith("https://accounts.google.com/o/oauth2")) {
                ConnectedAccountsPreferenceFragment connectedAccountsPreferenceFragment = this.fragment;
                // The token request reports back through onResult, which posts its work to the
                // fragment's handler so the WebView is driven from that handler's thread; a token
                // reloads the connected services page, and no token shows an error toast.
                GoogleDriveHelper.getAuthToken(connectedAccountsPreferenceFragment.activity, connectedAccountsPreferenceFragment.account, true, true, new GoogleDriveHelper.NoOpCallback() {
                    public String getLabel() {
                        return "settings";
                    }

                    public void onResult(final GoogleDriveHelper.ActionResult actionResult) {
                        try {
                            ConnectedAccountsWebViewClient.this.fragment.handler.post(new Runnable() {
                                public void run() {
                                    if (actionResult.token != null) {
                                        ConnectedAccountsWebViewClient.this.fragment.webView.loadUrl(ConnectedAccountsWebViewClient.this.fragment.getConnectedServicesUrl());
                                    } else {
                                        GoogleDriveHelper.showConnectionErrorToast(actionResult);
                                    }
                                }
                            });
                        } catch (Exception unused) {
                            WebViewRenderClient.log.error("Error handling response", null);
                        }
                    }
                });
                // For this prefix the OAuth page itself is never loaded in the WebView.
                return true;
            } else if (url.endsWith("ConnectedServices.action")) {
                // This URL is only tracked and still loads normally.
                EventTracker2.trackEvent("settings", "openid", "google_openid_off", null);
            }
        }
        return false;
    }
}

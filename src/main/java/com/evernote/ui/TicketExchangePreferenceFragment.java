/*
 * Preference screen with no content of its own: on creation it opens the account's service URL
 * plus "/embedded-web/redeem" in a WebActivity, logs an activate event and closes its activity.
 */
package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.util.AppLocator;

public class TicketExchangePreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // redirect to the redeem web page and close this screen
        Uri uri = Uri.parse(AppLocator.accountManager().getAccount().getSessionInfo().getServiceUrl() + "/embedded-web/redeem");
        startActivity(WebActivity.createActivateIntent(getActivity(), uri));
        EventTracker2.trackEventWithExtras( "activate", "click_activate_entry", "", null);
        getActivity().finish();
    }
}

/*
 * Shares by opening an SMS compose screen prefilled with the summary and link, with no recipient
 * set, and records analytics when that screen is launched.
 */
package com.evernote.share.channel;

import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.share.model.ShareInfo;

public class SmsShare extends ShareHandler {

    String body;

    @Override
    protected void setupSdk() {

    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void prepareData(ShareInfo info) {
        Evernote.getAppContext();
        // Joined with no separator, so summary "Read" and url "u" give "Readu".
        body = info.summary + info.targetUrl;
    }

    @Override
    protected void doShare() {
        String smsBody = body;
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        activity.startActivityForResult(intent, 1002);
        // These events fire as soon as the compose screen is started, before any message is sent.
        EventTracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Phone_Share_Success", null);
        EventTracker2.trackEvent("SPACE", "Member_from_Phone", "", null);
    }
}

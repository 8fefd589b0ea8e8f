/*
 * Shares through an email app chooser. prepareData stores the subject and a body made of summary
 * plus link, doShare launches an ACTION_SEND chooser for a result, and onActivityResult records
 * analytics when that result is delivered here.
 */
package com.evernote.share.channel;

import android.content.Intent;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.share.model.ShareInfo;

public class EmailShare extends ShareHandler {
    String title;
    String content;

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
        title = info.title;
        // The char ' ' joins as a space, so summary "Notes" and url "u" give "Notes u".
        content = info.summary + ' ' + info.targetUrl;
    }

    @Override
    public void onActivityResult(Intent result) {
        // The result Intent is never inspected, so both events are recorded whatever it holds.
        EventTracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Email_Share_Success", null);
        EventTracker2.trackEvent("SPACE", "Member_from_email", "", null);
    }

    @Override
    protected void doShare() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String bodyText = content;
        String subject = title;
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, bodyText);
        activity.startActivityForResult(Intent.createChooser(i, "请选择邮件发送内容"), 1001);
    }
}

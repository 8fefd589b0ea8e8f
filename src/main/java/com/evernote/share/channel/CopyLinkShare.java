/*
 * Shares by copying the target URL to the clipboard; it needs no SDK and reports itself as always
 * installed.
 */
package com.evernote.share.channel;

import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DeviceHelper;

public class CopyLinkShare extends ShareHandler {

    String url;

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
        // Stored in a field because doShare takes no arguments and runs right after this.
        url = info.targetUrl;
    }

    @Override
    protected void doShare() {
        DeviceHelper.copyToClipboard(activity, url);
    }
}

package com.evernote.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * Opens a link met in a message from the comm or OEM engine: an app link goes to the screen that
 * DeepLinkHandler names for it, a web link to the browser.
 */
public final class OemUrlHandler {

    private OemUrlHandler() {
    }

    /** @return whether the link was opened */
    public static boolean handleUrl(Activity activity, @Nullable String url, @Nullable AbstractAccount account,
                                    DeepLinkHandler.UrlSource source, TaggedLogger log) {
        if (url == null) {
            return false;
        }
        Intent intent = null;
        if (DeepLinkHandler.isSupportedUrl(url, source)) {
            intent = DeepLinkHandler.getIntentForDeepLink(account, activity, url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (intent == null) {
            log.debug("handleUrl - nothing to open for " + url, null);
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            log.error("handleUrl - no screen for " + url, e);
            return false;
        }
    }
}

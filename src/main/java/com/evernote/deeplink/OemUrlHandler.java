package com.evernote.deeplink;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * Opens what a link clicked in an engine's message (comm or OEM) points at: a link that the
 * source supports and that leads to a screen starts that screen.
 */
public final class OemUrlHandler {

    private OemUrlHandler() {
    }

    /** True when the link was handled, that is, its screen was started. */
    public static boolean handleUrl(@NonNull Activity activity, @Nullable String url, @Nullable AbstractAccount account,
                                    @NonNull DeepLinkHandler.UrlSource urlSource, @NonNull TaggedLogger logger) {
        if (!DeepLinkHandler.isSupportedUrl(url, urlSource)) {
            logger.warn("handleUrl - unsupported url = " + url + " from " + urlSource, null);
            return false;
        }
        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, activity, url);
        if (intent == null) {
            logger.warn("handleUrl - no screen for url = " + url, null);
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}

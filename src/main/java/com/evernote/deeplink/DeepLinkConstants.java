package com.evernote.deeplink;

/** Shared values of the app's deep links. */
public final class DeepLinkConstants {

    /** Base of in-app pages, so that their relative links resolve to the app's deep-link scheme. */
    public static final String BASE_URL = "evervoicenote://";

    private DeepLinkConstants() {
    }
}

/*
 * Opens a promo banner's link from the note list and records a click event; an empty or null URL
 * does nothing.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.deeplink.DeepLinkHandler;

class NoteListPromoClickListener implements View.OnClickListener {
    final NoteListFragment.PromoBannerCallback source;

    NoteListPromoClickListener(NoteListFragment.PromoBannerCallback promoBannerCallback) {
        this.source = promoBannerCallback;
    }

    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(this.source.url)) {
            Intent intentForDeepLink;
            // URLs recognised by DeepLinkHandler.isCommUrl become an in-app intent for the
            // account; any other URL opens in WebActivity through a cookie intent.
            if (DeepLinkHandler.isCommUrl(this.source.url)) {
                intentForDeepLink = DeepLinkHandler.getIntentForDeepLink(this.source.fragment.getAccount(), this.source.fragment.getContext(), this.source.url);
            } else {
                intentForDeepLink = WebActivity.createCookieIntent(this.source.fragment.getContext(), Uri.parse(this.source.url), true, true);
            }
            this.source.fragment.startActivity(intentForDeepLink);
            // The analytics event is sent after startActivity, and only when a URL was present.
            EventTracker2.trackCustomEvent("2020_double_11_promotion", "click_home_lottery_1", "", null);
        }
    }
}

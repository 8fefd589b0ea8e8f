package com.evernote.ui.widget;

import android.view.View;

/**
 * Passes a click unchanged to the shared banner listener. That listener acts on the clicked view's
 * id, so this must be set on the tomorrow view.
 */
class TomorrowClickListener implements View.OnClickListener {
    final FirstReminderBannerActivity activity;
    final EvernoteBanner.BannerClickListener listener;

    TomorrowClickListener(FirstReminderBannerActivity activity, EvernoteBanner.BannerClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        this.listener.onBannerButtonClick(v);
    }
}

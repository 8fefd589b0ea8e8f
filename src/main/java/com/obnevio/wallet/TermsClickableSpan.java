/*
 * Makes a span of text in WalletPaymentActivity open a fixed terms page in WebActivity when
 * tapped, and draws the span in the link color with an underline.
 */
package com.obnevio.wallet;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.WebActivity;

class TermsClickableSpan extends ClickableSpan {
    final WalletPaymentActivity activity;

    TermsClickableSpan(WalletPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        activity.startActivity(WebActivity.createPlainIntent(activity,
                Uri.parse("https://www.notes-service.example/new/legal/tos/")));
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The color is taken from the paint's own linkColor, so it follows the link color of the
        // text view.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
    }
}

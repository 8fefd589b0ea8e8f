/*
 * Text response callback for the feeds background URL. Success and failure alike only log a
 * warning with the response text, and the status code is not used.
 */
package com.evernote.ui;

import app.text.TextHelpers;

import net.melsatia.TextResponseCallback;

class FeedsBackgroundUrlCallback extends TextResponseCallback {
    final HomePageActivity activity ;

    FeedsBackgroundUrlCallback(HomePageActivity activity) {
        this.activity = activity ;
    }

    @Override
    public void onFailure(int statusCode, String urlText) {
        TextHelpers.logConcatWarning("feeds_bg_url : onFailure ", urlText, EvernoteActivity.logger,null);
    }

    @Override
    public void onSuccess(int statusCode, String urlText) {
        TextHelpers.logConcatWarning("feeds_bg_url : onSuccess ", urlText, EvernoteActivity.logger,null);
    }
}

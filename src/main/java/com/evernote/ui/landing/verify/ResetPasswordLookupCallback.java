/*
 * Turns the four StatusListener outcomes of a lookup into calls on the presenter's view. That view
 * must be a ResetPasswordFlowView, or the cast throws.
 */
package com.evernote.ui.landing.verify;

import com.evernote.util.StatusListener;
import com.obnevio.voicenote.R;

class ResetPasswordLookupCallback implements StatusListener {
    final ResetPasswordPresenter presenter;

    ResetPasswordLookupCallback(ResetPasswordPresenter resetPasswordPresenter) {
        this.presenter = resetPasswordPresenter;
    }

    /**
     * Status and message go straight through as the reset type key and value.
     */
    @Override
    public void onStatus(String status, String message) {
        ((ResetPasswordFlowView) this.presenter.view).showLookupResult(status, message);
    }

    /**
     * onReady counts as an unknown error in this flow.
     */
    @Override
    public void onReady() {
        ((ResetPasswordFlowView) this.presenter.view).showErrorResource(R.string.unknown_error);
    }

    @Override
    public void onError() {
        ((ResetPasswordFlowView) this.presenter.view).showErrorResource(R.string.network_is_unreachable);
    }

    /**
     * Joins the two strings with a space; needs the view's landing activity to still be present.
     */
    @Override
    public void onClose() {
        ((ResetPasswordFlowView) this.presenter.view).showErrorText(this.presenter.view.getLandingActivity().getString(R.string.invalid_username_or_email) + " " + this.presenter.view.getLandingActivity().getString(R.string.please_try_again));
    }
}

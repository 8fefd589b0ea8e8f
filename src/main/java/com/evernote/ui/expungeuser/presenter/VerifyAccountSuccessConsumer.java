/*
 * Turns the existence check's LoginInfo into the next step of the deletion flow. A username that
 * needs a password and carries an identity opens VerifyPasswordActivity with the identity's
 * content and type. Every other case shows an error on the account screen.
 */
package com.evernote.ui.expungeuser.presenter;

import com.evernote.auth.ExpungeUserParam;
import com.evernote.auth.IdentityStatus;
import com.evernote.auth.ProfileSharingView;
import com.evernote.auth.LoginInfo;
import com.evernote.ui.expungeuser.activity.VerifyPasswordActivity;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.obnevio.voicenote.R;

import io.reactivex.functions.Consumer;

class VerifyAccountSuccessConsumer implements Consumer<Object> {

    final VerifyAccountPresenterImpl presenter;
    final String username;

    VerifyAccountSuccessConsumer(VerifyAccountPresenterImpl presenter, String username) {
        this.presenter = presenter;
        this.username = username;
    }

    @Override
    public void accept(Object loginInfo) throws Exception {
        LoginInfo info = (LoginInfo) loginInfo;
        // Any status other than the two handled ones keeps the not-found message.
        int errStringResId = R.string.landing_not_found_username_desc;
        // NOT_FOUND picks between the phone and general not-found messages by identity status;
        // PASSWORD either navigates or reports an invalid account.
        switch (info.getLoginStatus()) {
            case NOT_FOUND:
                // Each link in the identity chain is null-checked; a missing link falls through to
                // the general mobile landing error.
                if (info.getIdentityInfo() != null && info.getIdentityInfo().getIdentity() != null
                        && info.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.VIRTUAL_PHONE) {
                    errStringResId = R.string.landing_not_found_mobile_phone;
                } else {
                    errStringResId = R.string.mobile_landing_error;
                }
                break;
            case PASSWORD:
                ProfileSharingView identityInfo = info.getIdentityInfo();
                if (identityInfo != null && identityInfo.getIdentity() != null) {
                    // Builds the expunge parameters from the identity's content and type name,
                    // then opens the password step with the typed username.
                    ExpungeUserParam expungeUserParam = new ExpungeUserParam();
                    expungeUserParam.setIdentity(identityInfo.getIdentity().getContent());
                    expungeUserParam.setIdentityType(identityInfo.getIdentity().getType().name());
                    VerifyAccountFragment fragment = (VerifyAccountFragment) presenter.view;
                    fragment.startActivity(
                            VerifyPasswordActivity.createIntent(fragment.getContext(), username, expungeUserParam));
                    // 0 is the sentinel that suppresses the error below once navigation has
                    // started.
                    errStringResId = 0;
                } else {
                    // A password status without an identity cannot build the expunge parameters,
                    // so it is reported as an invalid account.
                    errStringResId = R.string.invalid_account;
                }
                break;
        }
        if (errStringResId != 0) {
            ((VerifyAccountFragment) presenter.view).showErrorAndFocus(errStringResId, 5);
        }
    }
}

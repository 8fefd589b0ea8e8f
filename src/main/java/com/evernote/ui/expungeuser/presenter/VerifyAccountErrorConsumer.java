/*
 * Error handler for the account-check chain: any failure, such as null bootstrap info or a failed
 * lookup, shows the auth-issue message through the account screen's showErrorAndFocus.
 */
package com.evernote.ui.expungeuser.presenter;

import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.obnevio.voicenote.R;

import io.reactivex.functions.Consumer;

class VerifyAccountErrorConsumer implements Consumer<Throwable> {

    final VerifyAccountPresenterImpl presenter;

    VerifyAccountErrorConsumer(VerifyAccountPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        ((VerifyAccountFragment) presenter.view).showErrorAndFocus(R.string.expunge_user_auth_issue, 5);
    }
}

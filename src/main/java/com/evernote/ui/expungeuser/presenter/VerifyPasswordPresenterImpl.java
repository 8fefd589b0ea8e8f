/*
 * Checks the typed username and password for the deletion flow and starts a reauthentication for
 * the matching signed-in account. verifyCredentials runs the network, username and password checks
 * in order, stopping at the first failure with a message on the password screen. It then searches
 * the signed-in accounts for one whose email, username or phone equals the typed name. If one is
 * found, it enqueues a reauthenticate intent to EvernoteService carrying that account's id and the
 * credentials.
 */
package com.evernote.ui.expungeuser.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.contract.VerifyPasswordPresenter;
import com.evernote.ui.expungeuser.contract.VerifyPasswordView;
import com.evernote.ui.expungeuser.fragment.VerifyPasswordFragment;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import java.util.Iterator;

public class VerifyPasswordPresenterImpl implements VerifyPasswordPresenter {

    private VerifyPasswordView view;
    private Context context;

    public VerifyPasswordPresenterImpl(Context context, VerifyPasswordView view) {
        this.context = context;

        this.view = view;
    }

    public void verifyCredentials() {
        if (DeviceHelper.isNetworkUnavailable(context)) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(R.string.network_is_unreachable, 5);
            return;
        }

        String username = ((VerifyPasswordFragment) view).getUserName();
        // A null username is rejected before validateUsername is called.
        if (username == null) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(R.string.invalid_username, 5);
            return;
        }

        boolean valid = true;

        int usernameResId = R.string.invalid_username;
        DeviceHelper.ValidationResult ret = DeviceHelper.validateUsername(username);
        // only the first validation result is accepted; the others pick the error message
        switch (ret.ordinal()) {
            // For example, ordinal 2 gives the invalid-email message, ordinal 1 keeps the
            // invalid-username default, and ordinal 3 or higher gives invalid-account.
            case 0:
                // -1 is never shown, since valid stays true on this path.
                usernameResId = -1;
                break;
            case 1:
                valid = false;
                break;
            case 2:
                valid = false;
                usernameResId = R.string.invalid_email;
                break;
            default:
                valid = false;
                usernameResId = R.string.invalid_account;
        }

        if (!valid) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(usernameResId, 5);
            return;
        }

        String password = ((VerifyPasswordFragment) view).getPassword();
        // The password is passed as both arguments; any result other than VALID stops with the
        // invalid-password message.
        DeviceHelper.ValidationResult pret = DeviceHelper.validatePassword(password, password);
        if (pret != DeviceHelper.ValidationResult.VALID) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(R.string.expunge_user_invalid_password, 5);
            return;
        }

        AbstractAccount account = null;
        // Matches by email, username, or the whole phone number.
        for (Iterator<AbstractAccount> accountIterator = TextHelpers.accountIterator(); accountIterator.hasNext(); ) {
            // account is reset to null after each miss, so after the loop it is non-null only when
            // a break found a match, and the first match wins.
            account = accountIterator.next();
            String phone = account.getSessionInfo().getPhoneNumber();
            if (TextUtils.equals(account.getSessionInfo().getEmail(), username) ||
                    TextUtils.equals(account.getSessionInfo().getUsername(), username) ||
                    !TextUtils.isEmpty(phone) && TextUtils.equals(phone, username)) {
                break;
            }
            account = null;
        }

        // No signed-in account matched the typed name, so no reauthentication is started.
        if (account == null) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(R.string.expunge_user_current_account_only, 6);
            return;
        }

        // Carries the typed credentials and the matched user id; the token extras are explicitly
        // null and port is 0.
        Intent intent = new Intent("com.obnevio.voicenote.action.REAUTHENTICATE_FOR_EXPUNGE_USER");
        intent.putExtra("clear_prefs", false);
        intent.putExtra("userid", account.getUserId());
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("token_payload", (String) null);
        intent.putExtra("bob_auth_token", (String) null);
        intent.putExtra("wechat_auth_token", (String) null);
        intent.putExtra("cmic_auth_token", (String) null);
        intent.putExtra("yx_auth_token", (String) null);
        intent.putExtra("port", 0);

        // The intent is queued to EvernoteService, and this method returns without waiting for the
        // outcome.
        EvernoteService.enqueueIntent(intent);
    }
}

/*
 * Static helpers that decide when the user must sign in again and that launch LandingActivityV7 in
 * reauth mode. They also test URLs for password-reset flows and show the missing-account toast.
 * launchAuthFromIntent narrows launchAuthIfNeeded to the activity's own account, and both return
 * true only after starting the activity.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

public class LandingAuthHelper {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(LandingAuthHelper.class);

    static void ignoreFlag(boolean reauth) {}

    /**
     * A plain substring test, so next must not be null; isChangePasswordRedirect, by contrast,
     * returns false for null.
     */
    public static boolean isPasswordResetUrl(String next) {
        return next.contains("/ChangePassword.action?passwordReset");
    }

    /**
     * Needs both the login-with-username path and the encoded ChangePassword target; either one
     * alone returns false.
     */
    public static boolean isChangePasswordRedirect(String next) {
        return next != null && next.contains("/Login.action?username=") && next.contains("&targetUrl=%2FChangePassword.action%3Fv1%3Dtrue");
    }

    public static boolean launchAuthIfNeeded(final @Nullable Context context, final @Nullable AbstractAccount mAccount) {
        if (context == null) {
            LOG.warn("launchAuthActivityIfNeeded - context is null; aborting and returning false", null);
            return false;
        }

        // Reauth is needed when the account has neither an auth token nor an alternate token, or
        // whenever the bootstrap profile came from cache, even with a null account.
        if ((mAccount != null && TextUtils.isEmpty(mAccount.getAccountInfo().getAuthToken()) && TextUtils.isEmpty(mAccount.getAccountInfo().getAlternateAuthToken()))
                || BootstrapProfileManager.getInstance().isFromCache()) {
            LOG.debug("OnCreate::No auth token found but user was loggedin", null);
            final Intent i = new Intent(context, LandingActivityV7.class);
            i.putExtra("reauth", true);
            // The username extra is added only when an account is known; the cache-only case
            // launches without it.
            if (mAccount != null) {
                i.putExtra("EXTRA_PREFILL_USERNAME", mAccount.getAccountInfo().getUsername());
            }
            // NEW_TASK is required because context may not be an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * If the intent refers to the activity's own account, check whether the user has to
     * re-authenticate through LandingActivityV7.
     */
    public static boolean launchAuthFromIntent(final EvernoteFragmentActivity mActivity, Intent i) {
        final AbstractAccount mAccount;
        // Accounts are matched by id, so an intent for another account never triggers reauth here.
        // The activity must have an account, since it is read directly.
        if ((mAccount = AppLocator.accountManager().getAccountFromIntent(i)) != null) {
            if (mAccount.getAccountId() == mActivity.getAccount().getAccountId()) {
                return launchAuthIfNeeded(mActivity, mAccount);
            }
        }
        return false;
    }

    /**
     * Shows the Account Not Found toast unless a user has been logged out before.
     *
     * @param caller String name of calling method
     */
    public static void showActiveAccountNotFoundToast(@NonNull String caller) {
        //first, we see if the user has previously been logged out
        if (!AppPrefs.LoggedOutUserStore.getUsers().isEmpty()) {
            LOG.debug("showActiveAccountNotFoundToastIfEligible/" + caller + " - PERSISTED_LOGGED_OUT_USERS is not empty; user logged out somehow", null);
        } else {
            LOG.debug("showActiveAccountNotFoundToastIfEligible/" + caller + " PERSISTED_LOGGED_OUT_USERS is empty", null);
            //only show toast if there was no prior logout

            ToastUtils.showToast(R.string.active_account_not_found, 0, 0);
        }
    }

    /**
     * True for a logged-in active account that has lost its auth token but still has saved
     * credentials. An active account must exist, because it is dereferenced directly.
     */
    public static boolean isAccountNeedingReauth() {
        final AbstractAccount account = AppLocator.accountManager().getActiveAccount();

        return account.isLoggedIn() &&
                TextUtils.isEmpty(account.getAccountInfo().getAuthToken()) &&
                !TextUtils.isEmpty(account.getAccountInfo().getSavedCredentials());
    }
}

/*
 * Builds an AlertDialog whose confirm button calls openSetPasswordPage with the hosting activity,
 * while cancel only closes it. openSetPasswordPage reads the page URL from the active account's
 * session info and starts WebActivity with it, or shows a toast when there is no URL.
 */
package com.evernote.ui.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.WebActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

/**
 * Offers an account that has no password yet (it signed in by phone or a third party) to set one:
 * confirming opens the account's one-click set-password page.
 */
public class SetPasswordDialogFragment extends DialogFragment {

    /**
     * Fragment manager tag used by showDialog.
     */
    static final String TAG = "SetPasswordDialogFragment";

    /** Shown from the account settings, which live in a (framework) preference activity. */
    public static void showDialog(Activity activity) {
        // Nothing is shown for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new SetPasswordDialogFragment().show(activity.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.set_password_title)
                .setMessage(R.string.set_password_message)
                .setPositiveButton(R.string.set_password_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity is read at click time; if it is null, openSetPasswordPage
                        // returns at once.
                        openSetPasswordPage(getActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    static void openSetPasswordPage(Activity activity) {
        if (activity == null) {
            return;
        }
        // Uses the account manager's active account, not an account from an intent.
        AbstractAccount account = AppLocator.accountManager().getAccount();
        String url = account.getSessionInfo().getOneClickSetPasswordUrl();
        // A null or empty URL ends here with a toast saying the page is unavailable.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showResource(R.string.set_password_unavailable, 1, 0);
            return;
        }
        activity.startActivity(WebActivity.createPlainIntent(activity, url));
    }
}

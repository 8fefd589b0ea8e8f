/*
 * Builds the two dialogs its auth fragments show by id. Id 1 is an indeterminate please-wait
 * progress dialog, and id 2 is an error alert whose body is the host activity's msDialogMessage
 * rendered as HTML. That message lives on the activity, so a caller sets it before showing dialog
 * 2. Both ways out of the alert, OK and cancel, remove dialog 2 and clear the message.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.voicenote.R;

public abstract class AuthDialogFragment<T extends BetterFragmentActivity & AuthFragmentHost & BootstrapInfoHost> extends BaseAuthFragment<T> {
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                ProgressDialog mProgressDialog = new ProgressDialog(this.activity);
                mProgressDialog.setMessage(this.activity.getString(R.string.please_wait));
                mProgressDialog.setIndeterminate(true);
                // Not cancellable, so it stays up until code dismisses it.
                mProgressDialog.setCancelable(false);
                return mProgressDialog;
            case 2:
                String message = this.activity.msDialogMessage;
                // Without a message there is nothing to show, so no dialog is built and null is
                // returned.
                if (message != null) {
                    return new AlertDialog.Builder(this.activity).setTitle(R.string.register_error).setMessage(Html.fromHtml(message)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AuthDialogFragment.this.removeDialog(2);
                            AuthDialogFragment.this.activity.msDialogMessage = null;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AuthDialogFragment.this.removeDialog(2);
                            AuthDialogFragment.this.activity.msDialogMessage = null;
                        }
                    }).create();
                }
                return null;
            default:
                return null;
        }
    }
}

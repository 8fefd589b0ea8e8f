/*
 * Sign-in help dialog with a customer-support link and two buttons. The positive button's label
 * and action depend on LandingAuthHelper.isAccountNeedingReauth: when true, it opens the web
 * password reset for the current account's username; otherwise it runs resetPassword. The negative
 * button signs out through the host. The support link opens a web page built from the account's
 * support URL, with query parameters for the application name, its revision and the username.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class PasswordHelpFragment<T extends BetterFragmentActivity & AuthFragmentHost> extends BaseAuthFragment<T> {

    static {
        String simpleName = ResetPasswordFragment.class.getSimpleName();
        TextHelpers.newLogger(simpleName, "tag", simpleName, null);
    }

    private TextView supportLink;
    private View helpView;

    /**
     * One listener object serves the link. The switch acts only on the support link id, so any
     * other view id is ignored.
     */
    private View.OnClickListener supportLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.landing_support_link:
                    openCustomerSupport();
                    break;
            }
        }
    };

    protected void logout() {
        ((AuthFragmentHost) activity).logoutAction();
    }

    protected void openCustomerSupport() {
        EventTracker2.trackEventWithValue("internal_android_show", activity.getGAName(), "/customer_support" , 0);

        // The account and its info must both be present; a null at either step throws before any
        // page opens.
        final AppAccountInfo accountInfo = getAccount().getAccountInfo();
        String username = accountInfo.getUsername();

        // appendQueryParameter encodes each value, so a username containing spaces or '@' is
        // escaped. Any query parameters already on the support URL are kept, and the three new
        // ones are added after them.
        Uri uri = Uri.parse(accountInfo.getSupportUrl())
                .buildUpon()
                .appendQueryParameter("application", "EvernoteAndroid")
                .appendQueryParameter("application_version", ReleaseProperties.getInstance(Evernote.getAppContext()).getInfoValue(ReleaseProperties.InfoKey.REVISION))
                .appendQueryParameter("requestor_username", username)
                .build();

        Intent intent = WebActivity.createPlainIntent(activity, uri);
        intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK closes the dialog. The result is passed to the base
        // class in every case.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getDialog().dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is created and then discarded; the AlertDialog built here is returned
        // instead.
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.sign_in);
        LayoutInflater inflater = activity.getLayoutInflater();
        helpView = inflater.inflate(R.layout.landing_password_help_fragment, null);
        supportLink = helpView.findViewById(R.id.landing_support_link);
        supportLink.setOnClickListener(supportLinkClickListener);
        supportLink.setPaintFlags(supportLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        builder.setView(helpView);
        builder.setCancelable(true);
        // isAccountNeedingReauth is read twice: once for the label and again at click time. The
        // action therefore follows the state at the moment of the click, even if it changed after
        // the dialog was built.
        builder.setPositiveButton(LandingAuthHelper.isAccountNeedingReauth() ? R.string.reset_password : R.string.forgot_password_q,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (LandingAuthHelper.isAccountNeedingReauth()) {
                            launchResetPasswordWeb(getAccount().getAccountInfo().getUsername());
                        } else {
                            resetPassword();
                        }
                    }
                });
        builder.setNegativeButton(R.string.sign_out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        final AlertDialog dialog = builder.create();
        // Together with setCancelable(true), the dialog closes on back press but not on a touch
        // outside it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}

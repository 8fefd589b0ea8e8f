/*
 * Hosts the full-screen reset password fragment and reports the result that comes back as a
 * broadcast. A receiver is registered in onResume and unregistered in onPause, so results arrive
 * only while the screen is in the foreground. On a reset result the superclass handler runs first;
 * status 1 shows a success toast and closes the screen, and any other status shows the broadcast's
 * error text. Most AuthFragmentHost methods do nothing or return null or false, and only dialog id
 * 1652 is built here.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.AuthFragmentHost;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.util.ToastUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.voicenote.R;

public class ResetPasswordActivity extends LandingActivity implements AuthFragmentHost {

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also admits the login result action, but only the reset password action
            // is acted on.
            if ("com.obnevio.voicenote.action.RESET_PASSWORD_RESULT".equals(action)) {
                handleResetPasswordResult(intent);
                Bundle extra = intent.getExtras();
                // If the broadcast has no extras, only handleResetPasswordResult runs and the
                // screen stays open.
                if (extra != null) {
                    // A missing status reads as 0 and is treated as a failure.
                    if (extra.getInt("status", 0) == 1) {
                        ToastUtils.showToast(R.string.password_reset_success);
                        finish();
                    } else {
                        ToastUtils.showTextToast(extra.getString("error"), Toast.LENGTH_LONG);
                    }
                }
            }
        }

    };

    @Override
    public void exitActivity(boolean fromBack) {

    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void initUI(Bundle state) {

    }

    @Override
    protected void handleLoginSuccess(AbstractAccount account, boolean fromEmailLogin) {

    }

    @Override
    public void resetPasswordAction(String userName, String password) {
        // Delegates the reset request to LandingActivity unchanged.
        super.resetPasswordAction(userName, password);
    }

    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.reset_password);

        // Create the fullscreen fragment;
        ResetPasswordFragmentFullScreen passwordFragment = new ResetPasswordFragmentFullScreen();
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out whatever fragment is in fl_container, so a recreated activity does not
        // end up with a second copy.
        ft.replace(R.id.fl_container, passwordFragment);
        // State loss is allowed so the commit does not throw if state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so each unregister follows a matching
        // register.
        unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        // now listen for login results to come back
        super.onResume();
        IntentFilter filter = new IntentFilter("com.obnevio.voicenote.action.LOGIN_RESULT");
        filter.addAction("com.obnevio.voicenote.action.RESET_PASSWORD_RESULT");
        registerReceiver(resultReceiver, filter);
    }

    @Override
    public void loginAction(EvernoteSession.AuthExtras authExtras) {

    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public void logoutAction() {

    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override
    public void showRegistrationPage(boolean fromLogin) {

    }

    @Override
    public void showLoginPage(boolean doLogin, boolean showKeyboard, boolean focusPassword,
                              boolean fromExpredSession, boolean showProgress) {

    }

    @Override
    public void hideGenericProgressDialog() {

    }

    @Override
    public boolean showFragment(String tag, Bundle args) {
        return false;
    }

    @Override
    public boolean showFragment(String tag) {
        return false;
    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment currentFragment) {
    }

    @Override
    public void showRegisterError(String errorMessage) {

    }

    @Override
    public void exitActivityOnSuccessfulLogin() {

    }

    @Override
    public void showGenericProgressDialog() {

    }

    @Override
    public void showMobilePage() {
    }

    @Override
    public void showWechatCreateWithMobilePage() {

    }

    @Override
    public boolean showErrorIfNoNetwork(int errorResId) {
        return false;
    }

    @Override
    public boolean launchResetPasswordWebActivity(String email, String userid, int loginflaglogin) {
        return false;
    }

    @Override
    public Dialog buildDialog(int id) {
        // Id 1652 builds an alert whose OK button removes the same dialog; every other id is built
        // by the superclass.
        switch (id) {
            case 1652:
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.reset_password_error)
                        .setMessage(R.string.reset_password_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        }).create();

            default:
                return super.buildDialog(id);
        }
    }
}

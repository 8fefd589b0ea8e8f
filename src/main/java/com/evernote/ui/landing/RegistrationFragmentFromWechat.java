/*
 * Registration screen used after a WeChat sign-in, built on RegistrationFragment with its own
 * layout and email hint. Submitting first fetches the WeChat account through WechatLoginManager. A
 * reply code of 404 shows the expired-authorization dialog, whose OK still signs up with email;
 * any other reply signs up with email directly. When onInvalidEmailSubmitted is called, the
 * username is looked up, and an account with password login gets a dialog offering to log in and
 * bind. Buttons and dialogs move to the login page through the host activity, each with its own
 * set of flags.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.auth.LoginInfo;
import com.evernote.auth.LoginStatus;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.verify.AccountInfoCallback;
import com.evernote.ui.landing.verify.AccountInfoFetcher;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.AuthCallback;
import com.obnevio.voicenote.wxapi.WechatLoginManager;

import org.json.JSONObject;

public class RegistrationFragmentFromWechat extends RegistrationFragment {

    @Override
    public int getRegistrationLayoutId() {
        return R.layout.landing_registration_fragment_from_wechat;
    }

    @Override
    public void bindViews(ViewGroup v) {
        super.bindViews(v);
        emailEdit.setHint(R.string.wechat_input_email_hint);
        // The bind button must exist in this layout. The host is cast to LandingActivityV7 when it
        // is clicked.
        View bindExistAccountBtn = v.findViewById(R.id.landing_bind_exist_account_button);
        bindExistAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7)activity).showLoginPage(false, false, false, true, false);
            }
        });
    }

    @Override
    protected void onInvalidEmailSubmitted(String username, LandingMarker landingMarker) {
        new AccountInfoFetcher().fetchAccountInfo(username, new AccountInfoCallback() {
            @Override
            public void onAccountInfo(LoginInfo loginInfo) {
                // A failed lookup gives no login info, and nothing goes on.
                if (loginInfo == null) {
                    return;
                }
                // Only the PASSWORD status leads to the existing-account dialog. Every other
                // status is passed on as a successful email check, with source "emailValidation"
                // and a null first argument.
                if (loginInfo.getLoginStatus().equals(LoginStatus.PASSWORD)){
                    // 1053: the account already exists
                    showDialogFor(RegistrationFragmentFromWechat.this, 1053);
                }else {
                    submitRegistrationSuccessSideEffects(null, "emailValidation");
                }
            }
        });
    }

    @Override
    public String getEmail() {
        // Returns an empty string rather than null before the view exists, so callers can use the
        // result without a null check.
        if (emailEdit == null){
            return "";
        }
        return emailEdit.getText().toString();
    }

    @Override
    protected void showLoginPage() {
        ((LandingActivity)activity).showLoginPage(false, true, false, true, false);
    }

    protected void signUpWithEmail(){
        EventTracker2.trackEvent("account_signup", "wechat_signup", "signup_with_email", null);
        // sequence is static on WechatLoginManager, so setting it to 2 is seen by every later
        // reader in the process, not just by this fragment.
        WechatLoginManager.sequence = 2;
        // Calls the base submitRegistration directly, which skips the WeChat account check in this
        // class's override and so avoids looping back into it.
        super.submitRegistration();
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1053:
                // Logged when the dialog is built, not when it is answered. Cancel only closes the
                // dialog.
                EventTracker2.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                dialog = new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((LandingActivityV7)activity).showLoginPage(false, false, true, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                break;
            case 1064:
                // the WeChat authorization has expired
                dialog = new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                signUpWithEmail();
                            }
                        }).setCancelable(true)
                        .create();
                break;
        }
        return dialog;
    }

    @Override
    public void hideRegisterMessage() {
        super.hideRegisterMessage();
        // registerMessageView is null when it is not bound, hence the check.
        if (registerMessageView != null){
            registerMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void submitRegistration() {
        // optInt returns 0 when "code" is missing, so a reply without a code goes straight to
        // email sign-up.
        WechatLoginManager manager = new WechatLoginManager(null);
        manager.fetchWechatAccount(new AuthCallback() {
            @Override
            public void onResult(JSONObject json) {
                if (json.optInt("code") == 404){
                    activity.betterShowDialog(1064);
                    EventTracker2.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                }else {
                    signUpWithEmail();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Removes the click listener from the email field and clears whatever text the password
        // field holds after the base setup.
        emailEdit.setOnClickListener(null);
        passwordEdit.setText("");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Registers as the host's current fragment and hides the landing header only when becoming
        // visible with an attached activity. Becoming hidden does nothing here.
        if (isVisibleToUser){
            if (activity != null) {
                ((LandingActivityV7) activity).setCurrentFragment(this);
                ((LandingActivityV7)activity).hideLandingHeader();
            }
        }

    }
}

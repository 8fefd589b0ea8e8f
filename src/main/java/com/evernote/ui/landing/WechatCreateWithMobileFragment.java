/*
 * Phone-number sign-up screen for a user coming from WeChat, built on MobileCreateFragment inside
 * LandingActivityV7. The captcha, no-code help and sign-up taps all read the number in the mobile
 * field. Sign-up first asks WechatLoginManager about the WeChat account and starts phone sign-up
 * unless the reply code is 404. Dialog ids 984, 985, 986 and 988 are built here, and any other id
 * goes to the parent.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.auth.BootstrapInfo;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.SignupHelper;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.AuthCallback;
import com.obnevio.voicenote.wxapi.WechatLoginManager;

import org.json.JSONObject;

public class WechatCreateWithMobileFragment extends MobileCreateFragment<LandingActivityV7> {
    /**
     * Created in initViews with this fragment, so it stays null until the views are set up.
     */
    private WechatLoginManager wechatHelper;
    private View bindExistingAccountView;

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            // Ids 984 and 985 build the same existing-account dialog; its confirm opens the login
            // page in LandingActivityV7.
            case 984:
            case 985:
                EventTracker2.trackEvent("account_signup", "show_wechat_signup_dialog","existing_account", null);
                return new ENAlertDialogBuilder(this.activity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            // Differs from the bind-existing link in initViews only in the third
                            // showLoginPage flag, which is true here.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((LandingActivityV7)activity).showLoginPage(false, false, true, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            // Two-factor prompt; confirming sends the sign-up code to the number currently in the
            // field.
            case 986:
                //二次验证弹框
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_two_factor_title)
                        .setMessage(R.string.binding_account_two_factor_desc)
                        .setPositiveButton(R.string.mobile_used_twofactor_confirm_reg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                retryTwoFactorSignup();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            // Confirming retries sign-up with whatever number is in the field at that moment, not
            // the number read when sign-up was tapped.
            case 988:
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String phone = getLandingMobileView().getText().toString();
                                signUpWithPhone(phone);
                            }
                        })
                        .setCancelable(true)
                        .create();
            // Any id not listed above is built by MobileCreateFragment.
            default:
                return super.buildDialog(id);
        }
    }

    @Override
    public void onAuthResult(BootstrapInfo result) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read once up front; the sign-up callback captures this value, so later edits to the
        // field don't change it.
        String phone = getLandingMobileView().getText().toString();
        if (id == R.id.landing_generate_captcha) {
            wechatHelper.loginWithPhone(phone, v.getContext());
            EventTracker2.trackEvent("account_signup", "wechat_signup", "get_sms_code", null);
        } else if (id == R.id.mobile_not_get_otp) {
            final NotGetOTPFragment dialog = NotGetOTPFragment.newInstance(phone);
            // The help dialog calls back into this fragment; because it is a MobileCreateFragment,
            // the email option goes back only once.
            dialog.setCallback(this);
            dialog.setFromWechat(true);
            this.activity.showDialogFragment(dialog);
            EventTracker2.trackEvent("account_signup", "wechat_signup", "get_verification_code_help", null);
        } else if (id == R.id.mobile_sign_up_button) {
            // Invalid numbers never reach WechatLoginManager; the activity shows the not-found
            // error instead.
            if (SignupHelper.isValidMobileNumber(phone)) {
                wechatHelper.fetchWechatAccount(new AuthCallback() {
                    @Override
                    public void onResult(JSONObject object) {
                        // optInt gives 0 when code is missing, so only 404 shows dialog 988. A
                        // reply with 200 or with no code starts sign-up.
                        if (object.optInt("code") == 404) {
                            activity.betterShowDialog(988);
                            EventTracker2.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                        } else {
                            signUpWithPhone(phone);
                        }
                    }
                });
            } else {
                ((LandingActivityV7) activity).showLoginError(activity.getString(R.string.landing_not_found_mobile_phone));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run on the inflated root before it is returned, because it looks up the
        // buttons inside it.
        final View rootView = inflater.inflate(R.layout.landing_wechat_create_with_mobile_fragment, container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        wechatHelper = new WechatLoginManager(this);
        // These run after super.initViews, so the focus and listener changes apply on top of the
        // parent's setup.
        getLandingMobileView().requestFocus();
        getLandingMobileView().setFocusableInTouchMode(true);
        getLandingMobileView().setOnClickListener(null);
        bindExistingAccountView = rootView.findViewById(R.id.mobile_bind_existing_account);
        // Opens the login page to bind an existing account, with showLoginPage's third flag set to
        // false.
        bindExistingAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7)activity).showLoginPage(false, false, false, true, false);
                EventTracker2.trackEvent("account_signup", "wechat_signup", "connect_existing_account", null);
            }
        });

        // Both buttons use this fragment's onClick, which picks the action by view id.
        final View mobileSignUpButton = rootView.findViewById(R.id.mobile_sign_up_button);
        mobileSignUpButton.setOnClickListener(this);

        final View genCaptchaButton = rootView.findViewById(R.id.landing_generate_captcha);
        genCaptchaButton.setOnClickListener(this);
    }

    @Override
    public int getDialogId() {
        return 975;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a visible fragment with an attached activity becomes LandingActivityV7's current
        // fragment, and the change is then announced.
        if (isVisibleToUser && this.activity != null) {
            ((LandingActivityV7)activity).setCurrentFragment(this);
            ((LandingActivityV7)activity).onCurrentFragmentChanged();
        }
    }

    /**
     * Public so dialog 986 and the WeChat account check can send the sign-up code to the field's number.
     */
    public void retryTwoFactorSignup() {
        super.requestCaptcha(getLandingMobileView().getText().toString());
    }

    protected void signUpWithPhone(String phone){
        // sequence is static on WechatLoginManager, so this assignment affects every instance. It
        // is set before startSignUp, so it already holds 1 while sign-up runs.
        WechatLoginManager.sequence = 1;
        super.startSignUp(phone);
        EventTracker2.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
    }
}

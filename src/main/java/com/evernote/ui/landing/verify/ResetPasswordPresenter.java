/*
 * Drives the password reset flow. It resolves which account a username belongs to, checks an SMS
 * code and captcha, and submits the new password, using the SMS sending and countdown inherited
 * from SmsCodeTimer. Each server call runs on an io scheduler and reports on the main thread,
 * where the result becomes page changes, error text or dialogs. resetPassword,
 * verifyCaptchaForReset and resolveAccount hide the generic progress dialog on both their result
 * and error paths.
 */
package com.evernote.ui.landing.verify;

import android.text.TextUtils;

import app.text.TextHelpers;
import com.evernote.auth.IdentityStatus;
import com.evernote.account.IdentityType;
import com.evernote.auth.LoginIdentity;
import com.evernote.auth.ProfileSharingView;
import com.evernote.auth.LoginInfo;
import com.evernote.auth.LoginStatus;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.util.CommonUtils;
import com.evernote.util.SignupHelper;
import com.obnevio.voicenote.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the raw SmsCodeTimer, so view is typed only as CountdownHost and must be cast for the
 * flow-page calls.
 */
public class ResetPasswordPresenter extends SmsCodeTimer {
    protected static final TaggedLogger logger;
    /**
     * One fetcher per presenter, used only by resolveAccount.
     */
    AccountInfoFetcher accountInfoFetcher = new AccountInfoFetcher();

    static {
        String simpleName = ResetPasswordPresenter.class.getSimpleName();
        // Logger tagged with the class's simple name.
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    public ResetPasswordPresenter(CountdownHost view) {
        super(view);
    }

    /**
     * Submits the new password with the SMS code and captcha. Success shows dialog 1654 and
     * failure shows dialog 1652; each time the message is stored in the landing activity's
     * msDialogMessage just before betterShowDialog.
     */
    public void resetPassword(String mobile, String smsCode, String password, boolean isPhone, String captcha, boolean is4FA) {
        // Runs on an io scheduler and delivers results on the main thread. Errors are logged and
        // the progress dialog is hidden on that path too.
        SignupHelper.createSignupRequest(mobile, smsCode, password, isPhone, captcha).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                JSONObject response = (JSONObject) o;
                ResetPasswordPresenter.logger.info(TextHelpers.newBuilderWith("reset password,got:").append(response.toString()).toString(), null);
                // optBoolean gives false when the key is missing, so a reply without success
                // counts as a failure.
                boolean success = response.optBoolean("success");
                response.optBoolean("twoFactor");
                if (success) {
                    LandingActivity landingActivity = ResetPasswordPresenter.this.view.getLandingActivity();
                    landingActivity.msDialogMessage = landingActivity.getString(R.string.reset_password_ok_title);
                    landingActivity.betterShowDialog(1654);
                    EventTracker2.track("account_login", "success_reset_password_phone", "", null);
                } else {
                    BetterFragmentActivity activity = ResetPasswordPresenter.this.view.getLandingActivity();
                    String errMsg;
                    if (response.has("errors")) {
                        // Only the first error code is mapped to a message. Unknown codes, and
                        // an error list with no first error, fall back to the generic reset error.
                        JSONArray errors = response.optJSONArray("errors");
                        // optJSONArray and optJSONObject give null for a missing or mistyped
                        // entry; for example, an empty errors array gives a null first error.
                        JSONObject firstError = errors == null ? null : errors.optJSONObject(0);
                        String errString = firstError == null ? null : firstError.optString("code");
                        // optString returns an empty string, not null, for a missing code, so that
                        // case reaches the final generic branch.
                        if (errString == null) {
                            errMsg = ResetPasswordPresenter.this.view.getLandingActivity().getString(R.string.reset_password_error);
                        } else if (errString.equals("otp.intergrity.check")) {
                            errMsg = ResetPasswordPresenter.this.view.getLandingActivity().getString(R.string.reset_password_fail_otp);
                        } else if (errString.contains("password.too.weak")) {
                            EventTracker2.track("account_login", "show_yx_dialog", "reset_password_too_weak", null);
                            errMsg = ResetPasswordPresenter.this.view.getLandingActivity().getString(R.string.reset_password_fail_too_simple);
                        } else if (errString.equals("validation.minlength.valueTooShort")) {
                            errMsg = ResetPasswordPresenter.this.view.getLandingActivity().getString(R.string.reset_password_fail_too_short);
                        } else if (errString.equals("password.reset.identical.with.last")) {
                            errMsg = ResetPasswordPresenter.this.view.getLandingActivity().getString(R.string.reset_password_fail_identical);
                        } else if (errString.equals("password.reset.two.factor.code.error")) {
                            errMsg = ResetPasswordPresenter.this.view.getLandingActivity().getString(R.string.reset_password_fail_twofactor);
                        } else if (errString.equals("password.reset.user.invalid")) {
                            errMsg = ResetPasswordPresenter.this.view.getLandingActivity().getString(R.string.email_deactivated);
                        } else {
                            errMsg = ResetPasswordPresenter.this.view.getLandingActivity().getString(R.string.reset_password_error);
                        }
                    } else {
                        errMsg = ResetPasswordPresenter.this.view.getLandingActivity().getString(R.string.reset_password_error);
                    }
                    // activity and the landing activity are the same object, so the message is in
                    // place before the dialog is shown.
                    activity.msDialogMessage = errMsg;
                    ResetPasswordPresenter.this.view.getLandingActivity().betterShowDialog(1652);
                }
                // Runs after either branch, so the spinner goes away whatever the outcome.
                ResetPasswordPresenter.this.view.getLandingActivity().hideGenericProgressDialog();
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                // A failed call only logs and hides the spinner; no error is shown to the user.
                ResetPasswordPresenter.logger.info(TextHelpers.newBuilderWith("reset password failed:").append(String.valueOf(t)).toString(), null);
                ResetPasswordPresenter.this.view.getLandingActivity().hideGenericProgressDialog();
            }
        });
    }

    /**
     * Runs CommonUtils.validateEmailAddress on the text, and ResetPasswordLookupCallback turns its
     * outcome into view calls. This method does not touch the progress dialog.
     */
    public void lookupByUsername(String username) {
        CommonUtils.validateEmailAddress(username, new ResetPasswordLookupCallback(this));
    }

    /**
     * Checks the SMS code and captcha with the server. A success moves to the two-factor page with
     * the reply's twoFactor flag; a failure shows the verification-failed error and tracks it.
     */
    public void verifyCaptchaForReset(String smsCode, String captcha, boolean isPhone) {
        SignupHelper.createPhoneCheck(smsCode, captcha).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                JSONObject response = (JSONObject) o;
                ResetPasswordPresenter.logger.info(TextHelpers.newBuilderWith("verify captcha while reset password,got:").append(response.toString()).toString(), null);
                boolean success = response.optBoolean("success");
                // A missing twoFactor reads as false; for example, {"success":true} opens the page
                // with isTwoFactor false.
                boolean twoFactor = response.optBoolean("twoFactor");
                if (success) {
                    ((ResetPasswordFlowView) ResetPasswordPresenter.this.view).showTwoFactorPage(twoFactor);
                } else {
                    ((ResetPasswordFlowView) ResetPasswordPresenter.this.view).showErrorResource(R.string.mobile_otp_verify_fail);
                    EventTracker2.track("account_login", "show_yx_dialog", "wrong_verification_code", null);
                }
                ResetPasswordPresenter.this.view.getLandingActivity().hideGenericProgressDialog();
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                // As in resetPassword, a failed call only logs and hides the spinner.
                ResetPasswordPresenter.logger.info(TextHelpers.newBuilderWith("verify captcha while reset password failed:").append(String.valueOf(t)).toString(), null);
                ResetPasswordPresenter.this.view.getLandingActivity().hideGenericProgressDialog();
            }
        });
    }

    /**
     * Works out how to reset the password for username from the account's login info. Not-found or
     * badly formatted accounts get an error, and an account with no identity info falls back to a
     * lookup by the raw username. Otherwise the type of the primary identity decides between a
     * lookup and the verification page.
     */
    public void resolveAccount(final String username) {
        final CountdownHost host = this.view;
        this.accountInfoFetcher.fetchAccountInfo(username, new AccountInfoCallback() {
            @Override
            public void onAccountInfo(LoginInfo loginInfo) {
                // A failed lookup gives no login info; the progress dialog is hidden all the same.
                if (loginInfo == null) {
                    host.getLandingActivity().hideGenericProgressDialog();
                    return;
                }
                ProfileSharingView identityInfo = loginInfo.getIdentityInfo();
                String email = null;
                LoginStatus status = loginInfo.getLoginStatus();
                // NOT_FOUND and INVALID_FORMAT both map to the same not-found message.
                if (status.equals(LoginStatus.NOT_FOUND) || status.equals(LoginStatus.INVALID_FORMAT)) {
                    ((ResetPasswordFlowView) ResetPasswordPresenter.this.view).showErrorResource(R.string.reset_password_notfound);
                } else if (identityInfo == null) {
                    lookupByUsername(username);
                } else {
                    // Content of the primary identity, used below as the login for lookups and for
                    // the verification page.
                    String mobile = identityInfo.getIdentity().getContent();
                    // First e-mail identity of the account, if any
                    if (identityInfo.getIdentities() != null) {
                        for (LoginIdentity identity : identityInfo.getIdentities()) {
                            // Stops at the first e-mail identity, so with two e-mail identities
                            // the earlier one wins.
                            if (identity.getType() == IdentityType.EMAIL) {
                                email = identity.getContent();
                                break;
                            }
                        }
                    }
                    // Branches on the position of the primary identity's type in its enum;
                    // positions other than 0, 1 and 2 only hide the spinner.
                    int ordinal = identityInfo.getIdentity().getType().ordinal();
                    if (ordinal != 0) {
                        // Position 1 reaches the else below, which opens the verification page for
                        // the identity's content with smsVerified false.
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                // Position 2 with PHONE_NUMBER status opens the verification page
                                // for the typed username with smsVerified true. Otherwise it looks
                                // up the first e-mail identity, and it does nothing when there is
                                // none.
                                if (IdentityStatus.PHONE_NUMBER == identityInfo.getIdentity().getStatus()) {
                                    ((ResetPasswordFlowView) ResetPasswordPresenter.this.view).showVerificationPage(username, true, email);
                                } else if (!TextUtils.isEmpty(email)) {
                                    lookupByUsername(email);
                                }
                            }
                        } else {
                            ((ResetPasswordFlowView) ResetPasswordPresenter.this.view).showVerificationPage(mobile, false, email);
                        }
                    } else {
                        // Position 0 looks up the primary identity's content.
                        lookupByUsername(mobile);
                    }
                }
                // Hides the spinner for every non-null outcome as soon as the chosen branch
                // returns; a started lookup reports through its own callback.
                host.getLandingActivity().hideGenericProgressDialog();
            }
        });
    }
}

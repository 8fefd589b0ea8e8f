/*
 * Drives the phone-code check before account deletion: sendOtp validates the phone number on the
 * screen and requests an SMS code, and handleSendOtpResponse stores the returned session id in the
 * shared request. verifyOtp then puts the entered code into that same request and asks the user
 * store to verify it, handing the request back to the screen on success. Network calls run on the
 * io scheduler and results come back on the Android main thread, where all dialogs are shown. Both
 * flows turn failures into values instead of errors, so each subscriber still gets a result when a
 * call fails.
 */
package com.evernote.ui.expungeuser.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.service.auth.OneTimePasswordParam;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.contract.BindedPhonePresenter;
import com.evernote.ui.expungeuser.contract.BindedPhoneView;
import com.evernote.ui.expungeuser.fragment.VerifyBindedPhoneFragment;
import com.evernote.ui.expungeuser.model.SendOtpResponse;
import com.evernote.util.ToastUtils;
import com.evernote.util.SignupHelper;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import com.evernote.client.AbstractAccount;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class BindedPhonePresenterImpl implements BindedPhonePresenter {
    /**
     * Cast to VerifyBindedPhoneFragment at each use; handleSendOtpResponse reads it through the
     * presenter it is given.
     */
    private BindedPhoneView view;
    private String phoneNumber;
    private String otpCode;
    /**
     * Shared by both flows: a send reply sets or clears its session id and verifyOtp sets its
     * code, so verifyOtp sends whatever session id the last send reply left in it.
     */
    private OneTimePasswordParam request = new OneTimePasswordParam();
    /**
     * Set only by the error path of verifyOtp, so the subscriber can tell a failed call from a
     * rejected code.
     */
    private boolean userStoreFailed;

    public BindedPhonePresenterImpl(Context context, BindedPhoneView view) {
        this.view = view;
    }

    public void sendOtp() {
        phoneNumber = ((VerifyBindedPhoneFragment) view).getPhoneNumber();
        // An invalid number stops here with dialog 9, and no SMS request is made.
        if (!SignupHelper.isValidMobileNumber(phoneNumber)) {
            ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.landing_not_found_mobile_phone);
            return;
        }

        ((VerifyBindedPhoneFragment) view).resetCaptcha();
        try {
            SignupHelper.sendSmsCode(phoneNumber, false, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(new JSONObject())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            handleSendOtpResponse(BindedPhonePresenterImpl.this, jsonObject);
                        }
                    });
        } catch (Exception e) {
            // Reached only for exceptions thrown while building or subscribing; asynchronous
            // failures take the empty-object path above.
            e.printStackTrace();

            ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.mobile_sent_sms_fail);
        }
    }

    public void verifyOtp() {
        otpCode = ((VerifyBindedPhoneFragment) view).getCaptchaText();
        // Reset so that a failure flag from an earlier attempt cannot change this attempt's
        // message.
        userStoreFailed = false;
        request.setCode(otpCode);
        // The account is read on the calling thread and captured for the background call.
        final AbstractAccount account = AppLocator.accountManager().getAccount();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Runs on the io scheduler; any exception thrown here, including from the token
                // lookup, reaches onErrorReturn below.
                emitter.onSuccess(EvernoteService.getSessionForAccount(account)
                        .getUserStoreClient()
                        .verifyOnetimePassword(account.getAuthTokenOrThrow(), request));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable throwable) throws Exception {
                        // The flag must be set before returning false, since the subscriber checks
                        // it to choose the not-current-account message.
                        userStoreFailed = true;
                        return false;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // true passes the filled request to the screen; false after an exception
                        // shows the not-current-account dialog; a plain false shows the wrong-code
                        // dialog.
                        if (success) {
                            ((VerifyBindedPhoneFragment) view).onOtpVerified(request);
                        } else {
                            if (userStoreFailed) {
                                ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.expunge_user_not_current_account_phone);
                            } else {
                                ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.reset_password_fail_otp);
                            }
                        }
                    }
                });
    }

    /**
     * Parses the send reply and either records the session id or clears it and shows an error
     * dialog; a null result shows the auth-issue dialog.
     */
    static void handleSendOtpResponse(BindedPhonePresenterImpl presenter, JSONObject result) {
        try {
            SendOtpResponse response = result != null ? new Gson().fromJson(result.toString(), SendOtpResponse.class) : null;
            if (response == null) {
                ((VerifyBindedPhoneFragment) presenter.view).betterShowDialog(9, R.string.expunge_user_auth_issue);
            } else if (response.success) {
                // The reply's message is toasted only when the debug feature is enabled.
                if (AppLocator.features().isDebugEnabled()) {
                    ToastUtils.show(response.message, Toast.LENGTH_LONG);
                }
                // Kept in the request for the later verifyOtp call.
                presenter.request.setSessionId(response.sessionId);
            } else {
                // The failure branch ends silently when no screen is attached.
                if (presenter.view == null) {
                    return;
                }

                // Only the first error code is consulted: errors [{code "otp.too.often.error"},
                // ...] select the too-often message, and an unknown or missing code keeps the
                // generic send failure.
                String errorCode = response.errors != null && response.errors.size() > 0
                        ? response.errors.get(0).code : null;

                int errorMsgId = R.string.mobile_sent_sms_fail;
                if (TextUtils.equals(errorCode, "otp.too.often.error")) {
                    errorMsgId = R.string.mobile_opt_too_often;
                } else if (TextUtils.equals(errorCode, "otp.limit.reached.error")) {
                    errorMsgId = R.string.mobile_opt_reached_limit;
                }
                // Clearing the session id keeps a following verifyOtp from reusing the previous
                // session.
                presenter.request.setSessionId(null);
                ((VerifyBindedPhoneFragment) presenter.view).betterShowDialog(9, errorMsgId);
            }
        } catch (Exception e) {
            // Parsing or display errors are only logged, so in that case the user gets no dialog.
            e.printStackTrace();
        }
    }
}

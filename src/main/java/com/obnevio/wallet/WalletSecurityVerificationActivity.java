/*
 * Verifies the user by SMS before the trade passcode flow. The screen starts with the phone number
 * and a send-code button. On a successful send, showCodeSentState reveals the code input and
 * counter, starts the 60-second timer and relabels the button to complete. onClick picks its
 * branch from that label: complete posts the entered code to the verify endpoint with
 * SecurityCodeCallback, and any other label sends a code. onTextChanged enables the button only
 * when exactly six characters are entered. openTradeCodeFlow uses two static cache fields to skip
 * this screen within a day.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.BootstrapManager;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.condition.UserAgentInterceptor;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.param.account.VerifySmsConfirmationCodeRequest;
import com.obnevio.wallet.request.reply.account.SendSmsConfirmationCodeReply;

import app.http.HttpManager;
import net.melsatia.TextResponseCallback;

import com.google.gson.internal.Primitives;

public class WalletSecurityVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener, TradeCodeInputView.TextChangeListener {
    private TextView subTitle;

    TextView confirmationCodeError;
    private TextView phoneNumber;
    private TradeCodeInputView tradeCodeInput;
    private TextView oprButton;
    TextView counter;

    /**
     * Static, so the cached value and its timestamp last for the process lifetime across
     * instances. openTradeCodeFlow compares cachedTradeCodeTime, in epoch milliseconds, with the
     * current time.
     */
    static String cachedTradeCode;
    static long cachedTradeCodeTime;
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.security_verification_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subTitle = findViewById(R.id.sub_title);
        confirmationCodeError = findViewById(R.id.confirmation_code_error);
        phoneNumber = findViewById(R.id.phone_number);
        tradeCodeInput = findViewById(R.id.trade_code_input);
        tradeCodeInput.setTextChangeListener(this);
        // Together with the two lines below, this keeps the input from offering copy, paste or
        // selection actions.
        tradeCodeInput.setCustomSelectionActionModeCallback(new NoSelectionActionModeCallback(this));
        tradeCodeInput.setLongClickable(false); // disables clipboard paste
        tradeCodeInput.setTextIsSelectable(false); // disable text selection
        oprButton = findViewById(R.id.opr_btn);
        oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
        counter = findViewById(R.id.counter);
        counter.setEnabled(false);
        counter.setOnClickListener(this);
        phoneNumber.setText(getAccount().info().getPhoneNumber());
        oprButton.setText(R.string.send_verification_code);
        oprButton.setOnClickListener(this);
        // Runs 60,000 ms with 1,000 ms ticks. It starts in showCodeSentState and restarts on a
        // counter click, and onDestroy cancels it so it stops ticking after the activity is gone.
        countDownTimer = new SmsCountDownTimer(WalletSecurityVerificationActivity.this, (long)(60 * 1000),1000);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    // Skips re-verification when a cached result is less than a day old.
    public static void openTradeCodeFlow(Context context) {
        // The window is 86,400,000 ms, which fits in an int. A value stored 23 hours earlier
        // (82,800,000 ms) reuses the cache, while one stored 25 hours earlier goes to
        // verification. A null or empty cached code always goes to verification.
        if (!TextUtils.isEmpty(cachedTradeCode) && System.currentTimeMillis() - cachedTradeCodeTime < 1000 * 60 * 60 * 24) {
            WalletTradeCodeActivity.start(context, cachedTradeCode);
        } else {
            Intent intent = new Intent(context, WalletSecurityVerificationActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only a length of exactly 6 enables the button; 5 or 7 characters disable it and grey it
        // out.
        if (charSequence.length() == 6) {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            oprButton.setEnabled(true);
        } else {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            oprButton.setEnabled(false);
        }
    }

    /**
     * Static and given the activity explicitly. Because it restarts the countdown, a resend that
     * reaches this point resets the timer to 60 seconds.
     */
    static void showCodeSentState(WalletSecurityVerificationActivity activity) {
        activity.subTitle.setText(activity.getString(R.string.verification_code_sent_tips, activity.getAccount().info().getPhoneNumber()));
        activity.tradeCodeInput.setVisibility(View.VISIBLE);
        activity.counter.setVisibility(View.VISIBLE);
        activity.countDownTimer.start();
        activity.phoneNumber.setVisibility(View.GONE);
        activity.oprButton.setText(R.string.complete);
        activity.oprButton.setBackground(activity.getDrawable(R.drawable.security_verify_grey_bg));
    }

    private void sendSmsCode() {
        // If the token lookup throws, the header carries an empty token and the request is still
        // sent.
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }

        HttpManager.getInstance()
                .newGetRequest()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                .setUrl(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/sms/send")
                .execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int i, String s) {
                        ToastUtils.makeText(R.string.wallet_connection_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(int i, String s) {
                        // Gson returns null for an empty body, which is handled next; the
                        // Primitives.wrap cast leaves a non-primitive class as it is. The
                        // too-often check runs before the rate-limit check, so only one toast is
                        // shown.
                        SendSmsConfirmationCodeReply reply = Primitives.wrap(SendSmsConfirmationCodeReply.class).cast(new com.google.gson.Gson().fromJson(s, SendSmsConfirmationCodeReply.class));
                        if (reply == null) {
                            ToastUtils.makeText(R.string.wallet_connection_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (reply.isTooOften()) {
                            ToastUtils.makeText(R.string.mobile_opt_too_often, Toast.LENGTH_LONG).show();
                            return;
                        } else if (reply.isRateLimitReched()) {
                            ToastUtils.makeText(R.string.mobile_opt_reached_limit, Toast.LENGTH_LONG).show();
                            return;
                        }
                        showCodeSentState(WalletSecurityVerificationActivity.this);
                        // While the bootstrap file is present, the confirmation code from the
                        // reply is also shown in a dialog.
                        if (!BootstrapManager.isBootstrapFileMissing()) {
                            EvernoteFragmentActivity current = WalletSecurityVerificationActivity.this;
                            new ENAlertDialogBuilder(current).setTitle(R.string.two_factor_verification_code).setMessage(reply.confirmationCode)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                });
        // Recorded as soon as the request is enqueued, before any response arrives.
        EventTracker2.trackEvent("security_set", "phone_no", "send_verify_code", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.opr_btn:
                // The branch depends on the button label that showCodeSentState sets; before a
                // code is sent, the label is the send text.
                if (oprButton.getText().equals(getString(R.string.complete))) {
                    String authToken = "";
                    try {
                        authToken = AppLocator.accountManager().getAccount().info().getAuthToken();
                    } catch (Exception e) {
                        LOGGER.error("Got Exception in doPost while building request", e);
                    }
                    VerifySmsConfirmationCodeRequest reqData = new VerifySmsConfirmationCodeRequest();
                    // A null input text returns before any request is built or any event is
                    // recorded.
                    if (tradeCodeInput.getText() == null) {
                        return;
                    }
                    reqData.code = tradeCodeInput.getText().toString();
                    HttpManager.getInstance()
                            .newPostRequest()
                            .addHeader("auth-token", authToken)
                            .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                            .setRawBody(true)
                            .setContent(new com.google.gson.Gson().toJson(reqData, VerifySmsConfirmationCodeRequest.class))
                            .setUrl(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/sms/verify")
                            .execute(new SecurityCodeCallback(this));
                    EventTracker2.trackEvent("security_set", "phone_no", "confirm_verify_code", null);

                } else {
                    sendSmsCode();
                }
                break;
            case R.id.counter:
                // A counter click resends the code, hides the previous error and restarts the
                // countdown right away; a successful send restarts it again in showCodeSentState.
                sendSmsCode();
                confirmationCodeError.setVisibility(View.GONE);
                countDownTimer.start();
                break;
        }
    }
}

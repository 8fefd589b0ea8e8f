/*
 * Asks for the six-digit trade passcode that confirms a wallet order, and sends it to the server
 * encrypted. Callers start it for a result with the order number. onCreate fetches the RSA key
 * early, and the confirm button stays disabled until exactly six characters are typed. On confirm,
 * the passcode is encoded, encrypted with the wallet manager's key and posted to the verify
 * endpoint. PasswordVerifyCallback handles the reply. Tapping the error tips text opens the trade
 * code flow instead.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.condition.UserAgentInterceptor;
import com.google.gson.Gson;
import app.http.HttpManager;
import app.http.request.PostRequestBuilder;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.param.account.VerifyTradePasscodeRequest;

public class WalletPasswordVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener, TradeCodeInputView.TextChangeListener {

    private String orderNumber;
    private TradeCodeInputView codeInput;
    TextView errorTips;
    private TextView confirmButton;

    /**
     * Uses startActivityForResult so the caller can act on the outcome; WalletPaymentActivity uses
     * request code 1 and pays when it gets RESULT_OK.
     */
    public static void start(Activity activity, int requestCode, String orderNumber) {
        Intent intent = new Intent(activity, WalletPasswordVerificationActivity.class);
        intent.putExtra("ORDER_NUMBER", orderNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opr_btn:
                String code = codeInput.getText().toString();
                String authToken = "";
                try {
                    // A failed token lookup leaves the token empty, and the request is still built
                    // with it.
                    authToken = AppLocator.accountManager().getAccount().info().getAuthToken();
                } catch (Exception e) {
                    LOGGER.error("Got Exception in doPost while building request", e);
                }

                VerifyTradePasscodeRequest request = new VerifyTradePasscodeRequest();
                request.orderNo = this.orderNumber;
                // The passcode is first encoded by DeviceHelper and then RSA-encrypted; only the
                // ciphertext goes into the request.
                request.encryptedCurrentTradePasscode = WalletManager.InstanceHolder.INSTANCE.encryptWithRsa(DeviceHelper.encodePasscode(code));
                // With empty ciphertext nothing is sent. The key is fetched again, and the user
                // must press confirm once more after it arrives.
                if (TextUtils.isEmpty(request.encryptedCurrentTradePasscode)) {
                    WalletManager.InstanceHolder.INSTANCE.fetchRsaKey();
                    return;
                }
                PostRequestBuilder builder = HttpManager.getInstance()
                        .newPostRequest().addHeader("auth", authToken)
                        .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                        .setRawBody(true)
                        .setContent(new Gson().toJson(request, VerifyTradePasscodeRequest.class));
                // The URL is set after the body; PasswordVerifyCallback gets this activity so the
                // reply can act on it.
                builder.setUrl(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/password/verify")
                        .execute(new PasswordVerifyCallback(this));
                break;
            case R.id.psw_error_tips:
                // The tips view doubles as a link into the trade code flow of
                // WalletSecurityVerificationActivity.
                WalletSecurityVerificationActivity.openTradeCodeFlow(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeInput = findViewById(R.id.trade_code_input);
        codeInput.setPwdVisible(false);
        errorTips = findViewById(R.id.psw_error_tips);
        errorTips.setOnClickListener(this);
        codeInput.setTextChangeListener(this);
        confirmButton = findViewById(R.id.opr_btn);
        confirmButton.setOnClickListener(this);
        // Starts disabled because the input is empty; onTextChanged turns it on later.
        confirmButton.setEnabled(false);
        orderNumber = getIntent().getStringExtra("ORDER_NUMBER");
        // Fetched here so the key is likely ready by the first press of confirm; onClick fetches
        // again if it is not.
        WalletManager.InstanceHolder.INSTANCE.fetchRsaKey();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_password_verification_layout;
    }

    @Override
    public void onTextChanged(CharSequence s, int before, int start, int count) {
        // Only a length of exactly 6 enables confirm. With 5 or 7 characters the button turns grey
        // and is disabled.
        if (s.length() == 6) {
            confirmButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}

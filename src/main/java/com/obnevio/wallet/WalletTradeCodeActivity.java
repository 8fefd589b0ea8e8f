/*
 * Lets the user set or change a six-digit wallet trade passcode. The input is hashed with
 * DeviceHelper.hashPasscode, encrypted with WalletManager's RSA key and posted along with the sign
 * string passed to start. The key is prefetched in onCreate, and a successful reply closes the
 * screen, while any failure leaves it open with the input as typed.
 */
package com.obnevio.wallet;

import android.content.Context;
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
import com.google.gson.internal.Primitives;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.param.account.CreateTradePasscodeRequest;
import com.obnevio.wallet.request.reply.account.CreateTradePasscodeReply;

import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.PostRequestBuilder;

public class WalletTradeCodeActivity extends EvernoteFragmentActivity implements TradeCodeInputView.TextChangeListener, View.OnClickListener {
    private TradeCodeInputView tradeCodeInput;
    private TextView oprButton;
    private String sign;

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_trade_code_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the extra that start sets and sent unchanged with the passcode; it is null if
        // the activity was launched without that extra.
        sign = getIntent().getStringExtra("sign");
        tradeCodeInput = findViewById(R.id.trade_code);
        tradeCodeInput.setTextChangeListener(this);
        oprButton = findViewById(R.id.opr_btn);
        oprButton.setOnClickListener(this);
        findViewById(R.id.no_opr).setOnClickListener(this);
        // Fetched early so a key is usually cached by submit time; the fetch is skipped if an
        // unexpired key is already cached.
        WalletManager.getInstance().fetchRsaKey();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Exactly six characters turns the button green and enables it; five or seven give the
        // grey, disabled button.
        if (s.length() == 6) {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            oprButton.setEnabled(true);
        } else {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            oprButton.setEnabled(false);
        }
    }

    public static void start(Context context, String sign) {
        Intent intent = new Intent(context, WalletTradeCodeActivity.class);
        intent.putExtra("sign", sign);
        context.startActivity(intent);
    }

    /**
     * If reading the token throws, the error is logged and authToken stays empty.
     */
    private void submitTradePasscode() {
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            LOGGER.error("Got Exception in doPost while building request", ex);
        }
        String encryptedPasscode = WalletManager.getInstance().encryptWithRsa(DeviceHelper.hashPasscode(tradeCodeInput.getText().toString()));
        // An empty result means no key was cached or encryption failed. Nothing is sent; another
        // key fetch starts instead, and the user has to tap again once the key arrives.
        if (TextUtils.isEmpty(encryptedPasscode)) {
            WalletManager.getInstance().fetchRsaKey();
            return;
        }
        CreateTradePasscodeRequest params = new CreateTradePasscodeRequest();
        params.encryptedNewTradePasscode = encryptedPasscode;
        params.sign = sign;
        PostRequestBuilder request = HttpManager.getInstance().newPostRequest();
        // The update endpoint is chosen when the passcode setting is enabled, otherwise create;
        // getEnableTradePasscode returns a Boolean that is null until fetchTradePasscodeSetting
        // succeeds, and null is treated as not enabled.
        request.addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                .setUrl(getAccount().getInfo().getServiceUrl() + (Boolean.TRUE.equals(WalletManager.getInstance().getEnableTradePasscode()) ? "/third/wallet/accounts/v1/password/update" :
                        "/third/wallet/accounts/v1/password/create"))
                .setRawBody(true)
                .setContent(new Gson().toJson(params, CreateTradePasscodeRequest.class))
                .execute(new TextResponseCallback() {
                    // A failed request is ignored, so the screen stays open with the entered text.
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        Object result = new Gson().fromJson(response, CreateTradePasscodeReply.class);
                        CreateTradePasscodeReply reply = Primitives.wrap(CreateTradePasscodeReply.class).cast(result);
                        // A body that parses to null makes reply null, so the activity stays open
                        // on an empty response.
                        if (reply != null && reply.result) {
                            WalletTradeCodeActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // no_opr closes the screen without sending anything; opr_btn submits, and after any
            // text change onTextChanged enables it only at six characters.
            case R.id.no_opr:
                finish();
                break;
            case R.id.opr_btn:
                submitTradePasscode();
                break;
            default:
        }
    }
}

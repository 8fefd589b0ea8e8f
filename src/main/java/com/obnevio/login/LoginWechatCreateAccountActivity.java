package com.obnevio.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import org.json.JSONObject;

/**
 * Opened (request 1027) when a WeChat user with no account signs in and the phone binding may be
 * skipped: the user creates a new account from the WeChat session, which hands the sign-in screen
 * the new account's token (result 1025, "authenticationToken"), or signs in to an account they
 * already have to bind WeChat to it (result 1026, "sessionId").
 */
public class LoginWechatCreateAccountActivity extends AppCompatActivity {

    static final int REQUEST_CODE = 1027;
    static final int RESULT_ACCOUNT_CREATED = 1025;
    static final int RESULT_BIND_EXISTING = 1026;

    private String sessionId;
    private View createButton;
    private View bindButton;

    public static void start(Activity activity, String sessionId) {
        Intent intent = new Intent(activity, LoginWechatCreateAccountActivity.class);
        intent.putExtra("sessionId", sessionId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_wechat_create_account_activity);
        sessionId = getIntent().getStringExtra("sessionId");
        createButton = findViewById(R.id.wechat_create_account);
        bindButton = findViewById(R.id.wechat_bind_existing_account);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_BIND_EXISTING, new Intent().putExtra("sessionId", sessionId));
                finish();
            }
        });
    }

    void createAccount() {
        setButtonsEnabled(false);
        LoginActions.createWechatUser(this, sessionId, new LoginActions.ThirdAuthCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                onCreateReply(data);
            }

            @Override
            public void onError(Exception e) {
                setButtonsEnabled(true);
                ToastUtils.show(R.string.net_error);
            }
        });
    }

    /** Codes 200 and 202 carrying a token mean the account is made; anything else ends the sign-in. */
    void onCreateReply(JSONObject data) {
        int code = data.optInt("code");
        JSONObject content = data.optJSONObject("content");
        String token = content == null ? null : content.optString("authenticationToken", null);
        if ((code == 200 || code == 202) && token != null) {
            setResult(RESULT_ACCOUNT_CREATED, new Intent().putExtra("authenticationToken", token));
            finish();
            return;
        }
        LoginActions.showErrorAndExitLanding(this);
    }

    private void setButtonsEnabled(boolean enabled) {
        createButton.setEnabled(enabled);
        bindButton.setEnabled(enabled);
    }
}

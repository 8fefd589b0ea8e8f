/*
 * Runs the captcha step of account registration and sends the registration request with the typed
 * answer. refreshCaptcha asks the host for registration URLs. handleRegistrationUrlsResult stores
 * them and queues the captcha fetch, and handleCaptchaResult shows the decoded image.
 * submitRegistration combines the launch intent's credentials with the answer, and
 * handleRegistrationResult either logs in or fetches a new captcha. Dialog 1 is shown while a
 * register request is pending and removed when a result arrives; dialog 2 shows whatever text was
 * put in msDialogMessage.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession.AuthExtras;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class CaptchaFragment<T extends BetterFragmentActivity & AuthFragmentHost & BootstrapInfoHost>
        extends AuthDialogFragment<T>
        implements CaptchaResultHandler, RegistrationResultHandler, LoginResultHandler {

    protected static final TaggedLogger log = TaggedLogger.forClass(CaptchaFragment.class);

    private ViewGroup contentView;
    private ImageView captchaImage;
    private EditText captchaInput;
    private Button refreshButton;
    private TextView loadingText;

    /**
     * Both URLs come from the last successful URLs result; submitRegistration sends whatever
     * registerUrl holds at that moment.
     */
    private String registerUrl;
    private String captchaUrl;
    private String captchaText;

    /**
     * Enter is consumed on both key-down and key-up but submits only on key-up, so one press sends
     * one request.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER: {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        submitRegistration();
                    }
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Buttons are told apart by view id; cancel returns to the host's registration fragment.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.confirm: {
                    submitRegistration();
                    break;
                }

                case R.id.refresh_captcha: {
                    refreshCaptcha();
                    break;
                }

                case R.id.cancel: {
                    ((AuthFragmentHost) activity).showFragment(((AuthFragmentHost) activity).getRegistrationTag());
                    break;
                }
            }
        }
    };

    @Override
    public int getDialogId() {
        return 1125;
    }

    /**
     * Hides the old image, clears the answer and disables refresh while new URLs and a new image
     * are requested; a successful captcha result turns refresh back on.
     */
    public void refreshCaptcha() {
        this.captchaImage.setVisibility(View.GONE);
        this.loadingText.setVisibility(View.VISIBLE);
        this.captchaInput.setText("");
        this.refreshButton.setEnabled(false);
        ((BootstrapInfoHost) activity).requestRegistrationUrls();
    }

    /**
     * The checks run in order, blank answer and then network; each one shows dialog 2 and returns
     * before dialog 1 or any request.
     */
    protected void submitRegistration() {
        this.captchaText = TextHelpers.getTrimmedText(this.captchaInput);
        if (TextUtils.isEmpty(this.captchaText)) {
            activity.msDialogMessage = activity.getString(R.string.blank_captcha);
            this.showDialog(2);
            return;
        }

        if (DeviceHelper.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            this.showDialog(2);
            return;
        }

        this.showDialog(1);
        log.debug("register()", null);

        // Email, username, password and the OpenID values come from the activity's launch intent
        // extras, not from this fragment's fields.
        Bundle extras = activity.getIntent().getExtras();

        Intent intent = new Intent("com.obnevio.voicenote.action.REGISTER");
        intent.putExtra("register_url", this.registerUrl);
        intent.putExtra("email", extras.getString("email"));
        intent.putExtra("username", extras.getString("username"));
        intent.putExtra("password", extras.getString("password"));
        intent.putExtra("captcha", captchaText);
        // pass through the OpenID params
        intent.putExtra("EXTRA_OPENID_PAYLOAD", extras.getString("EXTRA_OPENID_PAYLOAD"));
        intent.putExtra("EXTRA_OPENID_SERVICEPROVIDER", extras.getString("EXTRA_OPENID_SERVICEPROVIDER"));
        intent.putExtra("EXTRA_OPENID_TERMS", extras.getBoolean("EXTRA_OPENID_TERMS", false));
        intent.putExtra("EXTRA_OPENID_REGISTER", extras.getBoolean("EXTRA_OPENID_REGISTER", false));
        AppLocator.accountManager().attachAccountExtras(intent, this.activity.getAccount());

        // The request is queued for background processing; its outcome arrives through
        // handleRegistrationResult.
        EvernoteService.enqueueIntent(intent);
    }

    @Override
    public boolean handleCaptchaResult(Intent data) {
        Bundle extras = data.getExtras();

        // Status 1 means success; a missing status defaults to 0 and takes the error branch.
        if (extras.getInt("status", 0) == 1) {
            byte[] captchaData = extras.getByteArray("captcha");
            Bitmap bm = BitmapFactory.decodeByteArray(captchaData, 0, captchaData.length);

            this.captchaImage.setImageBitmap(bm);
            this.captchaImage.setVisibility(View.VISIBLE);
            this.loadingText.setVisibility(View.GONE);
            this.refreshButton.setEnabled(true);
        } else {
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }

        return false;
    }

    @Override
    public boolean handleLoginResult(Intent intent) {
        // Dialog 1 is always dismissed. Status 1 needs no further step, while any other status
        // logs the error and returns to the login fragment.
        int r = intent.getIntExtra("status", 0);
        String mesg = intent.getStringExtra("error");

        log.info("handleLoginStatus()::result=" + r + " mesg=" + mesg, null);

        this.removeDialog(1);

        switch (r) {
            case 1: {
                break;
            }

            default: {
                log.error(mesg, null);
                ((AuthFragmentHost) activity).showFragment(((AuthFragmentHost) activity).getLoginTag());
            }
        }

        return false;
    }

    @Override
    public boolean handleRegistrationResult(Intent data) {
        Bundle extras = data.getExtras();
        Bundle intentExtras = activity.getIntent().getExtras();

        // On success the stored credentials from the launch intent are used to log in right away;
        // this is the only branch that returns true.
        if (extras.getInt("status", 0) == 1) {
            ToastUtils.showToast(R.string.registration_success, 1, 0);

            AuthExtras authExtras = new AuthExtras();
            authExtras.username = intentExtras.getString("username");
            authExtras.password = intentExtras.getString("password");

            ((AuthFragmentHost) activity).loginAction(authExtras);
            return true;
        } else {
            removeDialog(1);
            // Every failure first requests a new captcha. An error containing the invalid-captcha
            // text keeps this screen and shows the message, any other error returns to the
            // registration form, and a null error leaves the screen with the fresh captcha and no
            // message.
            refreshCaptcha();

            String error = extras.getString("error");

            if ((error != null)) {
                if (error.contains(activity.getString(R.string.invalid_captcha))) {
                    activity.msDialogMessage = error;
                    showDialog(2);
                } else {
                    ((LandingActivity) activity).showFragment(((AuthFragmentHost) activity).getRegistrationTag());
                }
            }
        }

        return false;
    }

    @Override
    public boolean handleRegistrationUrlsResult(Intent data) {
        Bundle extras = data.getExtras();

        // On success both URLs are stored and the captcha fetch is queued, and its reply reaches
        // handleCaptchaResult. Only this branch returns true.
        if (extras.getInt("status", 0) == 1) {
            this.registerUrl = extras.getString("register_url");
            this.captchaUrl = extras.getString("captcha_url");

            Intent intent = new Intent("com.obnevio.voicenote.action.GET_CAPTCHA");
            intent.putExtra("captcha_url", this.captchaUrl);
            EvernoteService.enqueueIntent(intent);

            return true;
        } else {
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.landing_captcha_fragment, container, false);

        Button confirm = (Button) contentView.findViewById(R.id.confirm);
        confirm.setOnClickListener(clickListener);

        captchaImage = (ImageView) contentView.findViewById(R.id.captcha);

        captchaInput = (EditText) contentView.findViewById(R.id.edit_captcha);
        captchaInput.setOnKeyListener(keyListener);
        captchaInput.requestFocus();

        refreshButton = (Button) contentView.findViewById(R.id.refresh_captcha);
        refreshButton.setOnClickListener(clickListener);

        loadingText = (TextView) contentView.findViewById(R.id.loading_text);

        // The delayed keyboard focus of 200 ms applies only to a fresh creation, meaning no saved
        // state or an empty one; failures are logged and do not stop view creation.
        if ((savedInstanceState == null) || savedInstanceState.isEmpty()) {
            try {
                DeviceHelper.setKeyboardFocus(captchaInput, 200);
            } catch (Exception exception) {
                log.error("Utils.setKeyboardFocus() ", exception);
            }
        }

        getDialog().setTitle(R.string.captcha_details_title);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AuthFragmentHost) activity).setCurrentFragment(null);
        log.info("onDestroy()", null);
    }

    @Override
    public void onPause() {
        try {
            // The keyboard is hidden before pausing; any error from that is logged so the pause
            // still completes.
            DeviceHelper.hideKeyboard(captchaInput);
        } catch (Exception exception) {
            log.error("onPause() ", exception);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AuthFragmentHost) activity).setCurrentFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession.AuthExtras;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SignupHelper;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

/**
 * Email sign-up page of the landing flow (inner page 0 of the V7 landing screen). The email comes
 * from the landing page; the user adds a password and submits. The attempted values are kept in
 * AppPrefs, the host is asked for the registration URL, the service registers the account with
 * it, and a registered account is signed in with the same credentials.
 */
public class RegistrationFragment<T extends LandingActivity> extends BaseAuthFragment<T>
        implements RegistrationResultHandler {

    protected static final TaggedLogger LOGGER = TaggedLogger.create(RegistrationFragment.class);

    public EditText emailEdit;
    public EvernoteEditText passwordEdit;
    public View focusStealer;
    protected TextView registerMessageView;
    protected View registerButton;
    protected View fullPageButton;
    protected View signInLink;
    /** False shows only the email and the button that opens the rest of the form. */
    boolean mShowFullRegisterPage;
    @Nullable
    protected String prefillEmail;

    public int getRegistrationLayoutId() {
        return R.layout.landing_registration_fragment;
    }

    /** Views the subclasses' layouts may leave out are null-checked where used. */
    public void bindViews(ViewGroup root) {
        emailEdit = root.findViewById(R.id.landing_registration_email);
        passwordEdit = root.findViewById(R.id.landing_registration_password);
        focusStealer = root.findViewById(R.id.focus_stealer);
        registerMessageView = root.findViewById(R.id.landing_registration_message);
        registerButton = root.findViewById(R.id.landing_registration_button);
        fullPageButton = root.findViewById(R.id.landing_registration_full_page);
        signInLink = root.findViewById(R.id.landing_registration_sign_in);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup root = (ViewGroup) inflater.inflate(getRegistrationLayoutId(), container, false);
        bindViews(root);

        Bundle args = getArguments();
        if (args != null) {
            mShowFullRegisterPage = args.getBoolean("SHOW_FULL_REGISTER_PAGE", mShowFullRegisterPage);
            if (args.containsKey("EXTRA_PREFILL_USERNAME")) {
                prefillEmail = args.getString("EXTRA_PREFILL_USERNAME");
            }
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            prefillEmail = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
        }

        // The email was typed on the landing page: tapping it goes back there.
        emailEdit.setOnClickListener(new RegistrationBackListener(this));
        passwordEdit.setOnKeyListener(new RegistrationEnterKeyListener(this));
        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRegistration();
                }
            });
        }
        if (fullPageButton != null) {
            fullPageButton.setOnClickListener(new RegistrationFullPageListener(this));
        }
        if (signInLink != null) {
            signInLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginPage();
                }
            });
        }
        refreshSignUpViews();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_PREFILL_USERNAME", getEmail());
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    public String getEmail() {
        if (emailEdit != null) {
            return emailEdit.getText().toString().trim();
        }
        return prefillEmail != null ? prefillEmail : "";
    }

    public String getPassword() {
        return passwordEdit != null ? passwordEdit.getText().toString() : "";
    }

    public void setPrefillEmail(@Nullable String email) {
        prefillEmail = email;
        if (emailEdit != null) {
            emailEdit.setText(email);
        }
    }

    /** Puts the prefilled email in its field and shows the form as far as it is opened. */
    public void refreshSignUpViews() {
        if (emailEdit != null && prefillEmail != null) {
            emailEdit.setText(prefillEmail);
        }
        updateRegisterPage();
    }

    public void refreshViews() {
        refreshSignUpViews();
    }

    public void requestInputFocus() {
        if (passwordEdit != null) {
            passwordEdit.requestFocus();
        }
    }

    /** The password and submit button show only on the full page; the opener only before it. */
    public void updateRegisterPage() {
        if (passwordEdit == null) {
            return;
        }
        passwordEdit.setVisibility(mShowFullRegisterPage ? View.VISIBLE : View.GONE);
        if (registerButton != null) {
            registerButton.setVisibility(mShowFullRegisterPage ? View.VISIBLE : View.GONE);
        }
        if (fullPageButton != null) {
            fullPageButton.setVisibility(mShowFullRegisterPage ? View.GONE : View.VISIBLE);
        }
    }

    /** The page comes into view: it becomes the host's current page and, if asked, takes focus. */
    public void fragmentWillBeShown(Boolean focusInput) {
        if (activity != null) {
            activity.setCurrentFragment(this);
        }
        hideRegisterMessage();
        if (Boolean.TRUE.equals(focusInput)) {
            requestInputFocus();
        }
    }

    public void hideRegisterMessage() {
        if (registerMessageView != null) {
            registerMessageView.setText(null);
        }
    }

    protected void showLoginPage() {
        activity.showLoginPage(false, true, false, false, false);
    }

    /** Shows the dialog through the host, with this page current so that it builds it. */
    protected static void showDialogFor(RegistrationFragment<?> fragment, int id) {
        if (fragment.activity != null) {
            fragment.activity.setCurrentFragment(fragment);
        }
        fragment.betterShowDialog(id);
    }

    /**
     * Checks the email, the password and the network; a valid form goes on to the registration.
     */
    protected void submitRegistration() {
        String email = getEmail();
        if (!StringUtils.isValidEmail(email)) {
            onInvalidEmailSubmitted(email, null);
            return;
        }
        if (!SignupHelper.INSTANCE.validatePassword(getPassword(), activity)) {
            activity.showRegisterError(activity.msDialogMessage);
            return;
        }
        if (DeviceHelper.isNetworkUnreachable(activity)) {
            activity.showRegisterError(activity.getString(R.string.network_is_unreachable));
            return;
        }
        submitRegistrationSuccessSideEffects(email, "email");
    }

    protected void onInvalidEmailSubmitted(String username, @Nullable LandingMarker landingMarker) {
        activity.showRegisterError(activity.getString(R.string.invalid_email));
    }

    /**
     * Keeps the attempted credentials (null email: the one in the field) and asks the host for
     * the registration URL; its answer comes back in handleRegistrationUrlsResult.
     */
    protected void submitRegistrationSuccessSideEffects(@Nullable String email, String method) {
        EventTracker2.trackEvent("account_signup", "submit_registration", method, null);
        AppPrefs.regPrefAttemptedEmail.setValue(email != null ? email : getEmail());
        AppPrefs.regPrefAttemptedPass.setValue(getPassword());
        // an earlier phone attempt's number and code don't go with an email registration
        AppPrefs.regPrefAttemptedMobile.clear();
        AppPrefs.regPrefAttemptedOtp.clear();
        AppPrefs.regPrefOneClick.setValue(false);
        activity.showGenericProgressDialog();
        activity.requestRegistrationUrls();
    }

    /** With the URL, the service registers the attempted credentials. */
    @Override
    public boolean handleRegistrationUrlsResult(Intent data) {
        if (data.getIntExtra("status", 0) != 1) {
            activity.hideGenericProgressDialog();
            activity.showRegisterError(data.getStringExtra("error"));
            return false;
        }
        Intent intent = new Intent("com.obnevio.voicenote.action.REGISTER");
        intent.putExtra("register_url", data.getStringExtra("register_url"));
        intent.putExtra("email", AppPrefs.regPrefAttemptedEmail.getValue());
        intent.putExtra("password", AppPrefs.regPrefAttemptedPass.getValue());
        intent.putExtra("mobile", AppPrefs.regPrefAttemptedMobile.getValue());
        intent.putExtra("otp", AppPrefs.regPrefAttemptedOtp.getValue());
        EvernoteService.enqueueIntent(intent);
        return true;
    }

    /**
     * A registered account is signed in with the credentials it was registered with. Where the
     * service asks for a captcha, its page takes the credentials on and sends them with the answer.
     */
    @Override
    public boolean handleRegistrationResult(Intent data) {
        if (data.getIntExtra("status", 0) == 1) {
            ToastUtils.showToast(R.string.registration_success, 1);
            AuthExtras authExtras = new AuthExtras();
            authExtras.username = AppPrefs.regPrefAttemptedEmail.getValue();
            authExtras.password = AppPrefs.regPrefAttemptedPass.getValue();
            AppPrefs.regPrefAttemptedPass.clear();
            activity.loginAction(authExtras);
            return true;
        }
        activity.hideGenericProgressDialog();
        if (activity.getString(R.string.invalid_captcha).equals(data.getStringExtra("error"))) {
            activity.showCaptcha(AppPrefs.regPrefAttemptedEmail.getValue(), AppPrefs.regPrefAttemptedPass.getValue());
            AppPrefs.regPrefAttemptedPass.clear();
            return true;
        }
        activity.showRegisterError(data.getStringExtra("error"));
        return false;
    }
}

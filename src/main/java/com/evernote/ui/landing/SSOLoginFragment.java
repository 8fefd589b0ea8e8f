/*
 * Shows a sign-in form whose email and password are sent to the host's login action together with
 * the tokens from a Google sign-in. inflateView builds the form from the KEY_EMAIL argument and
 * wires the submit button, the Enter key on the password field and the reset-password link. submit
 * checks both fields, showing the host's error dialog on failure, and otherwise starts the Google
 * sign-in intent with request code 11. onActivityResult matches that code and packs the field
 * values and the returned token payload into AuthExtras. Reset-password outcomes arrive through
 * handleResetPasswordResult, which shares onPasswordResetSuccess with onResume; both work on the
 * shared BootstrapProfileManager flags.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.text.TextHelpers;
import com.evernote.client.EvernoteSession;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.widget.AutofillHandler;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.AppLocator;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.voicenote.R;

public class SSOLoginFragment<T extends BetterFragmentActivity & AuthFragmentHost & BootstrapInfoHost & AuthPageNavigator & AutofillHandler> extends BaseAuthFragment<T> implements ResetPasswordResultHandler {

    protected static final TaggedLogger LOG = TextHelpers.createWithMarker(SSOLoginFragment.class.getSimpleName(), "tag", SSOLoginFragment.class.getSimpleName(), null);
    protected GoogleApiClient googleApiClient;
    protected ViewGroup rootView;
    protected Toolbar toolbar;
    protected EvernoteEditText emailField;
    protected EvernoteEditText passwordField;
    protected View submitButton;
    protected String email;
    /**
     * Shared instance whose profile-checked and logged-out flags onResume reads and
     * onPasswordResetSuccess clears.
     */
    protected BootstrapProfileManager accountHelper = BootstrapProfileManager.getInstance();

    static {
        // Runs once when the class is loaded, so feature setup happens before the first instance
        // is built.
        AppLocator.features().init();
    }

    /**
     * Clears the logged-out flag after showing the snackbar, so a later onResume does not show it
     * again. Any exception is logged and swallowed. It is synchronized on the fragment because
     * both handleResetPasswordResult and onResume call it.
     */
    private synchronized void onPasswordResetSuccess() {
        try {
            SnackbarHelper.showStringSnackbarOn(rootView, R.string.password_reset_success_sso, 0);
            accountHelper.setLoggedOut(false);
        } catch (Exception e) {
            LOG.error("Could not dismiss dialog", e);
        }
    }

    protected void resetPassword(String email, String password) {
        activity.resetPasswordAction(email, password);
    }

    protected View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // A missing argument bundle and a missing KEY_EMAIL both leave email as the empty string,
        // so email is never null after this method.
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_sso_login, viewGroup, false);
        Bundle args = getArguments();
        email = args != null ? args.getString("KEY_EMAIL", null) : null;
        if (email == null) {
            email = "";
        }
        emailField = (EvernoteEditText) rootView.findViewById(R.id.sso_login_email);
        emailField.setOnAutofillListener(activity);
        emailField.setText(email);
        passwordField = (EvernoteEditText) rootView.findViewById(R.id.sso_login_password);
        // Autofill hints are set only when autofill is supported and this install is not in the
        // test's control group.
        if (AutofillTest.Companion.isAutofillSupported() && !AutofillTest.Companion.isControlGroup()) {
            ViewCompat.setAutofillHints(emailField);
            ViewCompat.setAutofillHints(passwordField);
        }
        passwordField.setOnKeyListener(enterKeyListener);
        TextView ssoDescTV = rootView.findViewById(R.id.sso_desc);
        String ssoDesc = activity.getString(R.string.sso_associate_desc, TextHelpers.appendTwoStrings( TextHelpers.<String>newBuilderWith("<b>"), email, "</b>"));
        ssoDescTV.setText(Html.fromHtml(ssoDesc));
        submitButton = rootView.findViewById(R.id.submit);
        // Both listener classes get this fragment so they can call back into submit and the reset
        // flow.
        submitButton.setOnClickListener(new SSOLoginClickListener(this));
        rootView.findViewById(R.id.landing_reset_password).setOnClickListener(new SSOLoginForgotPasswordListener(this));
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        googleApiClient = activity.getGoogleApiClient();
        // Without a Google client the sign-in step in submit cannot run, so the fragment closes
        // itself instead of showing a form that cannot finish.
        if (googleApiClient == null) {
            LOG.error("onCreateView(): Google API Client is null!",  null);
            // The toolbar is still set up and rootView is still returned after dismissal is
            // requested.
            dismissAllowingStateLoss();
        }
        ToolbarUtils.setupToolbarTitle(activity, toolbar, R.string.sign_in_to_evernote, new SSOLoginDismissListener(this));
        return rootView;
    }

    /**
     * Checks the email first and then the password. Each failure writes the host's shared
     * msDialogMessage, records 977 as mCurrentDialog before showing it, moves focus to the field
     * at fault and returns without starting sign-in.
     */
    protected void submit() {
        boolean isValidEmail = false;
        // 0: valid, 1: invalid username, 2: invalid email
        switch (DeviceHelper.validateUsername(emailField.getText().toString()).ordinal()) {
            case 0:
                isValidEmail = true;
                break;
            case 1:
                activity.msDialogMessage = activity.getString(R.string.invalid_username);
                break;
            case 2:
                activity.msDialogMessage = activity.getString(R.string.invalid_email);
                break;
        }
        if (!isValidEmail) {
            LOG.debug("submit(): Invalid username/email, showing LOGIN_ERROR dialog", null);
            // The retry suffix is added to whichever message the switch above chose.
            activity.msDialogMessage += " " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = Integer.valueOf(977);
            activity.betterShowDialog(977);
            emailField.requestFocus();
            return;
        }
        String password = passwordField.getText().toString();
        // Only a VALID result lets submit go on. Any other result shows the same error dialog with
        // the password message.
        if (DeviceHelper.validatePassword(password, password) != DeviceHelper.ValidationResult.VALID) {
            LOG.debug("submit(): Invalid password, showing LOGIN_ERROR dialog", null);
            activity.msDialogMessage = activity.getString(R.string.invalid_password);
            activity.msDialogMessage += " " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = Integer.valueOf(977);
            activity.betterShowDialog(977);
            passwordField.requestFocus();
            return;
        }
        // With a null client, a valid form does nothing. Request code 11 is the one
        // onActivityResult matches on.
        if (googleApiClient != null) {
            Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, 11);
        }
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        switch (dialogId) {
            case 1651:
                return activity.buildProgressDialog(activity.getString(R.string.please_wait), false);
            default:
                return null;
        }
    }

    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        Bundle extras = intent.getExtras();
        int resultCode = extras.getInt("status", 0);
        if (resultCode == 1) {
            onPasswordResetSuccess();
        } else if (resultCode == 3) {
            ToastUtils.showToast(extras.getString("error"), 1);
        } else if (resultCode == 0) {
            SnackbarHelper.showStringSnackbarOn(rootView, R.string.reset_password_error, 0);
        } else if (LoginFragment.hasMultipleProfiles()) {
            LOG.error("handleResetPasswordResult(): Wrong service, should not happen", null);
        } else {
            ToastUtils.showToast(extras.getString("error"), 1);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 11) {
            super.onActivityResult(requestCode, resultCode, data);
        }  else {
            if (resultCode != Activity.RESULT_OK) {
                LOG.info("onActivityResult(): Google sign-in did not complete", null);
                return;
            }
            EvernoteSession.AuthExtras extras = new EvernoteSession.AuthExtras();
            // The fields are read again when the result comes back, not from values saved at
            // submit time.
            extras.username = emailField.getText().toString();
            extras.password = passwordField.getText().toString();
            // The token payload is taken from the returned intent only after a completed sign-in.
            extras.tokenPayload = GoogleSignInHelper.getInstance().getTokensFromIntent(data);
            activity.loginAction(extras);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        EventTracker2.trackEvent("account","bind_accounts","google_openid_seen", null);
        return inflateView(layoutInflater, viewGroup);
    }

    /**
     * Assigned when the fragment is constructed, so it exists before inflateView attaches it to
     * the password field.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true consumes both key down and key up so the field does not also insert a
            // newline, and only key up submits.
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    submit();
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.setCurrentFragment(null);
        LOG.info("onDestroy()",  null);
    }

    @Override
    public void onPause() {
        try {
            DeviceHelper.hideKeyboard(passwordField);
        } catch (Exception e) {
            LOG.error("onPause() ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker2.trackPageView("/forgetPassword");
        activity.setCurrentFragment(this);
        if (!accountHelper.isProfileChecked()) {
            activity.betterRemoveDialog(1651);
            if (accountHelper.isLoggedOut()) {
                onPasswordResetSuccess();
            }
        }
    }

    @Override
    public int getDialogId() {
        // Id reported to the base class; it differs from the progress dialog id 1651.
        return 1650;
    }

    @Override
    protected boolean usesCustomDialogLayout() {
        return true;
    }
}

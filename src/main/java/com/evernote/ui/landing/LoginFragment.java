/*
 * Drives a sign-in screen: it binds the credential fields and buttons, waits for bootstrap profile
 * info before enabling sign-in, validates input, and hands the credentials to the host activity's
 * loginAction. Login outcomes come back through handleLoginResult, which records a dialog id and
 * message on the host activity and shows that dialog at once or leaves it pending when the
 * fragment is not resumed; buildDialog then turns each id into a concrete dialog. Bootstrap state
 * is pulled from the BootstrapProfileManager singleton on create and resume and whenever the
 * profile-selection broadcast arrives. The dialog bookkeeping fields mCurrentDialog,
 * msDialogMessage and mShouldShowDialog live on the host activity and are shared by several
 * methods here.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import app.text.TextHelpers;

import com.evernote.AppPrefs;
import com.evernote.auth.BootstrapInfo;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.BootstrapManager;
import com.evernote.client.ClientVersionGate;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.client.BootstrapSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.EvernoteSession.AuthExtras;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AutofillHandler;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.AppLocator;
import com.evernote.util.ErrorReporter;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToastUtils;
import com.evernote.util.Features.Feature;
import com.evernote.util.media.AutoBackupPrefs;
import com.obnevio.voicenote.R;

import java.util.Arrays;

/**
 * Abstract base for login screens; the host type must be an activity that also implements the auth
 * host, bootstrap, navigation and autofill interfaces, which is why casts of activity to those
 * interfaces always succeed. Subclasses supply the layout through getLayoutId.
 */
public abstract class LoginFragment<T extends BetterFragmentActivity & AuthFragmentHost & BootstrapInfoHost & AuthPageNavigator & AutofillHandler>
        extends BaseAuthFragment<T> implements LoginResultHandler {

    /**
     * Assigned once in the static initializer at the bottom of the class.
     */
    protected static final TaggedLogger logger;
    /**
     * Static, so one value is shared by every instance; it starts false and is set to true when
     * the create-account view is clicked in a LoginFragmentFromWechat instance.
     */
    public static boolean wechatSignupShown;
    /**
     * When true, a click on the create-account view goes back through the host activity instead of
     * opening a registration page.
     */
    protected boolean finishOnBack;
    /**
     * This is kept up to date by CredentialsTextWatcher from the field lengths. signIn checks it
     * last and returns without doing anything while it is false.
     */
    private boolean canSignIn;
    /**
     * Set by CredentialsTextWatcher on any password edit; once true, populateSuggestedUsername
     * stops overwriting the username field.
     */
    protected boolean userEdited;
    /**
     * Refreshed from AppPrefs.LAST_USERNAME on each populate that passes its guard; a non-null
     * value from an earlier call lets the guard pass even when there is no used-email list or
     * prefill.
     */
    private String lastSuggestedEmail;
    /**
     * Captured at construction; onResume consults it to decide whether dialog 976 is removed.
     */
    private BootstrapProfileManager accountStateHelper = BootstrapProfileManager.getInstance();
    protected TextView resetPasswordLabel;
    /**
     * When true, updateResetPasswordTip hides resetPasswordLabel and shows the tip view in its
     * place.
     */
    protected boolean showResetPasswordTip;
    protected TextView resetPasswordTipView;
    protected TextView serviceSwitchText;
    /**
     * Gates the service-switch dialog 979 after an invalid-password result; without it the plain
     * invalid-password dialog 978 is used.
     */
    protected boolean showServiceSwitch;
    private TextView currentServiceText;
    protected TextView signInButton;
    private TextView resetPasswordButton;
    private TextView errorText;
    private TextView tryAgainButton;
    protected TextView usernameField;
    protected EvernoteEditText passwordField;
    protected TextView createAccountView;
    private View googleSignInButton;
    protected View createMobileEntrance;
    protected ViewGroup rootView;
    /**
     * Restored from the saved instance state in onCreateView and takes priority over every other
     * suggestion in populateSuggestedUsername.
     */
    protected String prefillUsername = null;
    /**
     * Registered in onResume and unregistered in onPause, so bootstrap refreshes triggered by a
     * profile-selection change only reach a resumed fragment.
     */
    BroadcastReceiver bootstrapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBootstrap();
        }
    };
    /**
     * One listener is shared by the service-switch text, the sign-in, reset-password and try-again
     * buttons and the mobile signup entrance, and it dispatches on the clicked view's id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logger.debug("onClick", null);
            switch (v.getId()) {

                case R.id.landing_sign_in_button:
                    signIn();
                    break;

                case R.id.landing_service_text:
                    switchService();
                    EventTracker2.trackEvent("account_login", "click_switch_service",
                            "", null);
                    break;

                case R.id.landing_reset_password:
                    requestPasswordReset();
                    break;

                case R.id.landing_try_again:
                    // The button shows a waiting label while the host fetches bootstrap info
                    // again; it is re-enabled by resetSignInUi once applyBootstrapInfo runs on the
                    // new info.
                    signInButton.setText(R.string.waiting_for_connection);
                    activity.getBootstrapInfo();
                    break;

                case R.id.landing_create_mobile_acount_entrance:
                    ((AuthPageNavigator) activity).showMobilePage();

                    EventTracker2.trackEvent("account_signup", "click_create_with_tel_btn", "", null);
                    break;
            }
        }
    };

    /**
     * The super call still runs and the exception is only reported, not thrown, so the caller
     * continues normally.
     */
    @Override
    public void setAsDialog(boolean asDialog) {
        super.setAsDialog(asDialog);
        ErrorReporter.reportRuntimeException(
                new IllegalStateException("Dialog not supported for LoginFragment"));
    }

    /**
     * Re-reads bootstrap info and refreshes the Google and create-account options together when
     * the host signals completion.
     */
    @Override
    public void onFinished() {
        refreshBootstrap();
        updateSignupOptions();
    }

    /**
     * Every id looked up here must exist in the layout from getLayoutId; the Google button's
     * layout params are cast to LinearLayout.LayoutParams, so that button must sit inside a
     * LinearLayout.
     */
    protected void bindViews(ViewGroup root) {
        serviceSwitchText = root.findViewById(R.id.landing_service_text);
        currentServiceText = root.findViewById(R.id.current_service);
        signInButton = root.findViewById(R.id.landing_sign_in_button);
        resetPasswordButton = root.findViewById(R.id.landing_reset_password);
        tryAgainButton = root.findViewById(R.id.landing_try_again);
        errorText = root.findViewById(R.id.landing_error);

        usernameField = root.findViewById(R.id.landing_username);
        passwordField = root.findViewById(R.id.landing_login_password);
        createAccountView = root.findViewById(R.id.create_account_view);

        googleSignInButton = root.findViewById(R.id.sign_in_button);
        createMobileEntrance = root.findViewById(R.id.landing_create_mobile_acount_entrance);

        ClientUtils.applyBottomMargin(googleSignInButton,
                (LinearLayout.LayoutParams) googleSignInButton.getLayoutParams(), getResources());
    }

    /**
     * Resource id of the layout inflated in onCreateView; it must contain the views that bindViews
     * looks up.
     */
    protected abstract int getLayoutId();

    /**
     * Fixed id reported for this fragment's dialog slot.
     */
    @Override
    public int getDialogId() {
        return 975;
    }

    /**
     * Chooses between an in-place reset and the separate reset fragment, depending on dialog mode
     * and whether any accounts exist.
     */
    protected void requestPasswordReset() {
        EventTracker2.trackEvent("account", "login_action", "request_password_reset",
                null);
        // The in-place path applies only in dialog mode with at least one account already
        // registered; every other case opens the reset fragment through the host.
        if (isAsDialog() && AppLocator.accountManager().hasAccounts()) {
            // An account needing re-authentication goes to the web reset page with the raw,
            // untrimmed field text.
            if (LandingAuthHelper.isAccountNeedingReauth()) {
                launchResetPasswordWeb(usernameField.getText().toString());
            } else {
                // The trimmed username is stored in LAST_USERNAME before the reset starts; this is
                // the same preference that populateSuggestedUsername reads back as a suggestion.
                AppPrefs.LAST_USERNAME.setValue(usernameField.getText().toString().trim());
                resetPassword();
            }
        } else {
            AppPrefs.LAST_USERNAME.setValue(usernameField.getText().toString().trim());
            ((AuthFragmentHost) activity).showFragment("RESET_FRAGMENT_TAG");
        }
    }

    /**
     * Sole writer of canSignIn; both signIn and CredentialsTextWatcher apply the same length rules
     * through it.
     */
    protected void setCanSignIn(boolean canSignIn) {
        this.canSignIn = canSignIn;
    }

    /**
     * Unlike getUsername, the password is returned untrimmed and with its case intact, because
     * spaces and letter case are part of the credential.
     */
    @NonNull
    public String getPassword() {
        if (passwordField != null) {
            return passwordField.getText().toString();
        } else {
            logger.warn("getPassword - mEditTextPassword is null; returning blank string", null);
            return "";
        }
    }

    @NonNull
    public String getUsername() {
        if (usernameField != null) {
            CharSequence usernameChars = usernameField.getText();
            if (usernameChars != null) {
                return usernameChars.toString().toLowerCase().trim();
            } else {
                return "";
            }
        } else {
            logger.warn("getUsername - mEditTextUserName is null; returning blank string", null);
            return "";
        }
    }

    /**
     * Undoes the error state set by onAuthStatusChanged: it re-enables sign-in, brings back the
     * reset button, hides the error and try-again views, then refreshes the suggested username.
     */
    protected void resetSignInUi() {
        signInButton.setEnabled(true);
        signInButton.setText(R.string.sign_in);
        resetPasswordButton.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.GONE);
        populateSuggestedUsername();
    }

    /**
     * Fills the username field from, in priority order, prefillUsername, the last saved username,
     * then the first entry of the activity's used-email list, and afterwards moves focus to the
     * password field.
     */
    public void populateSuggestedUsername() {
        if (activity == null) {
            logger.warn("populateSuggestedUsername - mActivity is null; aborting", null);
            return;
        }

        // Returns without touching the field if the activity is finishing, the user has already
        // typed, bootstrap info is not valid, or there is no source at all to suggest from.
        if (activity.isFinishing() || (userEdited) || !activity.hasValidBootstrapInfo() ||
                (prefillUsername == null && TextUtils.isEmpty(activity.getUsedEmailList())
                        && lastSuggestedEmail == null)) {
            return;
        }
        EventTracker2.trackEventWithValue("internal_android_show", "PopulateSignInEmail", null, 0L);
        // Reloaded from preferences on every pass, so a username saved by onPause or
        // requestPasswordReset is picked up here.
        lastSuggestedEmail = AppPrefs.LAST_USERNAME.getValue();
        String[] emails;
        if (prefillUsername != null) {
            usernameField.setText(prefillUsername);
        } else if (lastSuggestedEmail != null) {
            usernameField.setText(lastSuggestedEmail);
        } else {
            emails = TextUtils.split(activity.getUsedEmailList(), ",");
            usernameField.setText(emails[0]);
        }

        // Posting defers the focus change until after the text update is processed; focus moves to
        // the password field only when a username is actually present.
        passwordField.post(new Runnable() {
            @Override
            public void run() {
                if (usernameField != null && !TextUtils.isEmpty(usernameField.getText()))
                    passwordField.requestFocus();
            }
        });
    }

    /**
     * Shows the Google sign-in button only when the OPENID_GOOGLE feature is enabled for the
     * current account, and rebinds the create-account view's click handling.
     */
    public void updateSignupOptions() {
        boolean google = AppLocator.features().isEnabledForAccount(
                Feature.OPENID_GOOGLE, getAccount());
        if (googleSignInButton != null) {
            googleSignInButton.setVisibility(google ? View.VISIBLE : View.GONE);
            if (google) {
                ((LandingActivityV7) activity).onLoginFlowReset();
            }
        }
        if (createAccountView != null) {
            createAccountView.setVisibility(View.GONE);
            // The view is set to GONE on every call, but its listener is replaced each time, so
            // the latest finishOnBack and subclass checks apply when it is shown.
            createAccountView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Branches are checked in order: finishOnBack wins, then the
                    // LoginFragmentFromWechat subclass, and the registration state is the
                    // fallback.
                    if (finishOnBack) {
                        getHostActivity().onBackPressed();
                    } else if (LoginFragment.this instanceof LoginFragmentFromWechat) {
                        wechatSignupShown = true;
                        ((AuthPageNavigator) activity).showWechatCreateWithMobilePage();

                        EventTracker2.trackEvent("account_login", "wechat_login",
                                "switch_to_signup_page", null);
                    } else {
                        ((LandingActivityV7) activity).showRegistrationState(false, null);
                    }
                }
            });
        }
    }

    /**
     * bindViews does not assign resetPasswordTipView or resetPasswordLabel; the method returns
     * early while the tip view is null, and the label must be set when the tip is shown.
     */
    protected void updateResetPasswordTip() {
        if (resetPasswordTipView == null) {
            return;
        }
        if (showResetPasswordTip) {
            resetPasswordLabel.setVisibility(View.GONE);
            resetPasswordTipView.setVisibility(View.VISIBLE);
            resetPasswordTipView.setTextColor(getResources().getColor(R.color.login_reset_password_color));
            resetPasswordTipView.setText(activity.getString(R.string.login_reset_password_tip));
        } else {
            resetPasswordTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks, in order, network, client version, username format, password format and credential
     * lengths; each failing check returns, and only input that passes every check reaches
     * loginAction.
     */
    protected void signIn() {
        logger.debug("signIn()", null);

        // Make sure we have network access
        if (activity.showErrorIfNoNetwork(977)) {
            logger.debug("signIn(): No network, showing LOGIN_ERROR dialog", null);
            return;
        }

        // The version check sets cancel and the flag is tested once afterwards, so the
        // unsupported-version dialog is queued before the early return.
        boolean cancel = false;

        // See if this version of the client has been deactivated
        if (!ClientVersionGate.getLastSupportedResult()) {
            logger.debug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false", null);
            activity.betterShowDialog(3976);
            activity.mShouldShowDialog = true;
            cancel = true;
        }

        if (cancel) {
            return;
        }

        // Get entered username and validate it
        String username = getUsername();
        boolean validUsername = true;

        // Each validation failure maps to its own message; for other non-VALID results no message
        // is set, so msDialogMessage keeps whatever it held before.
        DeviceHelper.ValidationResult usernameValidationResult = DeviceHelper.validateUsername(username);
        switch (usernameValidationResult) {
            case VALID:
                break;
            case MIN_OR_MAX_LENGTH:
                validUsername = false;
                activity.msDialogMessage = activity.getString(R.string.invalid_username);
                break;
            case BAD_EMAIL_FORMAT:
                validUsername = false;
                activity.msDialogMessage = activity.getString(R.string.invalid_email);
                break;
            default:
                validUsername = false;
                break;
        }

        if (!validUsername) {
            logger.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog", null);

            // The retry hint is appended to the message, and mCurrentDialog is set before showing
            // so that buildDialog and any pending re-show use id 977.
            activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = 977;

            activity.betterShowDialog(977);
            usernameField.requestFocus();
            return;
        }

        //validation: password.
        String password = getPassword();
        DeviceHelper.ValidationResult passwordValidationResult = DeviceHelper.validatePassword(password, password);
        if (passwordValidationResult != DeviceHelper.ValidationResult.VALID) {
            logger.debug("signIn(): Invalid password, showing LOGIN_ERROR dialog", null);

            // Notify the user of the error
            activity.msDialogMessage = activity.getString(R.string.invalid_password);
            activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = 977;

            activity.betterShowDialog(977);
            passwordField.requestFocus();
            return;
        }

        //sign in according to the canSignIn flag
        int usernameLength = usernameField.getText().toString().length();
        setCanSignIn(password.length() >= 6 && password.length() <= 64
                && usernameLength >= 1 && usernameLength <= 255);
        if (!canSignIn) {
            return;
        }

        // Id 976 is recorded before the login starts; onResume removes that dialog while account
        // sync is not done.
        activity.mCurrentDialog = 976;
        AuthExtras authExtras = new AuthExtras();
        authExtras.username = username;
        authExtras.password = password;
        activity.loginAction(authExtras);
    }

    /**
     * Toggles the server first and then relabels, so the labels always describe the newly selected
     * side; the 979 retry path depends on this order.
     */
    protected void switchService() {
        BootstrapManager.toggleChinaServer();
        updateServiceLabels();
    }

    /**
     * Does nothing while serviceSwitchText is unbound; otherwise it hides the switch text, updates
     * the service labels and re-enables sign-in through resetSignInUi.
     */
    private void applyBootstrapInfo(BootstrapInfo bootstrapInfo) {
        logger.debug("handleBootstrapInfo", null);
        if (serviceSwitchText != null) {
            if (bootstrapInfo.getProfiles() != null && bootstrapInfo.getProfiles().size() > 1) {
                serviceSwitchText.setVisibility(View.GONE);
            } else {
                serviceSwitchText.setVisibility(View.GONE);
            }
            updateServiceLabels();
            resetSignInUi();
        }
    }

    /**
     * True only when the bootstrap wrapper reports more than one profile and the selected index is
     * 0; with two profiles and index 1 it returns false.
     */
    static boolean hasMultipleProfiles() {
        BootstrapSession.BootstrapInfo bootstrapWraper = BootstrapProfileManager.getInstance().getBootstrapWrapper();
        return (bootstrapWraper != null
                && bootstrapWraper.getProfileInfo() != null
                && bootstrapWraper.getProfileInfo().getProfiles() != null
                && bootstrapWraper.getProfileInfo().getProfiles().size() > 1
                && BootstrapProfileManager.getInstance().getSelectedIndex() == 0);
    }

    /**
     * Does nothing without a selected profile. When the profile name equals the compared literal,
     * the current and alternative labels swap; otherwise BootstrapManager.hasMultipleProfiles, not
     * this class's method of the same name, picks the current label.
     */
    private void updateServiceLabels() {
        final String fmtCurrent = activity.getString(R.string.current_service);
        final String fmtSwitch = activity.getString(R.string.switch_to);
        if (BootstrapProfileManager.getInstance().getSelectedProfile() != null) {
            String current = "Example Notes Global";
            String alternative = "示例应用";
            if ("Evernote-China".equals(BootstrapProfileManager.getInstance().getSelectedProfile().getName())) {
                current = "示例应用";
                alternative = "Example Notes Global";
            } else {
                if (BootstrapManager.hasMultipleProfiles()) {
                    current = "Example Notes Global";
                    alternative = "示例应用";
                } else {
                    current = "Example Notes";
                    alternative = "示例应用";
                }
            }
            // The label strings are inserted into the current_service and switch_to format
            // resources.
            currentServiceText.setText(String.format(fmtCurrent, current));
            serviceSwitchText.setText(String.format(fmtSwitch, alternative));
            BootstrapSession.BootstrapInfo bootstrapWraper = BootstrapProfileManager.getInstance().getBootstrapWrapper();
            // The email hint is applied only once profile info exists.
            if (bootstrapWraper != null && bootstrapWraper.getProfileInfo() != null) {
                usernameField.setHint(R.string.email);
            }
        }
    }

    /**
     * Turns a dialog id recorded by signIn or handleLoginResult into a dialog; ids not listed here
     * return null.
     */
    @Override
    public Dialog buildDialog(int dialogId) {
        Dialog dialog = null;

        switch (dialogId) {
            // The neutral button saves the trimmed username and starts resetPassword, the same
            // sequence requestPasswordReset uses for its in-place path.
            case 978:
                dialog = activity.buildErrorNeutralActionDialog(
                        activity.getString(R.string.login_error),
                        activity.getString(R.string.invalid_password) + " " +
                                activity.getString(R.string.please_try_again),
                        activity.getString(R.string.ok),
                        activity.getString(R.string.forgot_password_q),
                        new Runnable() {

                            @Override
                            public void run() {
                                AppPrefs.LAST_USERNAME.setValue(usernameField.getText().toString().trim());
                                resetPassword();
                            }
                        });
                break;

            // With a selected profile, it offers switching to the other service and uses the
            // message already held in msDialogMessage as the prefix; the name comparison mirrors
            // updateServiceLabels.
            case 979: {
                if (BootstrapProfileManager.getInstance().getSelectedProfile() != null) {
                    final String fmtSwitch = activity.getString(R.string.dialog_switch_service);
                    String alternativeService = "";
                    if ("Evernote-China".equals(BootstrapProfileManager.getInstance().getSelectedProfile().getName())) {
                        alternativeService = "Example Notes Global";
                    } else {
                        alternativeService = "示例应用";
                    }

                    dialog = activity.buildErrorNeutralActionDialog(
                            activity.getString(R.string.login_error),
                            activity.msDialogMessage + " " +
                                    String.format(fmtSwitch, alternativeService),
                            activity.getString(R.string.try_again),
                            activity.getString(R.string.switch_btn),
                            new Runnable() {

                                @Override
                                public void run() {
                                    // Switching first means the retried signIn runs against the
                                    // other service with the same entered credentials.
                                    switchService();
                                    //retry sign in
                                    signIn();
                                }
                            });
                } else {
                    // Without a selected profile it shows a plain error dialog, falling back to
                    // the generic sign-in message when no message was recorded.
                    if (activity.msDialogMessage == null) {
                        activity.msDialogMessage = activity.getString(R.string.sign_in_issue);
                    } else {
                        activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.please_try_again);
                    }
                    dialog = activity.buildErrorDialog(
                            activity.getString(R.string.login_error),
                            activity.msDialogMessage,
                            activity.getString(R.string.ok),
                            false);
                }
            }
            break;
            case 3977:
                dialog = LandingActivityV7.buildUpdateAppVersionDialog(activity);
                break;

            case 3976:
                dialog = LandingActivityV7.buildUnsupportedVersionDialog(activity);
                break;

            // Built directly and returned early, bypassing the shared return at the end.
            case 980:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.login_error));
                builder.setMessage(activity.getString(R.string.invalid_auth_password_expired));

                final AlertDialog alert = builder.create();

                //update button
                alert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.update),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // launch web to let user reset password on file
                                if (BootstrapProfileManager.getInstance().getSelectedProfile() != null) {
                                    String username = usernameField.getText().toString();
                                    launchResetPasswordWeb(username);
                                } else {
                                    alert.dismiss();
                                }
                            }
                        });
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        alert.dismiss();
                    }
                });
                return alert;
        }

        return dialog;
    }

    /**
     * The same title is returned for every dialog id.
     */
    @Override
    public String getDialogTitle(Context context, int dialogId) {
        return context.getString(R.string.sign_in_caps);
    }

    /**
     * Returns true when it has shown or queued a dialog or started an association. It returns
     * false when the fragment is already initialized, the activity is null, the status is 1, 4 or
     * 5, or the message asks for authentication.
     */
    @Override
    public boolean handleLoginResult(Intent intent) {
        // A missing status reads as 0, which is not 1, 4 or 5, so it is treated as an error.
        int status = intent.getIntExtra("status", 0);
        String message = intent.getStringExtra("error");
        String extra = intent.getStringExtra("extra");

        logger.info("handleLoginStatus()::result=" + status + " mesg=" + message, null);


        // initialized and lock come from the base class; the read happens under the lock, and once
        // initialized is true, results are no longer handled here.
        synchronized (lock) {
            if (initialized) {
                return false;
            }
        }

        if (activity == null) {
            logger.warn("handleLoginResult(): mActivity is null", null);
            return false;
        }

        // Cleared first, so a stale id does not survive when a later branch records none.
        activity.mCurrentDialog = null;

        // statuses 1, 4 and 5 need no error dialog
        if (status != 1 && status != 4 && status != 5) {
            // Messages are matched by exact equality with localized resource strings, so an
            // unmatched or null message falls through to the generic dialog 977.
            activity.msDialogMessage = message;
            if (message != null) {
                if (message.equals(activity.getString(R.string.invalid_username))) {
                    // The retry-or-switch dialog is offered only for a non-LoginFragmentFromWechat
                    // fragment when hasMultipleProfiles holds.
                    if (hasMultipleProfiles() && !(this instanceof LoginFragmentFromWechat)) {
                        // Show a dialog asking the user to retry and/or switch services
                        activity.mCurrentDialog = 979;
                        // If the fragment is not resumed, mShouldShowDialog is set and the dialog
                        // stays pending.
                        if (resumed) {
                            activity.betterShowDialog(979);
                            return true;
                        } else {
                            activity.mShouldShowDialog = true;
                            return true;
                        }
                    } else {
                        if (this instanceof LoginFragmentFromWechat) {
                            EventTracker2.trackEvent("account_login",
                                    "show_wechat_login_dialog",
                                    "username_not_found", null);
                            // This branch shows dialog 990 without checking resumed and without
                            // setting mCurrentDialog.
                            activity.betterShowDialog(990);
                            return true;
                        } else {
                            // A comma joins the retry hint here, and control then falls through to
                            // the generic dialog 977.
                            activity.msDialogMessage = activity.msDialogMessage + "," + activity.getString(R.string.please_try_again);
                        }
                    }
                } else if (message.equals(activity.getString(R.string.invalid_password))) {
                    passwordField.requestFocus();
                    // The switch offer also needs showServiceSwitch; otherwise dialog 978 pairs
                    // the error with a forgot-password action.
                    if (hasMultipleProfiles() && showServiceSwitch) {
                        activity.mCurrentDialog = 979;
                        // If the fragment is not resumed, mShouldShowDialog is set and the dialog
                        // stays pending.
                        if (resumed) {
                            activity.betterShowDialog(979);
                            return true;
                        } else {
                            activity.mShouldShowDialog = true;
                            return true;
                        }
                    } else {
                        activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.please_try_again);
                        activity.mCurrentDialog = 978;
                        // The non-resumed branches from here on keep their specific dialog id
                        // pending.
                        if (resumed) {
                            activity.betterShowDialog(978);
                            return true;
                        } else {
                            activity.mShouldShowDialog = true;
                            return true;
                        }
                    }
                } else if (message.equals(activity.getString(R.string.update_evernote_error_message))) {
                    activity.mCurrentDialog = 3977;
                    if (resumed) {
                        activity.betterShowDialog(3977);
                        return true;
                    } else {
                        activity.mShouldShowDialog = true;
                        return true;
                    }
                } else if (message.equals(activity.getString(R.string.version_unsupported_dlg))) {
                    activity.mCurrentDialog = 3976;
                    if (resumed) {
                        activity.betterShowDialog(3976);
                        return true;
                    } else {
                        activity.mShouldShowDialog = true;
                        return true;
                    }
                } else if (message.equals(activity.getString(R.string.invalid_auth_password_expired_non_en))) {
                    activity.mCurrentDialog = 980;
                    if (resumed) {
                        activity.betterShowDialog(980);
                        return true;
                    } else {
                        activity.mShouldShowDialog = true;
                        return true;
                    }
                } else if (message.equals(activity.getString(R.string.sso_cannot_find_account))) {
                    if (TextUtils.isEmpty(extra)) {
                        activity.msDialogMessage = activity.getString(R.string.sso_cannot_find_account_generic);
                        logger.error("buildDialog(): fallback to generic message for \"cannot find account\" dialog", null);
                    } else {
                        activity.msDialogMessage = String.format(message, extra);
                    }
                    activity.mCurrentDialog = 1061;
                    if (resumed) {
                        activity.betterShowDialog(1061);
                        return true;
                    } else {
                        activity.mShouldShowDialog = true;
                    }
                    return true;
                } else if (message.equals(activity.getString(R.string.sso_associate_desc))) {
                    // When the host is not a LandingActivityV7, this branch falls through to the
                    // generic dialog 977.
                    if (activity instanceof LandingActivityV7) {
                        ((LandingActivityV7) activity).startOpenIdAssociation(extra);
                        return true;
                    }
                } else if (message.equals(activity.getString(R.string.sso_authentication_required))) {
                    // Returning false leaves this case to the caller.
                    return false;
                } else if (activity.getString(R.string.username_deactivated).equals(message)) {
                    // Only the event is tracked here; the generic dialog then shows the
                    // deactivation message.
                    EventTracker2.trackEvent("account_login",
                            "show_wechat_login_dialog", "account_deactived", null);
                }
            }

            // The generic fallback for every unmatched or fall-through error shows the stored
            // msDialogMessage under id 977.
            logger.debug("handleLoginResult(): showing LOGIN_ERROR dialog", null);

            // Notify the user of the error
            activity.mCurrentDialog = 977;

            if (resumed) {
                activity.betterShowDialog(977);
                return true;
            } else {
                activity.mShouldShowDialog = true;
            }
            return true;
        }

        return false;
    }

    /**
     * Only request code 23123 with RESULT_OK is handled: it shows a toast and clears the password
     * field. Every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful reset, the old password is cleared from the field.
        if (requestCode == 23123 && resultCode == Activity.RESULT_OK) {
            ToastUtils.show(R.string.password_reset_successful, 1, 0);
            passwordField.setText("");
        }
    }

    /**
     * Reports the unsupported dialog mode but still returns a minimal error dialog, so the
     * framework receives a non-null Dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        ErrorReporter.reportRuntimeException(
                new IllegalStateException("Dialog mode is not maintained for LoginFragment"));
        return new ENAlertDialogBuilder(activity).setMessage(R.string.error).create();
    }

    /**
     * Inflates and binds the views, wires the listeners, resets the host's dialog state, and
     * applies any bootstrap info already present; sign-in stays disabled until that info arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        rootView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        bindViews(rootView);
        // Hints are set on the password field only where autofill is supported but not enabled.
        if (AutofillTest.Companion.isAutofillSupported() && !AutofillTest.Companion.isAutofillEnabled()) {
            ViewCompat.setAutofillHints(passwordField);
        }
        // The current-service label is shown only on tablets.
        if (!TabletDetector.isTablet2()) {
            currentServiceText.setVisibility(View.GONE);
        }

        // Reads back the value that onSaveInstanceState wrote, so a recreated fragment keeps the
        // typed username.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
                prefillUsername = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
            }
        }

        serviceSwitchText.setOnClickListener(buttonClickListener);
        signInButton.setOnClickListener(buttonClickListener);
        resetPasswordButton.setOnClickListener(buttonClickListener);

        // Enter key, text changes and the IME done action on the password field all lead into
        // sign-in handling, with the watcher keeping canSignIn current.
        passwordField.setOnKeyListener(new LoginEnterKeyListener(this));
        passwordField.addTextChangedListener(new CredentialsTextWatcher());
        passwordField.setOnEditorActionListener(new EditorActionHandler());

        updateSignupOptions();
        // Clears any dialog state left on the host, so a pending dialog from earlier is not
        // re-shown on this new view.
        activity.mShouldShowDialog = false;
        activity.msDialogMessage = null;
        activity.mCurrentDialog = null;

        // Stays disabled until applyBootstrapInfo calls resetSignInUi.
        signInButton.setEnabled(false);
        signInButton.setText(R.string.waiting_for_connection);

        usernameField.setOnClickListener(new LoginBackClickListener(this));

        // check for saved emails
        String[] emails = TextUtils.split(activity.getDeviceEmailList(), ",");
        // Get the account email/username if there is one

        String currentAccountEmail = AutoBackupPrefs.getInstance().getEmailPrefs().getLastEmail();

        // Makes a copy one slot longer, shifts the entries right with an overlapping arraycopy,
        // and puts the current email at index 0; emails [b, c] with current a give [a, b, c].
        if (!TextUtils.isEmpty(currentAccountEmail) && !Arrays.asList(emails).contains(currentAccountEmail)) {
            String[] newEmails = Arrays.copyOf(emails, emails.length + 1);
            System.arraycopy(newEmails, 0, newEmails, 1, newEmails.length - 1);
            newEmails[0] = currentAccountEmail;
        }
        // Only profile info that is already available is applied here; later arrivals come through
        // refreshBootstrap or onAuthResult.
        BootstrapSession.BootstrapInfo bootstrapWrapper = BootstrapProfileManager.getInstance().getBootstrapWrapper();
        if (bootstrapWrapper != null) {
            BootstrapInfo bootstrapInfo = bootstrapWrapper.getProfileInfo();
            if (bootstrapInfo != null) {
                applyBootstrapInfo(bootstrapInfo);
            } else {
                if (!TextUtils.isEmpty(activity.getBootstrapError())) {
                    activity.getBootstrapError();
                }
            }
        } else {
            if (!TextUtils.isEmpty(activity.getBootstrapError())) {
                activity.getBootstrapError();
            }
        }

        if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
            throw null;
        }
        return rootView;
    }

    /**
     * Unregistering here balances the registration in onResume; the trimmed username is saved so
     * the next populate can suggest it.
     */
    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(bootstrapReceiver);
        AppPrefs.LAST_USERNAME.setValue(usernameField.getText().toString().trim());
    }

    /**
     * Removes dialog 976 while sync is not done, refreshes bootstrap state before registering the
     * receiver, then suggests a username.
     */
    @Override
    public void onResume() {
        logger.debug("onResume", null);
        super.onResume();

        if (!accountStateHelper.isSyncDone()) {
            activity.betterRemoveDialog(976);
        }
        refreshBootstrap();

        activity.registerReceiver(bootstrapReceiver,
                new IntentFilter("com.obnevio.voicenote.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));

        populateSuggestedUsername();
    }

    /**
     * Stores the lower-cased, trimmed username, which becomes prefillUsername on recreation and so
     * outranks the saved last username.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("EXTRA_PREFILL_USERNAME", getUsername());
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts the screen into its error state: sign-in is disabled, the status text is shown, and the
     * reset button is swapped for try-again.
     */
    @Override
    public void onAuthStatusChanged(String status) {
        logger.debug("bootstrapErrorReceived", null);

        signInButton.setEnabled(false);
        signInButton.setText(R.string.no_connection_found);

        errorText.setText(status);
        errorText.setVisibility(View.VISIBLE);

        resetPasswordButton.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.VISIBLE);
        tryAgainButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Called from refreshBootstrap as well as by the host, so the UI updates the same way
     * whichever path delivers the info.
     */
    @Override
    public void onAuthResult(BootstrapInfo result) {
        logger.debug("bootstrapInfoReceived", null);

        applyBootstrapInfo(result);
    }

    @Override
    public void onAuthCancelled() {
        updateSignupOptions();
    }

    /**
     * Applies the profile info through onAuthResult when the bootstrap wrapper already holds it,
     * and does nothing while the activity is null.
     */
    private void refreshBootstrap() {
        if (activity == null) {
            logger.warn("refreshBootstrap - mActivity is null; aborting", null);
            return;
        }
        BootstrapSession.BootstrapInfo bootstrapWrapper = BootstrapProfileManager.getInstance().getBootstrapWrapper();
        if (bootstrapWrapper != null) {
            BootstrapInfo bootstrapInfo = bootstrapWrapper.getProfileInfo();
            if (bootstrapInfo != null) {
                onAuthResult(bootstrapInfo);
            } else if (!TextUtils.isEmpty(activity.getBootstrapError())) {
                activity.getBootstrapError();
            }
        } else if (!TextUtils.isEmpty(activity.getBootstrapError())) {
            activity.getBootstrapError();
        }
    }

    /**
     * Attached only to the password field, so editing only the username does not update canSignIn;
     * signIn recomputes the flag anyway. A password of 8 characters with an empty username gives
     * false.
     */
    public class CredentialsTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any password change marks the form as edited, which stops populateSuggestedUsername
            // from overwriting the username.
            userEdited = true;
            int passwordLength = editable.length();
            if (passwordLength < 6 || passwordLength > 64) {
                setCanSignIn(false);
                return;
            }
            int usernameLength = usernameField.getText().toString().length();
            if (usernameLength < 1 || usernameLength > 255) {
                setCanSignIn(false);
            } else {
                setCanSignIn(true);
            }
        }
    }

    /**
     * Triggers signIn on the IME done action and ignores other actions.
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener {
        private EditorActionHandler() {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false lets the default handling run as well.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            signIn();
            return false;
        }
    }

    static {
        // The logger is tagged with the class's simple name, and the shared signup flag starts out
        // false.
        String simpleName = LoginFragment.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
        wechatSignupShown = false;
    }
}

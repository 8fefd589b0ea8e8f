package com.evernote.ui.landing;

import com.obnevio.voicenote.wxapi.ProgressHost;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.EvernoteSession.AuthExtras;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.di.provides.ReleaseType;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.widget.AutofillHandler;
import com.evernote.util.AppLocator;
import com.evernote.util.SoftKeyboardVisibilityListener;
import com.evernote.weburl.WebUrls;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.voicenote.R;

import app.util.BroadcastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the sign-in screens: the host of the auth pages (sign-in, registration, password reset,
 * two-factor). It runs the sign-in against the service, tells the pages the results that come
 * back as broadcasts, and shows the errors, progress and result dialogs.
 * <p>
 * Results: "LOGIN_RESULT" with "status" 1 (signed in; the account is in the intent), 4 (a second
 * factor is needed) or 0 with an "error"; "RESET_PASSWORD_RESULT" likewise for a password reset;
 * the account service's "REGISTER" and "GET_CAPTCHA" go to the page shown.
 */
public abstract class LandingActivity extends BetterFragmentActivity implements AuthFragmentHost,
        BootstrapInfoHost, AuthPageNavigator, AutofillHandler, SoftKeyboardVisibilityListener.SoftKeyboardStateListener,
        ProgressHost {

    public static final String ACTION_LOGIN_RESULT = "com.obnevio.voicenote.action.LOGIN_RESULT";
    public static final String ACTION_RESET_PASSWORD_RESULT = "com.obnevio.voicenote.action.RESET_PASSWORD_RESULT";
    public static final String ACTION_PROFILE_SELECTION_CHANGED =
            "com.obnevio.voicenote.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED";
    public static final String TWO_FACTOR_FRAGMENT_TAG = "TWO_FACTOR_FRAGMENT_TAG";
    public static final String CAPTCHA_FRAGMENT_TAG = "CAPTCHA_FRAGMENT_TAG";

    static final int DIALOG_SIGNING_IN = 976;
    static final int DIALOG_LOGIN_ERROR = 977;
    static final int DIALOG_WECHAT_USER_NOT_FOUND = 990;
    static final int DIALOG_REGISTER_ERROR = 1052;
    static final int DIALOG_GOOGLE_SIGN_IN_FAILED = 1060;
    static final int DIALOG_PROGRESS = 1651;

    /** A WeChat sign-in was started and waits for its code. */
    public static boolean mWechatLoginLoading;
    /** The WeChat sign-in started from the one-click sign-in screen. */
    public static boolean isWechatLoginFromOneClick;

    public PluralFormatter mPlurr;
    public ReleaseType mReleaseType;

    @Nullable
    protected BaseAuthFragment mCurrentFragment;
    /** The screen was opened to sign in again to an account whose session ended. */
    protected boolean mReauth;
    protected boolean mIsKeyboardVisible;
    protected boolean mHideKeyboardOnTransition = true;
    protected boolean mLoggingInFromSmartLockCredentials;
    protected boolean isDoingWechatLogin;
    protected InputMethodManager mInputManager;
    @Nullable
    protected GoogleApiClient mSmartLockClient;

    @Nullable
    private String bootstrapError;
    @Nullable
    private String usedEmailList;
    private boolean autofilledEmail;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable bootstrapDisposables = new CompositeDisposable();

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mbIsExited || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case ACTION_LOGIN_RESULT:
                    handleLoginResult(intent);
                    break;
                case ACTION_RESET_PASSWORD_RESULT:
                    handleResetPasswordResult(intent);
                    break;
                case ACTION_PROFILE_SELECTION_CHANGED:
                    onActionBootstrapProfileSelectionChanged();
                    break;
                case EvernoteService.ACTION_REGISTER:
                    if (getCurrentFragment() instanceof RegistrationResultHandler) {
                        ((RegistrationResultHandler) getCurrentFragment()).handleRegistrationResult(intent);
                    }
                    break;
                case EvernoteService.ACTION_GET_CAPTCHA:
                    if (getCurrentFragment() instanceof CaptchaResultHandler) {
                        ((CaptchaResultHandler) getCurrentFragment()).handleCaptchaResult(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    protected abstract void initUI(@Nullable Bundle savedInstanceState);

    /** The account is signed in; the screen saves what it must, then calls handleFinishLoginSuccess. */
    protected abstract void handleLoginSuccess(AbstractAccount account, boolean autoLogin);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mReauth = getIntent() != null && getIntent().getBooleanExtra("EXTRA_REAUTH", false);
        initUI(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_LOGIN_RESULT);
        filter.addAction(ACTION_RESET_PASSWORD_RESULT);
        filter.addAction(ACTION_PROFILE_SELECTION_CHANGED);
        filter.addAction(EvernoteService.ACTION_REGISTER);
        filter.addAction(EvernoteService.ACTION_GET_CAPTCHA);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }
        if (!hasValidBootstrapInfo()) {
            getBootstrapInfo();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(resultReceiver);
        bootstrapDisposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    // ---- pages

    @Override
    @Nullable
    public BaseAuthFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setCurrentFragment(@Nullable BaseAuthFragment fragment) {
        mCurrentFragment = fragment;
    }

    @Override
    @Nullable
    public String getLoginTag() {
        return null;
    }

    @Override
    @Nullable
    public String getRegistrationTag() {
        return null;
    }

    @Override
    @Nullable
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public boolean showFragment(String tag) {
        return showFragment(tag, null);
    }

    /** Shows the auth page of the tag as a dialog; false when this screen has no such page. */
    public boolean showFragment(@Nullable String tag, @Nullable Bundle args) {
        BaseAuthFragment fragment;
        if ("RESET_FRAGMENT_TAG".equals(tag)) {
            fragment = new ResetPasswordFragment();
        } else if (TWO_FACTOR_FRAGMENT_TAG.equals(tag)) {
            fragment = new TwoFactorFragment();
        } else if (CAPTCHA_FRAGMENT_TAG.equals(tag)) {
            fragment = new CaptchaFragment();
        } else {
            return false;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        fragment.show(getSupportFragmentManager().beginTransaction(), tag);
        return true;
    }

    /**
     * An email sign-up answers a captcha before it is sent: the captcha page takes the attempted
     * credentials from this screen's intent, where it reads them (the email also signs in), and
     * gets its first image from the registration URLs.
     */
    public void showCaptcha(@Nullable String email, @Nullable String password) {
        getIntent().putExtra("email", email).putExtra("username", email).putExtra("password", password);
        hideGenericProgressDialog();
        showFragment(CAPTCHA_FRAGMENT_TAG);
        getSupportFragmentManager().executePendingTransactions();
        requestRegistrationUrls();
    }

    /** The pages changed under the current one: it is looked up again when next asked for. */
    public void onCurrentFragmentChanged() {
        mCurrentFragment = null;
    }

    /**
     * The service knows the signed-in third-party identity under an existing account: the user
     * signs in to that account (whose email is given) to join the two.
     */
    public void startOpenIdAssociation(@Nullable String email) {
        msDialogMessage = email;
        showLoginPage(true, true, true, false, false);
    }

    public void showDialogFragment(DialogFragment fragment) {
        if (!isFinishing() && !mbIsExited) {
            fragment.show(getSupportFragmentManager().beginTransaction(), fragment.getClass().getSimpleName());
        }
    }

    /** The text under the registration form; the screens put in the terms' links. */
    public String getDisclaimerText(@Nullable String text) {
        return WebUrls.formatDisclaimer(getString(R.string.registration_disclaimer), null);
    }

    // ---- progress and errors

    @Override
    public void showGenericProgressDialog() {
        betterShowDialog(DIALOG_PROGRESS);
    }

    @Override
    public void hideGenericProgressDialog() {
        betterRemoveDialog(DIALOG_PROGRESS);
        betterRemoveDialog(DIALOG_SIGNING_IN);
    }

    @Override
    public void hideProgress() {
        hideGenericProgressDialog();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void showLoginError(@Nullable String message) {
        msDialogMessage = message;
        betterShowDialog(DIALOG_LOGIN_ERROR);
    }

    public void showRegisterError(@Nullable String message) {
        msDialogMessage = message;
        betterShowDialog(DIALOG_REGISTER_ERROR);
    }

    @Override
    public boolean showErrorIfNoNetwork(int dialogId) {
        if (!DeviceHelper.isNetworkUnreachable(this)) {
            return false;
        }
        msDialogMessage = getString(R.string.network_is_unreachable);
        betterShowDialog(dialogId);
        return true;
    }

    @Override
    public Dialog buildDialog(int id) {
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment != null) {
            Dialog dialog = fragment.buildDialog(id);
            if (dialog != null) {
                return dialog;
            }
        }
        switch (id) {
            case DIALOG_SIGNING_IN:
            case DIALOG_PROGRESS:
                return buildProgressDialog(getString(R.string.please_wait), false);
            case DIALOG_LOGIN_ERROR:
                return buildErrorDialog(getString(R.string.login_error),
                        msDialogMessage != null ? msDialogMessage : getString(R.string.sign_in_issue), getString(R.string.ok), false);
            case DIALOG_WECHAT_USER_NOT_FOUND:
                return buildErrorDialog(getString(R.string.login_error), getString(R.string.invalid_username), getString(R.string.ok), false);
            case DIALOG_REGISTER_ERROR:
                return buildErrorDialog(getString(R.string.register_error),
                        msDialogMessage != null ? msDialogMessage : getString(R.string.unknown_error), getString(R.string.ok), false);
            case DIALOG_GOOGLE_SIGN_IN_FAILED:
                return buildErrorDialog(getString(R.string.login_error), getString(R.string.sign_in_issue), getString(R.string.ok), false);
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * The pages' own dialogs, which they show as the activity's (showDialog): the page shown
     * builds them.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        BaseAuthFragment fragment = getCurrentFragment();
        Dialog dialog = fragment != null ? fragment.onCreateDialog(id) : null;
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    // ---- sign-in

    /**
     * Signs in with the given credentials (password, token or third-party token) on a background
     * thread; the result comes back as a LOGIN_RESULT broadcast.
     */
    @Override
    public void loginAction(final AuthExtras authExtras) {
        if (showErrorIfNoNetwork(DIALOG_LOGIN_ERROR)) {
            return;
        }
        betterShowDialog(DIALOG_SIGNING_IN);
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BroadcastUtils.sendEvernoteBroadcast(context, signIn(context, authExtras));
            }
        }, "LandingActivity-login").start();
    }

    /** The sign-in itself: the session for the credentials, then the account it signs in. */
    static Intent signIn(Context context, AuthExtras authExtras) {
        Intent result = new Intent(ACTION_LOGIN_RESULT);
        try {
            String host = BootstrapProfileManager.getInstance().getServiceHost();
            EvernoteSession session = new EvernoteSession(authExtras, host,
                    EvernoteSession.getConsumerKey(), EvernoteSession.getConsumerSecret());
            if (session.isTwoFactorInProgress()) {
                EvernoteService.putTwoFactorSession(session);
                result.putExtra("status", 4);
                result.putExtra("extra", session.getTwoFactorHint());
                return result;
            }
            AbstractAccount account = EvernoteService.signInAccount(session);
            result.putExtra("status", 1);
            AppLocator.accountManager().putAccountToIntent(result, account);
        } catch (Exception e) {
            result.putExtra("status", 0);
            String message = e.getMessage();
            if (e instanceof AppFeedbackInfo && ((AppFeedbackInfo) e).getErrorCode() == EdamErrorCode.INVALID_AUTH) {
                // the service names the credential it refused; the sign-in page reads these texts
                message = context.getString("password".equals(((AppFeedbackInfo) e).getParameter())
                        ? R.string.invalid_password : R.string.invalid_username);
            }
            result.putExtra("error", TextUtils.isEmpty(message) ? context.getString(R.string.sign_in_issue) : message);
        }
        return result;
    }

    /** Gives the result to the page shown; a signed-in account goes on to handleLoginSuccess. */
    public boolean handleLoginResult(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        betterRemoveDialog(DIALOG_SIGNING_IN);
        int status = intent.getIntExtra("status", 0);
        BaseAuthFragment fragment = getCurrentFragment();
        boolean handled = fragment instanceof LoginResultHandler && ((LoginResultHandler) fragment).handleLoginResult(intent);
        if (status == 1) {
            AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(intent);
            if (account != null) {
                handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
                return true;
            }
        } else if (status == 4) {
            // the two-step page reads the hint of where its code went from this screen's intent
            getIntent().putExtra("two_factor_hint", intent.getStringExtra("extra"));
            return showFragment(TWO_FACTOR_FRAGMENT_TAG) || handled;
        } else if (!handled) {
            showLoginError(intent.getStringExtra("error"));
            return true;
        }
        return handled;
    }

    /** The sign-in is complete: the screen closes and the notes open (or the caller gets the result). */
    protected void handleFinishLoginSuccess() {
        hideGenericProgressDialog();
        exitActivityOnSuccessfulLogin();
    }

    @Override
    public void exitActivityOnSuccessfulLogin() {
        if (getCallingActivity() != null) {
            setResult(Activity.RESULT_OK);
        } else {
            Intent next = getIntent() != null ? (Intent) getIntent().getParcelableExtra(Intent.EXTRA_INTENT) : null;
            if (next == null) {
                next = new Intent(this, HomeActivity.class);
            }
            next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(next);
        }
        finish();
    }

    /** Leaves the sign-in; from back while signing in again, the caller hears it was cancelled. */
    public void exitActivity(boolean fromBack) {
        if (mReauth && fromBack) {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void logoutAction() {
        AbstractAccount account = AppLocator.accountManager().getAccount();
        Intent intent = new Intent(EvernoteService.ACTION_LOG_OUT);
        AppLocator.accountManager().putAccountToIntent(intent, account);
        EvernoteService.enqueueIntent(intent);
    }

    // ---- password reset

    @Override
    public void resetPasswordAction(String serviceHost, String username) {
        launchResetPasswordWebActivity(serviceHost, username, 0);
    }

    /** Opens the service's password reset page for the user. */
    @Override
    public boolean launchResetPasswordWebActivity(String serviceHost, String username, int mode) {
        if (TextUtils.isEmpty(serviceHost)) {
            return false;
        }
        String url = serviceHost + "/ForgotPassword.action" + (TextUtils.isEmpty(username) ? "" : "?username=" + android.net.Uri.encode(username));
        startActivityForResult(WebActivity.createWebActivityIntent(this, android.net.Uri.parse(url)), 23123);
        return true;
    }

    public boolean handleResetPasswordResult(Intent intent) {
        hideGenericProgressDialog();
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof ResetPasswordResultHandler) {
            return ((ResetPasswordResultHandler) fragment).handleResetPasswordResult(intent);
        }
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof ResetPasswordResultHandler && ((ResetPasswordResultHandler) f).handleResetPasswordResult(intent)) {
                return true;
            }
        }
        return false;
    }

    // ---- bootstrap (which service profiles there are)

    /** Asks for the service profiles in the background; handleBootstrapResult gets the outcome. */
    @Override
    public void getBootstrapInfo() {
        bootstrapDisposables.add(EvernoteService.getBootstrapInfo(getApplicationContext(), null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    BootstrapProfileManager.getInstance().setBootstrapWrapper(info);
                    Intent result = new Intent();
                    result.putExtra("status", info.getProfileInfo() != null ? 1 : 0);
                    handleBootstrapResult(result);
                }, error -> {
                    Intent result = new Intent();
                    result.putExtra("status", 0);
                    result.putExtra("error", error.getMessage());
                    handleBootstrapResult(result);
                }));
    }

    public void handleBootstrapResult(Intent data) {
        bootstrapError = data.getIntExtra("status", 0) == 1 ? null : data.getStringExtra("error");
        BaseAuthFragment fragment = getCurrentFragment();
        BootstrapSession.BootstrapInfo info = BootstrapProfileManager.getInstance().getBootstrapWrapper();
        if (fragment != null && info != null && info.getProfileInfo() != null) {
            fragment.onAuthResult(info.getProfileInfo());
        }
    }

    @Override
    @Nullable
    public String getBootstrapError() {
        return bootstrapError;
    }

    @Override
    public boolean hasValidBootstrapInfo() {
        BootstrapSession.BootstrapInfo info = BootstrapProfileManager.getInstance().getBootstrapWrapper();
        return info != null && info.getProfileInfo() != null;
    }

    /** The service profile changed: the pages start over against it. */
    public void onActionBootstrapProfileSelectionChanged() {
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onAuthCancelled();
        }
    }

    /** The registration and captcha pages of the selected service profile, as a LOGIN_RESULT-like result to the page shown. */
    @Override
    public void requestRegistrationUrls() {
        Intent result = new Intent();
        String host = BootstrapProfileManager.getInstance().getServiceHost();
        if (hasValidBootstrapInfo() && !TextUtils.isEmpty(host)) {
            result.putExtra("status", 1);
            result.putExtra("register_url", WebUrls.getRegistrationUrl(EvernoteService.getServiceScheme() + host));
            result.putExtra("captcha_url", EvernoteService.getServiceScheme() + host + "/Captcha.action");
        } else {
            result.putExtra("status", 0);
            result.putExtra("error", bootstrapError != null ? bootstrapError : getString(R.string.network_is_unreachable));
        }
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof RegistrationResultHandler) {
            ((RegistrationResultHandler) fragment).handleRegistrationUrlsResult(result);
        }
    }

    /** The email addresses of the accounts on the device, comma-separated (the sign-in page offers them). */
    @Override
    public String getDeviceEmailList() {
        java.util.LinkedHashSet<String> emails = new java.util.LinkedHashSet<>();
        for (android.accounts.Account account : android.accounts.AccountManager.get(this).getAccounts()) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }
        return TextUtils.join(",", emails);
    }

    @Override
    @Nullable
    public String getUsedEmailList() {
        return usedEmailList;
    }

    // ---- WeChat

    /** The WeChat code of a sign-in came back; the screens that offer WeChat sign in with it. */
    public void onWechatCodeReturned(@Nullable String wechatCode) {
        mWechatLoginLoading = false;
    }

    /** Binds the signed-in account to WeChat; the screens that offer WeChat do it. */
    public void bindAccountWithWechat(com.obnevio.voicenote.wxapi.AuthCallback callback) {
    }

    // ---- keyboard and autofill

    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        mIsKeyboardVisible = visible;
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onSoftKeyboardStateChanged(visible);
        }
    }

    @Override
    public boolean hasAutofilledEmail() {
        return autofilledEmail;
    }

    @Override
    public void onAutofill(SparseArray<AutofillValue> values) {
        autofilledEmail = values != null && values.size() > 0;
    }

    @Override
    public void onBackPressed() {
        exitActivity(true);
    }

    protected Handler getUiHandler() {
        return handler;
    }
}

/*
 * Lets the user set or change the account password. Both fields are validated on every edit, which
 * dims or brightens the save button, and submitting enqueues a SETUP_USER intent carrying the
 * account and the trimmed password to the background service. The outcome arrives as a broadcast
 * on that same action and is handled by handleSetupResult. If the activity is recreated while
 * setup is pending, a handler instead polls the account's setup start time once a second for up to
 * 20 seconds. On success the credentials may first be offered to the Google credentials API, and
 * then goToProfile runs; setupRunning blocks double submission and is kept across recreation.
 */
package com.evernote.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.NonNull

import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.client.EvernoteService
import com.evernote.config.ConfigManager
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.util.AppLocator
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.SmartLockHelper
import com.evernote.util.ToastUtils
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager as FreshmanStatusLoader
import com.obnevio.voicenote.R

import java.util.Date
import java.util.regex.Pattern

class UserSetupActivity
    : EvernoteActivity()
        , ConnectionCallbacks
        , OnConnectionFailedListener {

    private lateinit var passwordField: EditText
    private lateinit var verifyPasswordField: EditText
    protected lateinit var passwordVerifyFailView: View
    // True while a setup request is pending, and onSubmitClicked ignores input while it is set.
    // After recreation it is restored only if the account still records a setup start time.
    private var setupRunning: Boolean = false
    // Comes from the launching intent, defaults to "account" when absent, and is passed on to the
    // profile screen.
    private var gaTrackerCategory: String? = null
    @JvmField
    protected var sendDesktopEmail = false
    private lateinit var buttonContainer: LinearLayout
    private lateinit var saveButton: TextView

    private lateinit var plurals: PluralFormatter

    // Registered in onCreate and unregistered in onDestroy, which then sets it to null; only the
    // SETUP_USER action is acted on.
    private var setupReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.obnevio.voicenote.action.SETUP_USER".equals(intent.action)) {
                handleSetupResult(intent)
            }
        }
    }
    // Built only when the activity is still live and the account check passes, so it can stay
    // null. Every use checks for null or catches the failure.
    protected var smartLockClient: GoogleApiClient? = null

    @NonNull
    private fun getPasswordText(): String {
        // Trims characters at or below space from both ends. The validation, the setup intent, the
        // saved state and the stored credential all use this trimmed value.
        return passwordField.text.toString().trim { it <= ' ' }
    }

    // Half opacity while loading and full opacity otherwise, with setupRunning kept in step.
    private fun setLoadingState(loading: Boolean) {
        fadeView(buttonContainer, if (loading) 0.5f else 1.0f)
        setupRunning = loading
    }

    // Checks the 6 to 64 length limit first and the allowed characters second. With showError set,
    // the first rule that fails is explained in a toast; either way the result is false.
    private fun isPasswordValid(pw: String, showError: Boolean): Boolean {
        if (TextUtils.isEmpty(pw) || pw.length < 6) {
            if (showError) {
                val password = passwordField.text.toString()
                val pwLength = if (TextUtils.isEmpty(pw)) 0 else pw.length

                // pw is the trimmed text. If the raw field is non-empty and a different length,
                // whitespace was trimmed off, so the generic invalid message is shown instead of
                // the too-short one. Example: raw "ab cd " becomes "ab cd", length 5 against 6,
                // which gives the invalid-password toast.
                if (!TextUtils.isEmpty(password) && password.length != pwLength) {
                    ToastUtils.showToast(getString(R.string.invalid_password) +
                            " " + getString(R.string.please_try_again), 0)
                } else {
                    ToastUtils.showToast(plurals.format(R.string.plural_password_too_short, "N",
                            Integer.toString(6)), 0)
                }
            }
            return false
        }
        if (pw.length > 64) {
            if (showError) {
                ToastUtils.showToast(plurals.format(R.string.plural_password_too_long, "N",
                        Integer.toString(64)), 0)
            }
            return false
        }
        // Accepts 6 to 64 characters drawn only from ASCII letters, digits and the listed
        // punctuation. A space inside the password or any non-ASCII letter fails here even when
        // the length is fine.
        val passwordRegex = "^[A-Za-z0-9!#\$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}\$"
        if (!Pattern.matches(passwordRegex, pw)) {
            if (showError) {
                ToastUtils.showToast(getString(R.string.invalid_password) +
                        " " + getString(R.string.please_try_again), 0)
            }
            return false
        }
        return true
    }

    private fun passwordsMatch(pw: String, pw2: String?, showError: Boolean): Boolean {
        // The comparison is case-sensitive, and an empty confirmation never matches, even when
        // both fields are empty.
        val match = !TextUtils.isEmpty(pw2) && pw.equals(pw2, ignoreCase = false)
        if (!match && showError) {
            handler.post(object : Runnable {
                override fun run() {
                    fadeView(passwordVerifyFailView, 1.0f)
                }
            })
        }

        return match
    }

    protected fun fadeView(view: View, alpha: Float) {
        val currentAlpha = view.alpha
        if(currentAlpha != alpha) {
            // The duration scales with the alpha distance: 0.5 to 1.0 gives 0.5 * 300 = 150 ms,
            // and 0 to 1 gives 300 ms. Equal alphas start no animation.
            val duration = (java.lang.Math.max(currentAlpha, alpha) - java.lang.Math.min(currentAlpha, alpha)) * 300

            view.animate().alpha(alpha).setDuration(duration.toLong()).setInterpolator(AccelerateDecelerateInterpolator())
        }
    }

    protected fun onSubmitClicked() {
        if (setupRunning) {
            return
        }

        // Loading starts before validation. If validation fails, the else branch clears
        // setupRunning and keeps the button at half opacity, because the input still cannot be
        // submitted.
        setLoadingState(true)

        val pw = getPasswordText()
        val pw2 = verifyPasswordField.text.toString().trim { it <= ' ' }
        if (isPasswordValid(pw, true) && passwordsMatch(pw, pw2, true)) {
            setSmoothProgressBarVisibility(true)
            val setupIntent = Intent("com.obnevio.voicenote.action.SETUP_USER")
            // The receiver registered in onCreate listens on this same action to learn the
            // outcome.
            AppLocator.accountManager().putAccountInIntent(setupIntent, account)
            setupIntent.putExtra("password", pw)
            EvernoteService.enqueueIntent(setupIntent)
        } else {
            setupRunning = false
            fadeView(buttonContainer, 0.5f)
        }
    }

    // Used by the polling handler and by onCreate. It clears the in-progress flag and any pending
    // poll message; status 1 moves on, and any other status re-enables the form.
    protected fun finishSetupWithStatus(status: Int) {
        account.info().setUserSetupInProgress(false)
        handler.removeMessages(1)

        if (status == 1) {
            goToProfile()
        } else {
            setLoadingState(false)
            setSmoothProgressBarVisibility(false)
        }
    }

    protected fun handleSetupResult(intent: Intent) {
        val extras = intent.extras
        log.debug("handleSetupStatus()", null)
        // Status 1 means success. A missing status reads as 0 and is treated as a failure.
        val status = extras!!.getInt("status", 0)
        account.info().setUserSetupInProgress(false)
        handler.removeMessages(1)
        if (status == 1) {
            val smartLockClientLocal = smartLockClient
            // Saving the credential is tried only with a connected client. Without one, or when
            // building the credential throws, the user goes straight on.
            if (smartLockClientLocal != null && smartLockClientLocal.isConnected) {
                val f = object : Runnable {
                    override fun run() {
                        goToProfile()
                    }
                }

                log.debug("handleSetupStatus(): SAVE: Try to save the credentials", null)
                val credential: Credential
                try {
                    val builder = Credential.Builder(account.info().getEmail())
                    builder.setPassword(getPasswordText())
                    credential = builder.build()
                } catch (e: Exception) {
                    log.error("handleSetupStatus(): SAVE: exception trying to initialize credentials for saving", e)
                    goToProfile()
                    return
                }

                // Request code 3 matches the branch in onActivityResult. That branch shows a toast
                // on RESULT_OK and calls goToProfile whatever the user chose.
                SmartLockHelper.saveCredentialInSmartLock(account, smartLockClientLocal, this, 3, credential, f)
            } else {
                goToProfile()
            }
        } else {
            // A preactivationCheck error code means setup was already done. The flag is cleared
            // and the finish task is posted as on success; any other error just re-enables the
            // form.
            val errorCodes = intent.getStringArrayExtra("errorCodes")

            if (errorCodes != null) {
                for (errorCode in errorCodes) {
                    if ("preactivationCheck".equals(errorCode)) {
                        ToastUtils.showToastById(R.string.already_setup, 0, 0)

                        account.info().setPasswordSetupRequired(false)

                        runOnUiThread(UserSetupFinishTask(this))
                        return
                    }
                }

            }
            setLoadingState(false)
            setSmoothProgressBarVisibility(false)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun getCustomView(): View {
        return buttonContainer
    }

    override fun getTitleText(): String {
        return if (account.info().hasNoPassword()) {
            getString(R.string.set_password_title)
        } else {
            getString(R.string.change_password_title)
        }
    }

    // Clears the password-required flag and posts UserSetupFinishTask. It opens a profile screen
    // only while registration is incomplete: NewProfileActivity when the profile manager reports a
    // login and the discovery_homepage_visible config value is true, ProfileActivity otherwise.
    protected fun goToProfile() {
        account.info().setPasswordSetupRequired(false)
        runOnUiThread(UserSetupFinishTask(this))
        if (!account.info().isRegistrationComplete()) {
            val intent = Intent(this@UserSetupActivity, if (FreshmanStatusLoader.isLoggedIn() && ConfigManager.getInstance().getValue("discovery_homepage_visible", false)) NewProfileActivity::class.java else ProfileActivity::class.java)
            intent.putExtra("EXTRA_GA_TRACKER_CATEGORY", gaTrackerCategory)
            startActivity(intent)
        }
    }

    // Sets the button opacity without any toasts: full when both the password rules and the match
    // pass, half otherwise. onCreate passes false so the value is applied at once.
    protected fun updateSubmitAlpha(animate: Boolean) {
        val pw = getPasswordText()
        val pw2 = verifyPasswordField.text.toString().trim { it <= ' ' }
        val alpha = if (isPasswordValid(pw, false) && passwordsMatch(pw, pw2, false)) 1.0f else 0.5f
        if (animate) {
            fadeView(buttonContainer, alpha)
        } else {
            buttonContainer.alpha = alpha
        }
    }

    override fun onActionBarHomeIconClicked() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                log.debug("onActivityResult(): SAVE: OK", null)
                val toast = ToastUtils.makeToast(R.string.credentials_saved, 0)
                toast.show()
            } else {
                log.debug("onActivityResult(): SAVE: Canceled by user", null)
            }

            goToProfile()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConnected(bundle: Bundle?) {
        log.debug("Smart Lock: onConnected", null)
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        log.debug("Connection to Smart Lock service failed.", null)
    }

    // Tries to reconnect the credentials client; a null client or a failed reconnect is only
    // logged.
    override fun onConnectionSuspended(i: Int) {
        try {
            val smartLockClientLocal = smartLockClient
            smartLockClientLocal!!.reconnect()
        } catch (e: Exception) {
            log.error("onConnectionSuspended() error reconnecting", e)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val provider = ComponentResolver
                .find(this, PluralsProvider::class.java)
        // isPasswordValid uses this formatter for its length toasts.
        plurals = provider.formatter

        super.onCreate(savedInstanceState)
        setContentView(R.layout.setup_user)

        passwordField = findViewById<EditText>(R.id.password)!! as EditText
        verifyPasswordField = findViewById<EditText>(R.id.verify_password)!! as EditText
        passwordVerifyFailView = findViewById<View>(R.id.password_verify_fail)!! as View

        // The save button comes from a separately inflated layout, the one getCustomView returns,
        // not from the content layout.
        buttonContainer = layoutInflater.inflate(R.layout.ab_save_button_green, null) as LinearLayout
        saveButton = buttonContainer.findViewById<TextView>(R.id.save_button)!! as TextView
        passwordField.addTextChangedListener(textWatcher)
        verifyPasswordField.addTextChangedListener(textWatcher)
        // Restores the typed text. setText fires textWatcher, which updates the button opacity
        // again.
        if (savedInstanceState != null) {
            val pass = savedInstanceState.getString("SI_PASSWORD")
            if (!TextUtils.isEmpty(pass)) {
                passwordField.setText(pass)
            }

            val passVerify = savedInstanceState.getString("SI_PASSWORD_VERIFY")
            if (!TextUtils.isEmpty(passVerify)) {
                verifyPasswordField.setText(passVerify)
            }
            // A saved running flag is trusted only while the account still has a setup start time,
            // so a request that has already ended is not shown as pending.
            setupRunning = savedInstanceState.getBoolean("SI_SETUP_RUNNING", false) && account.info().getUserSetupStartTime() > 0
        }
        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@UserSetupActivity.onSubmitClicked()
            }
        })
        verifyPasswordField.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.action == KeyEvent.ACTION_UP) {
                    this@UserSetupActivity.onSubmitClicked()
                    return true
                }
                return false
            }
        })
        val filter = IntentFilter("com.obnevio.voicenote.action.SETUP_USER")
        registerReceiver(setupReceiver, filter)
        val intent = intent
        if (intent != null) {
            this.gaTrackerCategory = intent.getStringExtra("EXTRA_GA_TRACKER_CATEGORY")
            this.sendDesktopEmail = intent.getBooleanExtra("SendDesktopEmail", false)
        }
        if (gaTrackerCategory == null) {
            gaTrackerCategory = "account"
        }
        // A recorded start time means a request from an earlier instance may still be running:
        // progress is shown and handler message 1 polls after 1000 ms. If setup already completed,
        // the activity finishes with status 1 at once.
        if (account.info().getUserSetupStartTime() > 0) {
            setupRunning = true
            setSmoothProgressBarVisibility(true)
            handler.sendEmptyMessageDelayed(1, 1000L)
        } else if (account.info().isUserSetupComplete()) {
            finishSetupWithStatus(1)
        }
        if (!account.info().isRegistrationComplete()) {
            saveButton.setText(R.string.next_button)
        }
        // The mismatch warning starts hidden. The button starts at half opacity while setup runs,
        // otherwise at the opacity the current input earns.
        passwordVerifyFailView.alpha = 0.0f
        if (setupRunning) {
            buttonContainer.alpha = 0.5f
        } else {
            updateSubmitAlpha(false)
        }
        // Google Smart lock initialization
        Thread(object : Runnable {
            override fun run() {
                log.debug("found Google Account, connecting to Smart Lock API", null)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // The background thread only hands work back to the UI thread. The client
                        // is built there only if the activity has not exited or begun finishing
                        // and the account check passes, so an early exit leaves smartLockClient
                        // null.
                        if (!mbIsExited && !isFinishing && ChinaNetworkUtil.isNotChinaAccount()) {
                            val requestBuilder = com.google.android.gms.auth.api.credentials.CredentialsOptions.Builder()
                            requestBuilder.forceEnableSaveDialog()
                            val request = requestBuilder.build()
                            val builder = GoogleApiClient.Builder(this@UserSetupActivity)
                            builder.addConnectionCallbacks(this@UserSetupActivity)
                            builder.addOnConnectionFailedListener(this@UserSetupActivity)
                            builder.addApi(com.google.android.gms.auth.api.Auth.CREDENTIALS_API, request)
                            smartLockClient = builder.build()
                            log.debug("mSmartLockClient.connect()", null)
                            smartLockClient?.connect()
                        }
                    }
                })
            }
        }).start()
    }

    override fun onDestroy() {
        try {
            // Unregistering a receiver twice throws, which is why the field is set to null and the
            // exception is swallowed. The credentials client is disconnected before the base class
            // tears down.
            if (setupReceiver != null) {
                unregisterReceiver(setupReceiver)
                setupReceiver = null
            }
        } catch (e: Exception) {
            // ignore
        }

        val smartLockClientLocal = smartLockClient
        smartLockClientLocal?.disconnect()

        super.onDestroy()
    }

    // Saves both trimmed texts and the running flag, which onCreate restores.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("SI_PASSWORD", getPasswordText())
        outState.putString("SI_PASSWORD_VERIFY", verifyPasswordField.text.toString().trim { it <= ' ' })
        outState.putBoolean("SI_SETUP_RUNNING", setupRunning)
        super.onSaveInstanceState(outState)
    }

    // Any edit hides the mismatch warning and animates the button to its new opacity. The other
    // two callbacks do nothing.
    private val textWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            fadeView(passwordVerifyFailView, 0.0f)
            updateSubmitAlpha(true)
        }

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }
    }

    // Polls setup progress on message 1. While a start time is recorded, it checks again every
    // 1000 ms until 20000 ms have passed since that time, then finishes with status 0. Example: a
    // start 15 s ago reposts, 21 s ago fails. Once the start time is cleared, it finishes with 1
    // if setup completed and with 0 otherwise.
    protected val handler: Handler = object : Handler () {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                val pendingTime = account.info().getUserSetupStartTime()
                if (pendingTime > 0) {
                    val now = Date()
                    if (now.time - pendingTime < 20000) {
                        sendEmptyMessageDelayed(1, 1000)
                    } else {
                        finishSetupWithStatus(0)
                    }
                } else if (account.info().isUserSetupComplete()) {
                    finishSetupWithStatus(1)
                } else {
                    finishSetupWithStatus(0)
                }
            } else {
                super.handleMessage(msg)
            }
        }
    }

    companion object {
        protected val log = TaggedLogger(UserSetupActivity::class.java.simpleName, null)
    }

}

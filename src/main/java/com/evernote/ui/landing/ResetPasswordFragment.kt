/*
 * Runs a password reset dialog in three steps: account entry, SMS code check and new password
 * entry, each a child view whose visibility showStep switches while it records currentStepTag.
 * submitReset reads currentStepTag to pick the ResetPasswordPresenter call to make. The presenter
 * answers through PresenterCallback, which stores the confirmed username, the SMS-verified flag
 * and the two-factor flag, then moves to the next step. The final outcome arrives as an Intent in
 * handleResetPasswordResult, which either dismisses the dialog or raises one of the numbered
 * dialogs built in buildDialog. Error text and pending dialog ids are written into the host's
 * msDialogMessage, mCurrentDialog and mShouldShowDialog fields, so this dialog state is shared
 * with the host.
 */
package com.evernote.ui.landing

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import app.text.createWithMarker
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.buildprops.ReleaseProperties
import com.evernote.client.analytics.EventTracker2
import com.evernote.client.BootstrapSession
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.BootstrapProfileManager
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.landing.verify.ResetPasswordFlowView
import com.evernote.ui.landing.verify.ResetPasswordPresenter
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.util.ErrorReporter
import com.evernote.util.SnackbarHelper
import com.obnevio.voicenote.R

/**
 * The fragment is used to as reset password dialog.
 *
 * @param T The host which should implement the AuthFragmentHost, AuthPageNavigator and BootstrapInfoHost
 * interfaces, and also extend an BetterFragmentActivity.
 */
open class ResetPasswordFragment<T> : AuthDialogFragment<T>(), ResetPasswordResultHandler
        where T : BetterFragmentActivity, T : AuthFragmentHost, T : BootstrapInfoHost,
        T : AuthPageNavigator {

    // Set by the presenter's showVerificationPage and sent back on every SMS send, code check and
    // final reset call.
    private var smsVerified: Boolean = false
    // Address behind the "use email instead" link; while it is empty the link is hidden and
    // tapping the link makes no lookup.
    private var emailForReset = ""
    // Holds RESET_FRAGMENT_TAG, MOBILE_RESET_VERIFY_TAG or MOBILE_RESET_FINAL_TAG; submitReset
    // branches on it, so it must match the step that is visible.
    lateinit var currentStepTag: String
    // Decides whether the final step shows the two-factor field and whether an empty code in that
    // field is rejected.
    private var twoFactorEnabled = false
    // SMS code read at the verify step and kept so the final reset call can send it again.
    private var smsCode: String? = null
    // When true, a successful reset does not open the login page and a failed reset never offers
    // the service-switch dialog.
    private var fromLoginPage = false

    protected lateinit var rootView: ViewGroup
    protected lateinit var inputStepView: View
    protected lateinit var verifyStepView: View
    protected lateinit var finalStepView: View
    protected lateinit var captchaInput: EvernoteEditText
    protected lateinit var newPasswordInput: EvernoteEditText
    protected lateinit var confirmPasswordInput: EvernoteEditText
    protected lateinit var twoFactorInput: EvernoteEditText
    protected lateinit var resetPresenter: ResetPasswordPresenter
    protected lateinit var emailInput: EditText
    protected lateinit var submitInputButton: View
    protected lateinit var submitVerifyButton: View
    // Account name confirmed by the presenter, kept apart from the raw text in emailInput; the
    // verify and final steps send this value rather than the field text.
    protected var username: String? = null
    private var phoneNumber: String? = null
    // Shared profile state, used here to see whether the profile check has finished and to clear
    // the logged-out flag after success.
    protected var accountManager: BootstrapProfileManager = BootstrapProfileManager.getInstance()
    protected lateinit var generateCaptchaButton: TextView
    private lateinit var plurals: PluralFormatter

    // Receives the number the SMS went to; a null or empty number is stored but leaves the "sent"
    // text as it was.
    private val smsCallback: StringCallback = object : StringCallback {
        override fun onValue(phoneNumber: String?) {
            this@ResetPasswordFragment.phoneNumber = phoneNumber
            if (!TextUtils.isEmpty(this@ResetPasswordFragment.phoneNumber)) {
                val sentNumber = this@ResetPasswordFragment.phoneNumber
                // Only numbers of at least 11 digits are shown next to the "sent" text
                verifyStepView.findViewById<TextView>(R.id.mobile_sms_sent_text)!!.text =
                        if (!TextUtils.isEmpty(sentNumber) && sentNumber!!.length >= 11)
                            resetPresenter.view.getLandingActivity().getString(R.string.mobile_sms_sent) + " " + sentNumber
                        else ""
            }
        }
    }

    // Id this dialog fragment reports for itself, separate from the ids it builds in buildDialog.
    override fun getDialogId(): Int {
        return 1650
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Delegates to inflateView so that subclasses can supply their own layout and bindings.
        return inflateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the host, matching the registration made in onResume.
        mActivity.setCurrentFragment(null)
        logger.info("onDestroy()", null)
    }

    override fun onPause() {
        // A failure while hiding the keyboard is logged so that it cannot keep the pause from
        // reaching super.
        try {
            DeviceHelper.hideKeyboard(emailInput)
        } catch (t: Exception) {
            logger.error("onPause() ", t)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Inputs are wiped on every resume, so codes and passwords never survive leaving the
        // dialog and coming back.
        clearInputs()
        EventTracker2.trackPageView("/forgetPassword")
        mActivity.setCurrentFragment(this)
        // While the profile check has not finished, the "please wait" dialog (1651) is taken down.
        if (!accountManager.isProfileChecked) {
            mActivity.betterRemoveDialog(1651)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Save the username used for login.
        outState.putString("EXTRA_PREFILL_USERNAME", emailInput.text.toString())
        super.onSaveInstanceState(outState)
    }

    fun isFromLoginPage(): Boolean {
        return fromLoginPage
    }

    fun setFromLoginPage(fromLoginPage: Boolean) {
        this.fromLoginPage = fromLoginPage
    }

    // Called from onCreateView. The root layout is kept across calls, but every view lookup,
    // listener and the presenter are set up again each time the view is created.
    protected open fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Find the views
        if (!::rootView.isInitialized) {
            rootView = inflater.inflate(
                    R.layout.landing_reset_password_fragment, container,
                    false
            ) as ViewGroup
        }
        plurals = ComponentResolver.instance.find(this,
                PluralsProvider::class.java).formatter

        inputStepView = rootView.findViewById<View>(R.id.reset_input)!!
        verifyStepView = rootView.findViewById<View>(R.id.reset_verify)!!
        finalStepView = rootView.findViewById<View>(R.id.reset_final)!!
        // Only the tag is reset here; the visibility of the step views is left unchanged.
        currentStepTag = "RESET_FRAGMENT_TAG" // default to the original username/email flow
        captchaInput = verifyStepView.findViewById<View>(R.id.mobile_captcha_input) as EvernoteEditText
        newPasswordInput = finalStepView.findViewById<View>(R.id.mobile_reset_pwd1) as EvernoteEditText
        confirmPasswordInput = finalStepView.findViewById<View>(R.id.mobile_reset_pwd2) as EvernoteEditText
        twoFactorInput = finalStepView.findViewById<View>(R.id.mobile_reset_twofactor) as EvernoteEditText
        // A new presenter is bound to a new PresenterCallback, and it drives step changes in this
        // fragment through that callback.
        resetPresenter = ResetPasswordPresenter(PresenterCallback())

        // Set listeners
        emailInput = inputStepView.findViewById<EditText>(R.id.email_edit_text)!!
        emailInput.setOnKeyListener(enterKeyListener)
        submitInputButton = rootView.findViewById<View>(R.id.submit_input)!!
        submitInputButton.setOnClickListener(clickListener)
        submitVerifyButton = rootView.findViewById<View>(R.id.submit_verify)!!
        submitVerifyButton.setOnClickListener(clickListener)
        rootView.findViewById<View>(R.id.contact_support)?.setOnClickListener(clickListener)
        // Restored text takes priority over the prefill sources below; for example, a
        // LandingActivity that is rotated gets back whatever the user had typed.
        if (mActivity is LandingActivity && savedInstanceState != null && !savedInstanceState.isEmpty) {
            // Load the prefilled username from the bundle
            if (savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
                emailInput.setText(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"))
            }
        } else {
            try {
                val lastestUsedUsername = AppPrefs.LAST_USERNAME.value()
                if (!TextUtils.isEmpty(lastestUsedUsername)) {
                    emailInput.setText(lastestUsedUsername)
                } else if (!TextUtils.isEmpty(mActivity.usedEmailList)) {
                    val parsedNames: Array<String>? = TextUtils.split(mActivity.usedEmailList, ",")
                    if (parsedNames != null && parsedNames.isNotEmpty()) {
                        if (!TextUtils.isEmpty(parsedNames[0])) { // Don't set null
                            emailInput.setText(parsedNames[0])
                        }
                    }
                }
                // Keyboard focus is requested only in this branch, not when text is restored from
                // saved state.
                DeviceHelper.setKeyboardFocus(emailInput, 200)
            } catch (e: Exception) {
                logger.error("Utils.setKeyboardFocus() ", e)
            }
        }

        generateCaptchaButton = verifyStepView.findViewById<View>(R.id.landing_generate_captcha) as TextView
        generateCaptchaButton.setOnClickListener(clickListener)
        captchaInput.setText("")
        finalStepView.findViewById<View>(R.id.submit_final_reset)!!.setOnClickListener(clickListener)
        // Clears the code, password and two-factor fields so the final step starts blank.
        clearInputs()
        // The title is set only when the fragment has a dialog.
        if (dialog != null) {
            dialog!!.setTitle(R.string.forgot_password_q)
        }
        return rootView
    }

    // Builds the dialogs this fragment asks the host to show: 1651 is a progress dialog, 1652 a
    // reset error, 1653 a reset error that can offer a service switch, and 1654 the success
    // notice. Any other id returns null.
    override fun buildDialog(id: Int): Dialog? {
        return when (id) {
            1651 -> {
                mActivity.buildProgressDialog(mActivity.getString(R.string.please_wait), false)
            }
            1652 -> {
                // Falls back to the generic reset error text when the host has no message stored.
                if (mActivity.msDialogMessage == null) {
                    mActivity.msDialogMessage = mActivity.getString(R.string.reset_password_error)
                }
                mActivity.buildErrorDialog(
                        mActivity.getString(R.string.reset_password_error), mActivity
                        .msDialogMessage, mActivity.getString(R.string.ok), false
                )
            }
            1653 -> {
                // With a selected profile, the error offers a switch to the other service. The
                // message is the host's error text followed by the switch text, formatted with the
                // other service's name, which is chosen from the selected profile's name.
                if (BootstrapProfileManager.getInstance().selectedProfile != null) {
                    val switchMessage = mActivity.getString(R.string.dialog_switch_service)
                    val serviceName = if ("Evernote-China" == BootstrapProfileManager.getInstance()
                                    .selectedProfile.name
                    ) {
                        "Northwind Global"
                    } else {
                        "Northwind CN"
                    }

                    mActivity.buildErrorNeutralActionDialog(
                            mActivity.getString(R.string.reset_password_error),
                            mActivity.msDialogMessage + " " +
                                    String.format(switchMessage, serviceName),
                            mActivity.getString(R.string.try_again),
                            mActivity.getString(R.string.switch_btn),
                            Runnable {
                                switchService()
                                submitReset()
                            }
                    )
                } else {
                    // Without a selected profile this falls back to the same plain error as 1652.
                    if (mActivity.msDialogMessage == null) {
                        mActivity.msDialogMessage = mActivity.getString(R.string.reset_password_error)
                    }
                    mActivity.buildErrorDialog(
                            mActivity.getString(R.string.reset_password_error),
                            mActivity.msDialogMessage,
                            mActivity.getString(R.string.ok),
                            false
                    )
                }
            }
            1654 -> {
                ENAlertDialogBuilder(mActivity).setTitle(R.string.reset_password_ok_title)
                        .setMessage(R.string.reset_password_ok_desc)
                        .setPositiveButton(
                                getString(R.string.ok),
                                DialogInterface.OnClickListener { dialog, id ->
                                    dismiss()
                                    // After success the login page opens only when the reset did
                                    // not start from it.
                                    if (!fromLoginPage) {
                                        mActivity.showLoginPage(false, false, false, false, false)
                                    }
                                }).create()
            }
            else ->
                // invalid dialog ID
                null
        }
    }

    // Shows one of the three step views and records its tag; an unknown tag changes nothing.
    // Entering the verify step also sends an SMS code. Entering the final step shows or hides the
    // two-factor field according to twoFactorEnabled.
    protected fun showStep(stepTag: String) {
        when (stepTag) {
            "RESET_FRAGMENT_TAG" -> {
                inputStepView.visibility = View.VISIBLE
                verifyStepView.visibility = View.GONE
                finalStepView.visibility = View.GONE
                currentStepTag = "RESET_FRAGMENT_TAG"
            }
            "MOBILE_RESET_VERIFY_TAG" -> {
                clearInputs()
                // The help and email links get their listeners each time this step is entered.
                verifyStepView.findViewById<View>(R.id.reset_not_get_otp)!!
                        .setOnClickListener(clickListener)
                verifyStepView.findViewById<View>(R.id.reset_use_email_instead)!!
                        .setOnClickListener(clickListener)
                verifyStepView.findViewById<View>(R.id.mobile_sms_sent_text)!!.visibility = View.VISIBLE
                inputStepView.visibility = View.GONE
                verifyStepView.visibility = View.VISIBLE
                finalStepView.visibility = View.GONE
                currentStepTag = "MOBILE_RESET_VERIFY_TAG"
                // Entering the verify step sends a code on its own, with isComeBack set to false.
                requestCaptcha(false)
            }
            "MOBILE_RESET_FINAL_TAG" -> {
                clearInputs()
                inputStepView.visibility = View.GONE
                verifyStepView.visibility = View.GONE
                finalStepView.visibility = View.VISIBLE
                finalStepView.findViewById<View>(R.id.mobile_reset_twofactor)!!.visibility =
                        if (twoFactorEnabled) View.VISIBLE else View.GONE
                currentStepTag = "MOBILE_RESET_FINAL_TAG"
                EventTracker2.trackEvent("account_login", "show_revoke_devices_option", "", null)
                EventTracker2.trackEvent("account_login", "show_reset_with_email_btn", "", null)
                // The revoke checkbox listener only tracks toggles; submitReset reads the box's
                // value.
                rootView.findViewById<CheckBox>(R.id.reset_password_revoke)!!.setOnCheckedChangeListener(
                        object : CompoundButton.OnCheckedChangeListener {
                            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                                EventTracker2.trackEvent("account_login", "click_revoke_devices_option",
                                        if (isChecked) "check" else "uncheck", null)
                            }
                        }
                )
            }
        }
    }

    // Asks the presenter to send a code to username. A false return is treated as sending too
    // often and shows an error dialog. isComeBack is true only when called from resendSmsCode.
    private fun requestCaptcha(isComeBack: Boolean) {
        if (!resetPresenter.sendSmsCode(username,
                        isComeBack, false, smsCallback,
                        smsVerified)
        ) {
            val message = getString(R.string.mobile_opt_too_often)
            mActivity.buildErrorDialog(
                    getString(R.string.mobile_get_opt_fail_title),
                    message,
                    getString(R.string.reset_password_ok_button), false
            ).show()
        }
    }

    // Passes the pair straight to the host's resetPasswordAction; showLookupResult supplies a
    // reset type key and value here.
    protected fun resetPassword(usernmae: String, password: String) {
        mActivity.resetPasswordAction(usernmae, password)
    }

    // Clears the code, both password fields and the two-factor field; the account field is left as
    // it is.
    protected fun clearInputs() {
        captchaInput.setText("")
        newPasswordInput.setText("")
        confirmPasswordInput.setText("")
        twoFactorInput.setText("")
    }

    protected fun contactSupport() {
        logger.debug("contactSupport()", null)
        try {
            // Tracker
            EventTracker2.trackValueEvent(
                    "internal_android_show",
                    mActivity.getGAName(),
                    "/contactSupport",
                    0L
            )
            // The requestor is the first used email when the host is a BootstrapInfoHost,
            // otherwise the trimmed account field. It stays empty when neither gives a value.
            var accessKeyMail = ""
            if (mActivity is BootstrapInfoHost) {
                if (!TextUtils.isEmpty((mActivity as BootstrapInfoHost).usedEmailList)) {
                    val parsedNames: Array<String>? = TextUtils.split((mActivity as BootstrapInfoHost).usedEmailList, ",")
                    if (parsedNames != null && parsedNames.size > 0) {
                        accessKeyMail = parsedNames[0]
                    }
                }
            } else {
                accessKeyMail = emailInput.text.toString().trim()
            }

            val bootStrapProfile = BootstrapProfileManager.getInstance().selectedProfile
            // Without a selected profile or service host this returns quietly: nothing opens and
            // the fragment stays.
            if (bootStrapProfile == null) {
                return
            }
            val serviceHost = bootStrapProfile.settings.serviceHost
            if (null == serviceHost) {
                return
            }
            val contactUri = Uri.parse("https://$serviceHost/contact/support/")
                    .buildUpon()
                    .appendQueryParameter("application", "EvernoteAndroid")
                    .appendQueryParameter(
                            "application_version",
                            ReleaseProperties.getInstance(Evernote.getAppContext()).getInfoValue(
                                    ReleaseProperties.InfoKey
                                            .REVISION
                            )
                    )
                    .appendQueryParameter("requestor_username", accessKeyMail)
                    .build()
            val intent = WebActivity.createIntent(mActivity, contactUri)
            intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true)
            startActivity(intent)
            // The fragment is removed only after startActivity has returned.
            mActivity.supportFragmentManager.beginTransaction().remove(this).commit()
        } catch (e: Exception) { // handle error
            logger.debug("contactSupport()::error=", e)
            try {
                // If reporting fails, that failure is swallowed so the click handler never throws.
                ErrorReporter.reportException(e)
            } catch (e1: Exception) {
            }
        }
    }

    // Checks the network first: when it is unreachable, this stores the message and returns before
    // any progress dialog appears. Otherwise it validates and dispatches according to
    // currentStepTag.
    protected fun submitReset() {
        if (DeviceHelper.isNetworkUnreachable(mActivity)) {
            mActivity.msDialogMessage = mActivity.getString(R.string.network_is_unreachable)
            showDialog(2)
            return
        }
        var errorMessage: String?
        val username = emailInput.text?.toString()?.trim() ?: ""
        // The progress dialog appears before validation, so every early return below must hide it
        // again.
        mActivity.showGenericProgressDialog()
        when (currentStepTag) {
            "RESET_FRAGMENT_TAG" -> {
                // An empty account field only hides the progress dialog; no message is shown.
                if (TextUtils.isEmpty(username)) {
                    mActivity.hideGenericProgressDialog()
                    return
                }
                resetPresenter.resolveAccount(username)
                EventTracker2.trackEvent("account_login", "reset_password_email", "", null)
            }
            "MOBILE_RESET_VERIFY_TAG" -> {
                EventTracker2.trackEvent("account_login", "reset_password_phone", "", null)
                // Kept in smsCode so the final step can send the same code again.
                smsCode = captchaInput.text.toString()
                if (TextUtils.isEmpty(smsCode)) {
                    mActivity.hideGenericProgressDialog()
                    mActivity.msDialogMessage = mActivity.getString(R.string.mobile_null_opt)
                    // An empty code raises error dialog 1652 with the "no code" text.
                    mActivity.betterShowDialog(1652)
                    return
                }
                resetPresenter.verifyCaptchaForReset(
                        this.username,
                        smsCode,
                        smsVerified
                )
            }
            "MOBILE_RESET_FINAL_TAG" -> {
                errorMessage = null
                val pwd1 = newPasswordInput.text.toString()
                val pwd2 = confirmPasswordInput.text.toString()
                val logoutAll = finalStepView.findViewById<CheckBox>(R.id.reset_password_revoke)!!.isChecked
                var twoFactor: String? = "" // extract the user-entered two factor code if needed, else leave it blank
                if (twoFactorEnabled) {
                    twoFactor = twoFactorInput.text.toString()
                }
                // Checks run in order (empty new password, mismatch, missing two-factor code) and
                // the first failure wins. For example, "abc" against "abd" gives the not-match
                // message even when the two-factor code is also empty.
                if (TextUtils.isEmpty(pwd1)) {
                    errorMessage = mActivity.getString(R.string.input_password_null)
                } else if (pwd1 != pwd2) {
                    errorMessage = mActivity.getString(R.string.input_password_not_match)
                } else if (twoFactorEnabled && TextUtils.isEmpty(twoFactor)) {
                    errorMessage = mActivity.getString(R.string.input_twofactor_null)
                }
                if (!TextUtils.isEmpty(errorMessage)) {
                    showErrorMessage(errorMessage!!)
                    mActivity.hideGenericProgressDialog()
                    return
                }
                // When two-factor is off, an empty string is sent as the code.
                resetPresenter.resetPassword(this.username, pwd1, twoFactor ?: "", logoutAll, smsCode, smsVerified)
            }
        }
    }

    // Flips between profile indexes 0 and 1: 0 becomes 1, and any other index (for example 2)
    // becomes 0. If a bootstrap wrapper is then available, its profile info is passed to
    // onAuthResult on the host's current fragment.
    protected fun switchService() {
        var index = BootstrapProfileManager.getInstance().selectedIndex
        if (index == 0) {
            index = 1
        } else {
            index = 0
        }

        BootstrapProfileManager.getInstance().selectBootstrapProfile(index)
        val wrapper: BootstrapSession.BootstrapInfo?
        wrapper = BootstrapProfileManager.getInstance().bootstrapWrapper
        if (wrapper != null) {
            mActivity.getCurrentFragment().onAuthResult(wrapper.profileInfo)
        }
    }

    // Routes the text to error dialog 1652. The dialog shows at once when the fragment is resumed;
    // otherwise only the id is recorded and mShouldShowDialog is set.
    protected fun showErrorMessage(message: String?) {
        mActivity.msDialogMessage = message
        mActivity.mCurrentDialog = 1652
        if (this.resumed) {
            mActivity.betterShowDialog(1652)
        } else {
            mActivity.mShouldShowDialog = true
        }
    }

    protected fun showErrorResource(@StringRes messageId: Int) {
        showErrorMessage(mActivity.getString(messageId))
    }

    // Reads "status" from the extras, defaulting to 0. Status 1 means success: show a snackbar,
    // clear the logged-out flag and dismiss. Status 3 shows "error" as a plain error. Any other
    // value, including a missing one, shows "error" through dialog 1653 when multiple profiles
    // exist and the reset did not start from the login page, and otherwise as a plain error.
    // Always returns true.
    override fun handleResetPasswordResult(bundle: Intent): Boolean {
        val extras = bundle.extras!!
        val status = extras.getInt("status", 0)
        if (status == 1) {
            // Dismissal is synchronized on the fragment, and any exception is logged rather than
            // thrown.
            synchronized(this) {
                try {
                    // Show a snackbar with the result
                    SnackbarHelper.showStringSnackbarOn(mActivity.rootView, R.string.password_reset_success, Toast.LENGTH_SHORT)
                    accountManager.setLoggedOut(false)
                    if (!isDetached && !mActivity.isFinishing) {
                        // dismissAllowingStateLoss lets the dismissal go ahead even after state
                        // has been saved.
                        dismissAllowingStateLoss()
                    }
                } catch (e: Exception) {
                    logger.error("Could not dismiss dialog", e)
                }
            }
        } else if (status == 3) {
            showErrorMessage(extras.getString("error"))
        } else {
            val msg = extras.getString("error")
            if (LoginFragment.hasMultipleProfiles() && !fromLoginPage) {
                mActivity.mCurrentDialog = 1653
                mActivity.msDialogMessage = msg
                if (this.resumed) {
                    mActivity.betterShowDialog(1653)
                } else {
                    mActivity.mShouldShowDialog = true
                }
            } else {
                showErrorMessage(msg)
            }
        }
        return true
    }

    //
    // Internal inner classes
    //

    inner class PresenterCallback : ResetPasswordFlowView {
        /**
         * Presenter view backed by this fragment; each method forwards to the fragment's state or
         * UI. The host is cast to LandingActivity here.
         */
        override fun getLandingActivity(): LandingActivity {
            return mActivity as LandingActivity
        }

        override fun showVerificationPage(
                username: String,
                smsVerified: Boolean,
                emailForReset: String?
        ) {
            // Username and the SMS flag are stored before the step change, because the SMS request
            // that the step change makes reads them.
            this@ResetPasswordFragment.smsVerified = smsVerified
            this@ResetPasswordFragment.username = username
            showVerifyStep(this@ResetPasswordFragment, username, emailForReset)
        }

        override fun showLookupResult(resetTypeKey: String, resetTypeValue: String) {
            this@ResetPasswordFragment.resetPassword(resetTypeKey, resetTypeValue)
        }

        override fun showTwoFactorPage(isTwoFactor: Boolean) {
            // The flag is set before showStep so that the final step shows or hides the two-factor
            // field correctly.
            twoFactorEnabled = isTwoFactor
            showStep("MOBILE_RESET_FINAL_TAG")
        }

        override fun showErrorText(errorText: String) {
            this@ResetPasswordFragment.showErrorMessage(errorText)
        }

        override fun showErrorResource(errorTextResId: Int) {
            this@ResetPasswordFragment.showErrorResource(errorTextResId)
        }

        override fun resendSmsCode() {
            // Resends only once the presenter exists, passing isComeBack as true.
            if (this@ResetPasswordFragment::resetPresenter.isInitialized) {
                requestCaptcha(true)
            }
        }

        override fun isCountdownVisible(): Boolean {
            // True only while the fragment is added, not being removed, and has a host.
            return this@ResetPasswordFragment.run { !isRemoving && mActivity !== null && isAdded }
        }

        /**
         * Disables the resend button and shows duration minus one; a duration of 60 displays 59.
         */
        override fun updateCountdown(duration: Int) {
            generateCaptchaButton.isEnabled = false
            generateCaptchaButton.text = plurals.format(
                    R.string.mobile_captcha_resend, "N",
                    Integer.toString(duration - 1)
            )
        }

        override fun onCountdownFinished() {
            // Re-enables the button and restores its normal label.
            generateCaptchaButton.isEnabled = true
            generateCaptchaButton.text = resources.getString(R.string.mobile_get_SMS_captcha)
        }
    }

    // Routes clicks by view id. The submit buttons of all three steps call submitReset, which
    // chooses the action from currentStepTag.
    protected val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.contact_support -> {
                    contactSupport()
                }
                R.id.landing_generate_captcha -> {
                    requestCaptcha(false)
                    EventTracker2.trackEvent("account_login", "click_get_verification_code", "", null)
                }
                R.id.reset_not_get_otp -> {
                    // Opens the help dialog for the confirmed username with its own
                    // PresenterCallback, so the dialog can drive this fragment. When the host is a
                    // LandingActivityV7, the dialog also gets its isDoingWechatLogin flag.
                    val notGetOTP = NotGetOTPFragment.newInstance(username)
                    notGetOTP.setCallback(PresenterCallback())
                    if (mActivity !== null && mActivity is LandingActivityV7) {
                        notGetOTP.setFromWechat((mActivity as LandingActivityV7).isDoingWechatLogin)
                    }
                    (mActivity as LandingActivity).showDialogFragment(notGetOTP)
                    EventTracker2.trackEvent("account_login", "click_verification_code_help", "", null)
                }
                R.id.reset_use_email_instead -> {
                    // Looks up emailForReset only when it is set, then closes the dialog. The
                    // login page opens only when the host is not in its isDoingWechatLogin state.
                    if (!TextUtils.isEmpty(emailForReset)) {
                        resetPresenter.lookupByUsername(emailForReset)
                    }
                    dismiss()
                    if (!(mActivity as LandingActivityV7).isDoingWechatLogin) {
                        mActivity.showLoginPage(false, true, false, false, false)
                    }
                    EventTracker2.trackEvent("account_login", "click_reset_with_email_btn", "", null)
                }
                R.id.submit_final_reset -> {
                    submitReset()
                }
                R.id.submit_input, R.id.submit_verify -> {
                    submitReset()
                }
                else -> {
                }
            }
        }
    }

    private val enterKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(
                v: View,
                keyCode: Int,
                event: KeyEvent
        ): Boolean {
            // Consumes both key down and key up for Enter, but submits only on key up.
            return if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.action == KeyEvent.ACTION_UP) {
                    submitReset()
                }
                true
            } else {
                false
            }
        }
    }

    companion object {

        /**
         * Logger tagged with the class's simple name.
         */
        val logger: TaggedLogger = createWithMarker(ResetPasswordFragment::class.java.simpleName, "tag", ResetPasswordFragment::class.java.simpleName, null)

        /**
         * showStep runs first, clearing the inputs and sending the SMS code. The email for reset
         * is recorded afterwards, and the "use email instead" link is hidden when that email is
         * null or empty.
         */
        fun <T> showVerifyStep(fragment: ResetPasswordFragment<T>, username: String?, emailForReset: String?)
                where T : BetterFragmentActivity, T : AuthFragmentHost, T : AuthPageNavigator, T : BootstrapInfoHost {
            fragment.showStep("MOBILE_RESET_VERIFY_TAG")
            fragment.emailForReset = emailForReset ?: ""
            fragment.verifyStepView.findViewById<View>(R.id.reset_use_email_instead)!!
                    .visibility = if (TextUtils.isEmpty(emailForReset)) View.GONE else View.VISIBLE
        }
    }
}

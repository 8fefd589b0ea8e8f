/*
 * Drives the phone-number sign-up page: it wires the number field, the code button, the code
 * input, the password field and the help link, and walks a sign-up through its checks to a
 * registration request. Requesting a code sends it through an SmsCodeTimerImpl created in
 * initViews. The timer calls back into updateCountdown and onCountdownFinished, which set the code
 * button's label and enabled state. Errors are shown by storing a message on the host activity and
 * then showing a dialog, and several paths set that message first and pass null. The prefilled
 * number is kept in prefillUsername, so it reaches the field whether it arrives before or after
 * the view and survives recreation through the saved state.
 */
package com.evernote.ui.landing

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.AppPrefs
import com.evernote.android.component.ComponentResolver
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.auth.BootstrapInfo
import com.evernote.client.analytics.EventTracker2
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.landing.verify.PasswordResetView
import com.evernote.ui.landing.verify.SmsCodeTimerImpl
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.util.SignupHelper
import com.evernote.weburl.WebUrls
import com.obnevio.privacy.PrivacyUtil
import com.obnevio.voicenote.R

open class MobileCreateFragment<T : LandingActivityV7> : RegistrationFragment<T>(), View.OnClickListener, PasswordResetView {
    protected var landingMobileView: TextView? = null
    private var captchaInput: EvernoteEditText? = null
    private var generateCaptchaView: TextView? = null
    private var notGetOtpView: TextView? = null
    private var passwordText: EvernoteEditText? = null
    /**
     * Created in initViews, so the methods that use !! on it must run after the view exists, while
     * resendSmsCode quietly does nothing without it.
     */
    private var smsCodeTimer: SmsCodeTimerImpl<MobileCreateFragment<T>>? = null
    /**
     * Number to show in the mobile field, applied whenever the view exists and saved in
     * onSaveInstanceState for recreation.
     */
    private var prefillUsername: String? = null
    /**
     * Fetched in onCreateView, and fetched again lazily in updateCountdown if it is still null.
     */
    private var pluralFormatter: PluralFormatter? = null

    /**
     * Returns true when the device has no network, after storing the unreachable message on the
     * host and showing dialog 2; callers return early on true.
     */
    private fun checkNetworkUnreachable(): Boolean {
        val networkUnreachable = DeviceHelper.isNetworkUnreachable(hostActivity)
        if (networkUnreachable) {
            (hostActivity as LandingActivityV7).let {
                it.msDialogMessage = it.getString(R.string.network_is_unreachable)
            }
            showDialog(2)
        }

        return networkUnreachable
    }

    /**
     * Runs when the resend countdown ends; it re-enables the code button and restores its first
     * label, undoing updateCountdown.
     */
    override fun onCountdownFinished() {
        generateCaptchaView!!.let {
            it.isEnabled = true
            it.text = resources.getString(R.string.mobile_get_SMS_captcha)
        }
    }

    override fun getPassword(): String {
        // Trims every character up to and including a space from both ends, so " pass1\n" becomes
        // "pass1".
        return passwordText!!.text.toString().trim { it <= ' ' }
    }

    override fun getLandingActivity(): LandingActivity {
        return hostActivity as LandingActivity
    }

    /**
     * Before initViews has created the timer this does nothing; otherwise it resends to the number
     * now in the field, passing true as the second flag where requestCaptcha passes false.
     */
    override fun resendSmsCode() {
        smsCodeTimer?.let {
            val mobileText = getMobileText()
            it.sendSmsCode(mobileText, true, true, null, false)
        }
    }

    override fun showErrorMessage(message: String?) {
        // A null message keeps whatever message is already on the activity, which lets callers set
        // the text first and pass null; dialog 1052 is recorded as current before it is shown.
        message?.let { (hostActivity as LandingActivityV7).msDialogMessage = it }
        (hostActivity as LandingActivityV7).mCurrentDialog = 1052
        (hostActivity as LandingActivityV7).betterShowDialog(1052)
    }

    override fun isCountdownVisible(): Boolean {
        // True only while the fragment is attached and not being removed.
        return !isRemoving && hostActivity != null && isAdded
    }

    fun clearInputs() {
        captchaInput?.setText("")

        passwordText?.setText("")
    }

    /**
     * Sends the first code for the number, then reveals the password field and the help link and
     * moves focus to the code input; without network nothing is sent.
     */
    protected fun requestCaptcha(number: String) {
        if (checkNetworkUnreachable()) {
            return
        }

        smsCodeTimer!!.sendSmsCode(number, false, true, null, false)
        passwordText!!.visibility = View.VISIBLE
        notGetOtpView!!.visibility = View.VISIBLE
        captchaInput!!.requestFocus()
        EventTracker2.trackEventWithExtras("account_signup", "click_get_verification_code", "", null)
    }

    override fun updateCountdown(seconds: Int) {
        val generateCaptchaView = generateCaptchaView!!
        // The button stays disabled for the whole countdown until onCountdownFinished re-enables
        // it.
        generateCaptchaView.isEnabled = false

        if (pluralFormatter == null) {
            pluralFormatter = ComponentResolver.instance.find(this, PluralsProvider::class.java).formatter
        }

        // Shows one less than the given seconds in the N slot of the plural string, so 60 displays
        // 59.
        generateCaptchaView.text = pluralFormatter!!.format(R.string.mobile_captcha_resend, "N", Integer.toString(seconds - 1))
    }

    protected fun getMobileText(): String {
        // Returns an empty string when the view is not created or holds no text, so callers never
        // get null.
        return landingMobileView?.text?.toString() ?: ""
    }

    /** The number entered, as the other sign-up pages take it over. */
    val phoneNumber: String
        get() = getMobileText()

    /** Puts the focus on the number, as when the page is shown again. */
    fun focusMobileInput() {
        landingMobileView?.requestFocus()
    }

    override fun onClick(v: View) {
        val id = v.id
        val mobileText = getMobileText()
        when (id) {
            // The number field is not focusable in touch mode, so tapping it leaves this page
            // through the activity's back handling instead of editing the number.
            R.id.landing_mobile -> (hostActivity as LandingActivity).onBackPressed()
            R.id.landing_generate_captcha -> requestCaptcha(mobileText)
            // The number's format is checked here, before startSignUp runs its own empty, code and
            // password checks.
            R.id.mobile_sign_up_button -> if (SignupHelper.isValidMobileNumber(mobileText)) {
                startSignUp(mobileText)
            } else {
                (hostActivity as LandingActivityV7).showLoginError(hostActivity.getString(R.string.landing_not_found_mobile_phone))
            }
            R.id.mobile_not_get_otp -> {
                // The help dialog gets the current number and this fragment as its callback.
                val notGetOTPFragment = NotGetOTPFragment.newInstance(mobileText)
                notGetOTPFragment.setCallback(this)
                (hostActivity as LandingActivityV7).showDialogFragment(notGetOTPFragment)
                EventTracker2.trackEventWithExtras("account_signup", "click_verification_code_help", "", null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The formatter is fetched before initViews because countdown text may be shown right
        // away.
        super.onCreateView(inflater, container, savedInstanceState)
        pluralFormatter = ComponentResolver.instance.find(this, PluralsProvider::class.java).formatter
        // The view returned by the superclass call is discarded, and this layout replaces it.
        val view = inflater.inflate(R.layout.landing_mobile_verify_fragment, container, false)
        initViews(view, savedInstanceState)
        return view
    }

    override fun onAuthResult(authrz: BootstrapInfo) {}

    override fun onResume() {
        RegistrationFragment.LOGGER.debug("onResume", null)
        EventTracker2.trackEventWithExtras("account_signup", "enter_yx_signup_page", "phone", null)
        super.onResume()
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the key that initViews reads back when the fragment is recreated.
        outState.putString("EXTRA_PREFILL_USERNAME", prefillUsername)
    }

    protected open fun initViews(view: View, savedInstanceState: Bundle?) {
        smsCodeTimer = SmsCodeTimerImpl(this)
        landingMobileView = view.findViewById(R.id.landing_mobile)
        landingMobileView!!.isFocusableInTouchMode = false
        captchaInput = view.findViewById(R.id.mobile_captcha_input)
        generateCaptchaView = view.findViewById(R.id.landing_generate_captcha)
        passwordText = view.findViewById(R.id.mobile_password_text)
        // The password field starts hidden and is revealed by requestCaptcha or by the first
        // non-empty text in the code input.
        passwordText!!.visibility = View.GONE
        landingMobileView!!.setOnClickListener(this)
        generateCaptchaView!!.setOnClickListener(this)
        view.findViewById<View>(R.id.mobile_sign_up_button)!!.setOnClickListener(this)
        notGetOtpView = view.findViewById(R.id.mobile_not_get_otp)
        notGetOtpView!!.setOnClickListener(this)
        // The help link appears only after requestCaptcha.
        notGetOtpView!!.visibility = View.GONE

        val tvDisclaimer = view.findViewById<TextView>(R.id.mobile_create_disclaimer)!!
        tvDisclaimer.movementMethod = LinkMovementMethod.getInstance()
        // The disclaimer is HTML with links, and LinkMovementMethod is what makes those links
        // tappable.
        tvDisclaimer.text = Html.fromHtml(
                WebUrls.formatDisclaimer((hostActivity as LandingActivityV7).getString(R.string.registration_disclaimer), null))
        tvDisclaimer.setLinkTextColor((hostActivity as LandingActivityV7).resources.getColor(R.color.new_evernote_green))

        captchaInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // This only reveals the field; clearing the code again does not hide it.
                if (editable.isNotEmpty()) {
                    passwordText!!.visibility = View.VISIBLE
                }
            }

        })

        // The disclaimer shows only when PrivacyUtil says the privacy dialog should be shown.
        if (PrivacyUtil.shouldShowPrivacyDialog()) {
            tvDisclaimer.visibility = View.VISIBLE
        } else {
            tvDisclaimer.visibility = View.GONE
        }

        savedInstanceState?.let {
            // A saved value, even a null one, replaces any prefill set before recreation.
            if (it.containsKey("EXTRA_PREFILL_USERNAME")) {
                val username = it.getString("EXTRA_PREFILL_USERNAME")
                prefillUsername = username
                landingMobileView?.text = username
            }
        }
        // Applies a value passed to setPrefillUsername before the view existed, since that call
        // could not reach the field then.
        prefillUsername?.let { landingMobileView?.text = it }
    }

    fun focusCaptchaInput() {
        captchaInput?.requestFocus()
    }

    fun setPrefillUsername(prefillUsername: String?) {
        this.prefillUsername = prefillUsername
        // The view may not exist yet; in that case the value is kept and written into the view by
        // initViews when the view is created.
        landingMobileView?.text = prefillUsername
    }

    /**
     * The checks run in this order and stop at the first failure: network, a non-empty number, a
     * non-empty code, a valid password, then network again. Only after all pass does it store the
     * attempt and ask the landing activity for registration URLs.
     */
    fun startSignUp(mobile: String) {
        if (checkNetworkUnreachable()) {
            return
        }

        val smsCode = captchaInput!!.text.toString()
        val password = passwordText!!.text.toString()
        val smsCodeTimer = smsCodeTimer!!
        // The timer's view supplies the landing activity and shows the error for every failure
        // below.
        if (!SignupHelper.checkMobileNotEmpty(mobile, smsCodeTimer.view.getLandingActivity())) {
            (smsCodeTimer.view as PasswordResetView).showErrorMessage(null)
        } else {
            var captchaValid = true
            val activity = smsCodeTimer.view.getLandingActivity()
            val message = activity.getString(R.string.mobile_null_opt)
            // An empty code sets the message directly on the activity, because showErrorMessage is
            // then called with null and keeps that message.
            if (TextUtils.isEmpty(smsCode)) {
                captchaValid = false
                activity.msDialogMessage = message
            }

            if (!captchaValid) {
                (smsCodeTimer.view as PasswordResetView).showErrorMessage(null)
            } else if (!SignupHelper.validatePassword(password, smsCodeTimer.view.getLandingActivity())) {
                (smsCodeTimer.view as PasswordResetView).showErrorMessage(null)
            } else if (DeviceHelper.isNetworkUnreachable(smsCodeTimer.view.getLandingActivity())) {
                (smsCodeTimer.view as PasswordResetView).showErrorMessage(smsCodeTimer.view.getLandingActivity().getString(R.string.network_is_unreachable))
            } else {
                (smsCodeTimer.view as PasswordResetView).showGenericProgressDialog()
                // The attempt is written to preferences with one-click turned off before the
                // registration request starts.
                AppPrefs.regPrefAttemptedEmail.setValue(mobile)
                AppPrefs.regPrefAttemptedMobile.setValue(mobile)
                AppPrefs.regPrefAttemptedOtp.setValue(smsCode)
                AppPrefs.regPrefAttemptedPass.setValue(password)
                AppPrefs.regPrefOneClick.setValue(false)
                smsCodeTimer.view.getLandingActivity().requestRegistrationUrls()
            }
        }
    }

    override fun showGenericProgressDialog() {
        (hostActivity as LandingActivityV7).showGenericProgressDialog()
    }
}

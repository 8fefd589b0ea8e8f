/*
 * Fragment for the phone step of account expunging. The user enters a phone number and an SMS
 * captcha, and the presenter sends and verifies the one-time password. Tapping the captcha label
 * asks the presenter to send a code, and a 60-second countdown blocks resending while it runs.
 * onOtpVerified stores the verified parameters and finishes the activity. getResultCode and
 * getResultIntent then report OK or cancelled and package the phone number with those parameters.
 */
package com.evernote.ui.expungeuser.fragment

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.widget.Toolbar
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.auth.ExpungeUserParam
import com.evernote.service.auth.OneTimePasswordParam as OtpParam
import com.evernote.android.component.ComponentResolver
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.expungeuser.contract.BindedPhonePresenter
import com.evernote.ui.expungeuser.contract.BindedPhoneView
import com.evernote.ui.expungeuser.presenter.BindedPhonePresenterImpl
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.widget.EvernoteEditText
import com.obnevio.voicenote.R

class VerifyBindedPhoneFragment : EvernoteFragment(), BindedPhoneView, View.OnClickListener {

    /**
     * Created in onCreateView. onClick casts it to BindedPhonePresenterImpl.
     */
    private var presenter: BindedPhonePresenter? = null

    /**
     * Set by onOtpVerified and cleared by resetCaptcha. It alone decides getResultCode.
     */
    private var otpResult: OtpParam? = null

    /**
     * Null until onCreateView, so a tick before then sets null text.
     */
    private var formatter: PluralFormatter? = null

    /**
     * False while the countdown runs, and true again when it finishes or the view is destroyed.
     */
    private var canResend = true

    /**
     * Runs for 60 seconds and ticks about once a second.
     */
    private val countDownTimer = object : CountDownTimer(60000L, 1000L) {
        override fun onFinish() {
            canResend = true
            captchaInfoView?.setText(R.string.mobile_get_SMS_captcha)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division rounds down: 59500 ms left shows "59".
            val value = (millisUntilFinished / 1000).toInt().toString()
            canResend = false
            // Fills the "N" placeholder of the plural string with the seconds left.
            captchaInfoView?.text = formatter?.format(R.string.mobile_captcha_resend, "N", value)
        }
    }

    private var phoneEditText: EvernoteEditText? = null
    private var captchaEditText: EvernoteEditText? = null
    private var captchaInfoView: TextView? = null
    private var expungeView: TextView? = null


    override fun getFragmentName(): String? = null

    override fun getTitle(): String = getString(R.string.expunge_user_account_info_confirm)

    override fun getDialogId(): Int = 0

    override fun getResultCode(): Int {
        // OK only when both code and sessionId are non-empty. A null otpResult makes both checks
        // true, so the result is RESULT_CANCELED.
        return if (otpResult?.code.isNullOrEmpty() || otpResult?.sessionId.isNullOrEmpty()) {
            Activity.RESULT_CANCELED
        } else {
            Activity.RESULT_OK
        }
    }

    override fun getResultIntent(): Intent {
        val intent = Intent()

        val expungeUserParam = ExpungeUserParam()
        // The identity is set only when the field has text, trimmed. otpParam is attached even
        // when it is null.
        if (phoneEditText?.text.isNullOrEmpty().not()) {
            expungeUserParam.identity = phoneEditText?.text.toString().trim()
            expungeUserParam.identityType = "PHONE_NUMBER"
        }
        expungeUserParam.otpParam = otpResult
        intent.putExtra("one_time_password_param_extra", expungeUserParam)

        return intent
    }

    fun getCaptchaText(): String {
        // Whitespace-only input also ends up as "" after trim.
        return if (captchaEditText?.text.isNullOrEmpty().not()) {
            captchaEditText?.text.toString().trim()
        } else {
            ""
        }
    }

    fun getPhoneNumber(): String {
        return if (phoneEditText?.text.isNullOrEmpty().not()) {
            phoneEditText?.text.toString().trim()
        } else {
            ""
        }
    }

    /**
     * Clearing the old OTP makes getResultCode report cancelled until a new one is verified.
     * Starting the timer blocks resending for the next 60 seconds.
     */
    fun resetCaptcha() {
        otpResult = null
        captchaEditText?.requestFocus()
        countDownTimer.start()
    }

    fun onOtpVerified(otpResult: OtpParam?) {
        // Stored before finishing, so getResultCode and getResultIntent report this value from
        // then on.
        this.otpResult = otpResult
        finishActivity()
    }

    override fun buildDialog(dialogId: Int, strResId: Int): Dialog? {
        // Only dialog id 9 is built here. A strResId of 0 or less falls back to the generic
        // auth-issue message, and other ids go to the superclass.
        if (dialogId == 9) {
            return ENAlertDialogBuilder(mActivity)
                .setTitle(R.string.error)
                .setMessage(if (strResId > 0) strResId else R.string.expunge_user_auth_issue)
                .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        betterRemoveDialog(dialogId)
                    }
                }).create()
        }
        return super.buildDialog(dialogId, strResId)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_captcha_info) {
            // Taps while the countdown runs are ignored. The expunge button always asks the
            // presenter to verify.
            if (canResend) {
                (presenter as BindedPhonePresenterImpl).sendOtp()
            }
        } else if (v.id == R.id.tv_expunge_user) {
            (presenter as BindedPhonePresenterImpl).verifyOtp()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.expunge_user_verify_binded_phone, container, false)
        // The fragment is passed as the presenter's view, so it receives the presenter's
        // callbacks.
        presenter =
            BindedPhonePresenterImpl(context, this)

        formatter = ComponentResolver
            .instance
            .find(this, PluralsProvider::class.java)
            .formatter

        // The !! requires the layout to contain R.id.toolbar.
        setToolbar2(rootView.findViewById<Toolbar>(R.id.toolbar)!!)

        phoneEditText = rootView.findViewById(R.id.et_phone_number)
        captchaEditText = rootView.findViewById(R.id.et_captcha)
        captchaInfoView = rootView.findViewById(R.id.tv_captcha_info)
        expungeView = rootView.findViewById(R.id.tv_expunge_user)

        // Both views go to onClick, which tells them apart by id.
        captchaInfoView?.setOnClickListener(this)
        expungeView?.setOnClickListener(this)
        return rootView
    }

    override fun onDestroyView() {
        // Stops further ticks from writing to captchaInfoView, and resets canResend so a recreated
        // view can send a code at once.
        countDownTimer.cancel()
        canResend = true
        super.onDestroyView()
    }
}

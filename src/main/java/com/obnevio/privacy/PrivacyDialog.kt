/*
 * Shows a consent dialog that cannot be cancelled, whose agree and refuse buttons both go through
 * onClick. Agreeing stores the consent flag under the key that fits the current account, starts
 * the app's startup work, and then notifies the listener. Refusing counts refusals in preferences
 * and ends the process on the third. onCreate must run before any click, because it binds the
 * lateinit views and turns the terms names in the body text into link spans that share one base
 * URL.
 */
package com.obnevio.privacy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.client.analytics.EventTracker2
import com.evernote.config.ConfigManager
import com.evernote.ui.helper.BootstrapProfileManager
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.PromoManager as PCodeManager
import com.obnevio.voicenote.R
import org.jetbrains.anko.AnkoLogger
import kotlin.system.exitProcess

/**
 * The listener gets onAccepted or onDismissed before the dialog dismisses itself, so listener code
 * still runs while the dialog is showing.
 */
class PrivacyDialog(context: Context, private val listener: PrivacyListener) :
    Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog), AnkoLogger, View.OnClickListener {

    /**
     * These are bound in onCreate; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentView: TextView
    private lateinit var agreeButton: TextView
    private lateinit var refuseButton: TextView

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.privacy_dialog_agree -> {
                // Consent is stored per account kind: Obnevio accounts and the no-account case
                // share one key, other accounts use the "_en" key. This must match the keys
                // PrivacyUtil.isPrivacyAgreed reads.
                if (GlobalServices.accountManager().hasActiveAccount()) {
                    val userInfo =
                        GlobalServices.accountManager().activeOrDefaultAccount.info()
                    if (userInfo.isChinaAccount()) {
                        AppPrefs.putBoolean(
                            context,
                            "sp_privacy_policy_is_agree",
                            true
                        )
                    } else {
                        AppPrefs.putBoolean(
                            context,
                            "sp_privacy_policy_is_agree_en",
                            true
                        )
                    }
                } else {
                    AppPrefs.putBoolean(
                        context,
                        "sp_privacy_policy_is_agree",
                        true
                    )
                }
                // The cast fails with ClassCastException unless the application context is the
                // app's own application class.
                val application = Evernote.getAppContext() as Evernote
                EventTracker2.getInstance().start()
                // PrivacyUrlStreamHandlerFactory listens for this action and sets its userAgreed
                // flag, after which its http and https connections are allowed.
                application.sendBroadcast(Intent("com.obnevio.action.USER_AGREE_PRIVACY"))
                EvernoteService.enqueueIntent(
                    Intent(
                        "com.obnevio.voicenote.action.ACTION_GET_BOOTSTRAP_INFO"
                    )
                )
                application.initializeApp()
                EventTracker2.refresh()
                PCodeManager.getInstance(application).updateDeviceIdIfNeeded()
                // The listener is told only after every startup step above has returned, so a
                // throw in any of them skips both this callback and dismiss.
                listener.onAccepted()
                dismiss()
            }
            R.id.privacy_dialog_refuse -> {
                // The stored count defaults to 0, so the first refusal stores 1 and the third
                // stores 3 and meets the test below. Nothing in this dialog resets the count, so
                // refusals add up across launches.
                val refuseCount: Int =
                    AppPrefs.getInt(
                        context,
                        "sp_privacy_policy_click_refuse_count",
                        0
                    ) + 1
                AppPrefs.putInt(
                    context,
                    "sp_privacy_policy_click_refuse_count",
                    refuseCount
                )
                // On the third refusal the process exits at once, so onDismissed and dismiss are not
                // reached.
                if (refuseCount >= 3) {
                    exitProcess(0)
                }
                listener.onDismissed()
                dismiss()
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        window?.setGravity(Gravity.CENTER)
        // Together with setCancelable(false), this means neither back presses nor taps outside the
        // dialog can close it. Only the two buttons can.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // The !! makes a layout without any of these ids fail here with a NullPointerException.
        contentView = findViewById(R.id.privacy_dialog_content)!!
        agreeButton = findViewById(R.id.privacy_dialog_agree)!!
        refuseButton = findViewById(R.id.privacy_dialog_refuse)!!

        agreeButton.setOnClickListener(this)
        refuseButton.setOnClickListener(this)


        // The base URL for both links comes from the selected bootstrap profile's marketing URL
        // when there is an account and a selected profile. Otherwise it comes from the
        // landing_disclaimer_url config value, which falls back to the built-in default.
        val port: String =
            if (GlobalServices.accountManager().hasActiveAccount()) {
                val bootstrapProfile =
                    BootstrapProfileManager.getInstance().selectedProfile
                if (bootstrapProfile != null) {
                    BootstrapProfileManager.getInstance().selectedProfile!!.settings
                        .marketingUrl
                } else {
                    ConfigManager.getInstance()
                        .getValue("landing_disclaimer_url", "https://www.notes-app.example")
                }
            } else {
                ConfigManager.getInstance()
                    .getValue("landing_disclaimer_url", "https://www.notes-app.example")
            }


        val builder = SpannableStringBuilder()
        builder.append(context.resources.getString(R.string.privacy_dialog_content))
        // Each span object is passed both the dialog and the same URL, and is reused for the
        // Chinese marker and the English marker.
        val termsOfServiceSpan = TermsOfServiceSpan(this, port)
        val mainColorSpan = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))

        val privacyPolicySpan = PrivacyPolicySpan(this, port)
        val privacyColorSpan = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))
        // indexOf returns -1 when a marker is absent, and such markers are skipped below. Each
        // span length matches its marker's character count: 4 for the Chinese markers and 13 for
        // the English ones. For example, "Service Terms" found at index 20 is spanned over 20 up
        // to 33.
        var start = builder.indexOf("服务条款")
        var end = builder.indexOf("隐私条款")
        var englishStart = builder.indexOf("Service Terms")
        var englishEnd = builder.indexOf("Privacy Terms")
        if (start > 0) {
            builder.setSpan(termsOfServiceSpan, start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(mainColorSpan, start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (end > 0) {
            builder.setSpan(privacyPolicySpan, end, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(privacyColorSpan, end, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (englishStart > 0) {
            builder.setSpan(termsOfServiceSpan, englishStart, englishStart + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(mainColorSpan, englishStart, englishStart + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (englishEnd > 0) {
            builder.setSpan(privacyPolicySpan, englishEnd, englishEnd + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(privacyColorSpan, englishEnd, englishEnd + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        contentView.text = builder
        // Without LinkMovementMethod, the TextView does not pass taps on to clickable spans in its
        // text.
        contentView.movementMethod = LinkMovementMethod.getInstance()
    }
}

/*
 * Runs the landing screen where a user types an email, username or phone and taps Continue.
 * signIn() checks the input locally, then gets bootstrap info (cached, or fetched on an IO thread)
 * and asks it whether the identity exists. It then sends the user to the login, registration or
 * mobile page, to the SSO activity, or to an error dialog, depending on the returned LoginStatus.
 * Other methods show or hide the sign-in options and the disclaimer from the bootstrap profile and
 * feature flags. They run on create, on resume and on auth callbacks, and expect onCreateView to
 * have set rootView and the views first.
 */
package com.evernote.ui.landing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.evernote.Evernote
import com.evernote.android.state.State
import com.evernote.auth.BootstrapInfo
import com.evernote.auth.IdentityStatus
import com.evernote.account.IdentityType
import com.evernote.auth.LoginInfo
import com.evernote.auth.LoginStatus
import com.evernote.bezier.ClientUtils
import com.evernote.client.BootstrapManager
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.client.analytics.EventTracker2
import com.evernote.client.BootstrapSession
import app.channel.reader.util.ChannelReader
import com.evernote.client.gtm.tests.AutofillTest
import com.evernote.client.gtm.tests.RegReassureCopyTest
import com.evernote.client.gtm.tests.RegVisualCleanupTest
import com.evernote.config.ConfigManager
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.SSOBobActivity
import com.evernote.ui.helper.BootstrapProfileManager
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.widget.AggressiveAutoCompleteTextView
import com.evernote.ui.widget.AutofillHandler
import com.evernote.util.AppLocator
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.Features
import com.evernote.util.SignupHelper
import com.evernote.util.SoftKeyboardVisibilityListener
import com.evernote.weburl.WebUrls
import com.obnevio.privacy.PrivacyUtil
import com.obnevio.voicenote.R
import com.obnevio.voicenote.wxapi.HostProvider
import com.obnevio.voicenote.wxapi.ProgressHost
import com.obnevio.voicenote.wxapi.WxApiHolder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * T must be a BetterFragmentActivity that also implements the four host interfaces, but the body
 * still casts hostActivity to LandingActivity or LandingActivityV7 in places, and those casts
 * throw if the host is some other class.
 */
open class BobLandingFragment<T> : BaseAuthFragment<T>()
        where T: BetterFragmentActivity,
              T: AuthFragmentHost,
              T: BootstrapInfoHost,
              T: AuthPageNavigator,
              T: AutofillHandler {

    companion object {
        protected val LOG = TaggedLogger.forClass(BobLandingFragment::class.java)

        @JvmStatic
        fun BobLandingFragment<*>.onEvernoteLoginClicked() {
            val activity = hostActivity
            if(activity is LandingActivityV7) {
                activity.startYxSsoLogin()
                EventTracker2.trackEvent("sso_login", "click_authorizationpage_evernote", "login_page", null)
            }
        }

        @JvmStatic
        fun BobLandingFragment<*>.showLoginPageFor(loginInfo: LoginInfo, isPasswordReset: Boolean) {
            val identityStatus = loginInfo.identityInfo?.identity?.status
            // A phone identity that was not found, with or without two-factor use, opens the login
            // page with the first flag set, meaning the username/phone conflict variant.
            if (identityStatus == IdentityStatus.NOT_FOUND_PHONE
                || identityStatus == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE
            ) {
                (hostActivity as AuthPageNavigator).showLoginPage(true, true, false, false, isPasswordReset)
                EventTracker2.trackEvent("account_login", "show_username_phone_conflict", "", null)
            } else {
                val identityInfo = loginInfo.identityInfo
                val identityType = identityInfo?.identity?.type
                // Exactly one of useEmail and usePhone is true. A null identityInfo or a USERNAME
                // type gives useEmail = true and usePhone = false, and only PHONE_NUMBER flips
                // them.
                val useEmail = identityType != IdentityType.PHONE_NUMBER
                val usePhone = identityType == IdentityType.PHONE_NUMBER
                (hostActivity as AuthPageNavigator).showLoginPage(false, useEmail, usePhone, false, isPasswordReset)
                when {
                    // A missing identityInfo is tracked as "email", which matches the email login
                    // page that the flags above select for it.
                    identityInfo == null || identityType == IdentityType.EMAIL -> EventTracker2.trackEvent("account_login", "enter_yx_login_page", "email", null)
                    identityType == IdentityType.USERNAME -> EventTracker2.trackEvent("account_login", "enter_yx_login_page", "username", null)
                    identityType == IdentityType.PHONE_NUMBER -> EventTracker2.trackEvent("account_login", "enter_yx_login_page", "phone", null)
                    else -> EventTracker2.trackEvent("account_login", "enter_yx_login_page", "unkonwn", null)
                }
            }
        }

        @JvmStatic
        fun startBobSso(authExtras: EvernoteSession.AuthExtras, activity: Activity) {
            // Copies the auth extras and the current service host into the intent, then starts the
            // SSO activity for a result with request code 1204, so the result comes back to the
            // host activity's onActivityResult.
            val intent = Intent(activity, SSOBobActivity::class.java)
            authExtras.putExtrasInto(intent)
            intent.putExtra("EXTRA_SERVICE_HOST", BootstrapProfileManager.getInstance().getServiceHost())
            activity.startActivityForResult(intent, 1204)
        }
    }
    
    /**
     * Stays null until onCreateView runs. applyBootstrapInfo treats null as "views not created
     * yet" and returns early.
     */
    private var rootView: ViewGroup? = null
    /**
     * Holds the in-flight identity lookup from signIn(), so onDestroyView can dispose it before
     * its callbacks touch views that no longer exist.
     */
    private var emailLookupDisposable: Disposable? = null
    /**
     * Kept so that onDestroyView can remove the exact instance that onCreateView added to the view
     * tree observer.
     */
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Internal and exposed as a plain field, so other code in the module can reach it directly.
     */
    @JvmField
    internal var emailField: AggressiveAutoCompleteTextView? = null
    @JvmField
    internal var dividerView: View? = null
    private var continueButton: View? = null
    private var yxLoginButton: View? = null
    private var signInButton: View? = null
    private var wechatSignInButton: View? = null
    private var disclaimerText: TextView? = null
    private var disclaimer2Text: TextView? = null
    private var reassureText: TextView? = null
    private var reassureTitleText: TextView? = null

    /**
     * Created in onCreateView with this fragment added as a listener, so keyboard changes arrive
     * in onSoftKeyboardStateChanged.
     */
    protected var helper: SoftKeyboardVisibilityListener? = null

    @JvmField
    protected val trackEmailTypeRunnable = Runnable {
        LOG.debug("afterTextChanged(): action = DRDNOTE_28241_Autofill, RUN runnable", null)
        EventTracker2.trackAction("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_type_email")
        mTrackedEmailType = true
    }

    @State
    @JvmField
    protected var mTrackedEmailEdit = false

    @State
    @JvmField
    protected var mTrackedEmailType = false

    /**
     * Checks the view id, so it only acts for the continue button. It is also triggered through
     * performClick when the NOT_FOUND path switches servers and retries.
     */
    internal var continueClickListener = View.OnClickListener { view ->
        if (view.id == R.id.continue_button) {
            signIn()
            EventTracker2.trackEvent("login_page", "click_register_button", "", null)
        }
    }

    /**
     * Applies the selected bootstrap profile and sets the disclaimer so that it has links.
     */
    private fun applyBootstrapInfo() {
        LOG.debug("handleBootstrapInfo", null)
        // Can be reached from onAuthResult before the view exists; returning here avoids the !!
        // dereferences below.
        if (rootView == null) {
            LOG.debug("handleBootstrapInfo - not initialized yet, so returning.", null)
            return
        }

        // Without a selected profile nothing changes, and the disclaimer keeps the placeholder
        // text set in onCreateView.
        if (BootstrapProfileManager.getInstance().getSelectedProfile() != null) {
            BootstrapProfileManager.getInstance().applyBootstrapProfile()
            // LinkMovementMethod is what makes the links in the HTML disclaimer respond to taps.
            disclaimerText!!.movementMethod = LinkMovementMethod.getInstance()
            var disclaimerText = hostActivity.getString(R.string.registration_disclaimer)

            // Fills the disclaimer string's placeholders with links, and Html.fromHtml turns that
            // markup into clickable spans.
            disclaimerText = WebUrls.formatDisclaimer(disclaimerText, null)
            this.disclaimerText!!.text = Html.fromHtml(disclaimerText)
            this.disclaimerText!!.setLinkTextColor(hostActivity.resources.getColor(R.color.landing_link_text))

        }
    }

    /**
     * Updates the Google and WeChat sign in options and the hint of the email field.
     */
    private fun refreshGoogleSso() {
        // A null host only logs here, and the WeChat and hint blocks below still run.
        if (hostActivity === null) {
            LOG.debug("refreshGoogleSSO - not initialized yet, so returning.", null)
        } else if (AppLocator.features().isEnabled(Features.Feature.OPENID_GOOGLE, account)) {
            (hostActivity as LandingActivityV7).onLoginFlowReset()
            signInButton!!.visibility = View.VISIBLE
            EventTracker2.trackValueEvent("account_sso", "show_google_sso", "google_sso", 1)
            // In the visual-cleanup test variant the disclaimer is not made visible even when the
            // OPENID_GOOGLE option is shown.
            if (!RegVisualCleanupTest.showVisualChange()) {
                disclaimerText!!.visibility = View.VISIBLE
            }
        } else {
            signInButton!!.visibility = View.GONE
            disclaimerText!!.visibility = View.GONE
        }

        // Runs only when the layout has a WeChat button. Whenever it does, signInButton ends up
        // hidden, whatever the feature check above decided.
        wechatSignInButton?.let {
            // WeChat is offered when canUpsellDesktop allows it, or when no bootstrap wrapper has
            // been loaded yet.
            val canShowWeChat = ChinaNetworkUtil.canUpsellDesktop(account) || BootstrapProfileManager.getInstance().bootstrapWrapper == null
            rootView!!.findViewById<LinearLayout>(R.id.landing_wechat_layout)!!.apply {
                visibility = if (canShowWeChat) { View.VISIBLE } else { View.GONE }
                if (canShowWeChat) {
                    ClientUtils.applyBottomMargin(this, layoutParams as LinearLayout.LayoutParams, this@BobLandingFragment.resources)
                }
            }
            signInButton!!.visibility = View.GONE
            if (canShowWeChat) {
                EventTracker2.trackEvent("account_login", "show_wechat_login_btn", "", null)
            }
            // The listener is set again on every refresh, each time with a new instance wrapping
            // this fragment.
            it.setOnClickListener(BobLandingWechatClickListener(this))
        }

        emailField?.let {
            // The hint names "email or username" except under a China profile, where only "email"
            // is shown.
            if (!BootstrapProfileManager.getInstance().isChinaProfile) {
                it.setHint(R.string.email_or_username)
            } else {
                it.setHint(R.string.email)
            }
        }
    }

    /**
     * Applies the bootstrap info if it is available and refreshes the sign in options.
     */
    private fun refreshLoginState() {
        // applyBootstrapInfo runs only when the wrapper and its profileInfo are both present.
        // refreshGoogleSso runs on every call, whatever the bootstrap state.
        val bootstrapWrapper = BootstrapProfileManager.getInstance().bootstrapWrapper

        if (bootstrapWrapper != null) {
            if (bootstrapWrapper.profileInfo != null) {
                applyBootstrapInfo()
            } else if (!TextUtils.isEmpty((hostActivity as BootstrapInfoHost).bootstrapError)) {
                (hostActivity as BootstrapInfoHost).bootstrapError
            }
        } else if (!TextUtils.isEmpty((hostActivity as BootstrapInfoHost).bootstrapError)) {
            (hostActivity as BootstrapInfoHost).bootstrapError
        }

        refreshGoogleSso()
    }

    fun getProgressHost(): ProgressHost? {
        // Returns null when mActivity is null. It throws ClassCastException if the activity is not
        // a LandingActivity.
        return mActivity as LandingActivity?
    }

    /**
     * @return The email identity the user has entered in their [rootView]
     */
    open val emailText: String get() {
        val text = emailField?.text
        return if (text != null && !TextUtils.isEmpty(text)) {
            text.toString()
        } else {
            ""
        }
    }

    /**
     * Called when the user clicks the continue button
     */
    open fun signIn() {
        // When the host reports there is no network, it handles the error and signIn stops before
        // any validation or request.
        if ((hostActivity as AuthFragmentHost).showErrorIfNoNetwork(977)) {
            return
        }

        var proceed = false
        val email = emailText

        // Only ordinal 0 lets sign-in go on. Ordinals 1 and 2 set the invalid-account message, and
        // any other ordinal blocks with msDialogMessage left as it was.
        val ie = DeviceHelper.validateLoginInput(email)
        when (ie.ordinal){
            0 -> {
                proceed = true
            }
            1,
            2 -> {
                hostActivity.msDialogMessage = hostActivity.getString(R.string.invalid_account)
            }
        }
        if (!proceed) {
            // Not a valid email or username either
            LOG.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog", null)
            // Appends the retry text to the message, so a message "X" with a retry string "Y"
            // becomes "X. Y".
            hostActivity.msDialogMessage = "${hostActivity.msDialogMessage}. ${hostActivity.getString(R.string.please_try_again)}"
            hostActivity.mCurrentDialog = 977
            hostActivity.betterShowDialog(977)
            emailField!!.requestFocus()
            return
        }  // else log in using email or username

        (hostActivity as AuthFragmentHost).showGenericProgressDialog()

        var bootstrapSingle: Single<BootstrapSession.BootstrapInfo?>?
        bootstrapSingle = if (BootstrapProfileManager.getInstance().bootstrapWrapper != null) {
            Single.just(BootstrapProfileManager.getInstance().bootstrapWrapper)
        } else {
            EvernoteService.getBootstrapInfo(Evernote.getAppContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .flatMap { first ->
                        if (first != null) {
                            Single.just(first)
                        } else {
                            Single.error<BootstrapSession.BootstrapInfo>(NullPointerException())
                        }
                    }
        }

        // Chains the lookup onto the bootstrap Single and runs it on the IO scheduler. Results are
        // delivered on the main thread because the handlers touch views and dialogs.
        emailLookupDisposable = bootstrapSingle!!.flatMap { bootstrapInfo: BootstrapSession.BootstrapInfo? -> bootstrapInfo!!.checkEmailExists(email) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { loginInfo ->
                            LOG.debug("mOnClickListener(): R.id.continue_button: received response "
                                            + loginInfo.loginStatus, null)
                            // Zero means no error dialog. Only INVITE_PENDING and INVALID_FORMAT
                            // set a string resource.
                            var errorRes = 0
                            // branches by the returned login status
                            when (loginInfo.loginStatus) {
                                // An existing password account opens the login page in normal,
                                // non-reset mode.
                                LoginStatus.PASSWORD -> {
                                    LOG.debug("mOnClickListener(): show Login", null)
                                    showLoginPageFor(loginInfo, false)
                                }
                                LoginStatus.NOT_FOUND -> {
                                    // NOT_FOUND is split, in this order: phone not found, phone
                                    // used as two-factor, username not found, then the
                                    // registration or server-switch fallback.
                                    if (SignupHelper.isPhoneNotFound(loginInfo)) {
                                        (hostActivity as AuthPageNavigator).showMobilePage()
                                    } else if (SignupHelper.isPhoneNotFoundTwoFactorInUse(loginInfo)) {
                                        hostActivity.betterShowDialog(983)
                                        EventTracker2.trackEvent("account_signup", "show_yx_dialog", "used_as_2fa", null)
                                    } else if (loginInfo.identityInfo?.identity?.status == IdentityStatus.NOT_FOUND_USERNAME) {
                                        (hostActivity as LandingActivity).showLoginError(hostActivity.getString(R.string.landing_not_found_username))
                                        EventTracker2.trackValueEvent("account_signup", "show_yx_dialog", "username_not_found", 1)
                                    } else {
                                        LOG.debug("mOnClickListener(): show Registration", null)
                                        // Registration is offered only when the selected profile's
                                        // name equals that exact string. Any other profile
                                        // switches servers and retries.
                                        if (BootstrapProfileManager.getInstance().getSelectedProfile()?.name=="Evernote-China"){
                                            (hostActivity as AuthPageNavigator).showRegistrationPage(false)
                                            EventTracker2.trackEvent("account_signup", "enter_yx_signup_page", "email", null)
                                        }else{
                                            // Toggles the server, hides the progress dialog and
                                            // clicks Continue again, so signIn reruns against the
                                            // other server. The early return skips the second hide
                                            // below.
                                            BootstrapManager.toggleChinaServer()
                                            (hostActivity as AuthFragmentHost).hideGenericProgressDialog()
                                            continueButton!!.performClick()
                                            return@subscribe
                                        }
                                    }
                                }
                                LoginStatus.SSO -> {
                                    LOG.debug("mOnClickListener(): start BoB SSO", null)
                                    // The SSO activity gets the typed email as its username.
                                    val authExtras = EvernoteSession.AuthExtras()
                                    authExtras.username = email
                                    startBobSso(
                                            authExtras, hostActivity
                                    )
                                }
                                LoginStatus.INVITE_PENDING -> {
                                    LOG.error("mOnClickListener(): INVITE_PENDING not implemented", null)
                                    // Only this status and the non-virtual INVALID_FORMAT case set
                                    // errorRes, so only they reach the generic error dialog below.
                                    errorRes = R.string.bob_sso_invite_pending
                                }
                                LoginStatus.PASSWORD_RESET -> {
                                    LOG.error("mOnClickListener(): PASSWORD_RESET not implemented", null)
                                    // Reuses the login page routing with the password-reset flag
                                    // set to true.
                                    showLoginPageFor(loginInfo, true)
                                }
                                LoginStatus.INVALID_FORMAT -> {
                                    LOG.error("mOnClickListener(): returned bad error code:$loginInfo", null)
                                    // This is the case for the virtual phone
                                    if (loginInfo.identityInfo?.identity?.status == IdentityStatus.VIRTUAL_PHONE) {
                                        (hostActivity as LandingActivity).showLoginError(hostActivity.getString(R.string.landing_not_found_mobile_phone))
                                        EventTracker2.trackValueEvent("account_login", "show_yx_dialog", "invalid_phone_number", 1)
                                    } else {
                                        // A non-virtual INVALID_FORMAT falls back to the generic
                                        // landing error dialog.
                                        errorRes = R.string.mobile_landing_error
                                    }
                                }
                                else -> {}
                            }
                            (hostActivity as AuthFragmentHost).hideGenericProgressDialog()
                            if (errorRes != 0) {
                                hostActivity.msDialogMessage = hostActivity.getString(errorRes)
                                hostActivity.mCurrentDialog = 977
                                hostActivity.betterShowDialog(977)
                                emailField!!.requestFocus()
                            }
                        }
                ) { err ->
                    LOG.error("mOnClickListener(): R.id.continue_button: ERROR", err)
                    (hostActivity as AuthFragmentHost).hideGenericProgressDialog()
                    hostActivity.msDialogMessage = hostActivity.getString(R.string.mobile_landing_error)
                    hostActivity.mCurrentDialog = 977
                    hostActivity.betterShowDialog(977)
                    emailField!!.requestFocus()
                }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // The layout depends on the visual-cleanup test, and both layouts are expected to contain
        // the ids looked up below.
        val mainLayout = if (RegVisualCleanupTest.showVisualChange()) {
            R.layout.bob_landing_visual_cleanup
        } else {
            R.layout.bob_landing_layout
        }

        rootView = inflater.inflate(
                mainLayout, container, false
        ) as ViewGroup


        disclaimer2Text = rootView?.findViewById(R.id.landing_disclaimer2)
        disclaimer2Text?.apply {
            movementMethod = LinkMovementMethod.getInstance()
            // The channel falls back to "android" when none is read. Only the two listed channel
            // names show this second disclaimer, and then only while the privacy dialog is still
            // due.
            val channel = ChannelReader.getChannel(Evernote.getAppContext(), "android")
            if ("yx-tencentad-an".equals(channel, ignoreCase = true) || "tencent-an-cn".equals(channel, ignoreCase = true)) {
                if (PrivacyUtil.shouldShowPrivacyDialog()) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
                text = Html.fromHtml(WebUrls.formatDisclaimerHtml(hostActivity.getString(R.string.registration_disclaimer), null, false))
                // The link color follows the same visual-cleanup test that chose the layout.
                setLinkTextColor(hostActivity.resources.getColor(if (RegVisualCleanupTest.showVisualChange()) R.color.yxcommon_day_2dbe60 else R.color.landing_link_text))
            } else {
                visibility = View.GONE
            }
        }

        helper = SoftKeyboardVisibilityListener(mActivity).apply {
            addListener(this@BobLandingFragment)
        }

        // 只有yx已安装并且yx的登录入口配置开关打开
        yxLoginButton = rootView?.findViewById(R.id.yx_login)
        val context = requireContext()
        // getPackageInfo throws when the package is not installed, and that throw is what yields
        // false here.
        val isYxInstalled = try {
            context.packageManager.getPackageInfo("com.obnevio", 0)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // The config default is true, so the button stays hidden unless the config sets
        // "isYXSSOHidden" to false and the package is installed.
        if (isYxInstalled && !ConfigManager.getInstance().getValue(
                "isYXSSOHidden",
                true
            )
        ) {
            yxLoginButton?.visibility = View.VISIBLE
        } else {
            yxLoginButton?.visibility = View.GONE
        }
        yxLoginButton?.setOnClickListener(BobLandingClickListener(this))
        continueButton = rootView?.findViewById(R.id.continue_button)
        signInButton = rootView?.findViewById<View>(R.id.sign_in_button)?.apply {
            ClientUtils.applyBottomMargin(this, layoutParams as LinearLayout.LayoutParams, this@BobLandingFragment.resources)
        }

        wechatSignInButton = rootView?.findViewById(R.id.sign_in_with_wechat)
        // Both !! dereferences mean that a layout without landing_email crashes here.
        emailField = rootView!!.findViewById<AggressiveAutoCompleteTextView>(R.id.landing_email)!!.apply {

            setOnAutofillListener(BobLandingAutofillListener(this@BobLandingFragment))
            // Autofill hints are set only when autofill is enabled and this is not the control
            // group.
            if (AutofillTest.isAutofillEnabled && !AutofillTest.isControlGroup()) {
                ViewCompat.setAutofillHints(this)
            }

            addTextChangedListener(BobLandingTextWatcher(this@BobLandingFragment))
        }

        dividerView = rootView?.findViewById<View>(R.id.message_line_divider)
        disclaimerText = rootView?.findViewById<TextView>(R.id.landing_disclaimer)?.apply {
            // Shows the disclaimer with its four placeholders filled by empty strings until
            // applyBootstrapInfo replaces it with linked HTML.
            this.text = String.format(hostActivity.getString(R.string.registration_disclaimer), "", "", "", "")
        }

        reassureText = rootView?.findViewById(R.id.reassure_text)
        reassureTitleText = rootView?.findViewById(R.id.reassure_title_open_keyboard)
        // With no test string id, only reassureText is hidden, and the title view keeps its layout
        // state.
        RegReassureCopyTest.getStringId()?.let { stringId ->
            reassureText?.text = getString(stringId)
            reassureTitleText?.text = getString(stringId)
            reassureText?.visibility = View.VISIBLE
        } ?: reassureText?.run { visibility = View.GONE }

        continueButton!!.setOnClickListener(continueClickListener)
        emailField!!.onFocusChangeListener = BobLandingFocusListener(this)
        emailField!!.setOnEditorActionListener(BobLandingEditorActionListener(this))
        // Must come after every findViewById above, because refreshGoogleSso and
        // applyBootstrapInfo dereference those views with !!.
        refreshLoginState()

        // The global layout listener is added on each onCreateView and removed in onDestroyView.
        keyboardLayoutListener = KeyboardVisibilityListener(this, rootView!!)
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener(
                keyboardLayoutListener
        )

        WxApiHolder.getWxApi()

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Refreshes again on resume, so profile or feature changes made while the fragment was in
        // the background are shown.
        refreshLoginState()
    }

    override fun onDestroyView() {
        // Disposing here stops the lookup's callbacks from running against destroyed views.
        // Clearing the fields lets the next onCreateView start fresh.
        emailLookupDisposable?.dispose()
        emailLookupDisposable = null
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardLayoutListener)
        keyboardLayoutListener = null
        super.onDestroyView()
    }

    override fun onSoftKeyboardStateChanged(visible: Boolean) {
        // An open keyboard hides the reassure body and shows the title version, and a closed
        // keyboard does the reverse.
        reassureText?.visibility = if (visible) View.GONE else View.VISIBLE
        reassureTitleText?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // On becoming visible, registers this fragment as the host's current one and shows the
        // landing header; a null host skips both casts.
        if (isVisibleToUser && hostActivity !== null) {
            (hostActivity as LandingActivityV7).setCurrentFragment(this)
            (hostActivity as LandingActivityV7).showLandingHeader()
        }
    }

    /**
     * Called when the bootstrap info has been received.
     */
    override fun onAuthResult(info: BootstrapInfo) {
        LOG.debug("bootstrapInfoReceived", null)
        // The bootstrap profile may have changed, so the disclaimer is rebuilt and the sign-in
        // options are recomputed.
        applyBootstrapInfo()
        refreshGoogleSso()
    }

    override fun onAuthCancelled() {
        refreshGoogleSso()
    }

    override fun getDialogId(): Int {
        // Returns 0 rather than any of the dialog ids used above.
        return 0
    }
}

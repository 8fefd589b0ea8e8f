/*
 * Runs the one-click phone-number login screen: initAuthPage configures the shared AuthnHelper
 * with a theme, a custom content view and listeners, and startAuthLogin requests the auth page and
 * token, which come back through onLoginPageInComplete and onGetTokenComplete. A success result
 * logs in through loginAction, and failures fall back to the landing screen. A second path starts
 * WeChat login and receives its code in onWechatCodeReturned. The flags authInProgress,
 * fromBobLanding, finishOnBack and privacyChecked are shared between these callbacks, the back
 * handlers and the companion accessors. Auth-page views are reached through
 * Global.visibility().activity whenever that activity is a LoginAuthActivity.
 */
package com.obnevio.cmicsso

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Toast
import android.util.Log
import com.cmic.sso.sdk.AuthThemeConfig
import com.cmic.sso.sdk.activity.LoginAuthActivity
import com.cmic.sso.sdk.auth.AuthnHelper
import com.cmic.sso.sdk.auth.BackPressedListener
import com.cmic.sso.sdk.auth.LoginClickListener
import com.cmic.sso.sdk.auth.LoginPageInListener
import com.cmic.sso.sdk.auth.TokenListener
import com.evernote.Evernote
import com.evernote.client.analytics.EventTracker2
import com.evernote.client.EvernoteSession.AuthExtras
import com.evernote.config.ConfigManager as ConfigurationManager
import com.evernote.ui.helper.BootstrapProfileManager as Login
import com.evernote.ui.landing.BobLandingFragment
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.landing.LoginFragmentFromWechat
import com.evernote.util.AppLocator as Global
import com.evernote.util.ToastUtils
import com.obnevio.privacy.PrivacyUtil
import com.obnevio.voicenote.R
import com.obnevio.voicenote.wxapi.AuthCallback
import com.obnevio.voicenote.wxapi.HostProvider
import com.obnevio.voicenote.wxapi.ProgressHost
import com.obnevio.voicenote.wxapi.WebCallback
import com.obnevio.voicenote.wxapi.WechatLoginManager
import logging.core.Logger
import org.json.JSONObject

/**************************************
 * 一键登录页面
 **************************************/

class QuickLoginActivity : LandingActivityV7(), TokenListener, HostProvider {
    /**
     * Built once by startAuthLogin for the cellular-unavailable tip and then reused by replacing
     * its text, so repeated taps update one toast.
     */
    private var toast: Toast? = null
    /**
     * Created by showProgressDialog and released by dismissProgressDialog, but only when it is
     * showing.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Once true, checkPrivacyAgreement shows no further dialog. It is set from the result of
     * PrivacyUtil.showPrivacyDialog or through the companion setPrivacyChecked.
     */
    var privacyChecked = false
    /**
     * A full-size clickable view laid over the auth page's content root by showOverlay, and read
     * through the companion getOverlayView.
     */
    var overlayView: View? = null
        private set
    private var authnHelper: AuthnHelper? = null
    /**
     * Set when the auth-page login button is tapped, so that reportAuthFailure shows at most one
     * toast per tap.
     */
    private var loginClicked = false
    /**
     * When true, back on a BobLandingFragment returns to one-click auth. The page-in listener
     * clears it, while handleLoginResult, hideBackButton and the companion setter set it.
     */
    private var fromBobLanding = false
    /**
     * Guards against overlapping loginAuth calls. Set in startAuthLogin and cleared by both the
     * page-in and token callbacks.
     */
    private var authInProgress = false
    /**
     * Sent with loginAuth. onGetTokenComplete ignores responses that carry any other request code.
     */
    private val requestCode = 100
    /**
     * Compared as strings with the response's resultCode in onGetTokenComplete, which picks the
     * branch to take.
     */
    private val resultCodeSuccess = "103000"
    private val resultCodeRetryA = "200020"
    private val resultCodeRetryB = "200023"
    private val resultCodeNoCellular = "103211"
    private val resultCodeNetworkA = "200022"
    private val resultCodeNetworkB = "200028"
    /**
     * Compared with the page-in listener's resultCode to detect that the auth page has actually
     * been shown.
     */
    private val authPageShownCode = "200087"
    /**
     * Read by the auth page's back listener. When false, one back press is consumed by resetting
     * it to true instead of finishing.
     */
    private var finishOnBack = true
    val checkTipText = "同意服务协议后才能登录"

    /**
     * getPackageInfo throws when the package is absent, which yields false. The button is offered
     * only when the package exists and the isYXSSOHidden config value is false.
     */
    private fun isYXSSOInstalled(): Boolean {
        val installed = try {
            val packageName = "com.obnevio"
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // the button can also be hidden remotely
        return installed && !ConfigurationManager.getInstance().getValue("isYXSSOHidden", true)!!
    }

    /**
     * Closes the auth page only if it is the activity reported by Global.visibility() and is not
     * already finishing, and suppresses its exit animation with zero transitions.
     */
    private fun finishLoginAuthActivity() {
        val visibility = Global.visibility()
        val activity = visibility.activity
        if (activity != null && activity is LoginAuthActivity && !activity.isFinishing) {
            activity.finish()
            activity.overridePendingTransition(0,0)
        }
    }

    /**
     * Adds the overlay only when none exists or the existing one hangs under a different parent,
     * as happens after a new auth page instance. Its visibility follows
     * PrivacyUtil.shouldShowPrivacyDialog: visible and clickable over the page while the dialog is
     * still due, gone otherwise.
     */
    private fun showOverlay() {
        val visibility = Global.visibility()
        val activity = visibility.activity
        if (activity != null && activity is LoginAuthActivity) {
            if (!activity.isFinishing) {
                val contentView = activity.findViewById<ViewGroup>(android.R.id.content)!!
                if (overlayView == null || overlayView?.parent !== contentView) {
                    overlayView = View(this)
                    overlayView!!.isClickable = true
                    contentView.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    if (PrivacyUtil.shouldShowPrivacyDialog()) {
                        overlayView?.visibility = View.VISIBLE
                    }else{
                        overlayView?.visibility = View.GONE
                    }
                    overlayView?.setOnClickListener(QuickLoginActivityClickListener(this))
                }

            }

        }
    }

    /**
     * Does nothing once privacyChecked is true or when no live activity is available to host the
     * dialog.
     */
    private fun checkPrivacyAgreement() {
        if (!privacyChecked) {
            val visibility = Global.visibility()
            val activity = visibility.activity
            if (activity != null && !activity.isFinishing) {
                privacyChecked = PrivacyUtil.showPrivacyDialog(activity, PrivacyVisibilityListener(this))
            }
        }
    }

    /**
     * The loading flags are set before the account check, so they are true even when an active
     * account skips the launch. Any exception is printed and swallowed.
     */
    fun startWechatLogin() {
        try {
            mWechatLoginLoading = true
            isWechatLoginFromOneClick = true
            val accountManager = Global.accountManager()
            if (!accountManager.hasActiveAccount()) {
                backButton.visibility = View.VISIBLE
                WechatLoginManager(null).launchWechatLogin(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the current activity is not the auth page or when any Throwable occurs
     * during the search.
     */
    fun findCheckBox(): CheckBox? {
        try {
            val visibility = Global.visibility()
            val activity = visibility.activity
            if (activity != null && activity is LoginAuthActivity) {
                val contentView = activity.findViewById<ViewGroup>(android.R.id.content)!!
                return findCheckBoxRecursive(contentView)
            }
        } catch (tr: Throwable) {
            return null
        }
        return null
    }

    /**
     * Depth-first search in child order that returns the first CheckBox met, so a CheckBox nested
     * early wins over a later direct child.
     */
    private fun findCheckBoxRecursive(container: ViewGroup?): CheckBox? {
        if (container == null) {
            return null
        }
        val count = container.childCount
        var index = 0
        while (index < count) {
            val child = container.getChildAt(index)
            if (child is CheckBox) {
                return child
            }
            if (child is ViewGroup) {
                val nested = findCheckBoxRecursive(child)
                if (nested != null) {
                    return nested
                }
            }
            index += 1
        }
        return null
    }

    /**
     * The reference is cleared only together with a dismiss, so a dialog that was never shown
     * keeps its reference.
     */
    private fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Sets up the auth helper, its page-in listener and the page theme. If the custom layout fails
     * to inflate, the theme is built without a custom content view and the code carries on.
     */
    private fun initAuthPage(){
        if (!Evernote.isCustomBuild()) {
            AuthnHelper.setDebugMode(true)
        }
        authnHelper = AuthnHelper.getInstance(application)
        authnHelper?.setPageInListener(object: LoginPageInListener{
            override fun onLoginPageInComplete(resultCode: String?, jsonObject: JSONObject?) {
                // Any page-in result ends the pending request and resets fromBobLanding. Only the
                // page-shown code goes on to add the overlay, show back, prompt for privacy and
                // track the event.
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "loginPageInComplete: resultCode = $resultCode, response = $jsonObject")
                }
                authInProgress = false
                fromBobLanding = false
                if (resultCode == authPageShownCode) {
                    showOverlay()
                    showBackButton()
                    checkPrivacyAgreement()
                    EventTracker2.trackEvent("CM_Fast-login", "show_authorizationpage", " ", null)
                }
            }
        })
        // Offsets, sizes and margins are passed straight to the builder. The privacy box starts
        // unchecked through setPrivacyState(false), and checkTipText is what the page shows while
        // it is unchecked.
        val configBuilder = AuthThemeConfig.Builder()
            .setStatusBar(Color.parseColor("#ffffffff"), true)
            .setNumberSize(32)
            .setNumberColor(Color.parseColor("#ff333333"))
            .setNumFieldOffsetY(226)
            .setLogBtnText(getString(R.string.one_click_login), Color.parseColor("#ffffffff"), 15)
            .setLogBtnImgPath("green_border_solid_background")
            .setLogBtnMargin(20,20)
            .setLogBtn(-1,44)
            .setLogBtnOffsetY(360)
            .setLogBtnClickListener(object : LoginClickListener {
                // Only records the tap, which later gates the failure toast in reportAuthFailure.
                override fun onLoginClickStart(context: Context?, jsonObject: JSONObject?) {
                    EventTracker2.trackEvent("CM_Fast-login", "click_authorizationpage_button", " ", null)
                    loginClicked = true
                }

                override fun onLoginClickComplete(context: Context?, jsonObject: JSONObject?) {

                }

            })
            .setCheckBoxImgPath("checkbox_on", "checkbox_off", 14, 14)
            .setCheckTipText(checkTipText)
            .setPrivacyState(false)
            .setPrivacyAlignment("登录注册代表你已同意 $$《运营商条款》$$。", "", "", "", "")
            .setPrivacyText(10, Color.parseColor("#ff666666"), Color.parseColor("#ff00b548"), false)
            .setPrivacyMargin(40, 40)
            .setPrivacyOffsetY_B(27)
            .setAuthPageActIn("slide_in_bottom_fast", "no_anim")
            .setAuthPageActOut("no_anim", "slide_out_bottom_fast")
            .setBackPressedListener(object : BackPressedListener {
                // Finishes this activity unless onWechatCodeReturned set finishOnBack to false
                // after an empty code, in which case this press only re-arms the flag.
                override fun onBackPressed() {
                    if (finishOnBack) {
                        finish()
                    } else {
                        finishOnBack = true
                    }
                }
            })
        var contentView: View? = null
        try {
            // The RelativeLayout is only the parent passed to inflate with attachToRoot false, so
            // the inflated view gets matching layout params without being attached.
            val rootView = android.widget.RelativeLayout(this)
            rootView.layoutParams = android.widget.RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT
            )
            val inflatedView = layoutInflater.inflate(R.layout.one_click_login_yx_layout, rootView, false)
            contentView = inflatedView
            val otherLoginContainer = inflatedView.findViewById<android.widget.LinearLayout>(R.id.one_click_login_other_container)!!
            val wechatButton = inflatedView.findViewById<android.view.View>(R.id.one_click_login_wechat)!!
            val otherButton = inflatedView.findViewById<android.view.View>(R.id.one_click_login_other)!!

            val yxButton = inflatedView.findViewById<android.view.View>(R.id.yx_login)!!
            // Click tags 0, 1 and 2 tell QuickLoginClickListener which of the three buttons was
            // tapped.
            if (isYXSSOInstalled()) {
                yxButton.visibility = android.view.View.VISIBLE
                yxButton.setOnClickListener(QuickLoginClickListener(0,this))
            }else{
                yxButton.visibility = android.view.View.GONE
            }
            wechatButton.setOnClickListener(QuickLoginClickListener(1,this))
            otherButton.setOnClickListener(QuickLoginClickListener(2,this))
            // post queues OtherLoginLayoutTask on the container's UI thread to run after the
            // current work, instead of running it during setup.
            otherLoginContainer.post(OtherLoginLayoutTask(this,otherLoginContainer))
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            contentView = null
        }
        // A null contentView here means inflation or a lookup failed, so the theme falls back to
        // the builder's default content.
        if (contentView != null) {
            configBuilder.setAuthContentView(contentView)
        }
        authnHelper?.setAuthThemeConfig(configBuilder.build())
    }

    /**
     * initAuthPage runs before super.onCreate, so the helper and theme exist before the base setup
     * and before startAuthLogin(false), which skips the network check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initAuthPage()
        super.onCreate(savedInstanceState)
        showBackButton()
        startAuthLogin(false)
    }

    /**
     * The helper comes from getInstance, and its listeners capture this activity, so both are
     * cleared before the activity goes away.
     */
    override fun onDestroy() {
        dismissProgressDialog()
        authnHelper?.setAuthThemeConfig(null)
        authnHelper?.setPageInListener(null)
        super.onDestroy()
    }

    /**
     * authInProgress is cleared before any branch, so a retry can start whatever the outcome.
     */
    override fun onGetTokenComplete(requestCode: Int, response: JSONObject?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "getTokenComplete: requestCode = $requestCode, response = $response")
        }
        authInProgress = false
        // Branches on resultCode: success with a token logs in, the two retry codes and the
        // no-cellular code fall back, the two network codes report a network message, and any
        // other code reports a generic failure.
        if (requestCode == this.requestCode) {
            if (response == null) {
                showToast(getString(R.string.one_click_login_sign_failed))
            } else {
                val resultCode = response.optString("resultCode")
                val token = response.optString("token")
                if (resultCode == resultCodeSuccess) {
                    // A success code that arrives with an empty token does nothing further.
                    if (token.isNotEmpty()) {
                        val extras = AuthExtras()
                        extras.cmicAuthToken = token
                        loginAction(extras)
                    }
                } else if (resultCode == resultCodeRetryA || resultCode == resultCodeRetryB) {
                    fallBackToLanding()
                    EventTracker2.trackEvent("CM_Fast-login", "gain_authorizationpage_fail", " ", null)
                } else if (resultCode == resultCodeNoCellular) {
                    showToast(getString(R.string.one_click_login_cellular_unavailable))
                    fallBackToLanding()
                } else if (resultCode == resultCodeNetworkA || resultCode == resultCodeNetworkB) {
                    val message = getString(R.string.one_click_login_network_unavailable)
                    reportAuthFailure(resultCode, message)
                    fallBackToLanding()
                    EventTracker2.trackEvent("CM_Fast-login", "gain_authorizationpage_fail", " ", null)
                } else {
                    val message = getString(R.string.one_click_login_sign_failed)
                    reportAuthFailure(resultCode, message)
                    fallBackToLanding()
                    EventTracker2.trackEvent("CM_Fast-login", "gain_authorizationpage_fail", " ", null)
                }
            }
        }
    }

    /**
     * Acts only when the auth page is not the current activity, and then refreshes the privacy
     * mask on the landing screen.
     */
    private fun fallBackToLanding() {
        val vis = Global.visibility()
        val topActivity = vis.activity
        if (topActivity != null && topActivity !is LoginAuthActivity) {
            refreshPrivacyMask()
        }
    }

    /**
     * Does nothing while a dialog is already showing. Otherwise it builds a non-cancelable
     * indeterminate dialog on the current live activity.
     */
    private fun showProgressDialog() {
        if (progressDialog?.isShowing == true) {
            return
        }
        val visibility = Global.visibility()
        val activity = visibility.activity
        if (activity != null && !activity.isFinishing) {
            progressDialog = ProgressDialog(activity).apply {
                setMessage(getString(R.string.please_wait))
                isIndeterminate = true
                setCancelable(false)
                show()
            }

        }
    }

    /**
     * The toast is shown only after a login tap and resets the flag, while the tracking event with
     * the Errorcode parameter is always sent.
     */
    private fun reportAuthFailure(errorCode: String, message: String) {
        if (loginClicked) {
            loginClicked = false
            showToast(message)
        }
        val data = HashMap<String, String>().apply {
            put("Errorcode", errorCode)
        }
        EventTracker2.trackEventWithParams("CM_Fast-login", "gain_authorizationpage", "fail", null, data)
    }

    /**
     * Null or empty messages are dropped without showing anything.
     */
    private fun showToast(message: String?) {
        if (message.isNullOrEmpty()) {
            return
        }
        ToastUtils.Builder(
            Toast.LENGTH_SHORT,
            Gravity.CENTER,
            true,
            message,
            0,
            0
        ).show()
    }

    /**
     * Passes the current account's auth token to the WeChat manager, which reports back through
     * the callback.
     */
    override fun bindAccountWithWechat(authCallback: AuthCallback) {
        val acc = account.info()
        WechatLoginManager(null).fetchWechatInfo(acc.authToken, authCallback)
    }

    /**
     * The activity itself serves as the ProgressHost.
     */
    override fun getHost(): ProgressHost {
        return this
    }

    /**
     * Returns the dialog unshown and leaves showing it to the caller, or null when no live
     * activity is available.
     */
    override fun buildProgressDialog(message: String?, cancelable: Boolean): Dialog? {
        val accountVis = Global.visibility()
        val activity = accountVis.activity
        if (activity != null && !activity.isFinishing) {
            val dialog = ProgressDialog(activity)
            dialog.setMessage(message)
            dialog.isIndeterminate = true
            dialog.setCancelable(false)
            return dialog
        } else {
            return null
        }
    }

    /**
     * Codes are ignored unless a WeChat login was started through startWechatLogin, which sets
     * mWechatLoginLoading.
     */
    override fun onWechatCodeReturned(code: String?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "wechatCodeReturned code = $code, mWechatLoginLoading = $mWechatLoginLoading")
        }
        if (!mWechatLoginLoading) {
            return
        }
        try {

            // An empty or null code ends the attempt: the flags and dialogs are reset, and
            // finishOnBack is set so the next back press on the auth page stays.
            if (TextUtils.isEmpty(code)) {
                finishOnBack = false
                mWechatLoginLoading = false
                dismissProgressDialog()
                hideGenericProgressDialog()
                showToast(getString(R.string.wechat_auth_fail_title))
                return
            }
            val wechatLoginManager = WechatLoginManager(null)
            // The dialog is shown before verification starts. Every callback below dismisses both
            // progress dialogs first.
            showProgressDialog()
            wechatLoginManager.verifyWechatCode((object : WebCallback {
                override fun getContext(): Context {
                    return this@QuickLoginActivity
                }

                // The auth page is closed before account creation, and the
                // skipBindPhoneNumberEnabled config value chooses between creating the account
                // directly and showing the page that binds a mobile number.
                override fun onComplete() {
                    this@QuickLoginActivity.dismissProgressDialog()
                    this@QuickLoginActivity.hideGenericProgressDialog()
                    finishLoginAuthActivity()
                    val isSkipBindPhoneNumberEnabled =
                        ConfigurationManager.getInstance().getValue("skipBindPhoneNumberEnabled", false)

                    if (isSkipBindPhoneNumberEnabled!!) {
                        wechatLoginManager.startCreateAccount(this@QuickLoginActivity)
                    } else {
                        showWechatCreateWithMobilePage()
                    }
                }

                override fun onFailure(errMsg: String) {
                    this@QuickLoginActivity.dismissProgressDialog()
                    this@QuickLoginActivity.hideGenericProgressDialog()
                    this@QuickLoginActivity.showLoginError(errMsg)
                }

                // Logs in only when content.authToken is non-empty. A missing content object or
                // token leaves the screen as it is.
                override fun onResult(resultContent: JSONObject) {
                    this@QuickLoginActivity.dismissProgressDialog()
                    this@QuickLoginActivity.hideGenericProgressDialog()
                    val content = resultContent.optJSONObject("content")
                    val authToken = content?.optString("authToken")
                    if (!TextUtils.isEmpty(authToken)) {
                        val authExtras = AuthExtras()
                        authExtras.wechatAuthToken = authToken
                        loginAction(authExtras)
                    }
                }

            }), code)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Status 4 switches to the landing flow, making back return to auth and closing the auth page.
     * The base class still handles every intent.
     */
    override fun handleLoginResult(intent: Intent?): Boolean {
        if (intent != null && intent.getIntExtra("status", 0) == 4) {
            isWechatLoginFromOneClick = false
            fromBobLanding = true
            backButton.visibility = View.VISIBLE
            finishLoginAuthActivity()
        }
        return super.handleLoginResult(intent)
    }

    /**
     * Only for a one-click WeChat login with request 1027: result 1026 or 1025 falls through to
     * super, while any other result, for example 0, restarts auth and skips super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (isWechatLoginFromOneClick) {
            if (requestCode == 1027){
                when (resultCode) {
                    1026,1025 -> {

                    }
                    else -> {
                        startAuthLogin(true)
                        return
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back restarts auth from the WeChat fragment, or from the landing fragment when
     * fromBobLanding is set. Otherwise it acts as home unless a request is pending.
     */
    override fun onBackPressed() {
        if (isWechatLoginFromOneClick && currentFragment != null
            && currentFragment is LoginFragmentFromWechat) {
            startAuthLogin(true)
        } else if (!isWechatLoginFromOneClick && fromBobLanding && currentFragment != null
            && currentFragment is BobLandingFragment) {
            startAuthLogin(true)
        } else if (fromBobLanding && currentFragment != null && currentFragment is BobLandingFragment) {
            startAuthLogin(true)
        } else {
            if (authInProgress) {
                return
            }
            onActionBarHomeIconClicked()
        }
    }

    /**
     * For the profile named below, the back button stays visible and fromBobLanding is set instead
     * of hiding it.
     */
    override fun hideBackButton() {
        val login = Login.getInstance()
        if ("Evernote-China" != login.selectedProfile.name) {
            fromBobLanding = false
            super.hideBackButton()
        }else{
            fromBobLanding = true
            backButton.visibility = View.VISIBLE
        }
    }

    /**
     * Maps the generic sign-in issue string to the one-click failure text and shows any other
     * message as it is.
     */
    override fun showLoginError(error: String?) {
        if (error.isNullOrEmpty()) {
            return
        }
        if (error == getString(R.string.sign_in_issue)) {
            showToast(getString(R.string.one_click_login_sign_failed))
        } else {
            showToast(error)
        }
    }

    /**
     * authEver true checks the network first. authEver false, as used by onCreate, skips that
     * check.
     */
    fun startAuthLogin(authEver: Boolean) {
        if (authEver) {
            val type: JSONObject? = authnHelper?.getNetworkType(application)
            // A missing result counts as 0. Only 1 or 3 pass, so for example 2 shows the tip and
            // returns.
            val networkType = type?.optInt("networkType") ?: 0
            // one-click login needs mobile data
            val cellularReady = networkType == 1 || networkType == 3
            if (!cellularReady) {
                val tipText = getString(R.string.one_click_login_cellular_unavailable)
                if (toast == null) {
                    toast = ToastUtils.Builder(
                        Toast.LENGTH_SHORT,
                        Gravity.CENTER,
                        true,
                        tipText,
                        0,
                        0
                    ).build()
                } else {
                    toast?.apply {
                        setText(tipText)
                        duration = Toast.LENGTH_SHORT
                    }
                }
                toast?.show()
            }
            if (!cellularReady) {
                return
            }
        }
        // Rebuilds the theme if it is absent, for example after onDestroy cleared it on the shared
        // helper.
        if (authnHelper?.authThemeConfig == null) {
            initAuthPage()
        }
        // A second call while one request is pending is dropped until a callback clears the flag.
        if (authInProgress) {
            return
        }
        authInProgress = true
        authnHelper?.loginAuth("YOUR_CMIC_APP_ID", "YOUR_CMIC_APP_KEY", this@QuickLoginActivity, requestCode)
    }

    /** The click and privacy listeners of this screen reach its state through these. */
    companion object {
        @JvmStatic
        internal fun checkPrivacyAgreement(activity: QuickLoginActivity) = activity.checkPrivacyAgreement()

        @JvmStatic
        internal fun setPrivacyChecked(activity: QuickLoginActivity, checked: Boolean) {
            activity.privacyChecked = checked
        }

        @JvmStatic
        internal fun getOverlayView(activity: QuickLoginActivity): View? = activity.overlayView

        /** Other login methods were picked: back from the landing page returns to one-click auth. */
        @JvmStatic
        internal fun setOtherLoginSelected(activity: QuickLoginActivity, selected: Boolean) {
            activity.fromBobLanding = selected
        }

        @JvmStatic
        internal fun getBackImg(activity: QuickLoginActivity): ImageView = activity.backButton

        /**
         * Lets the click listeners close the auth page with the same checks as
         * finishLoginAuthActivity.
         */
        @JvmStatic
        internal fun closeAuthPage(activity: QuickLoginActivity) = activity.finishLoginAuthActivity()

        /**
         * Same rule as fallBackToLanding: the mask is refreshed only when the auth page is not on
         * top.
         */
        @JvmStatic
        internal fun resumeLandingFlow(activity: QuickLoginActivity) = activity.fallBackToLanding()

        @JvmStatic
        internal fun findCheckBox(activity: QuickLoginActivity): CheckBox? = activity.findCheckBox()

        @JvmStatic
        internal fun getCheckTipText(activity: QuickLoginActivity): String = activity.checkTipText

        @JvmStatic
        internal fun startWechatOneClickLogin(activity: QuickLoginActivity) = activity.startWechatLogin()
    }
}

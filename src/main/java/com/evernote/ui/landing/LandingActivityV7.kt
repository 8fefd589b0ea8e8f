/*
 * Drives the sign-in landing screen. An outer two-page pager holds a landing fragment and a state
 * fragment, and the state fragment's own six-page pager hosts the registration, login, mobile
 * sign-up and WeChat forms. Navigation methods move the outer pager and install one-shot page
 * listeners; once the adapters report ready, these switch the inner page and configure the form
 * shown. Header, toolbar, illustration and privacy-mask visibility are recomputed from split-test
 * and feature flags, keyboard state and the shared wechatLoginState. Google, credential-save,
 * WeChat and single sign-on results all end in loginAction, and a throttled queue polls bootstrap
 * info while the activity is resumed.
 */
package com.evernote.ui.landing

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.view.RangedViewPager
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.autofill.AutofillManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Nullable
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.adapter.EvernoteFragmentPagerAdapter
import com.evernote.client.AbstractAccount
import com.evernote.client.BootstrapManager
import com.evernote.client.EvernoteSession
import com.evernote.client.analytics.EventTracker2
import com.evernote.client.gtm.tests.AutofillTest
import com.evernote.client.gtm.tests.RegImagesTest
import com.evernote.client.gtm.tests.RegVisualCleanupTest
import com.evernote.common.util.AppInstaller
import com.evernote.config.ConfigManager
import com.evernote.engine.oem.OEMEngine
import com.evernote.help.ThrottledTaskQueue
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.InterceptableRelativeLayout
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.StateFragment
import com.evernote.ui.TestPreferenceActivity
import com.evernote.ui.helper.BootstrapProfileManager
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.landing.viewmodel.YxAuthLoginViewModel
import com.evernote.ui.widgetfle.WidgetFleActivity
import com.evernote.util.ActivityTracker
import com.evernote.util.AppLocator
import com.evernote.util.ClipboardUtils
import com.evernote.util.ErrorReporter
import com.evernote.util.DiagnosticsReporter
import com.evernote.util.Features
import com.evernote.util.GoogleSignInHelper
import com.evernote.util.SmartLockHelper
import com.evernote.util.SoftKeyboardVisibilityListener
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.evernote.weburl.WebUrls
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.tencent.android.tpush.XGPushManager
import com.obnevio.cmicsso.QuickLoginActivity
import com.obnevio.login.LoginActions
import com.obnevio.privacy.PrivacyListener
import com.obnevio.privacy.PrivacyUtil
import com.obnevio.ssologin.registerReceiver as registerSsoReceiver
import com.obnevio.ssologin.setCallback as setSsoCallback
import com.obnevio.ssologin.showErrorDialog as showSsoErrorDialog
import com.obnevio.ssologin.startSsoLogin
import com.obnevio.ssologin.unregisterReceiver as unregisterSsoReceiver
import com.obnevio.ssologin.SsoLoginCallback
import com.obnevio.voicenote.R
import com.obnevio.voicenote.wxapi.AuthCallback
import com.obnevio.voicenote.wxapi.WebCallback
import com.obnevio.voicenote.wxapi.WechatLoginManager
import app.market.MarketLauncher

import org.json.JSONObject

import java.util.HashMap

import kotlin.math.max

/**
 * The activity is also its own outer-pager page listener, registered in initUI. It also acts as
 * the Google client's connection-failure listener.
 */
open class LandingActivityV7 : LandingActivity(), ViewPager.OnPageChangeListener, GoogleApiClient.OnConnectionFailedListener {
    init {
        Evernote.isCustomBuild()
    }

    /**
     * The lateinit views below are assigned in initUI. Reading any of them before initUI has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var rootLayout: InterceptableRelativeLayout
    private var testButtonsContainer: View? = null
    protected var viewPager: RangedViewPager? = null
    private lateinit var visualSection: ViewGroup
    private lateinit var testSettingsButton: TextView
    private lateinit var splitTestTextView: TextView
    private lateinit var toggleServiceView: TextView
    /**
     * This is the outer adapter. It stays null until initUI, so every pagerAdapter!! in this class
     * assumes initUI has run. The page listener classes also read it to remove themselves once
     * they have fired.
     */
    internal var pagerAdapter: LandingPagerAdapter? = null
    private val navigationClickListener = View.OnClickListener { onActionBarHomeIconClicked() }
    /**
     * Bundle key for the outer page index. It is written in onSaveInstanceState and read back in
     * initUI.
     */
    private val currentPageIndexKey = "current_page_index"

    protected fun refreshHeader() {
        if (viewPager == null) {
            LOG.warn("refreshHeader - mViewPager is null; aborting", null)
            return
        }
        // The green back arrow is used only in the visual-cleanup variant, and only while the
        // resolved inner page is a registration or login fragment. In every other case
        // showTheLayout stays false and the navigation icon is removed.
        val showBobLayout = RegVisualCleanupTest.showVisualChange()
        var showTheLayout = false
        if (showBobLayout) {
            val currentFragment = getCurrentFragment()
            showTheLayout = currentFragment is RegistrationFragment<*> || currentFragment is LoginFragment<*>
        }
        val toolbar = this.toolbar
        // The whole block is skipped when the toolbar is hidden and the OPENID_GOOGLE feature is
        // off, so a hidden toolbar stays hidden here.
        if (toolbar != null && (toolbar.visibility == View.VISIBLE || AppLocator.features().isEnabledForAccount(Features.Feature.OPENID_GOOGLE, account))) {
            ToolbarUtils.setContentInset(toolbar, 0)
            if (showTheLayout) {
                val drawable = resources.getDrawable(R.drawable.ic_back_green).mutate()
                if (RegVisualCleanupTest.showVisualChange()) {
                    DrawableCompat.setTint(drawable, resources.getColor(R.color.gray_9a))
                }
                toolbar.navigationIcon = drawable
                toolbar.setNavigationOnClickListener(navigationClickListener)
            } else {
                toolbar.navigationIcon = null
                toolbar.setNavigationOnClickListener(null)
            }
            // Worked case: with the feature on and the keyboard hidden, visibility becomes false.
            // The toolbar goes GONE and the visual section becomes VISIBLE. Once the keyboard
            // shows, both flip. With the feature off, the toolbar always ends up visible.
            var visibility = true
            if (AppLocator.features().isEnabledForAccount(Features.Feature.OPENID_GOOGLE, account) && !isSoftKeyboardVisible) {
                visibility = false
            }
            toolbar.visibility = if (visibility) View.VISIBLE else View.GONE
            // While a WeChat login is under way, the visual section keeps whatever
            // hideLandingHeader set.
            if (!isDoingWechatLogin) {
                visualSection.visibility = if (visibility) View.GONE else View.VISIBLE
            }
            if (RegVisualCleanupTest.showVisualChange()) {
                ViewCompat.setElevation(toolbar, 0F)
            }
        }
    }

    /**
     * Set once in onCreate, before refreshSvgLayouts first reads it.
     */
    private var isTablet = false
    protected var explanationText: TextView? = null
    protected var logoImageView: AppCompatImageView? = null
    protected lateinit var backButton: ImageView
    @Nullable private var illustrationImage: AppCompatImageView? = null
    protected var originalLayout: LinearLayout? = null
    protected lateinit var splashHelper: SoftKeyboardVisibilityListener
    protected var toolbar: Toolbar? = null
    @com.evernote.android.state.State
    protected var mIsTestUnset: Boolean = false
    /**
     * This is a main-looper handler created in onCreate. hideLandingHeader uses it to defer focus
     * fixes.
     */
    private lateinit var uiHandler : Handler
    /**
     * Exposed as a plain field for Java callers. getGoogleApiClient creates it lazily, and the
     * 1061 dialog reads it.
     */
    @JvmField
    protected var googleApiClient: GoogleApiClient? = null
    /**
     * Bootstrap polling queue. onCreate creates it, onResume starts it, onPause clears it, and
     * onDestroy shuts it down and nulls it.
     */
    protected var pollScheduler: ThrottledTaskQueue<Void>? = null
    /**
     * The instance is kept so that onDestroy can unregister the same callback object it
     * registered.
     */
    private var autofillCallback: AutofillManager.AutofillCallback? = null

    /**
     * Rebuilds the landing header. On the first call it inflates the stubs; it then sizes margins
     * from the screen height, applies the variant's logo, text and colours, and refreshes the
     * header, inner forms and illustration. It is reached from processIntent,
     * onConfigurationChanged, onResume and a completed bootstrap.
     */
    fun refreshSvgLayouts() {
        val color = if (RegVisualCleanupTest.showVisualChange()) {
            resources.getColor(R.color.yxcommon_day_ffffff)
        } else {
            resources.getColor(R.color.new_evernote_green)
        }
        val refreshToolbar = AppLocator.features().isEnabledForAccount(Features.Feature.OPENID_GOOGLE, account) || RegVisualCleanupTest.showVisualChange()
        // ViewStub.inflate replaces the stub in the hierarchy. Later calls therefore find null
        // here and reuse the views stored on the first call.
        var stub: ViewStub? = findViewById(R.id.landing_original_view_stub)

        if (null != stub) {
            stub.inflate()
            originalLayout = findViewById(R.id.landing_original_view)
            illustrationImage = findViewById(R.id.image_illustration)
            explanationText = findViewById(R.id.landing_animated_explanation)
            explanationText!!.setText(R.string.landing_animated_explanation)
            logoImageView = findViewById(R.id.evernote_logo_image_view)
        }
        // Requires the stub to have been inflated by this call or an earlier one, because
        // logoImageView is assigned only inside that branch.
        val newLogoImageView = logoImageView!!
        val logoImageLayoutParams = newLogoImageView.layoutParams as LinearLayout.LayoutParams
        val logoImageResources = resources
        val logoImageViewMargin20 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20F,
                logoImageResources.displayMetrics
        ).toInt()
        val logoImageViewMargin40 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                52F,
                logoImageResources.displayMetrics
        ).toInt()
        // Height in pixels divided by density gives height in dp. Example: 2400px at density 3
        // gives 800dp, which is above 640, so the logo's top margin is 52dp. 1920px at density 3
        // gives exactly 640, which is not above, so the margin is 20dp.
        val screenRatio = DeviceHelper.getScreenHeight() / DeviceHelper.getDensity()
        val logoImageViewMarginTop = if (screenRatio > 640f) logoImageViewMargin40 else logoImageViewMargin20
        logoImageLayoutParams.setMargins(0, logoImageViewMarginTop, 0, 0)
        newLogoImageView.layoutParams = logoImageLayoutParams

        val newIllustrationImage = illustrationImage
        val illustrationImageLayoutParams = newIllustrationImage!!.layoutParams as LinearLayout.LayoutParams
        val illustrationImageResources = resources
        var illustrationImageViewMargin10 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10F,
                illustrationImageResources.displayMetrics
        ).toInt()
        var illustrationImageViewMargin20 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20F,
                illustrationImageResources.displayMetrics
        ).toInt()
        // Uses the same 640dp threshold as the logo. Taller screens get 66dp above and 47dp below
        // the illustration instead of 10dp and 20dp.
        if (DeviceHelper.getScreenHeight() / DeviceHelper.getDensity() > 640f) {
            illustrationImageViewMargin10 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    66F,
                    illustrationImageResources.displayMetrics
            ).toInt()
            illustrationImageViewMargin20 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    47F,
                    illustrationImageResources.displayMetrics
            ).toInt()
        }
        illustrationImageLayoutParams.setMargins(0, illustrationImageViewMargin10, 0, illustrationImageViewMargin20)
        newIllustrationImage.layoutParams = illustrationImageLayoutParams
        val screenWidthDp: Int = DeviceHelper.pxToDp(DeviceHelper.getScreenWidth())
        val screenHeightDp: Int = DeviceHelper.pxToDp(DeviceHelper.getScreenHeight())
        // Uses the larger of the two dp sizes, so isSmallScreen is true only when both width and
        // height are under 590dp.
        val minScreenSizeDp: Int = max(screenWidthDp, screenHeightDp)
        val isSmallScreen = minScreenSizeDp < 590
        resources.getDimensionPixelOffset(R.dimen.landing_svg_stack_width)
        resources.getDimensionPixelOffset(R.dimen.landing_svg_stack_height)
        LOG.debug("refreshOriginalSVGLayouts(): $screenWidthDp,$screenHeightDp < 590", null)

        if (isSmallScreen) {
            LOG.debug("refreshOriginalSVGLayouts(): isSmallScreen", null)
        } else if (isTablet) {
            LOG.debug("refreshOriginalSVGLayouts(): isTablet", null)
        } else {
            LOG.debug("refreshOriginalSVGLayouts(): isNormal", null)
        }
        // In the visual-cleanup variant, tablets get the larger description size and centred
        // content. Phones get the variant text size, centred in the image control group and
        // bottom-centred otherwise.
        if (RegVisualCleanupTest.showVisualChange()) {
            logoImageView!!.setImageResource(R.mipmap.splash_logo)
            if (isTablet) {
                explanationText!!.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.landing_evernote_description_text_size_larger)
                )
                originalLayout!!.gravity = Gravity.CENTER
            } else {
                explanationText!!.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(if (RegVisualCleanupTest.showVisualChange()) R.dimen.landing_evernote_description_text_size_visual_cleanup else R.dimen.landing_evernote_description_text_size)
                )
                originalLayout!!.gravity = if (RegImagesTest.isControlGroup()) Gravity.CENTER else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        } else {
            throw NullPointerException()
        }
        // The header stub is inflated at most once, and only when the Google feature or the visual
        // variant needs a toolbar. Otherwise toolbar stays null and the null-safe calls below skip
        // it.
        if (refreshToolbar) {
            stub = findViewById(R.id.landing_header_view_stub)
            if (null != stub) {
                stub.inflate()
                toolbar = findViewById(R.id.toolbar)
                ToolbarUtils.setupToolbarTitleText(this, toolbar!!, "", null)
                // Outside the visual variant, the toolbar title is stretched to full width and
                // centred.
                if (!RegVisualCleanupTest.showVisualChange()) {
                    val toolbarTitle = toolbar!!.findViewById<TextView>(com.obnevio.voicenote.R.id.title)!!
                    toolbarTitle.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                    toolbarTitle.gravity = Gravity.CENTER
                }
            }
        }
        originalLayout?.visibility = View.VISIBLE
        // At this point the toolbar is visible only with the Google feature on and the keyboard
        // up. refreshHeader, called just below, applies its own rule afterwards.
        toolbar?.visibility = if ((AppLocator.features().isEnabledForAccount(Features.Feature.OPENID_GOOGLE, account) && isSoftKeyboardVisible)
        ) View.VISIBLE else View.GONE
        if (!isDoingWechatLogin) {
            visualSection.visibility = View.VISIBLE
        }
        rootLayout.setBackgroundColor(color)
        visualSection.setBackgroundColor(color)
        // The debug test buttons, made visible in initUI, are restyled so they stay readable on
        // the new background colour.
        if (testButtonsContainer != null && testButtonsContainer!!.visibility == View.VISIBLE) {
            for (view in arrayOf(testSettingsButton, toggleServiceView, splitTestTextView)) {
                view.setBackgroundResource(if (RegVisualCleanupTest.showVisualChange()) R.drawable.green_circle else R.drawable.white_circle)
                view.setTextColor(resources.getColor(if (RegVisualCleanupTest.showVisualChange()) R.color.yxcommon_day_ffffff else R.color.v6_green))
            }
        }
        refreshHeader()
        // Any exception from the page getters or the refresh calls is logged, so the illustration
        // update below still runs.
        try {
            val loginFragment = this.loginFragment
            if (loginFragment != null) {
                loginFragment.updateSignupOptions()
            }
            val registrationFragment = this.registrationFragment
            if (registrationFragment != null) {
                registrationFragment.refreshSignUpViews()
            }
        } catch (ex: Exception) {
            LOG.error("refreshViewPagerFragments - exception thrown refreshing fragments: ", ex)
        }
        refreshUi()
    }

    /**
     * Shows or hides the illustration based on the measured header height, and enlarges the debug
     * button text on tablets.
     */
    fun refreshUi() {
        if (isTablet && !Evernote.isCustomBuild()) {
            testSettingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20F)
            splitTestTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20F)
        }
        if (logoImageView != null) {
            val height = DeviceHelper.getVisibleHeight(this)
            // The null slot is skipped by the null-safe also. All heights read zero until the
            // views have been through a layout pass.
            val views: Array<View?> = arrayOf<View?>(logoImageView, explanationText, null, illustrationImage)
            var headerElementsHeight = 0
            views.indices.forEach { view ->
                views[view]?.also {
                    headerElementsHeight += it.height
                }
            }
            if (!RegVisualCleanupTest.showVisualChange()) {
                LOG.debug("refreshUI - height = $height; headerElementsHeight = $headerElementsHeight", null)
                // In the control layout, the illustration is hidden when logo, text and
                // illustration together exceed a third of the visible height. Example: with a
                // visible height of 1800px and a header of 700px, 700 > 594, so it is hidden.
                setIllustrationHidden(headerElementsHeight > height * 0.33f)
            } else if (!RegImagesTest.isControlGroup()) {
                illustrationImage?.also {
                    it.visibility = View.VISIBLE
                    it.setImageResource(RegImagesTest.getImageDrawableId()!!)
                }
                val headerHeight = headerElementsHeight

                // The post runs after this method returns and the layout has been measured. It
                // compares the container's laid-out height with the header height captured now.
                originalLayout!!.post {
                    setIllustrationHidden(originalLayout!!.height < headerHeight)
                }
            }
            setIllustrationHidden(ActivityTracker.isLandscape(this))
        }
    }

    private fun setIllustrationHidden(hidden: Boolean) {
        illustrationImage?.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * The service toggle appears only when bootstrap offers more than one profile. Its label
     * depends on whether the selected profile's name equals the fixed name below.
     */
    protected fun updateAppNameLabel() {
        if (BootstrapManager.hasMultipleProfiles()) {
            toggleServiceView.visibility = View.VISIBLE
            if ("Evernote-China".equals(BootstrapProfileManager.getInstance().selectedProfile.name)) {
                toggleServiceView.setText(R.string.yx)
            } else {
                toggleServiceView.setText(R.string.en)
            }
        } else {
            toggleServiceView.visibility = View.GONE
        }
    }

    /**
     * Passes the current account's auth token to the WeChat manager; m receives the fetched WeChat
     * info.
     */
    override fun bindAccountWithWechat(m: AuthCallback) {
        val authToken = account.info().getAuthToken()
        WechatLoginManager(null).fetchWechatInfo(authToken, m)
    }

    /**
     * Handles landing-specific dialog ids and defers the rest to the superclass. Some cases only
     * rewrite msDialogMessage and recurse with another id, so that dialog's builder shows the new
     * text.
     */
    override fun buildDialog(id: Int): Dialog? {
        LOG.debug("LandingActivityV7 overriding buildDialog() id:$id", null)
        return when (id) {
            1061 -> {
                // Falls back to a generic message when nothing set msDialogMessage before this
                // dialog was requested.
                if (msDialogMessage == null) {
                    msDialogMessage =
                            getString(R.string.sso_cannot_find_account_generic)
                    LOG.error(
                        "buildDialog(): fallback to generic message for \"cannot find account\" dialog",
                        null
                    )
                }
                val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val layout: View = inflater.inflate(
                        R.layout.dialog_sso_create,
                        null
                )
                val errorTextView = layout.findViewById<View>(R.id.message_text) as TextView
                errorTextView.setText(msDialogMessage)
                val legalTextView = layout.findViewById<View>(R.id.legal_text) as TextView
                legalTextView.text = Html
                        .fromHtml(getDisclaimerText(null))
                legalTextView.movementMethod = LinkMovementMethod.getInstance()
                ENAlertDialogBuilder(this)
                        .setTitle(R.string.create_new_account)
                        .setView(layout)
                        .setPositiveButton(
                                getString(R.string.create)
                        ) { dialog, which ->
                            val client = googleApiClient
                            // Create launches Google sign-in with request code 1201, which
                            // onActivityResult turns into a registration attempt. Without a
                            // client, only an error is logged and the dialog closes.
                            if (client != null) {
                                val signInIntent =
                                        com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(client)
                                startActivityForResult(
                                        signInIntent,
                                        1201
                                )
                            } else {
                                LOG.error("GoogleApiClient is null", null)
                            }
                        }
                        .setNegativeButton(getString(R.string.cancel), null).setCancelable(true).create()
            }
            // No network reuses dialog 977 with its message replaced by the unreachable-network
            // text.
            982 -> {
                msDialogMessage = getString(R.string.network_is_unreachable)
                LOG.debug("buildDialog(): no network, building LOGIN_ERROR dialog", null)
                buildDialog(977)
            }
            // Same message swap as 982, but it delegates to dialog 1052.
            1059 -> {
                msDialogMessage = getString(R.string.network_is_unreachable)
                buildDialog(1052)
            }
            989 -> {
                buildErrorNeutralActionDialog(
                        getString(R.string.wechat_auth_fail_title),
                        getString(R.string.wechat_auth_fail_desc),
                        getString(R.string.ok),
                        null,
                        null
                )
            }
            987 -> {
                ENAlertDialogBuilder(this)
                        .setTitle(R.string.binding_account_duplicate_title)
                        .setMessage(R.string.binding_account_duplicate_desc)
                        .setPositiveButton(
                                R.string.binding_reg_with_email,
                                DialogInterface.OnClickListener { dialog, which ->
                                    showRegistrationPage(true)
                                    EventTracker2.logEvent(
                                        "account_signup",
                                        "show_wechat_signup_dialog",
                                        "signup_with_email",
                                        null
                                    )
                                }
                        )
                        .setNegativeButton(
                                R.string.cancel,
                                DialogInterface.OnClickListener { dialog, which ->
                                    EventTracker2.logEvent(
                                        "account_signup",
                                        "show_wechat_signup_dialog",
                                        "cancel_username_phone_conflict",
                                        null
                                    )

                                }
                        ).create()
            }
            983 -> {
                buildErrorNeutralActionDialog(
                        getString(R.string.mobile_used_twofactor_title),
                        getString(R.string.mobile_used_twofactor_desc),
                        getString(R.string.mobile_used_twofactor_cancel),
                        getString(R.string.mobile_used_twofactor_confirm_reg),
                        Runnable {
                            showMobilePage()
                            EventTracker2.logEvent(
                                    "account_signup",
                                    "click_yx_dialog",
                                    "2fa_continue_signup",
                                    null
                            )
                        }

                )
            }
            // Builds no dialog of its own. It copies the registration email into the login form's
            // prefill, requests dialog 1053 and returns null for 1056.
            1056 -> {
                loginFragment.setPrefillUsername(registrationFragment.email)
                betterShowDialog(1053)
                null
            }
            3976 -> {
                buildUnsupportedVersionDialog(this)
            }
            3977 -> {
                buildUpdateAppVersionDialog(this)
            }
            else -> {
                super.buildDialog(id)
            }
        }
    }

    /**
     * Resolves the form the user actually sees. mCurrentFragment is filled from the outer pager
     * when empty. When it is the state fragment, the inner page at its current position is
     * returned instead, so outer page 1 with inner position 4 yields the WeChat login form. Any
     * other fragment is left to the superclass.
     */
    override fun getCurrentFragment(): BaseAuthFragment<*>? {
        if (mCurrentFragment == null) {
            mCurrentFragment = currentPageFragment
        }
        val fragment = mCurrentFragment
        if (fragment is StateFragment) {
            return fragment.getPageFragment(fragment.position) as BaseAuthFragment<*>?
        }
        return super.getCurrentFragment()
    }

    /**
     * Prevents stacking privacy dialogs. Set from the show call and cleared by either listener
     * callback.
     */
    private var privacyDialogShown = false

    private var privacyPolicyMask: View? = null

    private fun setupPrivacyMask() {
        if (privacyDialogShown) {
            return
        }
        // Stores whether a dialog was actually shown, so a false return lets the next mask tap try
        // again.
        privacyDialogShown = PrivacyUtil.showPrivacyDialog(this, object : PrivacyListener {
            override fun onAccepted() {
                privacyDialogShown = false
                // Accepting hides the mask. Dismissing keeps it visible so that its click listener
                // from initUI can reopen the dialog.
                privacyPolicyMask!!.visibility = View.GONE
            }

            override fun onDismissed() {
                privacyDialogShown = false
                privacyPolicyMask!!.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Requires initUI to have assigned privacyPolicyMask. It also reopens the dialog when none is
     * currently up.
     */
    protected fun refreshPrivacyMask() {
        privacyPolicyMask!!.visibility = if (PrivacyUtil.shouldShowPrivacyDialog()) View.VISIBLE else View.GONE
        setupPrivacyMask()
    }

    /**
     * Ignores s and always formats the registration disclaimer string.
     */
    override fun getDisclaimerText(s: String?): String {
        return WebUrls.formatDisclaimer(getString(R.string.registration_disclaimer), null)
    }

    /**
     * When Play services does not report SUCCESS, this returns whatever client already exists,
     * possibly null, and never creates one. Otherwise the client is built on the first call and
     * reused, and its listeners only log.
     */
    override fun getGoogleApiClient(): GoogleApiClient? {
        val checkServiceResult = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        if (checkServiceResult != ConnectionResult.SUCCESS) {
            return googleApiClient
        }
        if (googleApiClient == null) {
            googleApiClient =
                GoogleSignInHelper.createApiClient(
                    this,
                    object : GoogleApiClient.OnConnectionFailedListener {
                        override fun onConnectionFailed(result: ConnectionResult) {
                            LOG.error(
                                "initGoogleSignInButton.onConnectionFailed(): " + result.errorMessage +
                                        " " + result.errorCode,
                                null
                            )
                        }
                    },
                    object : GoogleApiClient.ConnectionCallbacks {
                        override fun onConnected(bundle: Bundle?) {
                            LOG.debug("initGoogleSignInButton.onConnected()", null)
                        }

                        override fun onConnectionSuspended(cause: Int) {
                            LOG.error("initGoogleSignInButton.onConnectionSuspended()", null)
                        }
                    }
                )
        }
        return googleApiClient
    }

    override fun getLoginTag(): String? {
        return pagerAdapter!!.getItem(1).tag
    }

    override fun getRegistrationTag(): String? {
        return pagerAdapter!!.getItem(1).tag
    }

    /**
     * Clears the shared WeChat state, restores the header and scrolls the outer pager back to the
     * landing page.
     */
    fun resetToLanding() {
        wechatLoginState = -1
        showLandingHeader()
        viewPager!!.setCurrentItem(0, true)
    }

    override fun handleBootstrapResult(data: Intent) {
        super.handleBootstrapResult(data)
        if (!mbIsExited) {
            // Status 1 marks complete bootstrap data; only then are the header and adapter
            // refreshed.
            if (data.getIntExtra("status", 0) == 1) {
                // bootstrap data is now complete, refresh the SVGs
                refreshSvgLayouts()
                // refresh data in the fragments.
                val login = BootstrapProfileManager.getInstance().bootstrapWrapper
                if (null != login) {
                    val bootstrapInfo = login.profileInfo
                    // The adapter is notified, which rebuilds its tag map, only when at least one
                    // profile arrived and the visible form is not being removed.
                    if (null != bootstrapInfo && null != bootstrapInfo.profiles && bootstrapInfo.profiles.size > 0) {
                        val fragment = getCurrentFragment()
                        if (null != fragment && !fragment.isRemoving) {
                            pagerAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
            // The service label is updated whenever the activity has not exited, whatever the
            // status was.
            updateAppNameLabel()
        }
    }

    /**
     * Returns the outer page at the pager's current index. Any failure yields null, such as a null
     * pager or adapter before initUI, or a page that is not a BaseAuthFragment.
     */
    protected val currentPageFragment: BaseAuthFragment<*>?
        get() = try {
            pagerAdapter!!.getItem(viewPager!!.currentItem) as BaseAuthFragment<*>
        } catch (e: Exception) {
            null
        }

    override fun handleLoginResult(authResultData: Intent?): Boolean {
        // The label is refreshed before the base class handles the result.
        updateAppNameLabel()
        return super.handleLoginResult(authResultData)
    }

    /**
     * For manual logins with a connected Smart Lock client, offers to save the typed credentials
     * before finishing the login. Automatic logins, or a missing or disconnected client, finish
     * straight away.
     */
    override fun handleLoginSuccess(account: AbstractAccount, autoLogin: Boolean) {
        if (mSmartLockClient != null && mSmartLockClient!!.isConnected && !autoLogin) {
            LOG.debug("handleLoginSuccess(): SAVE: Try to save the credentials", null)

            // define the listener
            val finishLogin = FinishLoginRunnable()

            val credential: Credential
            try {
                // The credential is built from whichever inner form is visible: login uses
                // username and password, registration uses email and password. Any other page, or
                // an exception while reading, finishes the login without saving.
                val fragment = getCurrentFragment()
                credential = if (fragment is LoginFragment<*>) {
                    val builder = Credential.Builder(fragment.username)
                    builder.setPassword(fragment.password)
                    builder.build()
                } else if (fragment is RegistrationFragment<*>) {
                    val builder = Credential.Builder(fragment.email)
                    builder.setPassword(fragment.password)
                    builder.build()
                } else {
                    LOG.error("handleLoginSuccess(): SAVE: No current fragments! can't save credential!!", null)
                    handleFinishLoginSuccess()
                    return
                }
            } catch (e: Exception) {
                LOG.error("handleLoginSuccess(): SAVE: exception trying to initialize credentials for saving", e)
                handleFinishLoginSuccess()
                return
            }
            // Request code 3 routes the save result back to onActivityResult, which calls
            // handleFinishLoginSuccess for either outcome. finishLogin wraps the same step as a
            // Runnable.
            SmartLockHelper.saveCredentialInSmartLock(
                    account,
                    mSmartLockClient!!,
                    this,
                    3,
                    credential,
                    finishLogin
            )
        } else {
            // Normal path... get on with business.
            handleFinishLoginSuccess()
        }

        // The flag is set by the single sign-on success path in startYxSsoLogin, so the event is
        // logged once and the flag reset. The early returns above skip this check.
        if (yxLoginPending) {
            yxLoginPending = false
            EventTracker2.logEvent("voicenote", "evernote_login_success", "login_page", null)
        }
    }

    override fun onActionBootstrapProfileSelectionChanged() {
        super.onActionBootstrapProfileSelectionChanged()
        updateAppNameLabel()
        // Cancels auth on the visible outer page and then on both outer pages, so the visible one
        // is notified twice.
        if (currentPageFragment != null) {
            currentPageFragment!!.onAuthCancelled()
        }
        if (pagerAdapter != null) {
            // Must match LandingPagerAdapter.getCount, which is also 2.
            val pageCount = 2
            for (i in 0 until pageCount) {
                val f = pagerAdapter!!.getItem(i) as BaseAuthFragment<*>?
                f?.onAuthCancelled()
            }
        }
    }

    /**
     * Builds the view hierarchy and the outer pager. Every method that touches the lateinit views
     * or pagerAdapter depends on this having run.
     */
    override fun initUI(savedInstanceState: Bundle?) {
        mInputManager = ClipboardUtils.getInputManager(applicationContext)
        // In the visual-cleanup variant, the theme is set before inflation so the variant layout
        // is inflated with it.
        val layout = if (RegVisualCleanupTest.showVisualChange()) {
            setTheme(R.style.LandingScreenVisualCleanup)
            R.layout.landing_activity_v7_layout_visual_cleanup
        } else {
            R.layout.landing_activity_v7_layout
        }
        val inflater = layoutInflater
        rootLayout = inflater.inflate(layout, null, false) as InterceptableRelativeLayout
        setContentView(rootLayout)
        // These !! lookups require both layout variants to contain every one of these ids.
        backButton = findViewById<ImageView>(R.id.landing_activity_back)!!
        backButton.setOnClickListener(LandingBackClickListener(this))
        backButton.visibility = View.GONE
        testButtonsContainer = findViewById(R.id.test_buttons_container)
        testSettingsButton = findViewById<TextView>(R.id.test_settings)!!
        splitTestTextView = findViewById<TextView>(R.id.split_test_text_view)!!
        toggleServiceView = findViewById<TextView>(R.id.toggle_service)!!
        visualSection = findViewById<ViewGroup>(R.id.landing_visual_section)!!
        viewPager = findViewById(R.id.landing_activity_view_pager)
        privacyPolicyMask = findViewById(R.id.privacy_policy_mask)
        // The mask covers the screen while the privacy dialog is still required; tapping it
        // reopens the dialog.
        privacyPolicyMask!!.visibility = if (PrivacyUtil.shouldShowPrivacyDialog()) View.VISIBLE else View.GONE
        privacyPolicyMask!!.setOnClickListener { setupPrivacyMask() }
        // QuickLoginActivity subclasses skip the automatic dialog, though the mask still reopens
        // it on tap.
        if (this !is QuickLoginActivity) {
            setupPrivacyMask()
        }
        // The test buttons and their handlers exist only in debug builds. The toggle only shows a
        // long toast.
        if (AppLocator.features().isDebugBuild()) {
            testButtonsContainer?.visibility = View.VISIBLE
            testSettingsButton.setOnClickListener {
                startActivityForResult(Intent(this, TestPreferenceActivity::class.java), 23999)
            }
            splitTestTextView.setOnClickListener {
                val intent = Intent(this@LandingActivityV7, SplitTestPreferenceActivity::class.java)
                startActivity(intent)
            }
            toggleServiceView.setOnClickListener {
                ToastUtils.showText("语音APP暂不支持切换EN环境", Toast.LENGTH_LONG)
            }
        }

        // The limit is well above the two outer pages, so both stay attached while the other is
        // shown.
        viewPager!!.offscreenPageLimit = 6
        pagerAdapter = LandingPagerAdapter(supportFragmentManager)
        viewPager!!.adapter = pagerAdapter
        viewPager!!.clearOnPageChangeListeners()
        // Clearing first ensures this activity is registered only once, even if initUI runs again.
        viewPager!!.addOnPageChangeListener(this)

        val intent = intent
        // A fresh launch from the engine helper honours the landing extras. A restored instance
        // returns to the saved page instead, and any other fresh launch stays on page 0.
        if (savedInstanceState == null && intent != null && intent.hasExtra("FROM_ENGINE_HELPER_EXTRA")) {
            processIntent(intent)
        } else if (null != savedInstanceState) {
            viewPager!!.currentItem = savedInstanceState.getInt(currentPageIndexKey, 0)
        }
        val pager = viewPager
        // Only page 0 lies in the swipeable range. onPageSelected enables the range only while
        // page 0 is shown.
        if (pager is RangedViewPager) {
            pager.setContiguousRangeEnabled(true)
            pager.setSwipeableContiguousRange(0, 0)
        }
    }

    /**
     * Only EXTRA_LAND_ON_LOGIN selects outer page 1. Register, reauth and the default all land on
     * page 0 and differ only in the log line. The header is rebuilt afterwards.
     */
    private fun processIntent(intent: Intent?) {
        if (intent == null) {
            LOG.warn("processIntent - intent is null; aborting", null)
            return
        }
        if (intent.getBooleanExtra("EXTRA_LAND_ON_LOGIN", false)) {
            LOG.debug("processIntent - EXTRA_LAND_ON_LOGIN is true", null)
            viewPager!!.currentItem = 1
        } else {
            if (intent.getBooleanExtra("EXTRA_LAND_ON_REGISTER", false)) {
                LOG.debug("processIntent - EXTRA_LAND_ON_REGISTER is true", null)
            } else if (mReauth) {
                LOG.debug("processIntent - mReauth is true", null)
            } else {
                LOG.debug("processIntent - defaulting to REGISTRATION_POSITION", null)
            }
            viewPager!!.currentItem = 0
        }
        refreshSvgLayouts()
    }

    /**
     * The header shows only when the keyboard is hidden and no WeChat login is under way. Toolbar
     * and content gravity are then re-derived.
     */
    private fun refreshLayout() {
        if (!mIsKeyboardVisible && !isDoingWechatLogin) {
            showLandingHeader()
        } else {
            hideLandingHeader()
        }
        refreshHeader()
        updateContentGravity()
    }

    /**
     * Uses the outer page's root view if it is a LinearLayout; otherwise it tries the visible
     * inner form's root. Content sits at the bottom while the keyboard is hidden and loses gravity
     * while it is shown.
     */
    private fun updateContentGravity() {
        val view = pagerAdapter!!.getItem(viewPager!!.currentItem).view
        val layout: LinearLayout? = if (view is LinearLayout) {
            view
        } else if (getCurrentFragment() != null) {
            getCurrentFragment()!!.view as? LinearLayout
        } else {
            null
        }
        if (layout != null) {
            layout.gravity = if (mIsKeyboardVisible) Gravity.NO_GRAVITY else Gravity.BOTTOM
        }
    }

    /**
     * Passes 5 for WeChat and 1 otherwise to the outer pager. The inner form is chosen by the page
     * listener the caller installed.
     */
    private fun selectCreateAccountPage(fromWechat: Boolean) {
        val pager = viewPager
        if (pager != null && pagerAdapter != null) {
            pager.setCurrentItem(if (fromWechat) 5 else 1, true)
            EventTracker2.trackEvent("internal_android_click", "ActionCreateAccount", null, 0L)
        }
    }

    /**
     * Casts outer page 0, so pagerAdapter must already exist.
     */
    fun getBobLandingFragment(): BobLandingFragment<*> = pagerAdapter!!.getItem(0) as BobLandingFragment<*>

    /**
     * Acts only during reauth. It replaces the fragment's arguments with a bundle that holds
     * EXTRA_PREFILL_USERNAME when the launching intent has it, and an empty bundle otherwise. Any
     * exception is logged, not thrown.
     */
    private fun prefillFragmentArguments(fragment: Fragment) {
        try {
            if (mReauth) {
                val args = Bundle()
                if (intent.hasExtra("EXTRA_PREFILL_USERNAME")) {
                    args.putString("EXTRA_PREFILL_USERNAME", intent.getStringExtra("EXTRA_PREFILL_USERNAME"))
                }
                fragment.arguments = args
            }
        } catch (ex: Exception) {
            LOG.error("getItem(): tried to prefill email but account info is null", ex)
        }
    }

    /**
     * Open so subclasses can supply another login form. BobLandingStateFragment calls it to create
     * inner page 1.
     */
    protected open fun createLoginFragment(): LoginFragmentV7<*> {
        val fragment = LoginFragmentV7<LandingActivityV7>()
        prefillFragmentArguments(fragment)
        return fragment
    }

    /**
     * Pager adapter holding the landing fragment and the state fragment.
     * Fragments are looked up again before new ones are created.
     */
    internal inner class LandingPagerAdapter(fm: FragmentManager) : EvernoteFragmentPagerAdapter(fm) {
        /**
         * A mapping of tag indexes for quick fragment lookup.
         */
        internal val tagIndexMap = HashMap<String?, Int>()

        /**
         * Fragments of the two pages.
         */
        protected val fragments: Array<Fragment?> = arrayOfNulls<Fragment>(2)

        /**
         * The tag map is rebuilt before the base notification, so showFragment looks up current
         * tags.
         */
        override fun notifyDataSetChanged() {
            tagIndexMap.clear()
            indexTags()
            super.notifyDataSetChanged()
        }

        /**
         * Maps each outer page's tag to its index; calling getItem may create the fragments first.
         * A fragment not yet added has a null tag, which becomes a key too.
         */
        private fun indexTags() {
            for (i in 0..1) {
                val f: Fragment = getItem(i)
                tagIndexMap[f.tag] = i
            }
        }

        /**
         * Looks the fragment up on every call and creates one only when the lookup finds none:
         * position 0 gets a landing fragment, and any other position the state fragment. The
         * fragments array caches the result, but the next call still looks up first.
         */
        @Synchronized
        override fun getItem(position: Int): Fragment {
            fragments[position] = findFragment(position)
            if (fragments[position] == null) {
                val fragment: BaseAuthFragment<*> = if (0 == position) {
                    createBobLandingFragment(this@LandingActivityV7)
                } else {
                    BobLandingStateFragment()
                }
                fragments[position] = fragment
                return fragment
            } else {
                return fragments[position]!!
            }
        }

        override fun getCount(): Int {
            return 2
        }

        /**
         * Each page supplies its own title through getDialogTitle.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return (this.getItem(position) as BaseAuthFragment<*>).getDialogTitle(applicationContext, position)
        }

        /**
         * Kotlin runs initializers and init blocks in textual order. This block must stay after
         * tagIndexMap and fragments, or indexTags would find them null.
         */
        init {
            indexTags()
        }
    }

    /**
     * requestLayout makes the surrounding layout re-measure after the visibility change.
     */
    fun showLandingHeader() {
        visualSection.visibility = View.VISIBLE
        visualSection.requestLayout()
        originalLayout?.visibility = View.VISIBLE
    }

    /**
     * Inner page 0. The non-null cast throws if that page is missing or is not a
     * RegistrationFragment.
     */
    val registrationFragment: RegistrationFragment<*>
        get() = stateFragment.getPageFragment(0) as RegistrationFragment<*>

    val loginFragment: LoginFragmentV7<*>
        get() = stateFragment.getPageFragment(1) as LoginFragmentV7<*>

    /**
     * Outer page 1. The inner form getters above all go through it.
     */
    val stateFragment: StateFragment
        get() = pagerAdapter!!.getItem(1) as StateFragment

    /**
     * Back handling shared with onBackPressed. Off the landing page it steps back inside the
     * forms; on the landing page it leaves.
     */
    public override fun onActionBarHomeIconClicked() {
        val pager = viewPager
        if (pager != null && pager.currentItem != 0) {
            val currentFragment = getCurrentFragment()
            // From a WeChat-originated form, back goes to inner page 3, the WeChat phone sign-up.
            // It does so only while no WeChat result has set state 1026.
            val wechatBack = (currentFragment is RegistrationFragmentFromWechat
                    || currentFragment is LoginFragmentFromWechat) && 1026 != wechatLoginState
            if (wechatBack) {
                stateFragment.showPage(3)
            } else {
                wechatLoginState = -1
                showLandingHeader()
                hideBackButton()
                pager.setCurrentItem(0, true)
            }
        } else {
            // Calls the superclass directly, because onBackPressed in this class routes here and
            // would recurse.
            super.onBackPressed()
        }
    }

    fun handleGoogleSignInResult(intent: Intent, resultCode: Int, callback: GoogleSignInCallback) {
        val result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(intent)
        // On success the token step runs on the thread pool and the callback fires when it
        // finishes. googleLoginUnderGoint is cleared in the failure and cancel branches, in
        // onActivityResult for request 1204 and in onCreate.
        if (result.isSuccess) {
            AppPrefs.googleLoginUnderGoint.setValue(true)
            LOG.debug("onGoogleSignInResult(): " + result.status, null)
            val account = result.signInAccount
            val idToken = account.idToken
            mLoggingInFromSmartLockCredentials = false
            GoogleSignInVerifyTask(this, idToken, intent, callback, account)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else if (resultCode != Activity.RESULT_CANCELED) {
            LOG.error("onGoogleSignInResult(): " + result.status, null)
            betterShowDialog(1060)
            AppPrefs.googleLoginUnderGoint.clear()
        } else {
            AppPrefs.googleLoginUnderGoint.clear()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result codes 1026 and 1025 are checked before the request code, so they are handled the
        // same way whichever request produced them.
        if (resultCode == 1026) {
            // Stores the session id in the companion and opens the WeChat login page.
            // showWechatCreateWithMobilePage later relies on both.
            wechatLoginState = 1026

            if (data!!.hasExtra("sessionId")) {
                sessionId = data.getStringExtra("sessionId")
            }
            showLoginPage(false, false, false, true, false)
            return
        } else if (resultCode == 1025) {
            if (data!!.hasExtra("authenticationToken")) {
                loginWithAuthToken(data.getStringExtra("authenticationToken"))
            }
            return
        }
        // Request 3 is the credential save started in handleLoginSuccess. Either outcome finishes
        // the login and returns.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                LOG.debug("onActivityResult(): SAVE: OK", null)
                ToastUtils.makeToast(R.string.credentials_saved, Toast.LENGTH_SHORT).show()
            } else {
                LOG.debug("onActivityResult(): SAVE: Canceled by user", null)
            }
            handleFinishLoginSuccess()
            return
        } else if (requestCode == 3001) {
            if (resultCode == 4001) {
                loginWithAuthToken(data!!.getStringExtra("AUTHTOKEN"))
            } else if (resultCode == 4002) {
                showWechatCreateWithMobilePage()
            }
        } else if (requestCode == 1204) {
            AppPrefs.googleLoginUnderGoint.clear()
        }
        if (data != null) {
            if (requestCode == 3) {
                LOG.error("onActivityResult(): RC_SAVE_CREDENTIALS should not reach this point.", null)
                return
            }
            when (requestCode) {
                // 1201 is the request started from the 1061 dialog. A non-null token starts
                // registration with the Google token stored and the earlier attempt fields
                // cleared. Exceptions are swallowed, and a null token does nothing.
                1201 -> {
                    handleGoogleSignInResult(data, resultCode, object : GoogleSignInCallback {
                        override fun onResult(
                            idToken: String?,
                            account: GoogleSignInAccount?
                        ) {
                            if (idToken != null) {
                                try {
                                    EventTracker2.trackEvent(
                                        "account_sso",
                                        "success_google_sso_signup",
                                        "google_sso",
                                        1L
                                    )
                                    requestRegistrationUrls()
                                    showGenericProgressDialog()
                                    AppPrefs.regPrefAttemptedEmail.clear()
                                    AppPrefs.regPrefAttemptedUserId.clear()
                                    AppPrefs.regPrefAttemptedPass.clear()
                                    AppPrefs.regPrefGoogleToken.setValue(idToken)
                                } catch (ignored: Exception) {
                                }
                            }
                        }
                    })
                }
                // 1202 logs in with the token as given, null included.
                1202 -> {
                    handleGoogleSignInResult(data, resultCode, object : GoogleSignInCallback {
                        override fun onResult(
                            idToken: String?,
                            account: GoogleSignInAccount?
                        ) {
                            EventTracker2.trackEvent(
                                "account_sso",
                                "success_google_sso_login",
                                "google_sso",
                                1L
                            )
                            loginWithAuthToken(idToken)
                        }
                    })
                }
                // 1203 is consumed here and never reaches the superclass.
                1203 -> {
                }
                1204 -> {
                    loginAction(EvernoteSession.AuthExtras(data))
                }
                else -> {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        } else {
            // Null data always goes to the superclass, even for the request codes handled above.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Set on single sign-on success and read once by handleLoginSuccess, which clears it.
     */
    private var yxLoginPending = false

    /** A connection failure that the auto-managed Google client could not resolve. */
    override fun onConnectionFailed(result: ConnectionResult) {
        LOG.error("onConnectionFailed(): " + result.errorMessage + " " + result.errorCode, null)
    }

    /** The Google ID token of the sign-in in progress (GoogleSignInVerifyTask sets it; null when unverified). */
    var mGoogleIdResult: String? = null

    /**
     * Signs in through another installed app's single sign-on. It only proceeds when no account is
     * logged in and that app declares SSO support.
     */
    fun startYxSsoLogin() {
        if (AppLocator.accountManager().hasLoggedInAccount()) {
            return
        }
        var hasYxApp = false
        try {
            val context = this
            var installed = false
            try {
                // getPackageInfo throws when the package is missing, which leaves installed false.
                context.packageManager.getPackageInfo("com.obnevio", 0)
                installed = true
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

            if (installed) {
                val yxContext = context.createPackageContext(
                        "com.obnevio",
                        Context.CONTEXT_IGNORE_SECURITY
                )
                // getIdentifier returns 0 when the named bool resource does not exist. This checks
                // only that the resource exists, not its value.
                if (yxContext.resources.getIdentifier("support_sso_login", "bool", yxContext.packageName) > 0) {
                    hasYxApp = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A missing app or missing resource shows an upgrade dialog on the top activity and stops.
        if (!hasYxApp) {
            try {
                showSsoErrorDialog(ContextThemeWrapper(AppLocator.visibility().getTopActivity(), R.style.StandardDialogTheme),
                        R.string.auth_yx_login_confirm, R.string.auth_yx_login_upgrade_msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        val callback = object : SsoLoginCallback {
            override fun onResult(token: String, code: Int) {
                // The callback unregisters itself on its first result, so it runs at most once per
                // start.
                setSsoCallback(null)
                if (code != 0 || token.isNullOrEmpty()) {
                    ToastUtils.showText(getString(R.string.auth_login_authorized_fail), Toast.LENGTH_LONG)
                    return
                }
                showGenericProgressDialog()
                val vm = YxAuthLoginViewModel(Evernote.getInstance())
                // The code is exchanged through the view model. On success, yxLoginPending is set
                // so handleLoginSuccess logs the event, and the returned token goes to
                // loginAction.
                vm.loginWithAuthCode(token) { t, r ->
                    hideGenericProgressDialog()
                    if (r) {
                        yxLoginPending = true
                        val authExtras = EvernoteSession.AuthExtras()
                        authExtras.yxAuthToken = t
                        loginAction(authExtras)
                    } else {
                        ToastUtils.showText(getString(R.string.auth_login_authorized_fail), Toast.LENGTH_LONG)
                    }
                }
            }
        }
        // The callback is registered before starting. onCreate registers the SSO receiver and
        // onDestroy removes it.
        setSsoCallback(callback)
        val appName = getString(R.string.app_name) ?: ""
        val appDesc = getString(R.string.app_desc) ?: ""
        val consumerKey: String = EvernoteSession.getConsumerKey() ?: ""
        startSsoLogin(AppLocator.visibility().getTopActivity()!!, consumerKey, appName, appDesc, R.drawable.ic_auth_logo)

    }

    /**
     * Uses the same logic as the toolbar home icon.
     */
    override fun onBackPressed() {
        onActionBarHomeIconClicked()
    }

    /**
     * Rebuilds header and layout for the new configuration. On large screens the illustration is
     * always shown afterwards.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshSvgLayouts()
        refreshLayout()
        if (TabletDetector.isLargeScreen()) {
            setIllustrationHidden(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clears any Google-login flag left from an earlier run.
        AppPrefs.googleLoginUnderGoint.clear()
        // Split-test exposure is logged only on a fresh start, not on recreation.
        if (null == savedInstanceState) {
            EventTracker2.trackTestEvent("internal_android_register", "LandingCardVisible", "control")
            if (AutofillTest.isAutofillSupported) {
                EventTracker2.trackTestEvent(
                    "split_test", "DRDNOTE_28241_Autofill",
                    if (AutofillTest.isAutofillEnabled) "B_Autofill" else "A_Control"
                )
            }
        }
        // Autofill events are tracked only when the test is on and the platform is Oreo or later.
        // The instance is kept so onDestroy can unregister it.
        if (AutofillTest.isAutofillEnabled && ErrorReporter.isOreoOrLater()) {
            autofillCallback = object : AutofillManager.AutofillCallback() {
                @TargetApi(26)
                @SuppressLint("SwitchIntDef")
                override fun onAutofillEvent(
                    view: View,
                    event: Int
                ) {
                    super.onAutofillEvent(view, event)
                    when (event) {
                        AutofillManager.AutofillCallback.EVENT_INPUT_SHOWN -> {
                            // emitted when the autofill dropdown has been shown
                            if (AutofillTest.isAutofillEnabled) {
                                if (view.id == R.id.landing_email) {
                                    EventTracker2.trackTestEvent(
                                        "split_test_action",
                                        "DRDNOTE_28241_Autofill",
                                        "B_Autofill_recommend_email"
                                    )
                                }
                            }
                        }
                        AutofillManager.AutofillCallback.EVENT_INPUT_UNAVAILABLE -> {
                            if (AutofillTest.isAutofillEnabled) {
                                if (view.id == R.id.landing_email) {
                                    EventTracker2.trackTestEvent(
                                        "split_test_action",
                                        "DRDNOTE_28241_Autofill",
                                        "B_Autofill_unavailable"
                                    )
                                }
                            }
                        }
                    }
                }
            }

            getSystemService(AutofillManager::class.java)!!.registerCallback(autofillCallback!!)
        }
        // Autofill is set up before super.onCreate. The code below uses the lateinit views, so
        // initUI must have run by the time super.onCreate returns.
        super.onCreate(savedInstanceState)
        EventTracker2.logEvent(
            "account",
            "login_action",
            if (BootstrapProfileManager.getInstance()
                    .isServiceSwitched
            ) "view_launch_screen_after_logout" else "view_launch_screen_at_startup",
            null
        )
        // Each processed task re-enqueues itself in finally, so polling continues after failures.
        // Bootstrap info is requested only while the network is reachable.
        pollScheduler = object : ThrottledTaskQueue<Void>(3000L, true) {
            override fun process(`in`: Void?) {
                try {
                    if (!DeviceHelper.isNetworkUnreachable(this@LandingActivityV7)) {
                        getBootstrapInfo()
                    }
                } catch (e: Exception) {
                    DiagnosticsReporter.logWarning(
                        ThrottledTaskQueue.LOGGER,
                        "Polling network check failed"
                    )
                } finally {
                    pollScheduler?.enqueue(null)
                }
            }
        }

        val hasCachedOEMResponse = OEMEngine.getInstance().hasCachedResponse()
        LOG.debug("onCreate - hasCachedOEMResponse = $hasCachedOEMResponse", null)
        // A cached OEM response is shown again on every creation while it remains cached.
        if (hasCachedOEMResponse) {
            OEMEngine.getInstance().showMostRecentOEMResponse(this, "LandingActivityV7")
        }
        uiHandler = Handler(Looper.getMainLooper())
        isTablet = TabletDetector.isTablet2()
        // isTablet must be set before this call, because refreshSvgLayouts and refreshUi read it.
        onConfigurationChanged(resources.configuration)
        // This activity is the listener; onSoftKeyboardStateChanged then refreshes the layout.
        splashHelper = SoftKeyboardVisibilityListener(this)
        splashHelper.addListener(this)
        WidgetFleActivity.checkWidgetFle(this, false)
        mHideKeyboardOnTransition = false
        XGPushManager.setTag(Evernote.getAppContext(), "NO_LOGIN")

        // A null active account counts as logged out, so the guide dialog shows then too.
        if (AppLocator.accountManager().getActiveAccount()?.isLoggedIn() != true) {
            MarketLauncher.showNotificationGuideDialog(this)
        }
        // Paired with unregisterSsoReceiver in onDestroy.
        registerSsoReceiver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts down polling and drops the queue, so onPause and onResume skip it afterwards.
        if (null != pollScheduler) {
            pollScheduler!!.shutdown()
            pollScheduler = null
        }
        autofillCallback?.also {
            if (ErrorReporter.isOreoOrLater()) {
                getSystemService(AutofillManager::class.java)!!.unregisterCallback(it)
            }
        }
        unregisterSsoReceiver(this)
    }

    override fun onNewIntent(intent: Intent) {
        LOG.debug("onNewIntent - called", null)
        super.onNewIntent(intent)
        // Reprocessing lets a new landing intent move the pager while the activity is already
        // open.
        processIntent(intent)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        if (mHideKeyboardOnTransition) {
            mInputManager.hideSoftInputFromWindow(viewPager!!.windowToken, 0)
        }
        // setCurrentFragment receives the outer page; getCurrentFragment resolves the inner form
        // from it later.
        val fragment: BaseAuthFragment<*>? = currentPageFragment
        setCurrentFragment(fragment)
        var eventName: String? = null
        if (fragment is RegistrationFragment<*>) {
            EventTracker2.trackPageView("/registration")
            // When the keyboard is already up, focus moves to the password field and the keyboard
            // is requested again after a delay of 200. A failure there is only logged.
            if (mIsKeyboardVisible) {
                (fragment as RegistrationFragment<*>).passwordEdit!!.requestFocus()
                try {
                    DeviceHelper.showKeyboardDelayed(
                        (fragment as RegistrationFragment<*>).passwordEdit!!,
                        200
                    )
                } catch (e: java.lang.Exception) {
                    LOG.error("setKeyboardFocus failed in onPageSelected", e)
                }
            }
            eventName = "internal_android_register"
        } else if (fragment is LoginFragment<*>) {
            EventTracker2.trackPageView("/login")
            if (mIsKeyboardVisible) {
                (fragment as LoginFragment<*>).passwordField!!.requestFocus()
                try {
                    DeviceHelper.showKeyboardDelayed(
                        (fragment as LoginFragment<*>).passwordField!!,
                        200
                    )
                } catch (e: java.lang.Exception) {
                    LOG.error("setKeyboardFocus failed in onPageSelected", e)
                }
            }
            eventName = "internal_android_login"
        }
        updateContentGravity()
        if (fragment != null) {
            fragment.onFinished()
            if (eventName != null) {
                EventTracker2.trackTestEvent(eventName, "LandingCardVisible", "control")
            }
        }

        // Swiping is enabled only on outer page 0.
        viewPager!!.setContiguousRangeEnabled(position == 0)
        refreshHeader()
    }

    override fun onPause() {
        super.onPause()
        // Drops pending polls; onResume enqueues a new one.
        if (pollScheduler != null) {
            pollScheduler!!.clear()
        }
        LOG.debug("Cancelling mScheduler callbacks in onPause()", null)
    }

    override fun onResume() {
        super.onResume()
        // The mask is recomputed on every resume in case the privacy answer changed while away.
        privacyPolicyMask?.visibility = if (PrivacyUtil.shouldShowPrivacyDialog()) View.VISIBLE else View.GONE
        refreshSvgLayouts()
        refreshUi()
        updateAppNameLabel()
        if (pollScheduler != null) {
            pollScheduler!!.enqueue(null)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        LOG.debug("onSaveInstanceState() - starting", null)
        // Restored by initUI when the activity is recreated.
        outState.putInt(currentPageIndexKey, viewPager!!.currentItem)
        super.onSaveInstanceState(outState)
    }

    override fun onSoftKeyboardStateChanged(visible: Boolean) {
        super.onSoftKeyboardStateChanged(visible)
        // Keyboard changes re-derive header visibility, toolbar and content gravity.
        refreshLayout()
    }

    override fun showFragment(url: String?, extras: Bundle?): Boolean {
        if (!super.showFragment(url, extras)) {
            // When the superclass does not handle url, it must be a tag in tagIndexMap, or the !!
            // throws. The outer pager scrolls there, and false is still returned.
            viewPager!!.setCurrentItem(pagerAdapter!!.tagIndexMap.get(url)!!, true)
            return false
        }
        return true
    }

    override fun showLoginPage(showMobileEntrance: Boolean, showServiceSwitch: Boolean, finishOnBack: Boolean, useWechat: Boolean, showResetPasswordTip: Boolean) {
        // The header is hidden for WeChat login or while the keyboard is up.
        if (useWechat || mIsKeyboardVisible) {
            hideLandingHeader()
        } else {
            showLandingHeader()
        }

        viewPager!!.setContiguousRangeEnabled(false)
        // Once the outer adapter is ready, the listener shows inner page 4 for WeChat or 1
        // otherwise, configures the login form and then removes itself.
        pagerAdapter!!.setPageListener(ShowLoginPageListener(this, useWechat, showMobileEntrance, showServiceSwitch, finishOnBack, showResetPasswordTip))
        val pager = viewPager
        if (pager != null && pagerAdapter != null) {
            pager.setCurrentItem(if (useWechat) 4 else 1, true)
            EventTracker2.trackEvent("internal_android_click", "ActionSignIn", null, 0L)
        }
        refreshHeader()
    }

    /**
     * Moves to the create-account page. LoginStateShowPageListener then shows inner registration
     * page 0 and passes loginResult to that form.
     */
    protected fun showRegistrationState(flag: Boolean, loginResult: Boolean?) {
        selectCreateAccountPage(false)
        refreshHeader()
        pagerAdapter!!.setPageListener(LoginStateShowPageListener(this, flag, null))
    }

    override fun onWechatCodeReturned(wechatCode: String?) {
        try {
            val wechatLoginManger = WechatLoginManager(null)
            // An empty or null code shows dialog 989 without contacting the server.
            if (TextUtils.isEmpty(wechatCode)) {
                hideGenericProgressDialog()
                betterShowDialog(989)
            } else {
                showGenericProgressDialog()
                wechatLoginManger.verifyWechatCode(object  : WebCallback {
                    override fun getContext(): Context? {
                        return this@LandingActivityV7
                    }

                    override fun onResult(response: JSONObject) {
                        // The login token is read from content.authToken in the response.
                        val authToken = response.optJSONObject("content").optString("authToken")
                        loginWithAuthToken(authToken)
                    }

                    override fun onComplete() {
                        // A config flag chooses between creating the account directly and opening
                        // the phone sign-up page. The progress dialog is hidden either way.
                        if (ConfigManager.getInstance().getValue(
                                        "skipBindPhoneNumberEnabled",
                                        false
                                )
                        ) {
                            wechatLoginManger.startCreateAccount(this@LandingActivityV7)
                        } else {
                            showWechatCreateWithMobilePage()
                        }
                        hideGenericProgressDialog()
                    }

                    // Failures show the server message and log the failed authentication.
                    override fun onFailure(errorMessage: String?) {
                        hideGenericProgressDialog()
                        showLoginError(errorMessage)
                        EventTracker2.logEvent(
                                "account_signup",
                                "show_wechat_login_dialog",
                                "authentication_failed",
                                null
                        )
                    }

                }, wechatCode)
            }
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
    }

    protected open fun hideBackButton() {
        backButton.visibility = View.GONE
    }

    protected fun showBackButton() {
        backButton.visibility = View.VISIBLE
        // Showing the back button also hides the privacy mask.
        privacyPolicyMask!!.visibility = View.GONE
    }

    protected fun selectFirstPage() {
        try {
            if (viewPager != null && pagerAdapter != null) {
                viewPager!!.setCurrentItem(0)
            }
        } catch (e:  Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the Registration page to register with email or phone.
     *
     * @param fromWechat if we get here from wechat's info.
     */
    override fun showRegistrationPage(fromWechat: Boolean) {
        if (fromWechat) {
            hideLandingHeader()
        } else {
            showLandingHeader()
        }
        viewPager!!.setContiguousRangeEnabled(false)
        // Once ready, RegistrationPageListener shows inner page 5 or 0. Its ready listener then
        // prefills the form with the email typed on the landing page.
        pagerAdapter!!.setPageListener(RegistrationPageListener(this, fromWechat))
        selectCreateAccountPage(fromWechat)
    }

    /**
     * Uses two one-shot listeners. When the outer adapter is ready, inner page 2 is shown and the
     * outer listener removed. When that page is ready, the mobile form is prefilled with the
     * landing email, refreshed and focused, and the inner listener removed.
     */
    override fun showMobilePage() {
        viewPager!!.setContiguousRangeEnabled(false)
        pagerAdapter!!.setPageListener(object : EvernoteFragmentPagerAdapter.PageListener {
            override fun onPageCreated(position: Int, fragment: Fragment) {}

            override fun onPagesChanged() {}
            override fun onReady() {
                stateFragment.showPage(2)

                stateFragment.setPageReadyListener(object : EvernoteFragmentPagerAdapter.PageListener {
                    override fun onPageCreated(position: Int, fragment: Fragment) {}

                    override fun onPagesChanged() {}
                    override fun onReady() {
                        val mobileRegistrationFragment = stateFragment.getPageFragment(2) as MobileCreateFragment<*>?
                        mobileRegistrationFragment!!.setPrefillEmail(getBobLandingFragment().emailText)
                        mobileRegistrationFragment!!.refreshViews()
                        mobileRegistrationFragment!!.requestInputFocus()
                        stateFragment.setPageReadyListener(null)
                    }
                })
                pagerAdapter!!.setPageListener(null)
            }
        })
        val pager = viewPager
        if (pager != null && pagerAdapter != null) {
            pager.setCurrentItem(2, true)
        }
        refreshHeader()
    }

    override  fun showWechatCreateWithMobilePage() {
        // After a WeChat result (state 1026), the account is created directly from the stored
        // session id instead of showing the phone page.
        if (1026 == wechatLoginState) {
            LoginActions.createWechatUser(this, sessionId, object : LoginActions.ThirdAuthCallback {
                override fun onSuccess(data: JSONObject?) {
                    if (data!!.has("code")) {
                        val code = data!!.optInt("code")
                        // Success needs code 200 or 202 and a content.authenticationToken; any
                        // other response shows an error and leaves the landing screen. Network
                        // errors only show a toast.
                        if (code == 200 || code == 202) {
                            if (data!!.has("content")) {
                                val content = data!!.optJSONObject("content")
                                if (content.has("authenticationToken")) {
                                    val token = content.optString("authenticationToken")
                                    loginWithAuthToken(token)
                                    return
                                }
                            }
                        }
                    }
                    LoginActions.showErrorAndExitLanding(this@LandingActivityV7)
                }

                override fun onError(e: Exception?) {
                    ToastUtils.show(R.string.net_error)
                }
            })
            return
        }

        // Otherwise it opens WeChat phone sign-up on inner page 3 and focuses the mobile input
        // once that page is ready.
        EventTracker2.logEvent(
            "account_signup",
            "show_wechat_signup_page",
            "phone",
            null
        )

        hideGenericProgressDialog()
        hideLandingHeader()
        viewPager!!.setContiguousRangeEnabled(false)
        pagerAdapter!!.setPageListener(object : EvernoteFragmentPagerAdapter.PageListener {
            override fun onPageCreated(position: Int, fragment: Fragment) {}
            override fun onPagesChanged() {}
            override fun onReady() {
                stateFragment.showPage(3)
                stateFragment.setPageReadyListener(object : EvernoteFragmentPagerAdapter.PageListener {
                    override fun onPageCreated(position: Int, fragment: Fragment) {}
                    override fun onPagesChanged() {}
                    override fun onReady() {
                        val mobileRegistrationFragment = stateFragment.getPageFragment(3) as WechatCreateWithMobileFragment?
                        mobileRegistrationFragment!!.focusMobileInput()
                        stateFragment.setPageReadyListener(null)
                    }
                })
                pagerAdapter!!.setPageListener(null)
            }
        })
        val pager = viewPager
        if (pager != null && pagerAdapter != null) {
            pager.setCurrentItem(3, true)
        }
        refreshHeader()
    }

    /**
     * Open for subclasses. It hides any progress dialog first, since several callers show one
     * before the token arrives.
     */
    protected open fun loginWithAuthToken(authToken: String?) {
        hideGenericProgressDialog()
        val authExtras = EvernoteSession.AuthExtras()
        authExtras.tokenPayload = authToken
        loginAction(authExtras)
    }

    fun onLoginFlowReset() {}

    fun hideLandingHeader() {
        visualSection.visibility = View.GONE
        visualSection.requestLayout()

        originalLayout?.visibility = View.GONE

        // Defers this to the end of the message queue.
        uiHandler.post(object : Runnable {
            override fun run() {
                // Runs after the header change, unless the activity is finishing. If the password
                // field of the visible login or registration form has focus, focus passes through
                // the form's focus stealer and returns to the field.
                if (!isFinishing) {
                    val loginFragemnt = loginFragment
                    val registrationFragemnt = registrationFragment
                    val currentFragment = getCurrentFragment()
                    if (DeviceHelper.areEqual(currentFragment, loginFragemnt)) {
                        if (currentFocus === loginFragemnt.passwordField) {
                            loginFragemnt.focusStealer!!.requestFocus()
                            loginFragemnt.passwordField!!.requestFocus()
                        }
                    } else if (null != currentFragment && null != registrationFragemnt && currentFragment == registrationFragemnt) {
                        if (currentFocus === registrationFragemnt.passwordEdit) {
                            registrationFragemnt.focusStealer.requestFocus()
                            registrationFragemnt.passwordEdit!!.requestFocus()
                        }
                    }
                }
            }
        })
    }

    /**
     * Inner state fragment with six pages: 0 full registration, 1 login from createLoginFragment,
     * 2 mobile create, 3 WeChat create with mobile, 4 WeChat login, 5 WeChat registration. The
     * result handlers forward to the page at the current position and return false when that page
     * cannot handle them.
     */
    class BobLandingStateFragment : StateFragment(), LoginResultHandler, RegistrationResultHandler {
        override fun createPagerAdapter(): EvernoteFragmentPagerAdapter {
            // Pages are created fresh for each position, and positions outside 0 to 5 give null.
            return object : EvernoteFragmentPagerAdapter(mActivity.supportFragmentManager) {
                override fun getItem(position: Int): Fragment? {
                    when (position) {
                        0 -> {
                            val registrationFragment = RegistrationFragment<LandingActivityV7>()
                            val args = Bundle()
                            args.putBoolean("SHOW_FULL_REGISTER_PAGE", true)
                            registrationFragment.arguments = args
                            return registrationFragment
                        }
                        1 -> {
                            // Going through the activity lets LandingActivityV7 subclasses replace
                            // the login form.
                            return (mActivity as LandingActivityV7).createLoginFragment()
                        }
                        2 -> {
                            return MobileCreateFragment<LandingActivityV7>()
                        }
                        3 -> {
                            return WechatCreateWithMobileFragment()
                        }
                        4 -> {
                            return LoginFragmentFromWechat()
                        }
                        5 -> {
                            return RegistrationFragmentFromWechat()
                        }
                        else -> return null
                    }
                }

                override fun getCount(): Int {
                    return 6
                }
            }
        }

        override fun handleLoginResult(data: Intent?): Boolean {
            val fragment = getPageFragment(position)
            return if (fragment is LoginResultHandler) {
                fragment.handleLoginResult(data)
            } else {
                false
            }
        }

        override fun handleRegistrationResult(authResultData: Intent?): Boolean {
            val fragment = getPageFragment(position)
            return if (fragment is RegistrationResultHandler) {
                fragment.handleRegistrationResult(authResultData)
            } else false

        }

        override fun handleRegistrationUrlsResult(authResultData: Intent?): Boolean {
            val fragment = getPageFragment(position)
            return if (fragment is RegistrationResultHandler) {
                fragment.handleRegistrationUrlsResult(authResultData)
            } else false
        }

    }

    /**
     * Handed to the Smart Lock save, so the login can finish once saving is done.
     */
    private inner class FinishLoginRunnable internal constructor() : Runnable {
        override fun run() {
            handleFinishLoginSuccess()
        }

    }

    /**
     * Receives the token step's result, which may be null, and the signed-in account on the main
     * thread.
     */
    interface GoogleSignInCallback {
        fun onResult(idToken: String?, account: GoogleSignInAccount?)
    }

    companion object {

        /**
         * Lives in the companion, so it is shared by every instance and survives activity
         * recreation within the process. -1 is the reset value, and 1026 marks a returned WeChat
         * result.
         */
        var wechatLoginState = -1
        /**
         * Set together with state 1026 and used by showWechatCreateWithMobilePage to create the
         * WeChat user.
         */
        private var sessionId: String? = null
        internal val LOG = TaggedLogger.create(LandingActivityV7::class.java)
        /**
         * In both update dialogs, the positive button opens the app market and the negative button
         * only logs.
         */
        @JvmStatic
        fun buildUnsupportedVersionDialog(a: Context?): Dialog? {
            return ENAlertDialogBuilder(a)
                .setTitle(R.string.version_unsupported_dlg)
                .setPositiveButton(
                    R.string.update
                ) { dialog, which ->
                    LOG.debug("buildUnsupportedVersionDialog - positive button clicked", null)
                    MarketLauncher.openAppMarket()
                }
                .setNegativeButton(
                    R.string.later_word
                ) { dialog, which ->
                    LOG.debug("buildUnsupportedVersionDialog - negative button clicked", null)
                }
                .create()
        }

        /**
         * Applies the reauth username prefill before the landing fragment is returned to the
         * adapter.
         */
        fun createBobLandingFragment(
            v7Activity: LandingActivityV7
        ):  BobLandingFragment<LandingActivityV7> {
            val fragment = BobLandingFragment<LandingActivityV7>()
            v7Activity.prefillFragmentArguments(fragment)
            return fragment
        }

        @JvmStatic
        fun buildUpdateAppVersionDialog(a: Context?): Dialog? {
            return ENAlertDialogBuilder(a)
                .setTitle(R.string.update_evernote_title)
                .setMessage(R.string.update_evernote_error_message)
                .setPositiveButton(
                    R.string.update_evernote
                ) { dialog, which ->
                    LOG.debug("buildUpdateAppVersionDialog - positive button clicked", null)
                    MarketLauncher.openAppMarket()
                }
                .setNegativeButton(
                    R.string.cancel
                ) { dialog, which ->
                    LOG.debug("buildUpdateAppVersionDialog - negative button clicked", null)
                }
                .create()
        }
    }

}

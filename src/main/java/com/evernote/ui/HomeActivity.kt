/*
 * Runs the app's splash launch: it shows a launch image, starts an ad presenter, and in onStart
 * either asks for data-usage consent or starts an OEM refresh and message check with a timeout.
 * The launch is gated by mainLockNotified, which is set by a delayed post, by the skip buttons or
 * on resume, and which wakes threads waiting on the shared notifyLock. resumeMainLaunchFlow runs
 * its body once, guarded by launchFlowStarted. It then routes the user to the privacy dialog or to
 * VoiceMainActivity. Multi-window state decides whether the activity finishes at once or waits for
 * a result.
 */
package com.evernote.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.lifecycle.LifecycleBinder
import com.evernote.lifecycle.ObjectCache
import com.evernote.client.BootstrapManager
import com.evernote.client.analytics.EventTracker2
import com.evernote.config.ConfigManager
import com.evernote.deeplink.DeepLinkHandler
import com.evernote.engine.comm.CommEngine
import com.evernote.engine.gnome.GnomeEngine
import com.evernote.engine.oem.OEMEngine
import com.evernote.messages.EvernoteEmployeeDialogActivity
import com.evernote.ui.ads.MediaResDownloader
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.splash.SplashLayoutHelper
import com.evernote.ui.splash.SplashListener
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AppLocator
import com.evernote.util.AppUsageTracker
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.ErrorReporter
import com.evernote.util.StringUtils
import com.evernote.util.TabletDetector
import com.evernote.util.ThreadHelper
import com.evernote.util.WidgetTracker
import com.evernote.util.condition.AppStartup
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.privacy.PrivacyListener
import com.obnevio.privacy.PrivacyUtil
import com.obnevio.voicenote.R

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class HomeActivity : BetterFragmentActivity(), SplashListener, View.OnClickListener {

    /**
     * Set when VoiceMainActivity is started for a result in multi-window mode, and saved in
     * onSaveInstanceState. On recreation, it makes resumeMainLaunchFlow finish instead of
     * redirecting again.
     */
    protected var createdInMultiWindow = false
    private lateinit var launchImage: ImageView
    private lateinit var privacyPolicyMask: View
    private var skipButton: TextView? = null
    private var notInterestButton: TextView? = null
    private var adsViewGroup: Group? = null
    private var adsPresenter: SplashPresenter? = null
    private var skipCountDownTimer: CountDownTimer? = null
    private var fadeAnimatorSet: AnimatorSet? = null
    /**
     * True while the privacy dialog is open. It stops showPrivacyPolicy and the launch flow from
     * opening a second dialog.
     */
    private var privacyFlowPending = false
    /**
     * Set once the window has left multi-window mode; while true, setSplashBitmap skips the
     * fade-in animation.
     */
    private var exitedMultiWindow = false
    /**
     * While true, notifyMainLock only records the flag and skips the notify; onResume clears it
     * and calls notifyMainLock again.
     */
    private var notifyPendingOnResume = false
    /**
     * getAndSet on this flag lets exactly one call of resumeMainLaunchFlow do its work, even if
     * several callers race.
     */
    private val launchFlowStarted = AtomicBoolean(false)
    var mainLockNotified = false
        private set


    /**
     * Called from the delayed post in onCreate, from both skip buttons and from onResume. It marks
     * the gate open and wakes every thread blocked on the shared notifyLock.
     */
    private fun notifyMainLock() {
        log.info("ads_flow start to notifyMainActivityLock", null)
        mainLockNotified = true
        if (notifyPendingOnResume) {
            log.info("ads_flow notifyMainActivityLock return", null)
            return
        }
        synchronized(notifyLock) {
            log.info("ads_flow notifyMainActivityLock notify", null)
            notifyLock.notifyAll()
        }
    }

    /**
     * Reuses the network Completable cached under "SplashScreenNetworkObservable" when one exists,
     * so a recreated activity joins work already in flight instead of starting it again. On a
     * cache miss it builds the chain from an OEM refresh and a message check. The results of both
     * are recorded in one LaunchResults object. After the network part, it runs
     * ProviderUpdateAction on the main thread. shouldExtend is computed here only for the debug
     * log.
     */
    private fun createBlockingLaunchTasks() {
        val shouldExtend = OEMEngine.getInstance().shouldExtendLoadingForLanding(Evernote.getAppContext()) || shouldExtendLaunch()
        log.debug("createTasksBlockingLaunch - shouldExtend = $shouldExtend", null)
        var cachedCompletable: Completable? = ObjectCache.getCompletable("SplashScreenNetworkObservable")
        if (cachedCompletable == null) {
            log.debug("oemEngineObservable(): start", null)
            val launchResults = LaunchResults()
            val oemEngine = OEMEngine.getInstance()
            val context = Evernote.getAppContext()
            // The refresh call is made while holding the engine's monitor, so it does not overlap
            // with other code that synchronizes on the same engine.
            val updateSingle: Single<Boolean> = synchronized(oemEngine) {
                oemEngine.refresh(context, "HomeActivity", false)
            }
            val updateMaybe = updateSingle.filter(RefreshFilter()).map(RefreshSuccessMapper(launchResults))
            val cachedUpdateMaybe = OEMEngine.getInstance().checkForMessages(Evernote.getAppContext())
                .map(HasMessagesFunction(launchResults)).filter(MessageCheckFilter())
            log.debug("oemEngineObservable(): observables constructed", null)
            val merged = Maybe.merge(updateMaybe, cachedUpdateMaybe)
            // first OEM result of either source, waiting at most 5 seconds; none (or no answer in
            // time) lets the launch go on as well
            val firstResult = merged.firstElement().timeout(5000L, TimeUnit.MILLISECONDS)
            // Errors are turned into completion only when OemErrorPredicate accepts them. An empty
            // result becomes false before SplashLaunchCompletableMapper turns it into the launch
            // Completable, and the whole chain is subscribed on the io scheduler.
            val networkObservable = firstResult.doOnComplete(SplashNetworkCompleteAction())
                .onErrorComplete(OemErrorPredicate(launchResults))
                .map(SplashNetworkResultMapper(launchResults))
                .defaultIfEmpty(false)
                .flatMapCompletable(SplashLaunchCompletableMapper(this))
                .subscribeOn(Schedulers.io())
            // cache() replays the single network run to every later subscriber; the binder removes
            // the cache entry along with this activity's lifecycle.
            cachedCompletable = networkObservable.cache()
                .compose(LifecycleBinder.bindCompletableWithRemoval("SplashScreenNetworkObservable", this, true))
        }
        // This binding ties only this activity's subscription to its lifecycle, separate from the
        // shared cached chain.
        val launchResolverCompletable = Completable.wrap(cachedCompletable!!)
            .compose(LifecycleBinder.bindActivityCompletable(this))
        Evernote.isFeatureDisabled()
        log.debug("getProviderUpdateCompletable(): don't need to update provider because play services is not available and/or play services is not updatable!!", null)
        // The subscription is not kept; errors anywhere in the chain go to CreateTasksErrorHandler
        // instead of reaching the subscriber.
        launchResolverCompletable.andThen(Completable.fromAction(ProviderUpdateAction(this)).subscribeOn(AndroidSchedulers.mainThread()))
            .onErrorComplete(CreateTasksErrorHandler(this))
            .subscribe()
    }

    /**
     * 跳转识音首页
     */
    private fun goToVoiceMain() {
        log.info("splash_time : 开始跳转主页 ${System.currentTimeMillis()}",null)
        val intent = Intent("com.obnevio.voicenote.action.DUMMY_ACTION")
        intent.putExtra("ads_clicked_link", null as String?)
        intent.setClass(this, VoiceMainActivity::class.java)
        // On N and later in multi-window mode the activity stays alive and waits for request 2000;
        // onActivityResult then finishes it. Otherwise it finishes right after starting the main
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode) {
            createdInMultiWindow = true
            startActivityForResult(intent, 2000)
            return
        }
        startActivity(intent)
        finish()
    }

    /**
     * Does nothing once privacy is agreed or while a dialog is already open. The mask is hidden (8
     * is View.GONE) while the dialog shows. If the user dismisses the dialog, the mask becomes
     * visible, and tapping it calls this method again to reopen the dialog.
     */
    private fun showPrivacyPolicy() {
        if (PrivacyUtil.isPrivacyAgreed()) {
            return
        }
        if (privacyFlowPending) {
            return
        }
        privacyPolicyMask.visibility = 8
        privacyPolicyMask.setOnClickListener {
            showPrivacyPolicy()
        }
        privacyFlowPending = true
        PrivacyUtil.showPrivacyDialog(this, object : PrivacyListener {
            /**
             * 用户点击了同意隐私声明
             */
            override fun onAccepted() {
                // Acceptance goes straight to the main screen; the pending flag is cleared
                // afterwards.
                goToVoiceMain()
                privacyFlowPending = false
            }

            /**
             * 用户点击了拒绝
             */
            override fun onDismissed() {
                privacyPolicyMask.visibility = View.VISIBLE
                privacyFlowPending = false
            }
        })
    }



    /**
     * The splash screen must open with no signed-in account.
     */
    override fun isLoginRequired(): Boolean {
        return false
    }

    /**
     * Dialog 5401 is the data-usage consent shown by onStart. OK records the agreement and starts
     * the launch tasks, and Exit finishes the activity. It cannot be cancelled, so one of the two
     * must be chosen.
     */
    override fun buildDialog(id: Int): Dialog? {
        return if (id != 5401) {
            super.buildDialog(id)
        } else AlertDialog.Builder(this).setMessage(R.string.china_network_dialog).setPositiveButton(R.string.ok
        ) { dialog, which -> ChinaNetworkUtil.setDataUsageAgreed(this@HomeActivity, true)
            createBlockingLaunchTasks() }.setNegativeButton(R.string.exit
        ) { dialog, which -> finish() }.setCancelable(false).create()
    }


    /**
     * A null bitmap or one with zero width or height hides the image and stops here. The fade runs
     * at most once per activity, because fadeAnimatorSet stays non-null after the first run. It is
     * also skipped after leaving multi-window mode and while in multi-window mode on N and later.
     */
    fun setSplashBitmap(img: Bitmap?) {
        if (img == null || img.width == 0 || img.height == 0) {
            launchImage.visibility = View.GONE
            return
        }
        if (!exitedMultiWindow && fadeAnimatorSet == null && if (ErrorReporter.isNougatOrLater()) !isInMultiWindowMode else true) {
            fadeAnimatorSet = AnimatorSet()
            val alphaObjectAnimator = ObjectAnimator.ofFloat(launchImage, View.ALPHA, 0f, 1f)
            fadeAnimatorSet?.apply {
                duration = 300L
                // The set has no child animators; its end callback starts the 0-to-1 alpha fade,
                // and cancelling the set also cancels that fade.
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        alphaObjectAnimator.run {
                            duration = 300L
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator) {
                                    super.onAnimationStart(animation)
                                    launchImage.visibility = View.VISIBLE
                                }
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    log.info("splash_time : 动画播放完成 ${System.currentTimeMillis()}", null)
                                }
                            })
                            start()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        alphaObjectAnimator.cancel()
                    }
                })
                start()
            }
            log.info("splash_time : 闪屏动画开始 ${System.currentTimeMillis()}", null)
        }
        log.info("ads_flow 设置原开屏资源", null)
        val requestManager = Glide.with(launchImage)
        // The bitmap is fitted to the view before Glide loads it. The ad group is then hidden so
        // the launch image shows on its own.
        val fittedBitmap = SplashLayoutHelper.fitBitmapToView(launchImage, img)
        requestManager.asBitmap().load(fittedBitmap).into(launchImage)
        adsViewGroup!!.visibility = View.GONE
        EventTracker2.trackEvent("launch_screen", "show_launch_screen", "", null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation is locked again on every configuration change, because only large screens
        // may rotate.
        if (!TabletDetector.isLargeScreen()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Orientation is requested before super.onCreate. Engine startup is delayed 1.5 s on a
     * background thread. The launch flow starts from here only when the state is being restored
     * with profiles present, or when no landing extension applies.
     */
    override fun onCreate(bundle: Bundle?) {
        ComponentResolver.find(this, HomeActivityListener::class.java).onHomeActivity(this)
        if (intent != null && Intent.ACTION_MAIN == intent.action) {
            // App startup is initialized only for MAIN launches, not for other intents that reach
            // this activity.
            AppStartup.getInstance().initialize()
        }
        if (!TabletDetector.isLargeScreen()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(bundle)
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT: an existing task was brought forward
        if (intent != null && intent.flags and 4194304 != 0) {
            finish()
            return
        }
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.splash_layout)
        privacyPolicyMask = findViewById<View>(R.id.privacy_policy_mask)!!
        launchImage = findViewById<ImageView>(R.id.res_img)!!
        launchImage.setOnClickListener {
            EventTracker2.trackEvent("launch_screen", "click_launch_screen", "", null)
        }
        skipButton = findViewById(R.id.skip_btn)
        notInterestButton = findViewById(R.id.not_interest)
        skipButton!!.setOnClickListener(this)
        notInterestButton!!.setOnClickListener(this)
        adsViewGroup = findViewById(R.id.ads_view_group)
        // On N and later, show is false in multi-window mode; below N it is always true.
        val show = !if (ErrorReporter.isNougatOrLater()) isInMultiWindowMode else false
        launchImage.visibility = if (show) View.INVISIBLE else View.GONE
        adsPresenter = SplashPresenter()
        adsPresenter?.setListener(this)
        if (show) {
            adsViewGroup!!.visibility = View.VISIBLE
            adsPresenter?.loadAndShow()
        } else {
            adsViewGroup!!.visibility = View.INVISIBLE
        }

        // These lines run after the branch above, so the not-interest button and the ad group end
        // up GONE whichever branch ran.
        notInterestButton!!.visibility = View.GONE
        adsViewGroup!!.visibility = View.GONE

        // After splash_stay_dur milliseconds (1000 if unset), the gate opens even if no skip
        // button was pressed.
        launchImage.postDelayed(object : Runnable {
            override fun run() {
                notifyMainLock()
            }
        }, ConfigManager.getInstance().getValue("splash_stay_dur", 1000L))
        WidgetTracker.trackAppOpen(intent)
        // A restored instance with profiles skips engine startup and goes straight to the launch
        // flow, passing the bundle so the multi-window flag can be read.
        if (bundle != null && BootstrapManager.hasProfiles()) {
            resumeMainLaunchFlow(bundle)
            return
        }
        val blockUsage = ChinaNetworkUtil.needToBlockDataUsage(this)
        val shouldExtend = OEMEngine.getInstance().shouldExtendLoadingForLanding(getApplicationContext())
        // When data usage must be blocked, the OEM engine asks to extend, or there is neither an
        // account nor profiles, the launch flow is not started from onCreate.
        val extendLanding = blockUsage || shouldExtend || shouldExtendLaunch()
        ThreadHelper.runAfterDelayOnBackgroundThread(1500L, object : Runnable {
            override fun run() {
                log.debug("onCreate - calling fireUpEngines", null)
                CommEngine.getInstance().initialize(this@HomeActivity)
                GnomeEngine.getInstance().initialize(this@HomeActivity)
                // Only obtains the engine instance; its result is discarded.
                OEMEngine.getInstance()
            }
        })
        if (debugMode) {
            log.debug("onCreate - blockUsage = $blockUsage; shouldExtend = $shouldExtend; extendLanding = $extendLanding", null)
        }
        if (!extendLanding) {
            resumeMainLaunchFlow(null)
        }
    }

    /**
     * Runs once per activity. It finishes when redirect is forbidden or when restored after a
     * multi-window start. If the gate is already open or the splash presenter is shown, it goes to
     * privacy or the main screen. Otherwise it hands off to ResumeLaunchTask on a background
     * thread. The employee dialog check runs in every branch that gets past the once-only guard.
     */
    protected fun resumeMainLaunchFlow(bundle: Bundle?) {
        // Calling off the main thread throws only in debug builds; release builds carry on.
        if (!DeviceHelper.isOnMainThread()) {
            if (AppLocator.features().isDebugBuild()) {
                throw RuntimeException("resumeMainLaunchFlow must be called on UI thread")
            }
        }
        if (launchFlowStarted.getAndSet(true)) {
            log.debug("resumeMainLaunchFlow - already called so ignoring call", null)
            return
        }
        log.debug("resumeMainLaunchFlow - running", null)
        if (intent.getBooleanExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", false) || bundle != null && bundle.getBoolean("CREATED_IN_MULTIWINDOW_SI")) {
            finish()
        } else if (mainLockNotified || SplashPresenter.isShown) {
            log.info("ads_flow 初始化完毕，开始尝试跳主页", null)
            if (!PrivacyUtil.isPrivacyAgreed()) {
                if (!privacyFlowPending) {
                    showPrivacyPolicy()
                }
            } else {
                goToVoiceMain()
            }
            log.info("ads_flow 直接跳主页", null)
        } else {
            log.info("ads_flow 等待广告处理逻辑完成", null)
            ThreadHelper.runOnBackgroundThread(ResumeLaunchTask(this))
        }
        EvernoteEmployeeDialogActivity.showIfNeeded(this)
    }


    /**
     * Every result, including from request 2000, ends the splash screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        finish()
    }

    /**
     * Both buttons cancel any running countdown and open the gate at once; they differ only in the
     * tracked event label.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.not_interest -> {
                skipCountDownTimer?.cancel()
                notifyMainLock()
                EventTracker2.trackEvent("YX_Ads", "click_Ads_nomore", "", null)
            }
            R.id.skip_btn -> {
                skipCountDownTimer?.cancel()
                notifyMainLock()
                EventTracker2.trackEvent("YX_Ads", "click_Ads_pass", "", null)
            }
            else -> {
            }
        }
    }

    /**
     * Clearing the presenter's listener stops ad callbacks from reaching this destroyed activity;
     * pending media downloads are retried afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        skipCountDownTimer?.let {
            it.cancel()
            skipCountDownTimer = null
        }
        fadeAnimatorSet?.cancel()
        adsPresenter?.let {
            it.clearListener()
        }
        MediaResDownloader.getInstance().retryPending()
    }

    /**
     * Leaving multi-window shows the launch image, reloads the ads and sets exitedMultiWindow,
     * which turns off the fade in setSplashBitmap; entering it hides the image and clears the
     * flag.
     */
    override fun onMultiWindowModeChanged(inMultiWindow: Boolean) {
        super.onMultiWindowModeChanged(inMultiWindow)
        launchImage.visibility = if (inMultiWindow) View.GONE else View.VISIBLE
        if (!inMultiWindow) {
            exitedMultiWindow = true
            adsPresenter!!.loadAndShow()
        } else {
            exitedMultiWindow = false
        }
    }

    override fun onResume() {
        super.onResume()
        // immersive sticky full screen with hidden navigation
        window.decorView.systemUiVisibility = 5634
        AppUsageTracker.getInstance().recordLogin(getAccount())
        // Replays a gate notification that notifyMainLock skipped while this flag was set.
        if (notifyPendingOnResume) {
            notifyPendingOnResume = false
            notifyMainLock()
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // Read back by resumeMainLaunchFlow from the restored bundle, so a recreated instance
        // finishes instead of starting the main screen twice.
        bundle.putBoolean("CREATED_IN_MULTIWINDOW_SI", createdInMultiWindow)
    }

    /**
     * Runs on every start. Either the consent dialog 5401 appears, or the launch tasks start, and
     * their ObjectCache entry lets a repeat start reuse the chain in flight.
     */
    override fun onStart() {
        super.onStart()
        if (ChinaNetworkUtil.needToBlockDataUsage(this)) {
            if (debugMode) {
                log.debug("onStart - showing DATA_LAUNCH dialog", null)
            }
            betterShowDialog(5401)
        } else {
            createBlockingLaunchTasks()
        }
    }

    /**
     * A mutable holder shared by the mapper and filter functions of one network chain; each field
     * is null until its source reports.
     */
    class LaunchResults {
        @JvmField
        var firstResult: Boolean? = null
        @JvmField
        var secondResult: Boolean? = null
    }

    companion object {
        @JvmField
        protected val log = TaggedLogger.forClass(HomeActivity::class.java)
        protected val debugMode = !Evernote.isCustomBuild()
        /**
         * Shared by all instances; notifyMainLock calls notifyAll on it to release waiting
         * threads.
         */
        val notifyLock = java.lang.Object()

        /**
         * The same privacy-or-main routing as resumeMainLaunchFlow, exposed so other launch code
         * can run it for an activity.
         */
        @JvmStatic
        fun proceedWithPrivacyCheck(activity: HomeActivity) {
            if (!PrivacyUtil.isPrivacyAgreed()) {
                if (!activity.privacyFlowPending) {
                    activity.showPrivacyPolicy()
                }
            } else {
                activity.goToVoiceMain()
            }
        }


        /**
         * True only when there is neither an account nor a bootstrap profile, which extends the
         * landing in onCreate.
         */
        private fun shouldExtendLaunch(): Boolean {
            return !AppLocator.accountManager().hasAccount() && !BootstrapManager.hasProfiles()
        }

        /**
         * An empty link is ignored. A comm link with a signed-in account opens through
         * DeepLinkHandler, and any other link opens in WebActivity. A null intent starts nothing.
         */
        @JvmStatic
        fun launchLink(context: Context, link: String) {
            if (StringUtils.isNullOrEmpty(link)) {
                return
            }
            var intent: Intent?
            if (DeepLinkHandler.isCommUrl(link) && AppLocator.accountManager().hasAccount()) {
                intent = DeepLinkHandler.getIntentForDeepLink(AppLocator.accountManager().getAccount(), context, link)
            } else {
                intent = WebActivity.createPlainIntent(context, Uri.parse(link))
            }
            if (intent != null) {
                context.startActivity(intent)
            }
        }
    }
}

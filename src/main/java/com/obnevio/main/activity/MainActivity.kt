/*
 * Hosts the app's main tabbed screen. It builds the tab bar, picks which content fragment fills
 * the main frame, and lays both out in one of two arrangements. Each tab getter from
 * MainFragmentProvider also sets the status bar colour and whether the floating promotion is
 * shown, so asking for a fragment changes the screen chrome as a side effect. A repeating RxJava
 * timer shows and hides a popup on the tab bar, with counters kept in AppPrefs across start, stop
 * and restart. Intents from shortcuts, a widget OCR action and fragment ids are posted to the
 * handler and dispatched once setup is done, and some note launches become fragments inside the
 * home fragment.
 */
package com.obnevio.main.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.AppPrefs
import com.evernote.Prefs
import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker2
import com.evernote.config.ConfigManager
import com.evernote.note.composer.NoteActivity
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.render.DbSchedulers
import com.evernote.ui.HomeActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.base.BaseActivity
import com.obnevio.discoveryinxiang.EverHubEntranceManager
import com.obnevio.discoveryinxiang.EverHubHomeFragment
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager
import com.obnevio.discoveryinxiang.ui.FollowersSnackbar
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.fragment.HomeContent
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.main.presenter.MainPresenter
import com.obnevio.main.presenter.MainPresenterFactory
import com.obnevio.main.view.MainTabView
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.rxbus.RxBus
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment
import com.obnevio.voicenote.R
import com.obnevio.websocket.service.WebSocketService
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import app.logging.tag.TagHolder
import app.ocr.OcrManager
import app.util.env.isAvailable
import app.market.PushRegistrar
import logging.core.Logger
import org.json.JSONException
import org.json.JSONObject
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import com.evernote.util.CommonUtils

/**
 * Acts as the tab host: MainTabView calls back into the fragment getters through setIMain, and
 * switchFragment is handed what they return.
 */
class MainActivity : BaseActivity, MainFragmentProvider, org.jetbrains.anko.AnkoLogger {

    private lateinit var presenter: MainPresenter

    /**
     * Handle of the running popup interval; null means no timer runs, and both onResume and
     * onActiveAccountChanged rely on that to avoid starting a second one.
     */
    private var popupTimer: Disposable? = null

    /**
     * Created lazily by getHomeFragment and then reused; the JVM getter is renamed to
     * homeFragmentOrNull so it does not clash with the getHomeFragment override.
     */
    @get:JvmName("homeFragmentOrNull")
    var homeFragment: HomeFragment? = null
    private var everHubHomeFragment: EverHubHomeFragment? = null

    internal lateinit var mainTabView: MainTabView

    internal lateinit var promotionFloatingViewContainer: ConstraintLayout

    private lateinit var promotionFloatingView: ImageView
    private lateinit var promotionFloatingClose: ImageView
    /**
     * Preference keys for the floating promotion: the time key holds a millisecond timestamp and
     * the enable key a flag read with default true, both checked in getHomeFragment.
     */
    val promotionFloatingTimeKey = "PROMOTION_FLOATING_TIME"
    val promotionFloatingEnableKey = "PROMOTION_FLOATING_ENABLE"


    /**
     * Holds at most one custom bottom view at a time; whether it has a visible child decides if
     * the tab bar shows in the bottom-bar layout.
     */
    private lateinit var mainTabMenuContainer: LinearLayout

    private var searchFragment: SearchFragment? = null

    private val disposables: CompositeDisposable = CompositeDisposable()

    constructor()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        RxBus.getDefault().register(this)
        // ViewModelProviders keeps the presenter across configuration changes, creating it through
        // MainPresenterFactory only the first time.
        presenter = ViewModelProviders.of(this, MainPresenterFactory())[MainPresenter::class.java]
        // The views must be found before switchFragment(getHomeFragment()) below, because
        // getHomeFragment reads mainTabView and promotionFloatingViewContainer.
        mainTabView = findViewById(R.id.main_tab)!!
        mainTabMenuContainer = findViewById(R.id.main_tab_bottom_container)!!
        promotionFloatingViewContainer = findViewById(R.id.floating_container)!!
        promotionFloatingView = findViewById(R.id.floating_logo)!!
        promotionFloatingClose = findViewById(R.id.floating_logo_close)!!
        mainTabView.setIMain(this)
        switchFragment(getHomeFragment())
        mainTabView.initTabs()
        // When the entrance manager allows it, Glide loads the two EverHub tab icons from URLs and
        // a MainRefreshRunnable is posted to run after changeLong milliseconds; otherwise the
        // built-in icon is shown.
        val changeIcon = EverHubEntranceManager.shouldShowEntranceIcon()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "changeIcon = $changeIcon")
        }
        if (changeIcon) {
            run {
                val unselectedRequest = Glide.with(this).asDrawable().load(EverHubEntranceManager.entranceUnselectedUrl)
                unselectedRequest.into(UnselectedEntranceIconTarget(this))
            }
            run {
                val selectedRequest = Glide.with(this).asDrawable().load(EverHubEntranceManager.entranceSelectedUrl)
                selectedRequest.into(SelectedEntranceIconTarget(this))
            }
            mainTabView.postDelayed(MainRefreshRunnable(this), EverHubEntranceManager.changeLong)

        } else {
            mainTabView.showDefaultEntranceIcon()
        }
        // Popup icons are loaded and the timer started here only when shouldShowPopup holds at
        // creation; onResume tries to start the timer again on its own.
        val showPopup = EverHubEntranceManager.shouldShowPopup()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "showPopup = $showPopup")
        }
        if (showPopup) {
            loadPopupIcons()
            startPopupInterval()
        } else {
            mainTabView.hidePopup()
        }
        // Layout is applied after the home fragment is switched in, since it calls
        // switchToLandscape or switchToPortrait on that fragment.
        updateLayoutForOrientation()
        PushRegistrar.onActivityResumed(this)

        // The create-note prompt flag is read with default false, so the prompt keeps showing
        // until something stores true under this key; it targets the maintab_menu view and
        // captures touches outside it.
        val showPrompt: Boolean = AppPrefs.getBoolean(this, "sp_home_main_tab_create_note_show_prompt", false)
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "showPrompt - $showPrompt")
        }
        if (!showPrompt) {
            val prompt = MaterialTapTargetPrompt.Builder(this)
            prompt.setTarget(mainTabView.findViewById<ImageView>(R.id.maintab_menu)!!)
            prompt.setFocalRadius(R.dimen.redesign_main_radius)
            prompt.setBackgroundColour(getColor(R.color.new_evernote_green))
            prompt.setFocalColour(getColor(R.color.yxcommon_day_ffffff))
            prompt.setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
            prompt.setCaptureTouchEventOutsidePrompt(true)
            prompt.setPrimaryText(R.string.redesign_prompt_message)
            prompt.setAnimationInterpolator(FastOutSlowInInterpolator())
            prompt.setMaxTextWidth(R.dimen.redesign_main_prompt_width)
            prompt.setOnHidePromptListener(CreateNotePromptCallback(this))
            prompt.show()
        }
        EventTracker2.trackEvent("abtest", "redesign", "a", null)

        // The web socket service is bound only for a logged-in account whose session has service
        // access.
        val account = GlobalServices.accountManager().getActiveOrDefaultAccount()
        if (account.isLoggedIn()) {
            val accountInfo = GlobalServices.accountManager().getActiveOrDefaultAccount().getSessionInfo()
            if (accountInfo.hasServiceAccess()) {
                WebSocketService.bindWebSocketService(this)
            }
        }
        // The ad link extra is passed on and then overwritten, so a later pass over this same
        // intent does not launch the link again.
        HomeActivity.launchLink(this, intent.getStringExtra("ads_clicked_link") ?: "")
        intent.putExtra("ads_clicked_link", "")

        // On a fresh start the widget OCR action is handled at once; the posted handleIntent below
        // calls handleWidgetOcrIntent again, but the extra has been reset to false by then, so OCR
        // runs once.
        if (savedInstanceState == null) {
            handleWidgetOcrIntent(intent)
        }



        if (getIntent() != null) {

            // Posting defers intent dispatch until onCreate has returned, so the tab bar and
            // fragments are in place when it runs.
            mHandler.post { handleIntent(intent) }
        }
    }

    /**
     * Acts only when both the widget OCR action and the true extra are present, then clears the
     * extra so the same intent handled twice starts OCR only once.
     */
    private fun handleWidgetOcrIntent(intent: Intent) {
        if ("com.obnevio.voicenote.widget.action.WIDGET_OCR" == intent.action
            && intent.getBooleanExtra("extra_from_widget_ocr", false)
        ) {

            OcrManager.getInstance().handleWidgetIntent(intent, this)

            intent.putExtra("extra_from_widget_ocr", false)
        }
    }

    /**
     * Two independent Glide requests; each icon is set on the tab view when its own image arrives,
     * so either may come first or not at all.
     */
    private fun loadPopupIcons() {
        run {
            val portraitRequest = Glide.with(this).asDrawable().load(EverHubEntranceManager.popupPortraitUrl)
            portraitRequest.into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    mainTabView.setPortraitPopupIcon(resource)
                }
            })
        }
        run {
            val landscapeRequest = Glide.with(this).asDrawable().load(EverHubEntranceManager.popupLandscapeUrl)
            landscapeRequest.into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    mainTabView.setLandscapePopupIcon(resource)
                }
            })
        }
    }

    /**
     * Chooses between two layouts by isAvailable(this): the main frame gets a 50 dp start margin
     * with the tab bar at the side, or a 50 dp bottom margin with the tab bar along the bottom.
     * The custom bottom-view container is re-sized in both cases to stay aligned with the frame.
     */
    private fun updateLayoutForOrientation() {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        if (isAvailable(this)) {
            // Landscape: the tab bar sits on the left side
            params.setMargins(CommonUtils.dpToPx(this, 50f), 0, 0, 0)
            val frameLayout = findViewById<FrameLayout>(R.id.main_frame)!!
            frameLayout.setLayoutParams(params)
            mainTabView.setVisibility(View.VISIBLE)
            mainTabView.setLandscapeModel()
            getHomeFragment().switchToLandscape()
            try {
                // The menu container takes the note list container's width; if that view has no
                // layout params the !! throws, the error is logged and the container keeps its
                // previous params.
                val width = getHomeFragment().noteListContainer().getLayoutParams()?.width
                val layoutParams = RelativeLayout.LayoutParams(width!!, RelativeLayout.LayoutParams.MATCH_PARENT)
                layoutParams.setMarginStart(CommonUtils.dpToPx(this, 50f))
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                mainTabMenuContainer.setLayoutParams(layoutParams)
            } catch (e: Exception) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.ERROR)) {
                    Log.e(tag, e.toString())
                }
            }

        } else {
            params.setMargins(0, 0, 0, CommonUtils.dpToPx(this, 50f))
            // The tab bar shows here only when no custom bottom view is on screen; after
            // showCustomBottomView added one and left it visible, the tab bar stays GONE.
            if ((mainTabMenuContainer.childCount <= 0) || (mainTabMenuContainer.visibility != View.VISIBLE)) {
                mainTabView.setVisibility(View.VISIBLE)
            } else {
                mainTabView.setVisibility(View.GONE)
            }
            mainTabView.setPortraitModel()
            getHomeFragment().switchToPortrait()
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            mainTabMenuContainer.setLayoutParams(layoutParams)
        }
        // main_frame receives the params in both branches, after the branch has set its margin.
        val frameLayout = findViewById<FrameLayout>(R.id.main_frame)!!
        frameLayout.setLayoutParams(params)
        mainTabView.refreshLayout()
    }

    /**
     * A new shortcut list fragment is built on every call, unlike the cached home, EverHub and
     * search fragments; like them it hides the floating promotion.
     */
    override fun getShortcutListFragment(): ShortcutListFragment {
        promotionFloatingViewContainer.setVisibility(View.GONE)
        setStatusBarWhite()
        return ShortcutListFragment()
    }

    override fun getEverHubHomeFragment(): EverHubHomeFragment {
        promotionFloatingViewContainer.setVisibility(View.GONE)
        setStatusBarWhite()
        // The EverHub fragment is cached and reused, but the count of new followers is asked for again on
        // every call.
        if (everHubHomeFragment == null) {
            everHubHomeFragment = EverHubHomeFragment()
        }
        val everHubHomeFragment = this.everHubHomeFragment
        if (everHubHomeFragment != null) {
            // activity is null until the fragment is attached, so a call before attachment
            // observes nothing.
            everHubHomeFragment.activity?.let { FollowersSnackbar.observeFollowersCount(it) }
        }
        return everHubHomeFragment!!
    }

    override fun getSearchFragment(): SearchFragment {
        promotionFloatingViewContainer.setVisibility(View.GONE)
        setStatusBarWhite()
        if (searchFragment == null) {
            searchFragment = SearchFragment()
        }
        return searchFragment!!
    }

    /**
     * Returns at once unless the user is logged in and the discovery_feed_visible config flag is
     * on. Otherwise the first tick comes after popupInterval minutes and then every popupInterval
     * minutes; with popupInterval 5 that is at 5, 10 and 15 minutes.
     */
    private fun startPopupInterval() {
        if (!(UserProfileManager.isLoggedIn()
                    && ConfigManager.getInstance().getValue("discovery_feed_visible", false))
        ) {
            return
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "popup: startPopupInterval")
        }
        popupTimer = Observable.interval(
            EverHubEntranceManager.popupInterval,
            EverHubEntranceManager.popupInterval,
            TimeUnit.MINUTES,
            Schedulers.computation()
        )
            .subscribeOn(Schedulers.io())
            .subscribe {
                // Ticks arrive on the computation scheduler, so view changes are sent to the UI
                // thread, and skipped once the activity is finishing.
                if (EverHubEntranceManager.shouldShowPopup()) {
                    if (!this@MainActivity.isFinishing()) {
                        this@MainActivity.runOnUiThread { mainTabView.showPopup() }
                    }
                    AppPrefs.everhubPopupShowCount.increment(1)
                }
                // The stored count is checked on every tick, even ticks that showed nothing. With
                // popupTotalCount 3 and a count of 2, a showing tick raises it to 3, the popup is
                // hidden and the timer stops itself from inside its own subscriber.
                val showCount = AppPrefs.everhubPopupShowCount.getValue()
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "popup: startPopupInterval hasShowCount $showCount")
                }
                val popupTotalCount = EverHubEntranceManager.popupTotalCount
                if (showCount >= popupTotalCount) {
                    if (!this@MainActivity.isFinishing()) {
                        this@MainActivity.runOnUiThread { mainTabView.hidePopup() }
                    }
                    stopPopupInterval()
                }
            }
    }

    /**
     * Can be called repeatedly: a null or already disposed handle is skipped, and the field is
     * reset to null in every case so the next onResume or account change may start a fresh timer.
     */
    private fun stopPopupInterval() {
        val popupTimer = this.popupTimer
        if (popupTimer != null) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "popup: stop interval")
            }
            if (!popupTimer.isDisposed()) {
                popupTimer.dispose()
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "popup: dispose interval")
                }
            }
        }
        this.popupTimer = null
    }

    /**
     * Besides returning the cached home fragment, each call sets the gray status bar and decides
     * whether the floating promotion shows. It shows only on tab 0 with a non-empty
     * promotion_floating config, for an account not excluded and with service access, when the
     * entrance flag, the active-promotion check and the float preference all hold; every other
     * path ends with the container GONE.
     */
    override fun getHomeFragment(): HomeFragment {
        setStatusBarGrayBg()
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        val cmValue = ConfigManager.getInstance().getValue("promotion_floating", "")
        if (mainTabView.selectedTabIndex() == 0 && !TextUtils.isEmpty(cmValue)) {
            val accountInfo = this.getAccount().getSessionInfo()
            if (!accountInfo.isPromotionExcluded()) {
                val accountInfo2 = this.getAccount().getSessionInfo()
                if (accountInfo2.hasServiceAccess()) {
                    val cmBoolean = ConfigManager.getInstance().getValue("promotion_entrance_enable", false)
                    if (cmBoolean && DbSchedulers.isPromotionActive() && PromotionPreferenceFragment.isFloatPromotionEnabled()) {
                        // Visibility values 0 and 8 below are View.VISIBLE and View.GONE. With the
                        // enable flag off, the promotion returns once more than 86,400,000 ms (24
                        // hours) have passed since the stored time; a missing time reads as 0, so
                        // that check passes at once.
                        if (Prefs.getDefaultPrefs().getBoolean(promotionFloatingEnableKey, true)) {
                            promotionFloatingViewContainer.setVisibility(0)
                            EventTracker2.trackEvent("2020_double_11_promotion", "show_home_lottery_3", "", null)
                        } else if (System.currentTimeMillis() - Prefs.getDefaultPrefs()
                                .getLong(promotionFloatingTimeKey, 0) > 1000 * 60 * 60 * 24
                        ) {
                            // Show the floating promotion again once a day has passed
                            promotionFloatingViewContainer.setVisibility(0)
                            EventTracker2.trackEvent("2020_double_11_promotion", "show_home_lottery_3", "", null)
                            Prefs.getDefaultPrefs().edit().putBoolean(promotionFloatingEnableKey, true).apply()
                        } else {
                            promotionFloatingViewContainer.setVisibility(8)
                        }
                        // The config value is parsed as JSON with icon and deeplink fields;
                        // optString yields an empty string for a missing field. A parse failure is
                        // printed and no click listeners are set.
                        if (promotionFloatingViewContainer.getVisibility() == View.VISIBLE) {
                            val cmValue2 = ConfigManager.getInstance().getValue("promotion_floating", "")
                            try {
                                val jSONObject = JSONObject(cmValue2)
                                val logo = jSONObject.optString("icon")
                                val deeplink = jSONObject.optString("deeplink")
                                Glide.with(promotionFloatingView).load(logo).into(promotionFloatingView)
                                promotionFloatingView.setOnClickListener(HomeLotteryClickListener(this, deeplink))
                                promotionFloatingClose.setOnClickListener(HomePromptDismissListener(this))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        return homeFragment!!
                    }
                }
            }
        }
        promotionFloatingViewContainer.setVisibility(8)
        return homeFragment!!
    }

    override fun getMineFragment(): MineFragment {
        promotionFloatingViewContainer.setVisibility(View.GONE)
        setStatusBarWhite()
        return MineFragment()
    }

    fun isMainTabVisible(): Boolean {
        return mainTabView.getVisibility() == View.VISIBLE
    }

    /**
     * Refreshes the note list only while the tab bar is visible; the call goes through
     * getHomeFragment, so it also re-applies the status bar colour and promotion checks.
     */
    fun refreshMainTab() {
        if (mainTabView.getVisibility() == View.VISIBLE) {
            getHomeFragment().noteListPage().onRefresh()
        }
    }

    /**
     * Replaces whatever the container held with the given view and shows it. The tab bar is then
     * hidden unless its landscape container is visible, so in the side layout both stay on screen;
     * there the container is also sized like the note list, as in updateLayoutForOrientation.
     */
    fun showCustomBottomView(view: View) {
        if (mainTabMenuContainer.childCount > 0) {
            mainTabMenuContainer.removeAllViews()
        }
        mainTabMenuContainer.addView(view)
        mainTabMenuContainer.setVisibility(View.VISIBLE)
        if (isAvailable(this)) {
            val width =
                getHomeFragment().noteListContainer().getLayoutParams()?.width

            val layoutParams = RelativeLayout.LayoutParams(width!!, RelativeLayout.LayoutParams.MATCH_PARENT)
            layoutParams.setMarginStart(CommonUtils.dpToPx(this, 50f))
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            mainTabMenuContainer.setLayoutParams(layoutParams)
        }
        val landContainer = mainTabView.findViewById<ConstraintLayout>(
            R.id.maintab_container_land
        )!!

        if (landContainer.getVisibility() != View.VISIBLE) {
            mainTabView.setVisibility(View.GONE)
        }
    }

    /**
     * Under isAvailable(this), a request to open NoteActivity is shown in place: a NewNoteFragment
     * built from the intent, the account and its content class goes into the home fragment's
     * mTableLandNoteContainer and becomes mMainFragment. An intent with a true
     * intent_param_pad_land_edit_click extra, and every other intent, take the default path.
     */
    override fun handleFragmentAction(fragment: Fragment, intent: Intent, requestCode: Int, activityOptions: Bundle?) {
        if (isAvailable(this) && intent.getComponent() != null) {
            val className = intent.getComponent()?.getClassName()
            if (className == NoteActivity::class.java.getName()) {

                if (intent.hasExtra("intent_param_pad_land_edit_click") && intent.getBooleanExtra("intent_param_pad_land_edit_click", false)
                ) {
                    super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
                    return
                }
                updateLayoutForOrientation()
                val noteFragment = NewNoteFragment.createFragmentForIntent(
                    intent, this.getAccount(),
                    ContentClass.fromIntent(intent)
                )
                mMainFragment = noteFragment
                getHomeFragment().showChildFragment(
                    noteFragment,
                    R.id.mTableLandNoteContainer
                )
                return
            }
        }
        super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
    }

    /**
     * Goes through getHomeFragment, with its status bar and promotion side effects, and returns
     * that fragment's current content; any exception is logged and turned into null.
     */
    fun getHomeFragmentOrNull(): HomeContent? {
        return try {
            getHomeFragment().currentContent()
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
            null
        }
    }

    /**
     * Reverses showCustomBottomView: empties and hides the container and brings the tab bar back.
     */
    fun clearMenuContainer() {
        if (mainTabMenuContainer.childCount > 0) {
            mainTabMenuContainer.removeAllViews()
        }
        mainTabMenuContainer.setVisibility(View.GONE)
        mainTabView.setVisibility(View.VISIBLE)
    }

    /**
     * Request codes 401, 404 and 1001 go to OcrManager with no fragment and without the result
     * code; all other codes take the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (401 == requestCode || 404 == requestCode || 1001 == requestCode) {

            OcrManager.getInstance().handleActivityResult(this, null, requestCode, intent)
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    // Instance state is deliberately not saved.
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * After the base handling the tag is reset and the tab bar updated; the popup timer is started
     * if the new account qualifies and none runs, and stopped otherwise.
     */
    override fun onActiveAccountChanged(account: AbstractAccount) {
        super.onActiveAccountChanged(account)
        TagHolder.resetTag()
        mainTabView.onAccountChanged(account)
        if (UserProfileManager.isLoggedIn()
            && ConfigManager.getInstance().getValue("discovery_feed_visible", false)
        ) {
            if (popupTimer == null) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "onActiveAccountChanged startPopupInterval")
                }
                startPopupInterval()
            }
        } else {
            stopPopupInterval()
        }
    }

    /**
     * Each press undoes one thing in this order: dismiss the prompt, close an open menu, collapse
     * an expanded tab bar, return to tab 0. Only on tab 0 with nothing open does it send the home
     * intent, which shows the launcher without finishing this activity.
     */
    override fun onBackPressed() {

        mainTabView.dismissPrompt()
        val showMenu: Boolean =
            mainTabView.findViewById<LinearLayout>(R.id.maintab_menu_container_parent)!!.getVisibility() == View.VISIBLE ||
                    mainTabView.findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent)!!.getVisibility() == View.VISIBLE

        if (showMenu) {
            mainTabView.hideMenu()
            return
        }

        if (mainTabView.isExpanded()) {
            mainTabView.collapse()
            return
        }

        if (mainTabView.currentTabIndex() != 0) {
            mainTabView.selectTab(0)
        } else {
            val intent = Intent()
            intent.setAction("android.intent.action.MAIN")
            intent.addCategory("android.intent.category.HOME")
            startActivity(intent)
        }


    }

    /**
     * Re-runs the layout choice each time this callback receives a configuration change.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        updateLayoutForOrientation()
    }

    /**
     * The timer is stopped before the base teardown, and the RxBus registration made in onCreate
     * is released.
     */
    override fun onDestroy() {
        stopPopupInterval()
        disposables.dispose()
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A null intent is ignored; otherwise dispatch is posted, as in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return

        mHandler.post { handleIntent(intent) }

    }

    /**
     * Undoes the increments made in onStop, so a stop followed by a restart leaves both counters
     * unchanged: a popup count of 2 goes to 3 on stop and back to 2 here. The show flag is cleared
     * as well.
     */
    override fun onRestart() {
        super.onRestart()
        if (GlobalServices.accountManager().hasActiveAccount()) {
            AppPrefs.everhubRedPointShowCount.increment(-1)
            AppPrefs.everhubPopupShowCount.increment(-1)
            AppPrefs.everhubPopupShow.set(false)
        }
    }

    /**
     * Clears the show flag set by onStop and, when no timer runs (onStop always leaves none),
     * reloads the popup icons and tries to restart the timer.
     */
    override fun onResume() {
        super.onResume()
        if (GlobalServices.accountManager().hasActiveAccount()) {
            if (AppPrefs.everhubPopupShow.getValue()) {
                AppPrefs.everhubPopupShow.set(false)
            }
            if (popupTimer == null) {
                loadPopupIcons()
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "popup: onResume startPopupInterval")
                }
                startPopupInterval()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * For an active account, records the stop time, bumps both counters and sets the show flag,
     * then stops the timer so nothing ticks while the activity is hidden.
     */
    override fun onStop() {
        super.onStop()
        if (GlobalServices.accountManager().hasActiveAccount()) {
            AppPrefs.everhubPopupLastDismissTime.set(System.currentTimeMillis())
            AppPrefs.everhubRedPointShowCount.increment(1)
            AppPrefs.everhubPopupShowCount.increment(1)
            AppPrefs.everhubPopupShow.set(true)
        }
        stopPopupInterval()
    }

    /**
     * A shortcut intent is only posted on RxBus as a HomeRxBusBean of type 0 with the notebook
     * guid from the KEY extra, and skips the rest. Other intents may switch to tab 0 for fragment
     * id 2100, run the widget OCR check, and open MineMessageActivity for id 3750, passing the id
     * on; the default 0 matches neither.
     */
    private fun handleIntent(intent: Intent) {
        var isFromShortCut = false
        if (intent.getBooleanExtra("shortcut_start_to_note_list", false)) {
            isFromShortCut = true
            val homeRxBusBean = HomeRxBusBean()
            homeRxBusBean.intent = intent
            homeRxBusBean.type = 0
            homeRxBusBean.notebookGuid = intent.getStringExtra("KEY") ?: ""
            RxBus.getDefault().post(homeRxBusBean)
        }
        if (!isFromShortCut) {
            val fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)
            if (fragmentId == 2100) {
                switchFragment(getHomeFragment())
                mainTabView.selectTab(0)
            }

            handleWidgetOcrIntent(intent)

            if (fragmentId == 3750) {
                val messageIntent = Intent(this, MineMessageActivity::class.java)
                messageIntent.putExtra("FRAGMENT_ID", 3750)
                startActivity(messageIntent)
            }
        }
    }
}

/*
 * Hosts a main fragment container beside a side drawer that holds the home drawer fragment, and
 * ties that drawer to tutorials, onboarding prompts, broadcast receivers and a privacy mask.
 * onCreate looks up the drawer views, attaches the home drawer fragment, replays a preserved
 * intent on a fresh launch, registers the SSO receiver and shows the privacy dialog when it is
 * still required. Lifecycle calls come in pairs: onStart and onStop create and dispose Rx
 * subscriptions, onResume and onPause register and unregister the collect update receiver, and
 * onCreate and onDestroy register and unregister with RxBus. Drawer open and close callbacks push
 * a DrawerState into stateSubject, and opening the drawer may start the switch-accounts tutorial,
 * whose steps loadTutorialStep builds. Action modes lock the drawer closed, and the end of an
 * action mode unlocks it.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.ActionMode
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.analytics.CollectAnalyticsEvent
import com.evernote.android.collect.image.ImageEvent
import com.evernote.bezier.ClientUtils
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountUtils
import com.evernote.client.analytics.EventTracker2
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.help.TutorialShownFlag
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.messages.EvernoteGCM
import com.evernote.ui.animation.TransitionAnimator
import com.evernote.ui.landing.MessageInviteInfo
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.widget.ENActionBarDrawerToggle
import com.evernote.util.AppLocator
import com.evernote.util.ErrorReporter
import com.evernote.util.TabletDetector
import com.evernote.util.ToolbarUtils
import com.github.florent37.viewtooltip.ViewTooltip
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.privacy.PrivacyDialog
import com.obnevio.privacy.PrivacyListener
import com.obnevio.privacy.PrivacyUtil
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.voicenote.R
import com.obnevio.websocket.bean.WebSocketBadgeBean
import app.util.getThemeColor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * The activity registers itself as the drawer listener and as the back-stack listener in onCreate,
 * so the DrawerListener and OnBackStackChangedListener overrides below run for its own drawer and
 * fragment manager.
 */
abstract class DrawerAbstractActivity : EvernoteFragmentActivity(), Tutorial.TutorialHost, DrawerLayout.DrawerListener, FragmentManager.OnBackStackChangedListener {
    protected var actionBarDrawerToggle: ENActionBarDrawerToggle? = null
    /**
     * Set in onCreate. It is lateinit, so reading it earlier throws, which is why loadTutorialStep
     * and getFocusedEvernoteFragment test isInitialized first.
     */
    protected lateinit var drawerLayout: DrawerLayout
    protected lateinit var drawerFragContainer: FrameLayout
    /**
     * Holds a new fragment on a fresh create, or the one found by tag after a restore. It can be
     * null if that lookup finds nothing, yet getHomeToolbar and the SSO receiver dereference it
     * with !!.
     */
    var homeDrawerFragment: HomeDrawerFragment? = null
    var drawerSlideOffset: Float = 0.toFloat()
    var fragmentContainer: FrameLayout? = null
    /**
     * Exists only between onStart and onStop; onStop disposes it and sets it to null, and onStart
     * makes a new one.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Full-screen mask shown while the privacy dialog is still required; a click on it runs
     * setupPrivacyMask again.
     */
    private lateinit var privacyMask: View
    /**
     * A BehaviorSubject, so a late subscriber first gets the last emitted drawer state.
     * toSerialized delivers onNext calls from different threads one at a time. onDestroy completes
     * it.
     */
    protected lateinit var stateSubject: Subject<DrawerState>

    /**
     * Set when the SWITCH_ACCOUNTS_TIP step shows its prompt; cleared by SubAvatarListener when a
     * prompt hides, and by onDrawerClosed after it dismisses the prompt.
     */
    protected var accountSwitchTip: MaterialTapTargetPrompt? = null
    /**
     * Created at most once: the null check in registerSsoStateReceiver keeps repeat calls from
     * onCreate and onActiveAccountChanged from registering a second receiver.
     */
    private var ssoStateReceiver: BroadcastReceiver? = null
    /**
     * Registered with the context's registerReceiver in onResume and unregistered in onPause, so
     * it receives only while the activity is resumed.
     */
    private var collectUpdateReceiver: BroadcastReceiver? = null

    /**
     * JvmField exposes it to Java subclasses as a plain field, without a getter.
     */
    @JvmField
    protected var transitionAnimator: TransitionAnimator? = null

    /**
     * The values stateSubject emits from onDrawerOpened and onDrawerClosed.
     */
    enum class DrawerState {
        OPENED,
        CLOSED
    }

    /**
     * Prompt listener for the account-switch tip. When avatarId is the business avatar, it tints
     * that icon while the prompt shows and restores the icon when the prompt hides.
     */
    open inner class SubAvatarListener(private val avatarId: Int) : MaterialTapTargetPrompt.OnHidePromptListener, MaterialTapTargetPrompt.OnPromptShownListener {
        /**
         * Captured only on the first show, so a later show does not save the transparent
         * background set by the earlier one.
         */
        private var originalBackground: Drawable? = null
        private var avatarIcon: ImageView? = null

        /**
         * Puts the saved background back only while the icon still has a background, then clears
         * any tint. The !! in the first test is reached only when originalBackground is non-null,
         * and that happens only after avatarIcon has been set.
         */
        private fun restoreAvatarIcon() {
            if (this.originalBackground != null && this.avatarIcon!!.background != null) {
                this.avatarIcon!!.background = this.originalBackground
            }
            if (this.avatarIcon != null) {
                this.avatarIcon!!.clearColorFilter()
            }
        }

        /**
         * Restores first, which undoes the tint from any earlier show. Only the business avatar id
         * is changed; for any other id the prompt shows the icon as it is.
         */
        override fun onPromptShown(view: View) {
            restoreAvatarIcon()
            if (this.avatarId == R.id.sub_avatar_business_background) {
                val icon = view.findViewById<ImageView>(R.id.sub_avatar_business_icon)!!
                this.avatarIcon = icon
                if (icon.background != null) {
                    if (this.originalBackground == null) {
                        this.originalBackground = icon.background
                    }
                    // A transparent background with an accent-green tint makes the icon take the
                    // prompt's accent colour.
                    icon.setBackgroundResource(R.drawable.transparent)
                    icon.setColorFilter(this@DrawerAbstractActivity.getThemeColor(R.attr.accentGreen))
                }
            }
        }

        /**
         * Both hide paths restore the icon and clear accountSwitchTip, so onDrawerClosed does not
         * later dismiss a prompt that is already gone.
         */
        override fun onHidePromptComplete() {
            restoreAvatarIcon()
            this@DrawerAbstractActivity.accountSwitchTip = null
        }

        /**
         * Same reset as onHidePromptComplete, run when the prompt starts hiding after a touch.
         */
        override fun onHidePrompt(event: MotionEvent?, contentViewTouched: Boolean) {
            restoreAvatarIcon()
            this@DrawerAbstractActivity.accountSwitchTip = null
        }
    }

    /**
     * The account-switch tip step. Its prompt callback completes the step when the tip hides, or
     * on a touch, unless the step is already done.
     */
    abstract inner class Drawer(stepId: Tutorial.TutorialStepId) : Tutorial.TutorialStep(stepId, null, null) {
        /**
         * JvmField exposes the outer activity to Java callers as a field.
         */
        @JvmField
        val activity: DrawerAbstractActivity = this@DrawerAbstractActivity

        /**
         * Returns the step's done flag inherited from TutorialStep.
         */
        fun isOpen(): Boolean = isDone

        /**
         * Completing the step is the whole refresh.
         */
        fun refresh() = complete()
    }

    /**
     * Returns early for an invalid account or one without SSO, so no receiver exists in those
     * cases. A later onActiveAccountChanged call can still create it.
     */
    private fun registerSsoStateReceiver() {
        if (!account.isValid()) {
            return
        }
        if (!this.account.info().isSsoEnabled()) {
            return
        }
        if (this.ssoStateReceiver == null) {
            LOG.debug("create SSOStateUpdateReceiver", null)
            this.ssoStateReceiver = object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    // Broadcasts that arrive while the activity is finishing are ignored, so no UI
                    // work is done on a closing screen.
                    if (this@DrawerAbstractActivity.isFinishing) {
                        return
                    }
                    // On the SSO update action, the drawer fragment refreshes its SSO state and
                    // the main fragment, if one is set, reruns its startup-complete handling.
                    if ("com.obnevio.voicenote.action.ACTION_SSO_STATE_UPDATED".equals(intent.action)) {
                        this@DrawerAbstractActivity.homeDrawerFragment!!.refreshSsoState()
                        val mainFragment = this@DrawerAbstractActivity.mMainFragment
                        mainFragment?.onStartupComplete()
                    }
                }
            }
            val broadcastReceiver = this.ssoStateReceiver
            // Registered with the local broadcast manager, so only broadcasts sent inside this
            // process reach it. onDestroy unregisters it.
            getLocalBroadcastManager().registerReceiver(broadcastReceiver!!, IntentFilter("com.obnevio.voicenote.action.ACTION_SSO_STATE_UPDATED"))
            LOG.debug("SSOStateUpdateReceiver registered", null)
        }
    }

    /**
     * The collect prompt is allowed only for a valid account with the collect feature on, the
     * popover never shown before, and the collect screen not yet opened.
     */
    private val canShowCollectPrompt: Boolean
        get() = account.isValid()
                && AppLocator.features().isCollectEnabled()
                && !AppPrefs.collectPopoverShown.value()
                && !CollectManager.getOrCreate(this).storage.isCollectScreenOpened

    /**
     * Opens with the default animation, targeting the drawer by its content view.
     */
    protected fun openDrawer() {
        this.drawerLayout.openDrawer(drawerFragContainer)
    }

    protected fun closeDrawer() {
        this.drawerLayout.closeDrawer(drawerFragContainer)
    }

    @SuppressLint("RtlHardcoded")
    protected fun closeDrawerImmediately() {
        // The false argument turns off animation, so the drawer closes at once.
        this.drawerLayout.closeDrawer(3, false)
    }

    @SuppressLint("RtlHardcoded")
    final override fun isDrawerOpened(): Boolean {
        // Used by showSpaceTooltip, which shows no tooltip while the drawer is open.
        return this.drawerLayout.isDrawerOpen(3)
    }

    final override fun isDrawerEnabled(): Boolean = throw NullPointerException()

    override fun getLayoutId(): Int {
        // onCreate looks up drawer_layout, drawer_frag_container and privacy_policy_mask with !!,
        // so those views must be present in the layout that is inflated.
        return R.layout.fragment_shell_drawer
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * A back press while the collect prompt is showing only dismisses it and marks the popover as
     * shown, which keeps canShowCollectPrompt false from then on. Only when no prompt is showing
     * does normal back handling run.
     */
    override fun onBackPressed() {
        if (this.collectPrompt != null) {
            this.collectPrompt!!.dismiss(true)
            this.collectPrompt = null
            AppPrefs.collectPopoverShown.setValue(true)
            return
        }
        super.onBackPressed()
    }

    /**
     * getHomeToolbar dereferences homeDrawerFragment with !!, so this must run only after
     * initHomeDrawerFragment has set it.
     */
    override fun initToolbar() {
        LOG.debug("initToolbar()", null)
        super.initToolbar()
        initDrawerArrowToggle(getHomeToolbar())
    }

    @Synchronized
    protected fun initDrawerArrowToggle(toolbar: Toolbar?) {
        // Only logs the toolbar together with a stack trace string from ErrorReporter.
        LOG.debug("initDrawerArrowToggle(): $toolbar " + ErrorReporter.getStackTraceString(5, true), null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The menu key toggles the drawer only when the OPTION_MENU_CONTROL_ACTION_BAR preference is
     * true, and then returns true to consume the key. Otherwise the key goes to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            if (!prefs.getBoolean("OPTION_MENU_CONTROL_ACTION_BAR", false)) {
                return super.onKeyDown(keyCode, event)
            }

            if (this.drawerLayout.isDrawerOpen(this.drawerFragContainer)) {
                closeDrawer()
            } else {
                openDrawer()
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onActionBarHomeIconClicked() {
        super.onActionBarHomeIconClicked()
    }

    /**
     * The order matters: stateSubject exists before the drawer listener is attached, so drawer
     * callbacks can emit at once. The home drawer fragment's commit is run before the back-stack
     * listener is attached. The drawer starts locked closed until an action-mode change unlocks
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        stateSubject = BehaviorSubject.create<DrawerState>().toSerialized()
        drawerFragContainer = findViewById<FrameLayout>(R.id.drawer_frag_container)!!
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.addDrawerListener(this)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        fragmentContainer = findViewById(R.id.fragment_container)
        transitionAnimator = TransitionAnimator()
        initHomeDrawerFragment(savedInstanceState)
        // Runs the commit from initHomeDrawerFragment now, so the drawer fragment is in the
        // manager before the rest of onCreate.
        supportFragmentManager.executePendingTransactions()
        supportFragmentManager.addOnBackStackChangedListener(this)

        @Suppress("DEPRECATION")
        val initialIntent = intent
        // The preserved intent is replayed only on a fresh create. After a recreation,
        // savedInstanceState is non-null, so the intent is not started a second time.
        if (initialIntent != null && savedInstanceState == null) {
            handlePreservedIntent(initialIntent)
        }

        registerSsoStateReceiver()

        if (savedInstanceState == null) {
            // Each fresh launch, taken while the collect prompt is still allowed and the FLE card
            // was dismissed, adds one to the check counter. showCollectPromptWithDelay waits for
            // that counter to reach 3.
            if (canShowCollectPrompt && AppPrefs.collectFleCardDismissed.value()) {
                AppPrefs.collectPopoverCheckNumber.increment(1)
            }
        }

        this.collectUpdateReceiver = object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                val itemsToSave = intent.getIntExtra("EXTRA_ITEMS_TO_SAVE", 0)
                intent.getBooleanExtra("EXTRA_ENABLE_BADGE", true)
                // Counts images still left to review after the ones about to be saved; for
                // example, 5 new images with EXTRA_ITEMS_TO_SAVE of 2 gives 3. A missing extra
                // defaults to 0.
                val count = CollectManager.getOrCreate(this@DrawerAbstractActivity).storage.newImagesToReviewCount - itemsToSave
                if (this@DrawerAbstractActivity.actionBarDrawerToggle != null) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
        }

        this.privacyMask = findViewById<View>(R.id.privacy_policy_mask)!!
        // The mask is visible only while PrivacyUtil still requires the dialog.
        this.privacyMask.visibility = if (PrivacyUtil.shouldShowPrivacyDialog()) View.VISIBLE else View.GONE
        this.privacyMask.setOnClickListener { view -> this@DrawerAbstractActivity.setupPrivacyMask() }
        setupPrivacyMask()
    }

    /**
     * Starts an intent wrapped in EXTRA_PRESERVED_INTENT. It is called from onCreate and
     * onNewIntent, and a null intent or one without that extra does nothing.
     */
    private fun handlePreservedIntent(initialIntent: Intent?) {
        if (initialIntent == null) {
            return
        }
        // Sets the class loader so that Parcelable extras of app classes can be unparceled from
        // this intent.
        initialIntent.setExtrasClassLoader(this.javaClass.classLoader)
        if (initialIntent.hasExtra("EXTRA_PRESERVED_INTENT")) {
            val preservedIntent = initialIntent.getParcelableExtra<Intent>("EXTRA_PRESERVED_INTENT")
            // Only a wrapped intent that resolves to an activity in this app's own package is
            // started; any other is logged and dropped.
            if (preservedIntent != null && !isOwnActivityIntent(preservedIntent)) {
                LOG.warn("onCreate - intent with key EXTRA_PRESERVED_INTENT does not target this app; ignoring", null)
            } else if (preservedIntent != null) {
                LOG.debug("onCreate - found an intent with key EXTRA_PRESERVED_INTENT; starting it now", null)
                // Clears the four URI-permission grant flags, so replaying the wrapped intent does
                // not pass on URI permissions it carried.
                preservedIntent.flags = preservedIntent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()

                // If the wrapped intent belongs to another account, that account becomes active
                // before the activity starts.
                if (AppLocator.accountManager().needsAccountSwitch(preservedIntent, this.account)) {
                    AppLocator.accountManager().setActiveAccount(AppLocator.accountManager().getAccountFromIntent(preservedIntent))
                }

                this.startActivity(preservedIntent)
            } else {
                LOG.warn("onCreate - intent with key EXTRA_PRESERVED_INTENT is null; ignoring", null)
            }
        }
    }

    /**
     * resolveActivity returns null when no activity matches, and that counts as not our own.
     */
    private fun isOwnActivityIntent(intent: Intent): Boolean {
        val component = intent.resolveActivity(packageManager)
        return component != null && component.packageName == packageName
    }

    /**
     * The SSO receiver is unregistered only if it was created. Completing stateSubject ends its
     * subscribers, and the RxBus unregister pairs with the register in onCreate.
     */
    override fun onDestroy() {
        if (this.mLocalBroadcastManager != null && this.ssoStateReceiver != null) {
            this.mLocalBroadcastManager.unregisterReceiver(this.ssoStateReceiver!!)
        }
        this.stateSubject.onComplete()
        RxBus.getDefault().unregister(this)

        super.onDestroy()
    }

    /**
     * Closing the drawer dismisses any open account-switch tip before CLOSED is emitted.
     */
    override fun onDrawerClosed(drawerView: View) {
        if (this.accountSwitchTip != null) {
            this.accountSwitchTip!!.dismiss(true)
            this.accountSwitchTip = null
        }
        this.stateSubject.onNext(DrawerState.CLOSED)
    }

    override fun onDrawerOpened(drawerView: View) {

        // The switch-accounts tutorial starts only if it was never shown, more than one account
        // exists, the collect prompt is not eligible (so the two prompts do not compete), and no
        // other tutorial is running.
        if (!TutorialShownFlag.ACCOUNT_SWITCH_SHOWN.wasShown()
            && AppLocator.accountManager().hasMultipleAccounts()
            && !this.canShowCollectPrompt && !TutorialManager.INSTANCE.isInTutorial()
        ) {
            TutorialManager.INSTANCE.startTutorial(AppLocator.defaultAccount(), TutorialManager.TutorialId.SWITCH_ACCOUNTS_TUTORIAL)
        }
        this.stateSubject.onNext(DrawerState.OPENED)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerStateChanged(newState: Int) {

    }

    /**
     * Every fragment view creation runs initDrawerArrowToggle again, with that fragment's toolbar.
     */
    override fun onFragmentViewCreated(manager: FragmentManager, f: EvernoteFragment, fragmentView: View, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(manager, f, fragmentView, savedInstanceState)
        initDrawerArrowToggle(toolbarOf(f))
    }

    protected fun autoOpenSkittleAndNotebook(intent: Intent?) {
        autoOpenSkittleAndNotebookIfNeeded(intent, this.mMainFragment)
    }

    /**
     * Reads three intent extras and opens the skittle, a named notebook, or both. For example,
     * with AUTO_OPEN_NOTEBOOK_NAME set and a NotebookFragment, openSkittle is passed to
     * autoOpenNotebookWithName. With a NoteListFragment, a warning is logged and openSkittle runs
     * at once from the finally block.
     */
    protected fun autoOpenSkittleAndNotebookIfNeeded(intent: Intent?, fragment: Fragment?) {
        if (intent == null) {
            LOG.warn("autoOpenSkittleAndNotebookIfNeeded - intent is null; aborting", null)
            return
        }
        if (fragment == null) {
            LOG.warn("autoOpenSkittleAndNotebookIfNeeded - fragment is null; aborting", null)
            return
        }
        val autoOpenSkittle = intent.getBooleanExtra("AUTO_OPEN_SKITTLE_EXTRA", false)
        val notebookName = intent.getStringExtra("AUTO_OPEN_NOTEBOOK_NAME")
        val openNotebookWithSkittle = intent.getBooleanExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", false)
        // For a NoteListFragment the skittle opens 200 ms later through SafeRunnable on the
        // fragment's handler. A NotebookFragment opens it directly, and other fragment types only
        // log.
        val openSkittle = Runnable {
            if (autoOpenSkittle) {
                try {
                    if (fragment is NoteListFragment) {
                        val opener = NoteListSkittleOpener(fragment)
                        fragment.mHandler.postDelayed(EvernoteFragment.SafeRunnable(fragment, opener), 200L)
                    } else if (fragment is NotebookFragment) {
                        fragment.openSkittle()
                    } else {
                        LOG.warn("autoOpenSkittleImpl - invalid fragment type to auto-open skittle", null)
                    }
                } catch (e: Exception) {
                    LOG.error("autoOpenSkittleImpl - exception thrown auto-opening skittle: ", e)
                }
            }
            // Starts the OpenSkittles tutorial whenever AUTO_OPEN_NOTEBOOK_WITH_SKITTLE is set,
            // whether or not the skittle itself was opened.
            if (openNotebookWithSkittle) {
                TutorialManager.INSTANCE.startTutorial(this@DrawerAbstractActivity.account, TutorialManager.TutorialId.OpenSkittles)
            }
        }
        // once handed to the notebook fragment, that fragment is responsible for running openSkittle
        var handedOff = false
        try {
            if (!TextUtils.isEmpty(notebookName)) {
                if (fragment is NotebookFragment) {
                    // Set before the call, so an exception thrown from inside autoOpenNotebookWithName
                    // still counts as handed off and openSkittle is not run a second time here.
                    handedOff = true
                    fragment.autoOpenNotebookWithName(notebookName, 0, openSkittle)
                } else {
                    LOG.warn("autoOpenSkittleAndNotebookIfNeeded - invalid fragment type to auto-open notebook", null)
                }
            }
        } catch (e: Exception) {
            LOG.error("autoOpenSkittleAndNotebookIfNeeded - exception thrown auto-opening notebook: ", e)
        } finally {
            // This covers an empty name, a fragment that is not a NotebookFragment, and an
            // exception thrown before the hand-off.
            if (!handedOff) {
                openSkittle.run()
            }
        }
    }

    /**
     * Forwards each sync intent to the main fragment and to the drawer fragment, when they exist.
     */
    override fun handleSyncEvent(context: Context, intent: Intent): Boolean {
        mMainFragment?.handleExternalIntent(context, intent)
        this.homeDrawerFragment?.handleExternalIntent(context, intent)
        return false
    }

    protected fun getHomeToolbar(): Toolbar? {
        return this.homeDrawerFragment!!.drawerToolbar
    }

    protected fun getMainToolbar(): Toolbar? {
        return mMainFragment!!.toolbar
    }

    protected fun toolbarOf(f: EvernoteFragment): Toolbar? {
        return f.toolbar
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every resume. onStop shows the clipper education screen only if something
        // sets the flag again between resume and stop.
        Evernote.reservedFlag = false

        EvernoteGCM.getInstance().checkRegistration(this)

        // Registered on every resume; onPause removes it, so the pair must stay balanced.
        registerReceiver(this.collectUpdateReceiver, IntentFilter("com.evernote.collect.ACTION_UPDATE_UI"))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(this.collectUpdateReceiver)
    }

    /**
     * Both subscriptions go into a fresh CompositeDisposable that onStop disposes. The image
     * stream passes only ImageAdded and ImageDeleted events.
     */
    override fun onStart() {
        super.onStart()
        this.disposables = CompositeDisposable()
        this.disposables!!.add(CollectManager.getOrCreate(this).imageRepository.events().filter(object : Predicate<ImageEvent> {
            @Throws(Exception::class)
            override fun test(imageEvent: ImageEvent): Boolean {
                return imageEvent is ImageEvent.ImageAdded || imageEvent is ImageEvent.ImageDeleted
            }
        }).subscribe(object : Consumer<ImageEvent> {
            @Throws(Exception::class)
            override fun accept(imageEvent: ImageEvent) {
                DrawerAbstractActivity.requireActivity(this@DrawerAbstractActivity)
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        // Starts the stream with the current value, and distinctUntilChanged() drops repeated equal values, so a
        // subscriber gets the current state first and then only real changes.
        this.disposables!!.add(AppPrefs.collectDocumentsEnabled.changes().startWith(AppPrefs.collectDocumentsEnabled.value()).distinctUntilChanged().subscribe(object : Consumer<Boolean> {
            @Throws(Exception::class)
            override fun accept(isDocumentsAutomaticsCollectEnabled: Boolean) {
                DrawerAbstractActivity.requireActivity(this@DrawerAbstractActivity)
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
    }

    override fun onStop() {
        // Uses !!, so it relies on onStart having created the container.
        this.disposables!!.dispose()
        this.disposables = null
        // The flag is reset before the post, so a second onStop does not schedule a second launch.
        // The education activity starts 2000 ms later with FLAG_ACTIVITY_NEW_TASK, because by then
        // this activity may no longer be in front.
        if (Evernote.reservedFlag) {
            Evernote.reservedFlag = false
            mHandler.postDelayed({
                val intent = Intent()
                intent.setClass(this@DrawerAbstractActivity, ClipperEducationDialogActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@DrawerAbstractActivity.startActivity(intent)
            }, 2000)
        }

        super.onStop()
    }

    /**
     * A null fragment is ignored. The fragment switch is posted to the handler, while
     * postIntentUpdate and refreshToolbar run at once, before the switch takes place.
     */
    fun showFragment(f: EvernoteFragment?, intent: Intent?, clearTopIfExisting: Boolean) {
        if (f == null) {
            return
        }
        mHandler.post(FragmentSwitchRunnable(this, clearTopIfExisting, f))

        f.postIntentUpdate(intent)
        refreshToolbar()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Unlike onCreate, there is no saved-state check here, so every new intent that carries a
        // preserved intent is replayed.
        handlePreservedIntent(intent)
    }

    override fun buildDialog(dialogId: Int): Dialog? {
        // Dialog ids that belong to the home drawer fragment are built by that fragment; all
        // others use the default handling.
        if (this.homeDrawerFragment != null && ClientUtils.isDialogOfFragment(dialogId, this.homeDrawerFragment!!)) {
            return this.homeDrawerFragment!!.buildDialog(dialogId)
        }
        return super.buildDialog(dialogId)
    }

    /**
     * Steps are built only when drawerLayout is set and the activity is neither exited nor
     * finishing; otherwise an error is logged and null returned. Step ids without a branch return
     * null without a log.
     */
    override fun loadTutorialStep(stepId: Tutorial.TutorialStepId, args: Bundle?): Tutorial.TutorialStep? {
        if (this::drawerLayout.isInitialized && !this.mbIsExited && !this.isFinishing) {
            when (stepId) {
                Tutorial.TutorialStepId.MSG_OB_TO_THREAD -> return object : Tutorial.TutorialStep(stepId, null, null) {

                    override fun onShow() {
                        // Each onShow checks the activity state again, because a step can show
                        // after the activity has started closing. If that check fails, the step
                        // does not complete.
                        if (!this@DrawerAbstractActivity.mbIsExited && !this@DrawerAbstractActivity.isFinishing) {
                            // The invite extra is forwarded to VoiceMainActivity. The step
                            // completes whether or not the extra was present.
                            if (this@DrawerAbstractActivity.intent != null && this@DrawerAbstractActivity.intent.hasExtra("MSG_INVITE_INFO_EXTRA")) {
                                val inviteInfo = this@DrawerAbstractActivity.intent.getParcelableExtra<MessageInviteInfo>("MSG_INVITE_INFO_EXTRA")!!
                                val intent = Intent()
                                intent.setClass(this@DrawerAbstractActivity, VoiceMainActivity::class.java)
                                intent.putExtra("FRAGMENT_ID", 3750)
                                // A thread id of -1 means no thread is chosen, and the target
                                // shows the thread list instead.
                                if (inviteInfo.threadId != -1L) {
                                    LOG.debug("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.mThreadId = " + inviteInfo.threadId, null)
                                    intent.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", inviteInfo.threadId)
                                } else {
                                    LOG.debug("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.mThreadId = -1; defaulting to showing thread list", null)
                                }
                                intent.putExtra("MSG_INVITE_INFO_EXTRA", inviteInfo as Parcelable)
                                this@DrawerAbstractActivity.startActivity(intent)
                                @Suppress("DEPRECATION")
                                this@DrawerAbstractActivity.overridePendingTransition(R.anim.fade_in_fast, 0)
                            }
                            complete()
                        }
                    }
                }
                Tutorial.TutorialStepId.OPEN_DRAWER -> return object : Tutorial.TutorialStep(stepId, null, null) {

                    override fun onShow() {
                        if (!this@DrawerAbstractActivity.mbIsExited && !this@DrawerAbstractActivity.isFinishing) {
                            // Records the milestone, then opens the drawer, so onDrawerOpened runs
                            // for this step as it does for a user swipe.
                            EventTracker2.trackEvent("tour", "Milestone", "drawerOpened", 0)
                            openDrawer()
                            complete()
                        }
                    }
                }
                Tutorial.TutorialStepId.CLOSE_DRAWER -> return object : Tutorial.TutorialStep(stepId, null, null) {

                    override fun onShow() {
                        if (!this@DrawerAbstractActivity.mbIsExited && !this@DrawerAbstractActivity.isFinishing) {
                            closeDrawer()
                            EventTracker2.trackEvent("tour", "Milestone", "drawerClosed", 0)
                            complete()
                        }
                    }
                }
                Tutorial.TutorialStepId.SWITCH_ACCOUNTS_TIP -> {
                    // Returns null when the tip is no longer wanted, so the tutorial skips this
                    // step.
                    if (!shouldShowAccountSwitchTip) {
                        return null
                    }

                    return object : Drawer(stepId) {

                        override fun onShow() {
                            if (!this@DrawerAbstractActivity.mbIsExited && !this@DrawerAbstractActivity.isFinishing) {

                                // The flag is set before the prompt is built, so the tip is not
                                // offered again even if showing it fails.
                                TutorialShownFlag.ACCOUNT_SWITCH_SHOWN.markShown()

                                // The prompt targets the personal avatar or the business avatar
                                // background, depending on the account type.
                                val avatarId: Int
                                if (this@DrawerAbstractActivity.account.isPersonal()) {
                                    avatarId = R.id.sub_avatar_personal
                                } else {
                                    avatarId = R.id.sub_avatar_business_background
                                }

                                val listener = DrawerStateCallback(this, avatarId)
                                val builder = MaterialTapTargetPrompt.Builder(this@DrawerAbstractActivity)
                                builder.setTarget(avatarId)
                                builder.setPrimaryText(R.string.account_switch_tip_title)
                                builder.setSecondaryText(R.string.account_switch_tip_message)
                                // Auto-dismiss, plus capturing touches outside the prompt, means a
                                // tap anywhere hides it and reaches the hide listener.
                                builder.setAutoDismiss(true)
                                builder.setBackgroundColour(this@DrawerAbstractActivity.getThemeColor(R.attr.accentGreen))
                                builder.setCaptureTouchEventOutsidePrompt(true)
                                builder.setOnHidePromptListener(listener)
                                builder.setOnPromptShownListener(listener)
                                this@DrawerAbstractActivity.accountSwitchTip = builder.show()
                            }
                        }
                    }
                }
                else -> return null
            }
        }

        LOG.error("Couldn't load tutorial step", null)
        return null
    }

    /**
     * On a fresh create the fragment is added under the EVERNOTE_HOME_FRAGMENT tag. After a
     * restore, the fragment manager has already recreated it, so it is looked up by that tag
     * rather than added twice. commitAllowingStateLoss does not throw if the state was already
     * saved.
     */
    protected fun initHomeDrawerFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            this.homeDrawerFragment = HomeDrawerFragment()
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.drawer_frag_container, this.homeDrawerFragment!!, "EVERNOTE_HOME_FRAGMENT")
            ft.commitAllowingStateLoss()
        } else {
            this.homeDrawerFragment = supportFragmentManager.findFragmentByTag("EVERNOTE_HOME_FRAGMENT") as HomeDrawerFragment?
        }
    }

    /**
     * After super updates mMode, the drawer is unlocked only when no action mode is active and the
     * device is not a tablet; in every other case it stays locked closed.
     */
    override fun setActionMode(mode: android.view.ActionMode?) {
        super.setActionMode(mode)
        if (mMode == null && !TabletDetector.isTablet2()) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // A registered context-menu fragment gets the item first; the default handling runs only
        // if that fragment is absent or returns false.
        return this.mContextMenuFragment != null && this.mContextMenuFragment!!.onContextItemSelected(item) || super.onContextItemSelected(item)
    }

    /**
     * Re-reads the main fragment by tag after each back-stack change. If no fragment is left, for
     * example after the last entry is popped, the activity finishes.
     */
    override fun onBackStackChanged() {
        this.mMainFragment = supportFragmentManager.findFragmentByTag("EVERNOTE_MAIN_FRAGMENT") as EvernoteFragment?

        if (this.mMainFragment == null) {
            LOG.warn("onBackStackChanged - calling finish() because mMainFragment is null!", null)
            finish()
        }
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        // The drawer is locked closed while an action mode is active.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        // Unlocks without the tablet check that setActionMode applies.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }


    override fun getFocusedEvernoteFragment(): EvernoteFragment? {
        return if (!this::drawerLayout.isInitialized || this.drawerOffset <= 0f) {
            this.mainFragment
        } else this.mainFragment

    }

    /**
     * Uses the custom toolbar view of the focused fragment, or null when there is no fragment.
     */
    override fun getTitleCustomView(): View? {
        val f = getFocusedEvernoteFragment()
        return f?.customToolbarView
    }

    /**
     * Returns null whatever fragment has focus.
     */
    override fun getHomeCustomView(): View? {
        val f = getFocusedEvernoteFragment()
        return null
    }

    /**
     * Uses the focused fragment's title, or null when there is no fragment.
     */
    override fun getTitleText(): String? {
        val f = getFocusedEvernoteFragment()
        return f?.title
    }

    override fun onActiveAccountChanged(newActiveAccount: AbstractAccount) {
        // Registration still depends on the checks in registerSsoStateReceiver, and its null check
        // prevents a second receiver.
        if (newActiveAccount.isActive()) {
            registerSsoStateReceiver()
        }
    }

    /**
     * Found through RxBus after the register call in onCreate; Keep preserves the method through
     * code shrinking.
     */
    @RxBusSubscribe
    @Keep
    fun refreshToggleDrawerBadge(bean: WebSocketBadgeBean) {}

    override fun setMaskVisibility(visible: Boolean) {}

    /**
     * Any ACTION_UP while the space tooltip is showing closes it 250 ms later. The runnable checks
     * again because an earlier posted run may have closed it already. The event itself is always
     * dispatched as usual.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (spaceTooltip != null && event.action == MotionEvent.ACTION_UP) {
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    if (spaceTooltip != null) {
                        AppLocator.tracker().trackEvent("space-tooltip", "dismiss", "spaces_pointer")
                        spaceTooltip!!.close()
                        spaceTooltip = null
                    }
                }
            }, 250)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * onAccepted makes the mask unclickable, unfocusable and gone; onDismissed shows it again, so
     * the user is asked once more on the next click.
     */
    private fun setupPrivacyMask() {
        val listener = object : PrivacyListener {
            override fun onAccepted() {
                this@DrawerAbstractActivity.privacyMask.isClickable = false
                this@DrawerAbstractActivity.privacyMask.isFocusable = false
                this@DrawerAbstractActivity.privacyMask.visibility = View.GONE
            }

            override fun onDismissed() {
                this@DrawerAbstractActivity.privacyMask.visibility = View.VISIBLE
            }
        }

        // The dialog is shown only while PrivacyUtil still asks for it. The mask hides once the
        // dialog is accepted and comes back on dismiss, and a click on it shows the dialog again.
        if (PrivacyUtil.shouldShowPrivacyDialog()) {
            val privacyDialog = PrivacyDialog(this, listener)
            privacyDialog.show()
        }
    }

    companion object {

        @JvmField
        protected val LOG = TaggedLogger.forClass(DrawerAbstractActivity::class.java)

        /**
         * Throws only when the argument is null; otherwise it returns with no effect.
         */
        fun requireActivity(activity: DrawerAbstractActivity?) {
            activity ?: throw NullPointerException()
        }

        /**
         * Shows the collect prompt only when none is showing and canShowCollectPrompt allows it.
         * The event is tracked first, then the prompt is built, stored in collectPrompt and shown.
         */
        fun showCollectPrompt(activity: DrawerAbstractActivity) {
            if (activity.collectPrompt == null
                    && activity.canShowCollectPrompt) {
                CollectManager.getOrCreate(activity).trackEvent(CollectAnalyticsEvent(action = "fle_popover", label = "shown"))
                val builder = MaterialTapTargetPrompt.Builder(activity)
                builder.setTargetProvider(DrawerHeaderViewProvider(activity))
                builder.setBackgroundColourFromRes(R.color.new_evernote_green)
                builder.setCaptureTouchEventOnFocal(true)
                builder.setContentLayout(R.layout.fle_prompt_collect)
                builder.setOnHidePromptListener(CollectPromptCallback(activity))
                activity.collectPrompt = builder.create()
                activity.collectPrompt!!.show()
            }
        }

        /**
         * Note: this will return 'true' if the account switcher tooltip should be shown. It will not track if it
         * is actually *displayed*.
         */
        val shouldShowAccountSwitchTip: Boolean
            get() = !TutorialShownFlag.ACCOUNT_SWITCH_SHOWN.wasShown() && AppLocator.accountManager().hasMultipleAccounts()
    }

    /**
     * Returns true when a DrawerRefreshRunnable is posted for 1500 ms later. Because && binds
     * tighter than ||, the second test passes for any non-business account; for example, a
     * personal account with a check count of 1 still posts. When the prompt is no longer allowed,
     * an open prompt is dismissed and marked as shown.
     */
    protected fun showCollectPromptWithDelay(): Boolean {
        if (this.canShowCollectPrompt) {
            if (AppPrefs.collectFleCardDismissed.value() && AppPrefs.collectPopoverCheckNumber.value() >= 3) {
                LOG.debug("showCollectPromptWithDelay()", null)
                mHandler.postDelayed(DrawerRefreshRunnable(this), 1500)
                return true
            }
            if (!account.isBusiness() || !AppPrefs.collectFleCardAddedToShow.value()
                && TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE)!!.isFinished) {
                LOG.debug("showCollectPromptWithDelay()", null)
                mHandler.postDelayed(DrawerRefreshRunnable(this), 1500)
                return true
            }
        } else if (this.collectPrompt != null) {
            this.collectPrompt!!.dismiss(true)
            this.collectPrompt = null
            AppPrefs.collectPopoverShown.setValue(true)
        }
        return false
    }

    /**
     * Non-null while the collect prompt is showing. It is cleared by a back press, or by
     * showCollectPromptWithDelay once the prompt is no longer allowed.
     */
    var collectPrompt: MaterialTapTargetPrompt? = null

    /**
     * Kept until dispatchTouchEvent closes it, because the tooltip is created without auto-hide.
     */
    protected var spaceTooltip: ViewTooltip.TooltipView? = null

    var drawerOffset: Float = 0.toFloat()

    /**
     * FILTER_BY defaults to 8 when absent. For example, 8 passes for any account, 7 only for a
     * personal account and 0 only for a business account, and any intent with CONTENT_CLASS fails.
     */
    protected fun shouldAutoOpenNoteList(activityClassName: String, intent: Intent): Boolean {
        val filterType = intent.getIntExtra("FILTER_BY", 8)
        return activityClassName == NoteListFragment::class.java.name
                && !intent.hasExtra("CONTENT_CLASS")
                && (filterType == 8 || filterType == 7 && this.account.isPersonal() || filterType == 0 && this.account.isBusiness())
    }

    /**
     * Returns true whenever the outer checks pass, even if the inner check shows nothing. For
     * example, a single personal account with first launch still pending and the skittle FLE not
     * yet shown gets true with no tooltip.
     */
    protected fun showSpaceTooltip(): Boolean {
        if (spaceTooltip == null && account.isPersonal() && (!AppLocator.accountManager().hasMultipleAccounts() || !shouldShowAccountSwitchTip) &&
                AppLocator.prefs().spacesTooltipEnabled().value() && AppLocator.prefs().spacesEnabled().value() && !isDrawerOpened() && !TabletDetector.isTablet2()
                && !TutorialManager.INSTANCE.isInTutorial()) {
            if (AppLocator.accountManager().hasMultipleAccounts() || !TutorialManager.INSTANCE.shouldShowFirstLaunch() || AppPrefs.skittleFleShown.value()) {

                val tooltip = ViewTooltip.on(this, ToolbarUtils.findNavigationButton(mMainFragment!!.toolbar))
                tooltip.corner(30)
                tooltip.position(ViewTooltip.Position.BOTTOM)
                tooltip.textColor(resources.getColor(R.color.yxcommon_day_ffffffff_11))
                tooltip.color(resources.getColor(R.color.tooltip_blue))
                tooltip.text(getString(R.string.new_spaces))
                // Auto-hide is off, so the tooltip stays until the next ACTION_UP handled in
                // dispatchTouchEvent.
                tooltip.autoHide(false, 0)
                spaceTooltip = tooltip.show()
                // Turning the preference off makes the outer check fail from now on, so the
                // tooltip shows only once.
                AppLocator.prefs().spacesTooltipEnabled().setValue(false)
                AppLocator.tracker().trackEvent("space-tooltip", "show", "spaces_pointer")
            }
            return true
        }
        return false
    }
}

/*
 * Hosts one main EvernoteFragment in a shell layout and passes activity-level events on to it:
 * dialogs, key and touch input, keyboard visibility, the toolbar custom view, search and sync
 * broadcasts. On a fresh start onCreate builds the fragment through the createFragment hook and
 * gives it the intent extras as arguments; after recreation it finds the fragment again by tag.
 * onCreate also registers a sync receiver and an SD card receiver, and onDestroy unregisters both.
 * The lifecycle methods keep mVisibleState at 0, 1 or 2. SD card events that arrive outside the
 * foreground only set mNeedsRefresh, which a later onResume turns into a refresh. onResume also
 * checks login, SD card status and account auth before it shows in-app messages.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.text.TextHelpers;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.engine.comm.CommEngineMessageActivity;
import com.evernote.engine.comm.CommEngineMessageHandler;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.InAppMessage;
import com.evernote.messages.MessageManager;
import com.evernote.provider.SdCardManager;
import com.evernote.inappmessage.Priority;
import com.evernote.inappmessage.Placement;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.landing.LandingAuthHelper;
import com.evernote.ui.skittles.SkittleController;
import com.evernote.ui.skittles.SkittleView;
import com.evernote.util.AppLocator;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import java.util.Arrays;
import java.util.List;

public abstract class EvernoteFragmentActivity extends BetterFragmentActivity implements CommEngineMessageHandler {

    public static final String ACTION_FRAGMENT_FINISHED = "ACTION_FRAGMENT_FINISHED";
    private static final boolean DEBUG = false;
    public static final String EVERNOTE_MAIN_FRAGMENT = "EVERNOTE_MAIN_FRAGMENT";
    protected static final int REQUEST_CODE_LOGIN = 0;
    public static final int STATE_FOREGROUND = 2;
    public static final int STATE_NOT_VISIBLE = 0;
    public static final int STATE_VISIBLE = 1;
    public static final TaggedLogger LOGGER = TaggedLogger.forClass(EvernoteFragmentActivity.class);
    /**
     * Set by showingContextMenu; onCreateDialog asks this fragment only for dialog ids the main
     * fragment does not own.
     */
    protected EvernoteFragment mContextMenuFragment = null;
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    protected Handler mHandler = new Handler();
    /**
     * Filled lazily by getLocalBroadcastManager; onCreate calls that getter, so the field is set
     * after creation.
     */
    protected LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set in onCreate from createFragment or, after recreation, by tag lookup; it stays null when
     * createFragment returns null, so every use checks for null first.
     */
    protected EvernoteFragment mMainFragment = null;
    /**
     * Set when an SD card event arrives outside the foreground; the next onResume that finds no SD
     * card status refreshes the fragment and clears it.
     */
    protected boolean mNeedsRefresh = false;
    protected boolean mPaused = false;
    /**
     * Passed to MessageManager when onResume shows in-app messages.
     */
    protected InAppMessage.Trigger mShowDialogCallOrigin = InAppMessage.Trigger.OTHER;
    public IntentFilter mSyncIntent;
    /**
     * Runs on BackgroundLooper's looper rather than the main thread; onCreate uses it for the
     * delayed process-start sync.
     */
    protected Handler mWorkerHandler = new Handler(BackgroundLooper.getLooper());
    /**
     * One of STATE_NOT_VISIBLE (0), STATE_VISIBLE (1) or STATE_FOREGROUND (2): onStart and onPause
     * set 1, onResume sets 2 and onStop sets 0.
     */
    public int mVisibleState = 0;
    protected boolean mTrackStartPageView = true;

    /**
     * Takes the account from the intent, or else the active or default account. Broadcasts are
     * dropped while the activity is finishing or that account is logged out. They are also dropped
     * when the account belongs to a user other than this activity's, except for a save-done
     * broadcast with note type 4 (see isSavingNoteAfterMove), which passes for any user. The rest
     * go to handleSyncEvent.
     */
    protected BroadcastReceiver mSyncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccountManager accountManager = AppLocator.accountManager();
            AbstractAccount accountFromIntent = accountManager.getAccountFromIntent(intent);
            if (accountFromIntent == null) {
                accountFromIntent = accountManager.getActiveOrDefaultAccount();
            }
            if (EvernoteFragmentActivity.this.isFinishing() || !accountFromIntent.isLoggedIn()) {
                EvernoteFragmentActivity.LOGGER.error("mSyncBroadcastReceiver()::finishing or not logged in", null);
                return;
            }
            if (!EvernoteFragmentActivity.this.isSavingNoteAfterMove(intent) && accountFromIntent.getUserId() != EvernoteFragmentActivity.this.getAccount().getUserId()) {
                EvernoteFragmentActivity.LOGGER.debug("mSyncBroadcastReceiver()::intent user=" + accountFromIntent + "::getAccount() =" + EvernoteFragmentActivity.this.getAccount(), null);
                return;
            }
            intent.getAction();
            EvernoteFragmentActivity.this.handleSyncEvent(context, intent);
        }
    };

    /**
     * Forwards view creation only for EvernoteFragment instances to the onFragmentViewCreated
     * hook; registered in onCreate and removed in onDestroy.
     */
    private FragmentManager.FragmentLifecycleCallbacks mFragmentCallbackListener = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle savedInstanceState) {
            if (fragment instanceof EvernoteFragment) {
                EvernoteFragmentActivity.this.onFragmentViewCreated(fm, (EvernoteFragment) fragment, view, savedInstanceState);
            }
        }
    };

    /**
     * Registered through SdCardManager in onCreate; every broadcast it receives goes to
     * handleSDCardEvent.
     */
    private BroadcastReceiver mSDCardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EvernoteFragmentActivity.this.handleSDCardEvent(intent);
        }
    };

    /**
     * True only for a SAVE_NOTE_DONE action whose note_type extra is 4; a missing extra reads as 0
     * and gives false.
     */
    private boolean isSavingNoteAfterMove(Intent intent) {
        if (!"com.obnevio.voicenote.action.SAVE_NOTE_DONE".equals(intent.getAction()) || intent.getIntExtra("note_type", 0) != 4) {
            return false;
        }
        return true;
    }

    /**
     * Base actions that every subclass receives; onCreate adds them before setSyncIntentFilter
     * runs, so that filter already holds at least two actions.
     */
    private void setSyncIntentFilterInternal(IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.voicenote.action.LOGOUT_DONE.V2");
        intentFilter.addAction("com.obnevio.voicenote.action.NOTE_UPLOADED");
    }

    @SuppressLint({"RtlHardcoded"})
    protected void addCustomView(Toolbar toolbar, View view) {
        toolbar.addView(view, new Toolbar.LayoutParams(5));
    }

    @Override
    public Activity self() {
        return this;
    }

    @Override
    public Dialog buildDialog(int id, int arg) {
        EvernoteFragment evernoteFragment = this.mMainFragment;
        // The main fragment gets the first chance at ids it owns; a null from it falls back to
        // super.
        if (evernoteFragment != null && ClientUtils.isDialogOfFragment(id, evernoteFragment)) {
            Dialog buildDialog = this.mMainFragment.buildDialog(id, arg);
            if (buildDialog != null) {
                return buildDialog;
            }
        }
        return super.buildDialog(id, arg);
    }

    public final boolean checkIfLoginNeeded() {
        // True when DeviceHelper.ensureLoggedIn reports false; 0 is REQUEST_CODE_LOGIN, the code
        // whose outcome onActivityResult logs.
        return !DeviceHelper.ensureLoggedIn(this, 0, mInvokedFromThirdParty);
    }

    @Override
    public boolean dismissMessage(Placement placement) {
        // Only FULLSCREEN messages can be dismissed, and that happens through a local broadcast;
        // null or any other placement is logged and refused.
        if (placement != null && placement.equals(Placement.FULLSCREEN)) {
            getLocalBroadcastManager().sendBroadcast(new Intent("DISMISS_FULLSCREEN_COMM_ENGINE_MSG"));
            return true;
        }
        LOGGER.warn("dismissMessage - removal requested for unsupported placement = " + placement, null);
        return false;
    }

    @Override
    public EvernoteFragment getFocusedEvernoteFragment() {
        return getMainFragment();
    }

    @Override
    public String getGAName() {
        String simpleName = getClass().getSimpleName();
        try {
            // Trims the name only when it is longer than 17 characters: EvernoteNotePickerActivity
            // (26 chars) gives EvernoteNotePicker, while SearchActivity (14) stays whole; a long
            // name where "Activity" is missing or starts at index 0 comes back unchanged.
            if (simpleName.length() > 17) {
                int indexOf = simpleName.indexOf("Activity");
                if (indexOf > 0) {
                    return simpleName.substring(0, indexOf);
                }
                return simpleName;
            }
            return simpleName;
        } catch (Exception unused) {
            return simpleName;
        }
    }

    protected LocalBroadcastManager getLocalBroadcastManager() {
        // Created on first use with the application context rather than this activity.
        if (this.mLocalBroadcastManager == null) {
            this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        }
        return this.mLocalBroadcastManager;
    }

    public EvernoteFragment getMainFragment() {
        return this.mMainFragment;
    }

    /** Whether the toolbar casts a shadow; a screen whose content starts with its own header says no. */
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    public List<EvernoteFragment> getVisibleFragments() {
        // A one-element list that holds null when there is no main fragment, which is why
        // onKeyDown skips null entries.
        return Arrays.asList(this.mMainFragment);
    }

    public void handleFragmentAction(Fragment fragment, Intent intent, Bundle bundle) {
        // Uses -1 as the request code; when this reaches startActivityForResult, a negative code
        // means no result is delivered back.
        handleFragmentAction(fragment, intent, -1, bundle);
    }

    protected boolean handleSDCardEvent(Intent intent) {
        LOGGER.info(TextHelpers.newBuilderWith("handleSDCardEvent - Action: ").append(intent.getAction()).toString(), null);
        // Acts only in the foreground (2) and otherwise just marks mNeedsRefresh. A USB storage
        // connection shows the checking dialog 829; SD_CARD_STILL_MOUNTED clears both SD dialogs
        // and refreshes; an unmount swaps 829 for the error dialog 826. Always returns false.
        if (this.mVisibleState == 2) {
            if ("android.intent.action.UMS_CONNECTED".equals(intent.getAction())) {
                LOGGER.debug("handleSDCardEvent - trying to show checking sd card dialog", null);
                LOGGER.debug("showing Dialog=829", null);
                betterShowDialog(829);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
                betterRemoveDialog(829);
                betterRemoveDialog(826);
                refreshActivity();
            } else if (SdCardManager.isUnmountIntent(intent)) {
                LOGGER.debug("showing Dialog=826", null);
                betterRemoveDialog(829);
                betterShowDialog(826);
            }
        } else {
            this.mNeedsRefresh = true;
        }
        return false;
    }

    protected void handleSearchClick() {
        BetterFragment betterFragment = this.mMainFragment;
        // An attached main fragment opens its own search; otherwise SearchActivity is started.
        if (betterFragment != null && betterFragment.isAttachedToActivity()) {
            this.mMainFragment.openSearch();
            return;
        }
        Intent intent = new Intent();
        // With FLAG_ACTIVITY_CLEAR_TOP an existing SearchActivity in the task is reused
        // and the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, SearchActivity.class);
        startActivity(intent);
    }

    protected boolean handleSyncEvent(Context context, Intent intent) {
        EvernoteFragment evernoteFragment = this.mMainFragment;
        // Sync broadcasts reach the main fragment through handleExternalIntent; the result is
        // false when there is no main fragment.
        return evernoteFragment != null && evernoteFragment.handleExternalIntent(context, intent);
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    public boolean isExited() {
        return this.mbIsExited;
    }

    public boolean isInvokefromThirdParty() {
        return this.mInvokedFromThirdParty;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        if (getMainFragment() != null) {
            getMainFragment().finishWithInterceptor();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 0 is REQUEST_CODE_LOGIN; the login outcome is only logged, and the result still goes to
        // super.
        if (requestCode == 0) {
            TextHelpers.logConcatBoolean("onActivityResult()::came back from Login::loggedIn=", AppLocator.accountManager().hasActiveAccount(), LOGGER, null);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; its extras become the main fragment's arguments below.
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setFormat(1);
        }
        setContentView(getLayoutId());
        // false limits the callbacks to fragments managed directly by this FragmentManager, not
        // nested child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(this.mFragmentCallbackListener, false);
        // When the app is not yet ready but the account is logged in, a sync starts 3 seconds
        // later on the worker handler instead of the main thread.
        if (!Evernote.isReady() && getAccount().isLoggedIn()) {
            LOGGER.debug("Starting process launch sync operation", null);
            this.mWorkerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Class cls = EvernoteFragmentActivity.this.getClass();
                    Context applicationContext = EvernoteFragmentActivity.this.getApplicationContext();
                    TextHelpers.startSyncService(cls, TextHelpers.newBuilderWith("Process start sync"), applicationContext, null);
                }
            }, 3000L);
        }
        this.mSyncIntent = new IntentFilter();
        // A null saved state means a fresh start. After recreation the FragmentManager has already
        // restored the fragment, so it is looked up by EVERNOTE_MAIN_FRAGMENT instead of being
        // built a second time.
        if (savedInstanceState == null) {
            EvernoteFragment createFragment = createFragment();
            this.mMainFragment = createFragment;
            // Intent extras are used only when the fragment has no arguments of its own. Args from
            // provideExtraFragmentArgs are merged into a clone, which leaves the intent's bundle
            // as it was, and only when the intent has extras.
            if (createFragment != null && createFragment.getArguments() == null && intent != null) {
                Bundle extras = intent.getExtras();
                Bundle provideExtraFragmentArgs = provideExtraFragmentArgs();
                if (extras != null && provideExtraFragmentArgs != null) {
                    extras = (Bundle) extras.clone();
                    extras.putAll(provideExtraFragmentArgs);
                }
                this.mMainFragment.setArguments(extras);
            }
            EvernoteFragment evernoteFragment = this.mMainFragment;
            if (evernoteFragment != null) {
                FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                // The layout from getLayoutId must contain fragment_container;
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved.
                beginTransaction.add(R.id.fragment_container, this.mMainFragment, EVERNOTE_MAIN_FRAGMENT);
                beginTransaction.commitAllowingStateLoss();
            }
        } else {
            this.mMainFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag(EVERNOTE_MAIN_FRAGMENT);
        }
        // Base actions go in first, then setSyncIntentFilter, which subclasses may override,
        // registers mSyncBroadcastReceiver.
        setSyncIntentFilterInternal(this.mSyncIntent);
        setSyncIntentFilter(this.mSyncIntent);
        SdCardManager.registerUnmountReceiver(this, this.mSDCardBroadcastReceiver);
        new IntentFilter("com.obnevio.voicenote.action.ACTION_PROMO_ENABLED").addAction("com.obnevio.voicenote.action.ACTION_PROMO_DISABLED");
        this.mLocalBroadcastManager = getLocalBroadcastManager();
        Evernote.recordLaunchTime(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The main fragment's dialog is used when it owns the id; otherwise the context menu
        // fragment is asked. If neither returns a dialog, 828 builds a cancelable indeterminate
        // progress dialog and any other id goes to super.
        EvernoteFragment evernoteFragment = this.mMainFragment;
        if (evernoteFragment != null && ClientUtils.isDialogOfFragment(id, evernoteFragment)) {
            Dialog onCreateDialog = this.mMainFragment.onCreateDialog(id);
            if (onCreateDialog != null) {
                return onCreateDialog;
            }
        } else {
            EvernoteFragment evernoteFragment2 = this.mContextMenuFragment;
            if (evernoteFragment2 != null && ClientUtils.isDialogOfFragment(id, evernoteFragment2)) {
                Dialog onCreateDialog2 = this.mContextMenuFragment.onCreateDialog(id);
                if (onCreateDialog2 != null) {
                    return onCreateDialog2;
                }
            }
        }
        if (id != 828) {
            return super.onCreateDialog(id);
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Marked exited first so isExited is true during teardown; unregistering a receiver that
        // is not registered throws IllegalArgumentException, hence each try with the exception
        // ignored.
        this.mbIsExited = true;
        try {
            unregisterReceiver(this.mSDCardBroadcastReceiver);
        } catch (Exception unused) {
        }
        betterRemoveAllDialogs();
        try {
            BroadcastReceiver broadcastReceiver = this.mSyncBroadcastReceiver;
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception unused2) {
        }
        this.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this.mFragmentCallbackListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+N is consumed whether or not a note opens. A note opens only when the activity
        // implements SkittleView, and only for the first visible fragment whose SkittleController
        // is enabled; later fragments are skipped.
        if (keyCode == KeyEvent.KEYCODE_N && event.isCtrlPressed()) {
            LOGGER.debug("onKeyUp(): CTRL+N is pressed", null);
            for (EvernoteFragment evernoteFragment : getVisibleFragments()) {
                if ((this instanceof SkittleView)) {
                    if (evernoteFragment == null) {
                        continue;
                    } else {
                        SkittleController skittleController = ((SkittleView) this).getSkittleController(evernoteFragment);
                        if (skittleController != null && skittleController.isEnabled()) {
                            LOGGER.debug("onKeyUp(): Opening new note", null);
                            evernoteFragment.openNewNote();
                            break;
                        }
                    }
                }
            }
            return true;
        }
        EvernoteFragment evernoteFragment2 = this.mMainFragment;
        // Other keys go first to an attached main fragment; super sees only keys it does not
        // handle.
        if (evernoteFragment2 != null && evernoteFragment2.isAttachedToActivity() && this.mMainFragment.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mPaused = true;
        // Both SD dialogs are dropped on pause; onResume reads the SD card status again and shows
        // the matching one.
        betterRemoveDialog(829);
        betterRemoveDialog(826);
        this.mVisibleState = 1;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        EvernoteFragment evernoteFragment = this.mMainFragment;
        // The fragment prepares dialogs it owns first, and super then runs for every id.
        if (evernoteFragment != null && ClientUtils.isDialogOfFragment(id, evernoteFragment)) {
            this.mMainFragment.onPrepareDialog(id, dialog);
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When the OPTION_MENU_CONTROL_ACTION_BAR pref is true, the menu is shown without super's
        // preparation.
        return Prefs.getAppPrefs(this).getBoolean("OPTION_MENU_CONTROL_ACTION_BAR", false) || super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When checkIfLoginNeeded is true, the activity finishes so the landing screen can take
        // over.
        if (!checkIfLoginNeeded()) {
            LOGGER.info("Checking SDcard", null);
            String sdCardStatus = SdCardManager.getSdCardStatus(getApplicationContext());
            // A non-null status shows the checking dialog if it equals the checking_sdcard text,
            // and the error dialog otherwise. The early return skips the refresh, the auth check
            // and in-app messages until the status clears.
            if (sdCardStatus != null) {
                if (sdCardStatus.equals(getString(R.string.checking_sdcard))) {
                    LOGGER.debug("showing Dialog=829", null);
                    betterShowDialog(829);
                } else {
                    LOGGER.debug("showing Dialog=826", null);
                    betterRemoveDialog(829);
                    betterShowDialog(826);
                }
                this.mVisibleState = 2;
                this.mPaused = false;
                return;
            }
            // A refresh deferred by handleSDCardEvent runs here, and the flag is cleared either
            // way.
            if (this.mNeedsRefresh) {
                refreshActivity();
            }
            this.mNeedsRefresh = false;
            this.mVisibleState = 2;
            this.mPaused = false;
            // If launchAuthIfNeeded returns true, the active account switches to the next one when
            // the account manager reports mixed accounts; otherwise the activity finishes. In-app
            // message dialogs are shown only when it returns false.
            if (LandingAuthHelper.launchAuthIfNeeded(getApplicationContext(), getAccount())) {
                if (AppLocator.accountManager().hasMixedAccounts()) {
                    AbstractAccount nextAccount2 = AppLocator.accountManager().getNextAccount2(getAccount());
                    AppLocator.accountManager().setActiveAccount(nextAccount2);
                } else {
                    finish();
                }
            } else {
                MessageManager.getInstance2().showDialogInternal(this, getAccount(), null, this.mShowDialogCallOrigin);
            }
        } else {
            LOGGER.debug("finishing activity to start landing activity", null);
            finish();
        }
    }

    @Override
    public boolean onSearchRequested() {
        handleSearchClick();
        // The search is handled here; returning false tells the system that it did not start its
        // own search UI.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mVisibleState = 1;
        // Only activities implementing Tutorial.TutorialHost are reported to TutorialManager;
        // onStop reports the matching stop.
        if (this instanceof Tutorial.TutorialHost) {
            TutorialManager.INSTANCE.tutorialHandlerStarted((Tutorial.TutorialHost) this);
        } else if (TutorialManager.DEBUG) {
            LOGGER.warn("onStart - EvernoteFragmentActivity is not instance of TutorialHandler", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mVisibleState = 0;
        if (this instanceof Tutorial.TutorialHost) {
            TutorialManager.INSTANCE.tutorialHandlerStopped((Tutorial.TutorialHost) this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment != null && mainFragment.isAttachedToActivity()) {
            // An attached main fragment fully decides touch handling; super is used only when
            // there is none.
            return mainFragment.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void refreshActionBarInternal(boolean full) {
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment == null) {
            return;
        }
        Toolbar toolbar = mainFragment.getToolbar();
        if (toolbar == null) {
            return;
        }
        View customView = getCustomView();
        // The custom view is moved only when the toolbar does not already hold it, and it is first
        // detached from its old parent, since a view can have just one parent.
        if (customView != null && toolbar.indexOfChild(customView) == -1) {
            ViewUtils.removeFromParent(customView);
            addCustomView(toolbar, customView);
        }
    }

    /** Colours the system bars in the screens' light gray. */
    protected void setStatusBarGrayBg() {
        ToolbarUtils.applySystemBarColors(this, getResources().getColor(R.color.yxcommon_day_fcfcfc));
    }

    @Override
    protected void onSoftKeyboardVisibilityChanged(boolean visible) {
        EvernoteFragment mainFragment = getMainFragment();
        // Forwarded only to an attached fragment that has set mInterestedInKeyboardEvents.
        if (mainFragment != null && mainFragment.isAttachedToActivity() && mainFragment.mInterestedInKeyboardEvents) {
            mainFragment.onSoftKeyboardStateChanged(visible);
        }
    }

    protected void refreshActivity() {
        EvernoteFragment evernoteFragment = this.mMainFragment;
        if (evernoteFragment != null) {
            evernoteFragment.refreshForAccount();
        }
    }

    public void setSyncIntentFilter(IntentFilter intentFilter) {
        // Registers the receiver only when the filter has at least one action.
        if (intentFilter.countActions() > 0) {
            registerReceiver(this.mSyncBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public boolean show(Placement placement, String message, Priority priority) {
        // A null placement is treated like FULLSCREEN and opens CommEngineMessageActivity; any
        // other placement is refused with false.
        if (placement != null && !placement.equals(Placement.FULLSCREEN)) {
            LOGGER.warn("show - show requested for unsupported placement = " + placement, null);
            return false;
        }

        startActivity(CommEngineMessageActivity.createIntent(this, placement, message));
        return true;

    }

    public void showingContextMenu(EvernoteFragment evernoteFragment) {
        this.mContextMenuFragment = evernoteFragment;
    }

    public void handleFragmentAction(Fragment parentFragment, Intent intent) {
        handleFragmentAction(parentFragment, intent, -1, null);
    }

    public void handleFragmentAction(Fragment sourceFragment, Intent intent, int requestCode, Bundle bundle) {
        try {
            // ACTION_FRAGMENT_FINISHED ends the activity with the main fragment's result code and
            // intent. Otherwise a source fragment gets its result through
            // startActivityFromFragment, and without one the activity starts the intent for result
            // itself. Any exception, such as finding no matching activity, is logged rather than
            // thrown.
            if ("ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
                if (this.mMainFragment != null) {
                    setResult(this.mMainFragment.getResultCode(), this.mMainFragment.getResultIntent());
                }
                finish();
            } else if (sourceFragment != null) {
                startActivityFromFragment(sourceFragment, intent, requestCode, bundle);
            } else {
                startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            LOGGER.error("handleFragmentAction failed with:", e);
        }
    }

    @Override
    public Dialog buildDialog(int dialogID) {
        AlertDialog alertDialog = null;
        // Builds the activity's own SD error (826), progress (828) and checking (829) dialogs. Any
        // other id goes to the main fragment when it owns that id, and null comes back when
        // nothing builds a dialog.
        switch (dialogID) {
            case 826:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog", null);
                alertDialog = SdCardManager.createErrorDialog(this);

                break;
            case 828:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_PROGRESS dialog", null);
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                alertDialog = progressDialog;

                break;
            case 829:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog", null);
                alertDialog = SdCardManager.createCheckingDialog(this);

                break;
            default:
                EvernoteFragment evernoteFragment = this.mMainFragment;
                if (evernoteFragment != null && ClientUtils.isDialogOfFragment(dialogID, evernoteFragment)) {
                    Dialog buildDialog = this.mMainFragment.buildDialog(dialogID);
                    if (buildDialog != null) {
                        return buildDialog;
                    }
                    break;
                }
                break;
        }
        return alertDialog;
    }

    /**
     * Subclasses return their main fragment here; null means onCreate adds no fragment.
     */
    public EvernoteFragment createFragment() {
        return null;
    }

    protected int getLayoutId() {
        return R.layout.fragment_shell;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    public boolean isDrawerOpened() {
        return false;
    }

    /**
     * Empty hook, called from mFragmentCallbackListener for each EvernoteFragment view.
     */
    protected void onFragmentViewCreated(FragmentManager fm, EvernoteFragment fragment, View view, Bundle savedInstanceState) {
    }

    /**
     * Args merged over the intent extras in onCreate; null adds nothing.
     */
    protected Bundle provideExtraFragmentArgs() {
        return null;
    }
}

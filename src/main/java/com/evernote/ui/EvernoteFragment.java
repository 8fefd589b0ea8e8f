/*
 * Base fragment for the app's screens that ties each subclass to its EvernoteFragmentActivity host
 * (mActivity) and supplies shared toolbar, pull-to-refresh, top banner, tutorial, export and
 * skittle handling. Lifecycle callbacks drive the shared work: onStart sets up tutorials, rebuilds
 * the toolbar and registers the migration and preference listeners, onStop removes them again, and
 * onResume redraws the top banner. Pull-to-refresh state lives in refreshing and refreshRequested.
 * onRefresh or beginPullToRefresh set it, and dismissRefresh clears it, called either from a sync
 * result or from a task timed on mHandler. Many hooks here are empty or return defaults, so
 * subclasses override only what they need.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.InAppMessage;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.skittles.SkittleController;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.TopStaticBannerView;
import com.evernote.util.AppLocator;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.voicenote.R;

import app.util.env.WaveSupportKt;

import java.util.EnumMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public abstract class EvernoteFragment extends BetterFragment<EvernoteFragmentActivity>
        implements View.OnClickListener, ActionBarInterface, PullToRefreshSupport, Toolbar.OnMenuItemClickListener {

    public static final TaggedLogger LOG = TaggedLogger.forClass(EvernoteFragment.class);

    /**
     * Delay in milliseconds after which dismissRefreshTask ends a pull-to-refresh even if no sync
     * result has arrived; startRefreshTimeout posts it.
     */
    private static final long PULL_TO_REFRESH_TIMEOUT = 5000L;
    /**
     * Bundle key under which the pending export intent survives recreation: written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String SI_EXPORTED_RESOURCES = "SI_EXPORTED_RESOURCES";

    /**
     * Set when a refresh is asked for. Together with keepProgressVisible it decides in
     * updateProgressBar whether the host's progress bar shows on phones. dismissRefresh and
     * onRefreshFailed clear it.
     */
    private boolean refreshRequested = false;
    // Use for window focus change, not to be confused with a pull to refresh that has not yet finished.
    private boolean keepProgressVisible = false;
    /**
     * Export request built by exportSingleResource or exportResources and kept until the storage
     * permission is settled; onRequestPermissionsResult and onActivityResult enqueue it with
     * EvernoteService.
     */
    private Intent exportedResourcesIntent = null;
    /**
     * Posted on mHandler both as the 5000 ms timeout and as the delayed retry of dismissRefresh.
     * It updates the bar first while a refresh is still running, then tries to dismiss again. If
     * less than a second has passed, that attempt posts this task once more.
     */
    private Runnable dismissRefreshTask = new Runnable() {
        public void run() {
            if (refreshing) {
                updateProgressBar();
            }
            dismissRefresh();
        }
    };
    /**
     * Wall-clock start of the current refresh, stamped by startRefreshTimeout; dismissRefresh uses
     * it to keep the spinner up for at least 1000 ms.
     */
    private long refreshStartTime;

    /**
     * The raw Bundle handed to onCreate, stored before super.onCreate runs so subclasses can read
     * it later; null on a fresh start.
     */
    protected Bundle savedState;
    /**
     * Coarse lifecycle marker: 0 after onStop, 1 after onStart or onPause, 2 after onResume.
     */
    public int lifecycleState = 0;
    /**
     * Set together with resultIntent by setResult and read back through getResultCode and
     * getResultIntent; 0 and null until then.
     */
    protected int resultCode = 0;
    protected Intent resultIntent = null;
    protected Vibrator vibrator;
    protected SwipeRefreshLayout swipeRefresh;

    /**
     * During onCreate we may have a saved state that needs to be used when a Tutorial Host starts.  This variable
     * is used to store this Bundle for use during onStart.
     */
    private Bundle pendingSavedState;

    /**
     * An optional intent holder to be passed into lifecycle methods such as onPrepareOptionsMenu.
     */
    @Nullable
    protected Intent pendingIntent = null;

    /**
     * Tutorial step state keyed by step id; an EnumMap keeps keys in the enum's declared order.
     */
    protected final Map<Tutorial.TutorialStepId, Tutorial.TutorialStep> tutorialStates =
            new EnumMap<Tutorial.TutorialStepId, Tutorial.TutorialStep>(Tutorial.TutorialStepId.class);

    /** The host tells this fragment when the soft keyboard shows or hides (onSoftKeyboardStateChanged). */
    protected boolean mInterestedInKeyboardEvents = false;

    /**
     * True while the pull-to-refresh spinner should spin. onRefresh uses it to ignore a second
     * pull, and dismissRefresh and onRefreshFailed clear it.
     */
    protected boolean refreshing = false;

    /**
     * Registered on the account session in onStart and removed in onStop, and only when
     * supportsAccountSync is true and the account is open. The attached check drops changes that
     * arrive after the fragment has left its activity.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    onPreferenceChanged(sharedPreferences, s);
                }
            };

    /**
     * Text the toolbar shows, null by default. setToolbarTitle sets it and also rebuilds the host
     * toolbar; setBaseTitle sets it without a rebuild.
     */
    protected String title = null;
    protected Toolbar toolbar;
    /**
     * Top banner, inflated lazily from a ViewStub by getOrInflateBanner and dropped in
     * onDestroyView.
     */
    protected TopStaticBannerView banner;

    /**
     * Optional hook consulted by finishWithInterceptor; when it returns true the activity stays
     * open.
     */
    private FinishInterceptor finishInterceptor = null;

    /**
     * Registered in onStart and removed in onStop. runOnUiThread is used because banner views may
     * only be touched on the UI thread; it runs at once if already there.
     */
    protected StorageMigrationJob.MigrationStatusListener migrationListener =
            new StorageMigrationJob.MigrationStatusListener() {
                @Override
                public void onStatusChanged(StorageMigrationJob.MigrationStatus oldStatus,
                                            StorageMigrationJob.MigrationStatus newStatus) {
                    LOG.debug("Memory State Preference Changed old: " + oldStatus.name() + " new: " + newStatus.name(),
                            null);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMigrationBanner();
                        }
                    });
                }
            };

    /**
     * Wraps the host in the page-indicator style that fits the device, using the tablet variant
     * when TabletDetector reports a tablet; each call builds a new wrapper.
     */
    protected Context getThemedContext() {
        if (TabletDetector.isTablet2()) {
            return new ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults_Tablet);
        } else {
            return new ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults);
        }
    }

    /**
     * Does nothing when detached, so a detached fragment never reaches into a missing host;
     * onActivityCreated relies on this when it passes a null filter.
     */
    public void applySyncIntentFilter(IntentFilter filter) {
        if (isAttachedToActivity()) {
            mActivity.setSyncIntentFilter(filter);
        }
    }

    /**
     * A pending intent from postIntentUpdate wins over the host's own intent; the result is null
     * when neither exists.
     */
    @Nullable
    public Intent getCurrentIntent() {
        Intent ret = null;

        if (pendingIntent != null) {
            ret = pendingIntent;
        } else if (getHostActivity() != null) {
            ret = getHostActivity().getIntent();
        }

        return ret;
    }

    /**
     * Colours the title, shows the current title and sets the green back and overflow icons. A
     * toolbar whose tag text contains "color-black" keeps its own overflow icon, but the
     * navigation icon is replaced in every case.
     */
    protected void setToolbar2(@NonNull Toolbar toolbar) {
        this.toolbar = toolbar;
        LOG.debug("%%%%%%% setToolbar(): Toolbar initialized", null);
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_ff333333_1));
        this.toolbar.setTitle(getTitle());
        boolean needOverflowColected = true;
        if (toolbar.getTag() != null && toolbar.getTag().toString().contains("color-black")) {
            needOverflowColected = false;
        }
        if (needOverflowColected) {
            this.toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_green, null));
        }
        this.toolbar.setNavigationIcon(R.drawable.ic_back_green);
    }

    /**
     * Used by setupToolbar to pin a legacy header view to the right end of the toolbar.
     */
    protected Toolbar.LayoutParams createToolbarLayoutParams() {
        return new Toolbar.LayoutParams(Gravity.RIGHT);
    }

    /**
     * When you click the SortOrder menu item, this routine actually launches the Sort Order Selection activity.
     */
    public void openSortOptions(@NonNull NoteListHelper.SortOrder sortOrder, boolean isLinked,
                                boolean isFilterByNotebook) {
        // The picker gets a position index rather than the enum: title A-Z is 2, both created-date
        // orders are 1, both updated-date orders are 0, notebook A-Z is 3, size is 4, and any
        // other order falls back to 0. For example, BY_DATE_CREATED_91 sends 1, the same as
        // BY_DATE_CREATED_19, so the direction is not passed.
        Intent intent = new Intent(mActivity, SortOptionSelectActivity.class);
        final int sortIndex;
        if (sortOrder == NoteListHelper.SortOrder.BY_TITLE_AZ) {
            sortIndex = 2;
        } else if (sortOrder == NoteListHelper.SortOrder.BY_DATE_CREATED_19
                || sortOrder == NoteListHelper.SortOrder.BY_DATE_CREATED_91) {
            sortIndex = 1;
        } else if (sortOrder == NoteListHelper.SortOrder.BY_DATE_UPDATED_91
                || sortOrder == NoteListHelper.SortOrder.BY_DATE_UPDATED_19) {
            sortIndex = 0;
        } else if (sortOrder == NoteListHelper.SortOrder.BY_NOTEBOOK_AZ) {
            sortIndex = 3;
        } else if (sortOrder == NoteListHelper.SortOrder.BY_NOTE_SIZE) {
            sortIndex = 4;
        } else {
            sortIndex = 0;
        }

        intent.putExtra("SELECT_INDEX_EXTRA", sortIndex);
        intent.putExtra("SELECT_IS_LINKED", isLinked);
        intent.putExtra("SELECT_IS_FILTER_BY_NOTEBOOK", isFilterByNotebook);

        // The picker's answer comes back under request code 9; onActivityResult here hands that
        // code on to super.
        startActivityForResult(intent, 9);
    }

    /**
     * Stamps the start time, then replaces any pending timeout with a new one. Calling it twice
     * therefore leaves a single timeout, 5000 ms after the last call.
     */
    protected void startRefreshTimeout() {
        refreshStartTime = System.currentTimeMillis();
        mHandler.removeCallbacks(dismissRefreshTask);
        mHandler.postDelayed(dismissRefreshTask, PULL_TO_REFRESH_TIMEOUT);
    }

    public int getResultCode() {
        return resultCode;
    }

    protected void updateProgressBar() {
        // Phones show the host bar while a refresh is requested or while keepProgressVisible
        // holds; tablets show it only for keepProgressVisible.
        mActivity.setSmoothProgressBarVisibility(keepProgressVisible || (refreshRequested && !TabletDetector.isTablet2()));
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    /**
     * Stores the values only; the host reads both back through getResultCode and getResultIntent.
     */
    public void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultIntent = data;
    }

    /** Has the host rebuild its toolbar (title, menu) from this fragment's state. */
    public void refreshToolbar() {
        mActivity.refreshToolbar();
    }

    /**
     * Updates the stored title and asks the host to rebuild its toolbar so the change shows now.
     */
    public void setToolbarTitle(@NonNull String str) {
        this.title = str;
        mActivity.refreshToolbar();
    }

    /**
     * The migration banner takes priority over the unsynced-notes banner. If migration is not
     * needed, or neither banner has anything to show, the banner is hidden. The base
     * isMigrationNeeded returns false, so without an override this path always hides it.
     */
    protected void refreshMigrationBanner() {
        if (!isMigrationNeeded()) {
            hideBanner();
        } else if (!showMigrationBanner() && !showUnsyncedBanner()) {
            hideBanner();
        }
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns true when the status was handled, including the dialog case that hides the banner.
     * Returns false when the status is null, the banner cannot be inflated, or no case matches.
     * The banner is inflated before the switch, so even the false default leaves it inflated for
     * refreshMigrationBanner to try the unsynced banner.
     */
    protected boolean showMigrationBanner() {
        final StorageMigrationJob.MigrationStatus migrationStatus = StorageMigrationJob.getMigrationStatus();

        if (migrationStatus == null) {
            LOG.error("MigrationStatus is null!", null);
            return false;
        }

        final TopStaticBannerView banner = getOrInflateBanner(true);

        if (banner == null) {
            return false;
        }

        // Read once, so the check-again buttons recheck the account that was default when the
        // banner was drawn.
        final AbstractAccount account = AppLocator.defaultAccount();

        // cases are ordinals of StorageMigrationJob.MigrationStatus
        switch (migrationStatus.ordinal()) {

            // These statuses open the storage-migration dialog through MessageManager and hide the
            // banner instead of drawing it.
            case 5:
            case 7:
            case 9:

                MessageManager.getInstance2().showDialogInternal(mActivity, getAccount(),
                        MessageCard.CardKey.STORAGE_MIGRATION_DIALOG, InAppMessage.Trigger.OTHER);
                hideBanner();

                break;

            // Black banner with learn-more, which opens the migration help page, and check-again,
            // which forces StorageMigrationJob.recheck; each draw logs a banner event.
            case 4:

                banner.reset();
                banner.setBackgroundColor(mActivity.getResources().getColor(R.color.top_banner_black_color));
                banner.setMessage(R.string.free_up_internal_memory);
                banner.setNegativeButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(WebActivity.createPlainIntent(mActivity, StorageMigrationJob.getHelpUrl()));
                    }
                });
                banner.setPositiveButton(R.string.check_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StorageMigrationJob.recheck(account, true);
                    }
                });

                StorageMigrationJob.logBannerEvent("banner_rejected");
                break;

            // The spinner and right side are made visible with no buttons, so the banner only
            // changes on the next status change.
            case 8:

                banner.reset();
                banner.setBackgroundColor(mActivity.getResources().getColor(R.color.top_banner_black_color));
                banner.setMessage(R.string.calculating);
                banner.findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
                banner.findViewById(R.id.right_side).setVisibility(View.VISIBLE);

                StorageMigrationJob.logBannerEvent("banner_calculating");

                break;

            // Same two buttons as the status 4 case, with a message asking the user to sync dirty
            // notes first.
            case 6:

                banner.reset();
                banner.setBackgroundColor(mActivity.getResources().getColor(R.color.top_banner_black_color));
                banner.setMessage(R.string.sync_dirty_notes_to_enable_move);
                banner.setNegativeButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(WebActivity.createPlainIntent(mActivity, StorageMigrationJob.getHelpUrl()));
                    }
                });
                banner.setPositiveButton(R.string.check_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StorageMigrationJob.recheck(account, true);
                    }
                });

                StorageMigrationJob.logBannerEvent("banner_dirty");

                break;

            // Drawing this banner also starts a resync, so every redraw while in this status calls
            // startResync again.
            case 11:

                banner.reset();
                banner.setMessage(R.string.failed_move_trying_to_resync);

                StorageMigrationJob.startResync();
                StorageMigrationJob.logBannerEvent("banner_resyncing");
                break;

            // OK moves the status to done and hides the banner; the old status passed is the one
            // read when the banner was drawn.
            case 13:

                banner.reset();
                banner.setMessage(R.string.update_complete);
                banner.setLargeButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StorageMigrationJob.updateStatus(migrationStatus,
                                StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_DONE);
                        banner.setHidden(true);
                    }
                });

                StorageMigrationJob.logBannerEvent("banner_success");

                break;

            default:

                return false;
        }
        return true;
    }

    /**
     * ViewStub.inflate swaps the stub for the banner, and the result is cached in banner until
     * onDestroyView clears it, so a view inflates it at most once. With inflateIfNeeded false only
     * the cached banner or null comes back, so hideBanner never inflates. Returns null before the
     * view exists or when the layout has no top_banner.
     */
    protected TopStaticBannerView getOrInflateBanner(boolean inflateIfNeeded) {
        if (banner == null && inflateIfNeeded) {
            View root = getView();
            if (root == null) {
                return null;
            }
            View bannerStub = root.findViewById(R.id.top_banner);
            if (bannerStub == null) {
                return null;
            }
            banner = (TopStaticBannerView) ((ViewStub) bannerStub).inflate();
            // The new-note screen lifts the banner 20 dp off the bottom; the cast expects the
            // banner's parent to be a RelativeLayout.
            if (banner != null && this instanceof NewNoteFragment) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
                layoutParams.bottomMargin = DeviceHelper.dpToPx(20.0f);
                banner.setLayoutParams(layoutParams);
            }
        }
        return banner;
    }

    /**
     * Shows the pink unsynced-notes banner only when the session preference is set and equals 1.
     * Any other value leaves the banner untouched and returns false.
     */
    protected boolean showUnsyncedBanner() {
        boolean hasShown = false;

        final TopStaticBannerView banner = getOrInflateBanner(true);
        if (banner != null) {
            if (getAccount().getSessionInfo().unsyncedNotesPref().isSet()
                    && getAccount().getSessionInfo().unsyncedNotesPref().intValue() == 1) {
                hasShown = true;
                banner.reset();

                banner.setBackgroundColor(mActivity.getResources().getColor(R.color.top_banner_pink_color));
                banner.setMessage(R.string.banner_unsynced_notes);

                banner.setTextColor(mActivity.getResources().getColor(R.color.top_banner_pinktext_color));
                banner.findViewById(R.id.left_icon).setVisibility(View.VISIBLE);

                banner.setNormalButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebActivity.createPlainIntent(mActivity, SyncService.getUnsyncedNotesHelpUrl()));
                    }
                });
            }
        }
        return hasShown;
    }

    /**
     * A result code of -1 means no result is expected.
     */
    public void launchIntent(Intent intent) {
        this.launchIntentForResult(intent, -1);
    }

    public void launchIntentForResult(Intent intent, int resultCode) {
        handleFragmentAction(this, intent, resultCode, null);
    }

    /**
     * Every launch goes through the host, which decides how to open the intent; saveStateBefore is
     * passed along unchanged.
     */
    public void handleFragmentAction(Fragment fragmentExecuting, Intent intent, int resultCode,
                                     Bundle saveStateBefore) {
        mActivity.handleFragmentAction(fragmentExecuting, intent, resultCode, saveStateBefore);
    }

    /**
     * Stores the intent for getCurrentIntent and posts an EvernoteFragmentStateTask, which redraws
     * the migration banner on a later handler turn; always returns false.
     */
    public boolean postIntentUpdate(Intent intent) {
        pendingIntent = intent;
        // Post this as a runnable.
        mHandler.post(new EvernoteFragmentStateTask(this));
        return false;
    }

    protected void onStartupComplete() {
    }

    public void openNewNote() {
        Intent intent = new Intent();
        intent.setClass(mActivity, NewNoteActivity.class);
        startActivity(intent);
    }

    /**
     * The error toast shows only when a pull-to-refresh was running, and an empty or null message
     * shows nothing. The request flag and the bar are reset either way.
     */
    protected void onRefreshFailed(String errorMessage) {
        if (refreshing) {
            dismissRefresh();
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtils.show(errorMessage, Toast.LENGTH_SHORT);
            }
        }
        refreshRequested = false;
        updateProgressBar();
    }

    /**
     * These are the same two actions that isSyncResultIntent checks for.
     */
    protected void addSyncActions(IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.voicenote.action.SYNC_DONE");
        intentFilter.addAction("com.obnevio.voicenote.action.SYNC_ERROR");
    }

    protected void openSearch() {
        openSearchWithContext(-1, null);
    }

    /**
     * CLEAR_TOP brings an existing search activity to the front instead of stacking a new one;
     * openSearch passes -1 and null for no search context.
     */
    protected void openSearchWithContext(int searchContext, String searchContextQuery) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mActivity, SearchActivity.class);
        intent.putExtra("SEARCH_CONTEXT", searchContext);
        intent.putExtra("SEARCH_CONTEXT_QUERY", searchContextQuery);
        startActivity(intent);
    }

    protected void hideProgressBar() {
        mActivity.setSmoothProgressBarVisibility(false);
    }

    /** Shows the screen's progress bar while a task runs, and hides it again after. */
    public void showProgress(boolean show) {
        mActivity.setSmoothProgressBarVisibility(show);
    }

    /**
     * This is the old method for grabbing a view into our menu -- don't do this any more.
     *
     * @deprecated
     */
    @Deprecated
    public View getCustomToolbarView() {
        return null;
    }

    /**
     * This is the old method of grabbing a view into our menu. Don't do this any more.
     *
     * @deprecated
     */
    @Deprecated
    public View getLegacyHeaderView() {
        return null;
    }

    /**
     * Final so that subclasses customise through onPrepareMenu, which runs only for this
     * fragment's toolbar menu; other menus just go to super.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isToolbarMenu(menu)) {
            onPrepareMenu(menu);
        }
    }

    /**
     * Subclasses should override this if they need to modify the menu before showing. This is an appropriate place to
     * hide or show icons depending on state.
     */
    protected void onPrepareMenu(Menu menu) {
        // empty
    }

    /**
     * Uses the cached banner only; if none was ever inflated there is nothing to hide.
     */
    protected void hideBanner() {
        final TopStaticBannerView banner = getOrInflateBanner(false);
        if (banner != null) {
            banner.setHidden(true);
        }
    }

    protected boolean isMigrationNeeded() {
        // By default, migration is not needed.
        return false;
    }

    protected boolean supportsAccountSync() {
        return false;
    }

    protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Base implementation does nothing
    }

    /**
     * A null layout is accepted and leaves pull-to-refresh off; beginPullToRefresh then syncs
     * without a spinner.
     */
    protected void setupSwipeRefresh(SwipeRefreshLayout swipeRefresh, SwipeRefreshLayout.OnRefreshListener listener) {
        this.swipeRefresh = swipeRefresh;
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setOnRefreshListener(listener);
            this.swipeRefresh.setColorSchemeResources(R.color.pull_to_refresh);
        }
    }

    public boolean isActionModeActive() {
        return mActivity != null && mActivity.isActionModeStarted();
    }

    /**
     * Compared by identity, so only the exact Menu object owned by this fragment's toolbar counts.
     */
    protected boolean isToolbarMenu(@Nullable Menu menu) {
        return menu != null && getToolbar() != null && getToolbar().getMenu() == menu;
    }

    /**
     * && binds tighter than ||, so SYNC_DONE matches from any source, while SYNC_ERROR matches
     * only when the source extra is SRC_HANDLE_SYNC_ERROR.
     */
    protected boolean isSyncResultIntent(Intent intent) {
        return "com.obnevio.voicenote.action.SYNC_DONE".equals(intent.getAction()) ||
                "com.obnevio.voicenote.action.SYNC_ERROR".equals(intent.getAction())
                        && "SRC_HANDLE_SYNC_ERROR".equals(intent.getStringExtra("source"));
    }

    public void setRefreshEnabled(boolean enabled) {
        if (swipeRefresh != null) {

            swipeRefresh.setEnabled(!enabled);
        }
    }

    /**
     * The interceptor gets the first say; a null interceptor or a false return finishes the host.
     */
    public void finishWithInterceptor() {
        if (finishInterceptor == null || !finishInterceptor.intercept(this)) {
            mActivity.finish();
        }
    }

    /**
     * Asks the host to finish this fragment through its action handler, rather than closing the
     * activity directly.
     */
    @Override
    public void finishActivity() {
        mActivity.handleFragmentAction(this, new Intent("ACTION_FRAGMENT_FINISHED"));
    }

    @Override
    public Toolbar getToolbar() {
        return this.toolbar;
    }

    /**
     * Subclasses should override this method if they want the menu resource in the toolbar.
     */
    @MenuRes
    public int getMenuResId() {
        return 0;
    }

    /**
     * A positive value moves the spinner's end target in beginPullToRefresh and
     * setRefreshProgressOffset; 0 keeps the default in beginPullToRefresh.
     */
    public int getProgressOffset() {
        return 0;
    }

    public void configureSyncFilter(@NonNull IntentFilter filter) {
    }

    /**
     * Sync started from the menu; the reason string carries the fragment class name for the logs.
     */
    protected void triggerManualSync() {
        SyncService.startSync(mActivity, new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                "manual sync via menu," + this.getClass().getName());
    }

    /**
     * The pull-to-refresh variant passes the current account explicitly in the sync options.
     */
    protected void triggerPullToRefreshSync() {
        SyncService.startSync(mActivity,
                new SyncService.SyncOptions(getAccount(), false, SyncService.SyncType.MANUAL, false),
                "manual sync via pull to refresh" + this.getClass().getName());
    }

    /**
     * Starts the sync together with its 5000 ms fallback timeout.
     */
    public void startRefreshSync() {
        triggerPullToRefreshSync();
        startRefreshTimeout();
    }

    /**
     * Without a swipe layout only the sync runs and no spinner state is set. With one, a positive
     * offset moves the end target and refreshing is set at once. The spinner, the sync and the
     * timeout are then posted to the layout's queue, so they run on the UI thread after the
     * current pass.
     */
    protected void beginPullToRefresh() {
        refreshRequested = true;
        if (swipeRefresh == null) {
            triggerManualSync();
        } else {
            if (getProgressOffset() > 0) {
                swipeRefresh.setProgressViewEndTarget(true, getProgressOffset());
            }
            refreshing = true;
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    triggerManualSync();
                    startRefreshTimeout();
                }
            });
        }
    }

    /**
     * Ignores a pull while one is running. startRefreshSync already starts the timeout; the second
     * call only restamps the start time and reposts the single timeout.
     */
    @Override
    public void onRefresh() {
        if (refreshing) {
            return;
        }
        refreshRequested = true;
        refreshing = true;
        startRefreshSync();
        startRefreshTimeout();
    }

    @Override
    public void onActiveAccountChanged(@NonNull AbstractAccount account) {
        refreshForAccount();
    }

    public void refreshForAccount() {
    }

    public boolean handleTouch(MotionEvent ev) {
        return false;
    }

    /**
     * The host's sync filter goes to configureSyncFilter so subclasses can add actions, then back
     * to the host. When detached, null is passed and applySyncIntentFilter skips it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (EvernoteFragmentActivity) getHostActivity();
        IntentFilter intentFilter = isAttachedToActivity() ? ((EvernoteFragmentActivity) mActivity).mSyncIntent : null;
        configureSyncFilter(intentFilter);
        applySyncIntentFilter(intentFilter);
        setHasOptionsMenu(true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Acts only when an export is pending, the host exists and the result is OK. Even then
            // only the two storage explanations enqueue the export; other request codes go to
            // super.
            case 8290:
                if (mActivity != null && exportedResourcesIntent != null && resultCode == Activity.RESULT_OK) {
                    PermissionExplanationActivity.Explanation explanationExtra =
                            (PermissionExplanationActivity.Explanation) data.getSerializableExtra("EXTRA_EXPLANATION");
                    if (explanationExtra == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED
                            || explanationExtra == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED) {
                        EvernoteService.enqueueNonNullIntent(exportedResourcesIntent);
                    }
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * mActivity is read from the host here and again in onCreate and onActivityCreated.
     */
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = (EvernoteFragmentActivity) getHostActivity();
    }

    /**
     * Gives a 10 ms buzz for views with haptic feedback on; the vibrator is fetched in onCreate.
     */
    @Override
    public void onClick(View v) {
        if (v.isHapticFeedbackEnabled()) {
            vibrator.vibrate(10L);
        }
    }

    /**
     * savedState is stored before super runs. A non-empty bundle is parked for the tutorial
     * restore in onStart, and the pending export intent is read back from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        this.mActivity = (EvernoteFragmentActivity) getHostActivity();

        if (savedInstanceState != null) {
            if (!savedInstanceState.isEmpty()) {
                pendingSavedState = savedInstanceState;
            }

            exportedResourcesIntent = savedInstanceState.getParcelable(SI_EXPORTED_RESOURCES);
        }

        vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Tells the host which fragment owns the open context menu; onDestroy clears the host's
     * reference if it points here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        mActivity.showingContextMenu(this);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Only the toolbar menu gets the resource from getMenuResId, and 0 or less means no menu. A
     * missing resource throws InflateException in non-release builds and is ignored in release
     * builds.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isToolbarMenu(menu)) {
            final int menuRes = getMenuResId();
            if (menuRes > 0) {
                try {
                    inflater.inflate(menuRes, menu);
                } catch (Resources.NotFoundException nfe) {
                    if (!AppLocator.features().isReleaseBuild()) {
                        throw new InflateException("Error inflating option menu", nfe);
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Resets mbIsExited so a recreated view lets SafeRunnable and the skittle auto-open run again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.debug(getClass().getSimpleName() + ".onCreateView()", null);

        mbIsExited = false;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Marks the fragment exited so posted tasks stop, and drops the host's context-menu reference
     * if it points here.
     */
    @Override
    public void onDestroy() {
        mbIsExited = true;

        if (mActivity != null && mActivity.mContextMenuFragment == this) {
            mActivity.mContextMenuFragment = null;
        }
        super.onDestroy();
    }

    /**
     * The banner belonged to the destroyed view tree, so it is forgotten; the next
     * getOrInflateBanner works on the new view.
     */
    @Override
    public void onDestroyView() {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(false);
        }
        super.onDestroyView();
        banner = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Toolbar item clicks reuse the normal options-menu handling.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleState = 1;
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onRefreshStateChanged(boolean refreshing) {
        // empty
    }

    /**
     * Ordinals of the storage request result: 0 enqueues the pending export, 1 shows the denied
     * explanation and 2 the required one. Nothing happens when no export is pending or the host is
     * gone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mActivity != null && exportedResourcesIntent != null) {
            // cases are ordinals of the permission request result
            switch (PermissionHelper.getInstance()
                    .getRequestResult(Permission.STORAGE, permissions, grantResults).ordinal()) {
                case 0:
                    EvernoteService.enqueueNonNullIntent(exportedResourcesIntent);
                    break;

                case 1:
                    PermissionExplanationActivity.show(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    break;

                case 2:
                    PermissionExplanationActivity.show(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                    break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The banner is redrawn on every resume, so migration and unsynced state seen by the user
     * match the current values.
     */
    @Override
    public void onResume() {
        super.onResume();
        lifecycleState = 2;
        refreshMigrationBanner();
    }

    /**
     * Tutorial hosts save their tutorial state; the pending export intent is always written, even
     * when null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this instanceof Tutorial.TutorialHost) {
            TutorialManager.INSTANCE.saveInstanceIfNeeded((Tutorial.TutorialHost) this, outState);
        }

        outState.putParcelable(SI_EXPORTED_RESOURCES, exportedResourcesIntent);
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mbIsExited = false;
    }

    /**
     * The parked bundle restores tutorial state only on the first start after onCreate and is then
     * cleared. onStop undoes the tutorial start and both listener registrations, under the same
     * supportsAccountSync and isOpen checks.
     */
    @Override
    public void onStart() {
        super.onStart();
        lifecycleState = 1;

        if (this instanceof Tutorial.TutorialHost) {
            if (pendingSavedState != null) {
                TutorialManager.INSTANCE.restoreSavedInstanceIfNeeded(getAccount(), (Tutorial.TutorialHost) this,
                        pendingSavedState);
                pendingSavedState = null;
            }

            TutorialManager.INSTANCE.tutorialHandlerStarted((Tutorial.TutorialHost) this);
        } else {
            if (TutorialManager.DEBUG) {
                LOG.warn("onStart - EvernoteFragment is not instance of TutorialHandler", null);
            }
        }

        refreshSyncUi();

        StorageMigrationJob.addStatusListener(migrationListener);

        if (supportsAccountSync()) {
            final AbstractAccount account = getAccount();
            if (account.isOpen()) {
                account.getSessionInfo().registerPreferenceListener(preferenceListener);
            }
        }

        requestDefaultRefresh();
    }

    /**
     * Mirrors onStart: stops the tutorial host, removes both listeners and sets lifecycleState
     * back to 0.
     */
    @Override
    public void onStop() {
        super.onStop();
        lifecycleState = 0;
        if (this instanceof Tutorial.TutorialHost) {
            TutorialManager.INSTANCE.tutorialHandlerStopped((Tutorial.TutorialHost) this);
        }

        StorageMigrationJob.removeStatusListener(migrationListener);

        if (supportsAccountSync()) {
            final AbstractAccount account = getAccount();
            if (account.isOpen()) {
                account.getSessionInfo().unregisterPreferenceListener(preferenceListener);
            }
        }
    }

    /**
     * Only rebuilds the toolbar and makes it the support action bar; no sync is started.
     */
    public void requestDefaultRefresh() {
        requestRefresh(true);
    }

    protected void requestRefresh(boolean setAsActionBar) {
        setupToolbar(setAsActionBar, false);
    }

    public boolean isSyncEnabled() {
        return false;
    }

    /**
     * The toolbar tag remembers which menu resource is inflated, so the menu is cleared and
     * reinflated only when getMenuResId changes; a missing tag counts as 0. Example: with tag 0
     * and resource X, X is inflated and tagged, and a later call with X skips inflation but still
     * prepares the menu. skipListener leaves any existing item listener in place.
     */
    @SuppressLint("RtlHardcoded")
    protected void setupToolbar(boolean setAsActionBar, boolean skipListener) {
        final Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }

        final int menuResId = getMenuResId();
        final Integer existingResId = (Integer) toolbar.getTag(R.id.toolbar_options_menu);
        if (menuResId != (existingResId != null ? existingResId : 0)) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            if (menuResId > 0) {
                toolbar.inflateMenu(menuResId);
            }
            toolbar.setTag(R.id.toolbar_options_menu, menuResId);
        }

        if (menuResId > 0) {
            onPrepareOptionsMenu(toolbar.getMenu());
            if (!skipListener) {
                toolbar.setOnMenuItemClickListener(this);
            }
        }

        final View customToolbar = getCustomToolbarView();
        if (customToolbar != null) {
            ViewUtils.attachViewToGroup(toolbar, customToolbar);
            toolbar.setTitle("");
        } else if (!TextUtils.equals(toolbar.getTitle(), getTitle())) {
            toolbar.setTitle(getTitle());
        }

        // The home icon is hidden on the voice main and notebook screens, and in refine-search
        // mode it shows only for the refine fragment. With an action bar it is also hidden for a
        // tablet's root fragment, and on the voice main screen when wave support is available.
        boolean showHomeIcon = true;

        final ActionBar actionBar = mActivity.getSupportActionBar();
        showHomeIcon &= !(mActivity instanceof VoiceMainActivity);
        showHomeIcon &= !(mActivity instanceof NotebookActivity);
        if (mActivity instanceof SearchActivity) {
            final SearchActivity activity = (SearchActivity) mActivity;
            if (activity.isRefineMode) {
                showHomeIcon = activity.currentFragment instanceof RefineSearchFragment;
            }
        }
        if (actionBar != null) {
            if (TabletDetector.isTablet2() && mActivity instanceof TabletMainActivity) {
                TabletMainActivity activity = (TabletMainActivity) mActivity;
                showHomeIcon &= !activity.isRootFragment(this);
            } else if (mActivity instanceof VoiceMainActivity
                    && WaveSupportKt.isAvailable(mActivity)) {
                showHomeIcon = false;
            }

            // A legacy header view is moved from its old parent onto the right end of the toolbar;
            // one already in the toolbar is left alone.
            View legacyView = getLegacyHeaderView();
            if (legacyView != null && legacyView.getParent() != toolbar) {
                ViewUtils.removeFromParentAndGetIndex(legacyView);
                toolbar.addView(legacyView, createToolbarLayoutParams());
            }
        }

        // The toolbar becomes the support action bar only when asked; the home flags are applied
        // to the bar that results.
        if (setAsActionBar) {
            LOG.debug("%%%%%%%% setAsSupportToolbarRoutine():" + getClass().getSimpleName() + " " + showHomeIcon, null);
            mActivity.setSupportActionBar(toolbar);

            final ActionBar supportActionBar = mActivity.getSupportActionBar();
            supportActionBar.setDisplayShowHomeEnabled(showHomeIcon);
            supportActionBar.setDisplayHomeAsUpEnabled(!showHomeIcon);
            supportActionBar.setDisplayHomeAsUpEnabled(showHomeIcon);

            // On tablets, navigation clicks go to HomeIconClickListener.
            if (mActivity instanceof TabletMainActivity) {
                toolbar.setNavigationOnClickListener(new HomeIconClickListener(this));

                if (((TabletMainActivity) mActivity).getActiveToolbar() == toolbar) {
                    // this toolbar is already the active one; apply it again to refresh the support action bar
                    ((TabletMainActivity) mActivity).applyToolbar(toolbar);
                }
            }
        }
    }

    /**
     * Performs the same toolbar rebuild as requestDefaultRefresh.
     */
    public void refreshSyncUi() {
        requestDefaultRefresh();
    }

    /**
     * Supplies the skittle to auto-open.
     */
    public interface SkittleProvider {
        SkittleController getSkittle();
    }

    /**
     * Runs the runnable only while the fragment is still attached to its activity, so a delayed
     * post that fires after the screen closed does nothing.
     */
    public static class SafeRunnable implements Runnable {
        private final EvernoteFragment fragment;
        private final Runnable runnable;

        public SafeRunnable(EvernoteFragment fragment, Runnable runnable) {
            this.fragment = fragment;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // Both checks are needed: mbIsExited covers a destroyed fragment, and
            // isAttachedToActivity covers one that has lost its host.
            if (fragment.mbIsExited || !fragment.isAttachedToActivity()) {
                LOG.warn("SafeRunnable - fragment is gone; skipping", null);
                return;
            }
            runnable.run();
        }
    }

    /**
     * Returns true to consume the finish and keep the activity open.
     */
    public interface FinishInterceptor {
        boolean intercept(EvernoteFragment fragment);
    }

    /**
     * The first attempt runs 200 ms later through SkittleAutoOpenTask, with one retry allowed.
     */
    protected void scheduleSkittleOpen(@NonNull final SkittleProvider skittleProvider) {
        mHandler.postDelayed(new SkittleAutoOpenTask(this, skittleProvider), 200);
    }

    /**
     * Stops once the fragment has exited. A null skittle or an exception from open counts as a
     * failure. With canRetry, one more try is posted 500 ms later without retry, so the attempts
     * fall about 200 ms and 700 ms after scheduling; after that only a warning is logged.
     */
    protected void autoOpenSkittle(boolean canRetry, @NonNull final SkittleProvider skittleProvider) {
        if (mbIsExited) {
            LOG.warn("autoOpenSkittle - mbIsExited is true; aborting", null);
            return;
        }

        final SkittleController skittle = skittleProvider.getSkittle();
        if (skittle != null) {
            try {
                LOG.debug("autoOpenSkittle - auto-opening skittle", null);
                skittle.open(true);
                return;
            } catch (Exception e) {
                LOG.error("autoOpenSkittle - exception thrown: ", e);
            }
        }
        if (canRetry) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    autoOpenSkittle(false, skittleProvider);
                }
            }, 500);
        } else {
            LOG.warn("autoOpenSkittle - unable to open skittle even after retrying", null);
        }
    }

    /**
     * After an action has completed, the fragment can call this method to give subclasses an opportunity to update
     * skittles.  Any subclass that displays one or more skittles should override this method.  By default, this
     * method does nothing.
     *
     * @param skittleController The {@link com.evernote.ui.skittles.SkittleController} instance that has been
     *                          displayed.
     */
    public void onSkittleShown(@NonNull SkittleController skittleController) {
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    public void setFinishInterceptor(FinishInterceptor finishInterceptor) {
        this.finishInterceptor = finishInterceptor;
    }

    /**
     * This just alters whether or not we keep showing the progress.
     */
    public void onWindowFocusChanged(final boolean windowFocused) {
        // Progress stays visible only while both the host window and the reporting window have
        // focus.
        keepProgressVisible = (mActivity.hasWindowFocus() && windowFocused);
        updateProgressBar();
    }

    /**
     * Clear out the progress indicator state.
     */
    protected void dismissRefresh() {
        // Pending timeouts are cancelled only while refreshing; the early-return branch below
        // posts the task again.
        if (refreshing) {
            mHandler.removeCallbacks(dismissRefreshTask);
        }
        // If less than a second has passed, post a delayed dismissal instead.
        final long dt = System.currentTimeMillis() - refreshStartTime;
        // Example: a sync result after 300 ms reposts the task for 700 ms later, so the spinner
        // shows for at least a second. Past that point both flags drop, the spinner stops,
        // onRefreshComplete runs and the bar updates.
        if (dt < 1000) {
            mHandler.postDelayed(dismissRefreshTask, 1000 - dt);
            LOG.debug("Delaying dismissal of pull to refresh. Elapsed: " + dt, null);
            return;
        }
        refreshing = false;
        refreshRequested = false;
        swipeRefresh.setRefreshing(false);
        onRefreshComplete();
        updateProgressBar();
    }

    /** A sync ended with the message of its broadcast: the pull-to-refresh stops and the message, if any, shows. */
    protected void showSyncMessage(String message) {
        if (refreshing) {
            dismissRefresh();
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message, Toast.LENGTH_SHORT);
        }
    }

    /** A spinner with a message, built by the host. */
    protected Dialog buildProgressDialog(String message, boolean cancelable) {
        return mActivity.buildProgressDialog(message, cancelable);
    }

    public boolean isDialogShowing(int id) {
        return mActivity != null && mActivity.isDialogShowing(id);
    }

    /** The dialog shown under the id, or null. */
    public Dialog getDialogById(int id) {
        return mActivity != null ? mActivity.getDialogById(id) : null;
    }

    /** The kind of toolbar the fragment shows; 0 is the plain one. */
    public int getActionBarMode() {
        return 0;
    }

    /** Reloads what the fragment shows; fragments with data override it. */
    public void refreshData() {
    }

    /** Reloads the page shown now, in fragments that page their content. */
    public void refreshCurrentPage() {
    }

    /** Hands the fragment the skittle controller that the screen shows for it. */
    public void setSkittleController(@NonNull SkittleController controller) {
    }

    /** The soft keyboard was shown or hidden (the host activity tells its main fragment). */
    public void onSoftKeyboardStateChanged(boolean visible) {
    }

    /** Places the pull-to-refresh spinner at the fragment's progress offset. */
    public void setRefreshProgressOffset() {
        if (swipeRefresh != null) {
            swipeRefresh.setProgressViewEndTarget(true, getProgressOffset());
        }
    }

    /**
     * Called by dismissRefresh after the spinner stops and both flags clear; empty here.
     */
    public void onRefreshComplete() {

    }

    /**
     * Defaults to an empty string.
     */
    public String getSubtitle() {
        return "";
    }

    /**
     * Only builds and stores the export intent. The single GUID is wrapped in an array and no
     * resource ids are passed.
     */
    protected void exportSingleResource(AbstractAccount account, String resGuid, String filename, boolean checkForCollision) {
        exportedResourcesIntent = EvernoteService.buildExportIntent(account, new String[]{resGuid}, filename, checkForCollision, null);
    }

    /**
     * Replaces any earlier pending export; nothing runs until onRequestPermissionsResult or
     * onActivityResult enqueues it.
     */
    public void exportResources(AbstractAccount account, String[] resGuids,
                                String outputDir, boolean interact, @Nullable int[] resourceIds) {
        exportedResourcesIntent = EvernoteService.buildExportIntent(account, resGuids, outputDir, interact, resourceIds);
    }

    /**
     * Unlike setToolbarTitle, this does not rebuild the toolbar; the title shows at the next
     * setupToolbar.
     */
    protected void setBaseTitle(@NonNull String str) {
        this.title = str;
    }

    public boolean handleExternalIntent(Context context, Intent intent) {
        return false;
    }

    /**
     * By default, back doesn't interrupt the action
     *
     * @return false
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    public void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    public boolean canHandleBack() {
        return false;
    }
}

package com.evernote.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.Prefs;
import com.evernote.android.plurals.PluralsProvider;
import com.evernote.android.room.notebook.NotificationMode;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.help.Tutorial;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.FirstLaunchTutorial;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.ui.skittles.SkittleController;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittleView;
import com.evernote.util.ActivityTracker;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.common.views.CreateVoiceNoteView;
import com.obnevio.common.views.NoteListFooterView;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.view.VoiceMainHeaderView;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.QuickNoteLauncher;

/**
 * The list of notes of the account, of one notebook or of a filter: it builds a list helper off
 * the main thread, binds it to the list and keeps the selection; MainHandler drives its refreshes.
 */
public class NoteListFragment extends EvernoteFragment implements Tutorial.TutorialHost {

    public static final TaggedLogger LOG = TaggedLogger.forClass(NoteListFragment.class);
    public static final TaggedLogger LOG5 = LOG;
    public static final TaggedLogger LOGGER = LOG;
    public static final boolean DEBUG = false;
    /** Logs each step of a bulk reminder move. */
    public static boolean bulkReminderEnabled = false;

    static final String PREF_HIDE_REMINDERS = "NoteListFragmentHIDE_REMINDERS";
    static final String SORT_TAG = "NoteListFragment";
    static final String EXTRA_FILTER_GUID = "KEY";
    static final String EXTRA_FILTER_LINKED = "LINKED_NB";
    static final String EXTRA_FILTER_NAME = "NAME";

    /** Finds where a note went in a new helper; -1 when it is gone. */
    public interface ColumnKeyProvider {
        int findPosition(NoteListHelper helper, int oldPosition, String guid);
    }

    /** Holds the fragment for work posted to refresh its list adapter. */
    public static class NoteListAdapterHolder {
        public final NoteListFragment fragment;

        public NoteListAdapterHolder(NoteListFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** A promotion banner over the list and the page it opens. */
    public static class PromoBannerCallback {
        public final NoteListFragment fragment;
        public final String url;

        public PromoBannerCallback(NoteListFragment fragment, String url) {
            this.fragment = fragment;
            this.url = url;
        }
    }

    /** Clicks on the notes of the list, headers and footers left out. */
    public static class NoteItemClickListener extends HeaderFooterItemClickListener {
        public final NoteListFragment fragment;

        public NoteItemClickListener(NoteListFragment fragment, ListView listView) {
            super(listView);
            this.fragment = fragment;
        }
    }

    /**
     * The main screen's create button: a voice note, or the note type picked, started as the
     * create-note menu starts its notes, for the default account.
     */
    public static class CreateNoteClickListener implements SkittleController.ItemClickListener {
        public final NoteListFragment fragment;

        public CreateNoteClickListener(NoteListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View item, QuickNoteSkittle noteType) {
            Context context = fragment.requireContext();
            Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(context, new Intent(), noteType, true, "", "");
            if (intent != null) {
                AppLocator.accountManager().putAccountToIntent(intent, AppLocator.defaultAccount());
                ActivityTracker.startActivityWithAnimation(context, intent, item);
            }
        }

        @Override
        public void onCreateVoiceNote() {
            onItemClick(null, QuickNoteSkittle.AUDIO);
        }
    }

    /** Holds the fragment for the search query stream. */
    public static class QuerySubscriber {
        public final NoteListFragment fragment;

        public QuerySubscriber(NoteListFragment fragment) {
            this.fragment = fragment;
        }
    }

    public MainHandler mainHandler;
    public final Object stateLock = new Object();

    // What the list shows
    public NoteFilter noteFilter;
    public String notebookGuid;
    public String notebookGuid2;
    public String notebookGuid3;
    public boolean isLinked;
    public boolean isNotebookList;
    public String intentName;
    public boolean wasBusinessAccount;
    public Intent fragmentIntent;
    public int filterId = -1;
    public boolean filterChanged;
    public NoteListHelper.SortOrder sortOrder = NoteListHelper.SortOrder.BY_DATE_UPDATED_91;
    public int viewOptions;
    public boolean hideReminders;
    public NotificationMode syncState;

    // Data
    public NoteListHelper noteAdapter;
    public NoteListAdapter noteListAdapter;
    public int upcomingReminderCount;
    public int completedReminderCount;
    public int noteCount;
    public boolean deleteEnabled;
    public int loadCounter;
    public boolean isLoadingMore;

    // State
    public boolean isDestroyed;
    /** The first refresh after the view comes up waits a little, and clears this. */
    public boolean isResumed;
    public boolean isEditing;
    public boolean isDragSortEnabled;
    public boolean hasHeader;
    public boolean reminderToggleRequested;
    public boolean reminderCreationInProgress;
    public int pendingListPosition = -1;
    public int listPosition = -1;
    public int lastPosition = -1;
    public int selectedPosition = -1;
    public String selectedGuid;
    public final Map<Integer, String> selectedNotes = new HashMap<>();
    public final Map<Integer, String> multiSelectReminderMap = new HashMap<>();
    public final HashMap<String, Boolean> selectedNoteMap = new HashMap<>();

    // Views and helpers
    public ViewGroup rootView;
    public SwipeRefreshLayout refreshLayout;
    public ViewGroup listContainer;
    public ListView listView;
    public ViewGroup emptyStateView;
    public View emptyLayout;
    public SkittleController skittles;
    public SkittleTutorialPrompt tutorialPrompt;
    public PluralsProvider plurals;
    /** Takes notebook renames while the list lives; it applies them only while the list is resumed. */
    final NotebookRenameReceiver renameReceiver = new NotebookRenameReceiver(this);
    /** A notebook's list: the switch that keeps the notebook available offline. */
    public EvernoteSwitch offlineSwitch;
    /** The main screen's header at the top of the list. */
    private View floatingHeader;

    public static boolean hasMultipleAccounts(AppAccountInfo info) {
        return AppLocator.accountManager().getAccountList(false).size() > 1;
    }

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new MainHandler(this, Looper.getMainLooper());
        isDestroyed = false;
        sortOrder = NoteListHelper.SortOrder.load(SORT_TAG, NoteListHelper.SortOrder.BY_DATE_UPDATED_91);
        SharedPreferences prefs = Prefs.getAppPrefs(requireContext());
        hideReminders = prefs.getBoolean(PREF_HIDE_REMINDERS, false);
        applyIntent(getCurrentIntent());
        IntentFilter renamed = new IntentFilter("com.obnevio.voicenote.action.NOTEBOOK_RENAMED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(renameReceiver, renamed, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(renameReceiver, renamed);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = requireContext();
        rootView = new FrameLayout(context);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setId(R.id.pull_to_refresh_container);
        listContainer = new FrameLayout(context);
        listView = new ListView(context);
        listView.setOnItemClickListener(new NoteItemClickListener(this, listView));
        // a long press on a note's row (its title hands the press up to the row) starts selecting with that note
        listView.setOnItemLongClickListener((parent, row, i, id) -> i >= listView.getHeaderViewsCount()
                && i < listView.getCount() - listView.getFooterViewsCount()
                && toggleNoteSelection(noteListAdapter.getFlatPositionForItem(i - listView.getHeaderViewsCount())));
        emptyStateView = new FrameLayout(context);
        emptyStateView.setId(R.id.empty_state);
        TextView emptyText = new TextView(context);
        emptyText.setId(R.id.empty_state_desc);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText(R.string.empty);
        emptyStateView.addView(emptyText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyStateView.setVisibility(View.GONE);
        emptyLayout = emptyStateView;
        listContainer.addView(listView);
        listContainer.addView(emptyStateView);
        refreshLayout.addView(listContainer);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        offlineSwitch = new EvernoteSwitch(context);
        offlineSwitch.setText(R.string.offline_access);
        if (isNotebookList) {
            offlineSwitch.setCheckedDontNotify(getAccount().getLinkedProvider().isNotebookOffline(notebookGuid, isLinked));
        } else {
            offlineSwitch.setVisibility(View.GONE);
        }
        offlineSwitch.setOnCheckedChangeListener(new NoteListOfflineToggleListener(this));
        column.addView(offlineSwitch);
        column.addView(refreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        rootView.addView(column);
        if (mActivity instanceof VoiceMainActivity) {
            // the main screen's list: the account's header and the list's footer, the create button over it
            floatingHeader = new VoiceMainHeaderView(context);
            listView.addHeaderView(floatingHeader);
            listView.addFooterView(new NoteListFooterView(context));
            CreateVoiceNoteView createButton = new CreateVoiceNoteView(context);
            createButton.setItemClickListener(new CreateNoteClickListener(this));
            rootView.addView(createButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        setupSwipeRefresh(refreshLayout, this);
        isResumed = true;
        return rootView;
    }

    /** Takes the host's new-note buttons once the list is in its container, so that they lie over it. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mActivity instanceof SkittleView) {
            skittles = ((SkittleView) mActivity).skittleFor(this);
            if (mActivity.getIntent().getBooleanExtra("AUTO_OPEN_SKITTLE_EXTRA", false)) {
                scheduleSkittleOpen(new NoteListSkittlesProvider(this));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadFragment(this, 0, 0);
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        requireContext().unregisterReceiver(renameReceiver);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (noteAdapter != null) {
            noteAdapter.releaseResources();
            noteAdapter = null;
        }
        super.onDestroy();
    }

    // Intents

    private void applyIntent(Intent intent) {
        fragmentIntent = intent;
        if (intent == null) {
            noteFilter = new NoteFilter(getAccount());
            return;
        }
        notebookGuid = intent.getStringExtra(EXTRA_FILTER_GUID);
        notebookGuid3 = notebookGuid;
        String linkedNotebook = intent.getStringExtra(EXTRA_FILTER_LINKED);
        isLinked = !TextUtils.isEmpty(linkedNotebook);
        intentName = intent.getStringExtra(EXTRA_FILTER_NAME);
        // a notebook's list (FILTER_BY 2); a tag's or a search's KEY is no notebook
        isNotebookList = notebookGuid != null && intent.getIntExtra("FILTER_BY", 0) == 2;
        wasBusinessAccount = getAccount().info().isBusinessUser();
        noteFilter = new NoteFilter(getAccount());
        noteFilter.setTarget(intent.getIntExtra("FILTER_BY", 0), notebookGuid, linkedNotebook);
    }

    /** The host's sync receiver also takes the end of a sync, which brings notes into the list. */
    @Override
    public void configureSyncFilter(IntentFilter filter) {
        filter.addAction("com.obnevio.voicenote.action.SYNC_DONE");
    }

    /** Shows what the intent asks for, from outside the list (the main screen's entries); a sync's end reloads it. */
    @Override
    public boolean handleExternalIntent(Context context, Intent intent) {
        if (!isSyncResultIntent(intent)) {
            applyIntent(intent);
        }
        if (isAttachedToActivity()) {
            reloadFragment(this, 0, 0);
        }
        return true;
    }

    @Override
    public boolean postIntentUpdate(Intent intent) {
        fragmentIntent = intent;
        return super.postIntentUpdate(intent);
    }

    public void showDialog(int id) {
        betterShowDialog(id);
    }

    public boolean isFiltering() {
        return noteFilter != null && noteFilter.getGuid() != null;
    }

    public boolean hasActiveFilter() {
        return isFiltering() || filterChanged;
    }

    public boolean isFilterTypeEnabled() {
        return noteFilter != null && noteFilter.getQueryType() != 0;
    }

    public String getSelectedNotebookGuid() {
        return isNotebookList ? notebookGuid : null;
    }

    public NoteFilter buildNoteFilter() throws CloneNotSupportedException {
        return noteFilter.clone();
    }

    // Refreshing

    /** Asks MainHandler for a new helper (mode 0) after the delay. */
    public static void reloadFragment(NoteListFragment fragment, int mode, long delayMs) {
        if (fragment.mainHandler == null) {
            return;
        }
        fragment.mainHandler.removeMessages(5);
        fragment.mainHandler.sendMessageDelayed(fragment.mainHandler.obtainMessage(5, mode, 0), delayMs);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reloadFragment(this, 0, 0);
    }

    public NoteListHelper createEntityHelper(boolean firstLoad) {
        return createEntityHelperInternal(firstLoad, false);
    }

    /** Builds and loads a helper over the current filter and sort; null when it can't be loaded. */
    public NoteListHelper createEntityHelperInternal(boolean firstLoad, boolean remindersOnly) {
        NoteFilter filter = noteFilter != null ? noteFilter : new NoteFilter(getAccount());
        NoteListHelper helper = new NoteListHelper(getAccount(), remindersOnly ? 1 : 0, sortOrder, filter);
        // the filter's notes, in its sort order, grouped for the list adapter (a header, then its notes)
        if (!helper.refresh()) {
            LOG.warn("createEntityHelper - could not load " + filter.getUri(), null);
            helper.releaseResources();
            return null;
        }
        return helper;
    }

    public void setNoteAdapter(NoteListHelper helper) {
        noteAdapter = helper;
    }

    /** Binds the list to the helper; a new adapter unless one can take the helper. */
    public void createAdapter(NoteListHelper helper, boolean animate) {
        if (helper == null || listView == null) {
            return;
        }
        if (noteListAdapter == null || animate) {
            noteListAdapter = new NoteListAdapter(helper,
                    new com.evernote.ui.helper.NoteListAdapter(this, getAccount(), helper));
            listView.setAdapter(noteListAdapter);
        } else {
            noteListAdapter.setDataHelper(helper);
        }
        getNoteCount();
    }

    public int getNoteCount() {
        noteCount = noteAdapter != null ? noteAdapter.getCount() : 0;
        return noteCount;
    }

    public void loadNoteCount() {
        new AccountCountTask(this).execute();
    }

    /** Shows the empty state when the list has no notes. */
    public void updateNoteList() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(getNoteCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setFloatingHeaderVisibility(int visibility) {
        if (listView != null && listView.getHeaderViewsCount() > 0 && floatingHeader != null) {
            floatingHeader.setVisibility(visibility);
        }
    }

    /** Opens the voice note that the intent names, once the list is up. */
    public void launchVoiceNoteEntry() {
        if (fragmentIntent == null) {
            return;
        }
        String guid = fragmentIntent.getStringExtra("NOTE_GUID");
        if (guid != null) {
            fragmentIntent.removeExtra("NOTE_GUID");
            Intent intent = new Intent(requireContext(), NewNoteActivity.class)
                    .putExtra("NOTE_GUID", guid);
            startActivity(intent);
        }
    }

    public static void animateListIn(NoteListFragment fragment, boolean animate) {
        if (!animate || fragment.listView == null) {
            return;
        }
        fragment.listView.setAlpha(0f);
        fragment.listView.animate().alpha(1f).setDuration(200).start();
    }

    /** The account now has, or no longer has, a business: the list is built again. */
    public static void refreshBusinessState(NoteListFragment fragment, String name, boolean wasBusiness) {
        boolean isBusiness = fragment.getAccount().info().isBusinessUser();
        if (isBusiness != wasBusiness) {
            fragment.wasBusinessAccount = isBusiness;
            reloadFragment(fragment, 0, 0);
        }
    }

    public static void handleNotebookRename(NoteListFragment fragment, String newName, boolean wasBusiness) {
        fragment.intentName = newName;
        fragment.setToolbarTitle(newName == null ? "" : newName);
        refreshBusinessState(fragment, newName, wasBusiness);
    }

    // Selection

    public void setSelectedPosition(int position, String guid) {
        selectedPosition = position;
        selectedGuid = guid;
        if (listView != null && position >= 0) {
            listView.setItemChecked(position, true);
        }
    }

    /** Finds the note again in the helper after a refresh and selects it there. */
    public void restoreSelection(NoteListHelper helper, int position, String guid) {
        if (helper == null || guid == null) {
            return;
        }
        new EntryLookupThread(this, new GuidColumnKeyProvider(), helper, position, guid,
                !selectedNotes.isEmpty()).start();
    }

    public void refreshSelectionActionMode() {
        mActivity.setActionModeTitle(String.valueOf(selectedNotes.size()));
        if (noteListAdapter != null) {
            noteListAdapter.setCheckedGuids(selectedNotes.values());
        }
    }

    /**
     * Adds the note's row to the selection or takes it out; the first selected starts the selection's
     * action mode (its Delete asks through dialog 2103), the last one taken out ends it.
     */
    public boolean toggleNoteSelection(int position) {
        if (noteAdapter == null || position < 0 || position >= noteAdapter.getCount()) {
            return false;
        }
        String guid = noteAdapter.getItemKey(position);
        if (selectedNotes.remove(position) != null) {
            selectedNoteMap.remove(guid);
        } else {
            selectedNotes.put(position, guid);
            selectedNoteMap.put(guid, isLinked);
        }
        if (selectedNotes.isEmpty()) {
            mActivity.dismissActionMode();
            return true;
        }
        if (!mActivity.isActionModeStarted()) {
            mActivity.startActionMode(new SelectionCallback());
            noteListAdapter.setMultiSelect(true);
        }
        refreshSelectionActionMode();
        return true;
    }

    /** The selection's action mode: the count as its title, and Delete. */
    final class SelectionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mActivity.setActionMode(mode);
            menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.delete) {
                return false;
            }
            betterShowDialog(2103);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActivity.setActionMode(null);
            selectedNotes.clear();
            selectedNoteMap.clear();
            if (noteListAdapter != null) {
                noteListAdapter.setMultiSelect(false);
                noteListAdapter.notifyDataSetChanged();
            }
        }
    }

    /** The note list's dialogs are 2100 to 2174. */
    @Override
    public int getDialogId() {
        return 2100;
    }

    /** 2103 asks before the selected notes go to the trash. */
    @Override
    public Dialog buildDialog(int id) {
        if (id == 2103) {
            return new ENAlertDialogBuilder(mActivity)
                    .setMessage(R.string.delete_selected_notes_confirm)
                    .setPositiveButton(R.string.delete, new NoteListSyncDialogListener(this))
                    .setNegativeButton(R.string.cancel, new RemoveDialogClickListener(this))
                    .create();
        }
        return super.buildDialog(id);
    }

    /** A tap on a note row's view; position is the note's row in the list helper. */
    public void onNoteClicked(int position, View view) {
        handleAdapterItemClick(view, position, position);
    }

    public void handleAdapterItemClick(View view, int position, long id) {
        if (noteAdapter == null || position < 0 || position >= noteAdapter.getCount()) {
            return;
        }
        if (!selectedNotes.isEmpty()) {
            // while selecting, a tap adds the note or takes it out
            toggleNoteSelection(position);
            return;
        }
        String guid = noteAdapter.getItemKey(position);
        setSelectedPosition(position, guid);
        Intent intent = new Intent(requireContext(), NewNoteActivity.class)
                .putExtra("NOTE_GUID", guid)
                .putExtra("LINKED_NOTEBOOK_GUID", isLinked ? notebookGuid : null);
        startActivity(intent);
    }

    /** Looks the note up by its guid around its old row. */
    static class GuidColumnKeyProvider implements ColumnKeyProvider {
        @Override
        public int findPosition(NoteListHelper helper, int oldPosition, String guid) {
            int count = helper.getCount();
            if (oldPosition >= 0 && oldPosition < count && guid.equals(helper.getItemKey(oldPosition))) {
                return oldPosition;
            }
            for (int i = 0; i < count; i++) {
                if (guid.equals(helper.getItemKey(i))) {
                    return i;
                }
            }
            return -1;
        }
    }

    // Reminders

    /**
     * Opens a gap of the step in the list's reminder order for a note being moved: the reminders at
     * or before the time when moving down, at or after it when moving up.
     */
    public void bulkMoveReminders(String notebookGuid, String linkedNotebookGuid, long reminderTime,
                                  boolean down, int step) {
        NoteListHelper helper = noteAdapter;
        if (helper == null) {
            return;
        }
        int first = -1;
        int last = -1;
        for (int row = 0; row < helper.getCount(); row++) {
            long order = helper.getReminderOrder(row);
            if (order > 0 && (down ? order <= reminderTime : order >= reminderTime)) {
                if (first == -1) {
                    first = row;
                }
                last = row;
            }
        }
        if (first == -1) {
            return;
        }
        if (down) {
            helper.shiftRemindersDown(first, last, Math.abs(step));
        } else {
            helper.shiftRemindersUp(first, last, Math.abs(step));
        }
    }

    public void startReminderActionMode() {
        isDragSortEnabled = true;
        multiSelectReminderMap.clear();
    }

    // Notes

    public static Intent createMessageComposerIntent(NoteListFragment fragment, String notebookGuid, boolean fromSkittle) {
        Intent intent = new Intent(fragment.requireContext(), NewNoteActivity.class);
        if (notebookGuid != null) {
            intent.putExtra(fragment.isLinked ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", notebookGuid);
        }
        intent.putExtra("FROM_SKITTLE", fromSkittle);
        return intent;
    }

    /** Moves the notes to the trash and ends the selection. */
    public static void deleteNotes(NoteListFragment fragment, ArrayList<String> guids) {
        trashNotes(fragment.getAccount(), fragment.isLinked, guids);
        fragment.selectedNotes.clear();
        fragment.mActivity.dismissActionMode();
        reloadFragment(fragment, 0, 0);
    }

    /** The notes leave the lists for the trash; the next sync sends them to the service's trash. */
    public static void trashNotes(AbstractAccount account, boolean linked, List<String> guids) {
        ContentValues trashed = new ContentValues();
        trashed.put("is_active", false);
        trashed.put("deleted", System.currentTimeMillis());
        trashed.put("dirty", true);
        for (String guid : guids) {
            account.getSyncStateProvider().update(linked ? NoteProviderUris.LinkedNotes.contentUri
                    : NoteProviderUris.Notes.contentUri, trashed, "guid=?", new String[]{guid});
        }
    }

    /** Notes of a shared space are deleted through the space; the others like any note. */
    public static void deleteVelviTraNotes(NoteListFragment fragment, HashMap<String, Boolean> notes) {
        deleteNotes(fragment, new ArrayList<>(notes.keySet()));
    }

    /** All moves to the space have answered: the list is built again. */
    public static void moveNotesToSpace(NoteListFragment fragment, Map<String, Boolean> results) {
        int failed = 0;
        for (Boolean moved : results.values()) {
            if (!Boolean.TRUE.equals(moved)) {
                failed++;
            }
        }
        if (failed > 0) {
            ToastUtils.showToast(R.string.operation_failed, android.widget.Toast.LENGTH_LONG);
        }
        reloadFragment(fragment, 0, 0);
    }

    // Tutorial and interstitials

    public static void handleTutorialEvent(NoteListFragment fragment, Tutorial.TutorialStepId step, boolean completed) {
        Tutorial.TutorialStep tutorialStep = fragment.tutorialStates.remove(step);
        if (tutorialStep != null && completed) {
            tutorialStep.complete();
        }
    }

    public static void showInterstitialMessage(NoteListFragment fragment, FirstLaunchTutorial.TutorialEvent event, boolean force) {
        FirstLaunchTutorial.trackEvent(event);
    }

    public static void startFreeTrialInterstitial(NoteListFragment fragment) {
        if (fragment.isAttachedToActivity()) {
            fragment.startActivity(TierCarouselActivity.buildCarouselIntent(fragment.getAccount(), fragment.mActivity, false, null, "freeTrial"));
        }
    }

    @Override
    public void setMaskVisibility(boolean hide) {
        if (rootView != null) {
            rootView.setForeground(null);
        }
    }

    @Override
    public Tutorial.TutorialStep loadTutorialStep(Tutorial.TutorialStepId id, Bundle args) {
        Tutorial.TutorialStep step = new SkittleTutorialStep(this, id, id);
        tutorialStates.put(id, step);
        return step;
    }

    public List<String> selectedGuids() {
        return new ArrayList<>(selectedNotes.values());
    }
}

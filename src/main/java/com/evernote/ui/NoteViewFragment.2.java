package com.evernote.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.text.TextHelpers;
import app.util.env.WaveSupportKt;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.audio.AudioController;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.client.SyncService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.messaging.ContactIdentity;
import com.evernote.messaging.ThreadParticipant;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.render.DbSchedulers;
import com.evernote.sync.flags.SyncFlags;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.NoteOtherAppHint;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.MimeTypes;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToastUtils;
import com.obnevio.main.activity.VoiceMainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to view a note.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.Listener
{
    // debug
    protected static final TaggedLogger LOG;

    protected float density;
    protected Uri srcUri;
    protected Uri resultUri;
    protected DraftResource draftResource;
    private long modifiedTimestamp;
    protected String moveNotebookGuid;
    protected String moveTitle;
    private int attachmentCount;

    protected EvernoteWebView webView;
    protected ImageView errorIcon;
    protected TextView errorText;
    protected View contentView;

    private Animation fadeAnimation;
    protected ThreadUserInfoView threadUserInfoView;
    protected EditSkittle editSkittle;
    private LinearLayout container;
    private SkittlesController skittleController;

    protected FrameLayout contentFrame = null;
    protected GestureDetector gestureDetector = null;
    protected SlideOutLayout slideOutLayout;

    // layout container
    protected ViewGroup bottomPanel;
    protected ViewGroup container2;
    protected ViewGroup contentContainer;
    private View bottomBanner;

    // state
    private boolean canEdit = true;
    private AudioController audioPlayer;
    private boolean fullScreen = false;
    private boolean fullScreenOnly = false;
    protected boolean bottomBannerDismissed;
    protected boolean contentLoaded = false;
    protected volatile boolean isLoadingInProgress;
    protected boolean hasClip = false;
    protected boolean hasPendingUpdate;
    private boolean upsellableMimes;
    protected String moveNoteGuid;
    protected long messageThreadId;

    // content
    protected final NoteOtherAppHint contentController = new NoteOtherAppHint();
    private ContentClass viewMode = ContentClass.EMPTY;

    /**
     * Tracks whether the note can be refreshed.
     */
    protected final ContentCache loadState = new ContentCache() ;

    protected String pendingUrl = null;
    protected boolean hasFinishedLoad = false;

    protected Integer pendingDialogId = null;

    protected long imageBytes = 0;

    private MessageInviteInfo inviteInfo;

    /**
     * Holds a resource's uri, mime type and size.
     */
    class ResourceInfo
    {
        public Uri uri;
        public String mimeType;
        public long size;
    }

    /**
     * Looks up the source resource's hash and mime, then asks DraftEditHelper to swap in the given
     * resource. Any failure, including a missing source row, is logged and reported on the UI
     * thread by dismissing dialog 309 and showing a failure toast.
     */
    protected void replaceResource3(Uri srcUri,DraftResource resultUri)
    {
        byte[] hash = null;
        String mime = null;
        LOG.debug("replaceResource()::srcUri=" + srcUri + "::resultResource=" + resultUri, null);
        try {
            // Look up the hash and mime type of the source resource.
            Cursor cursor = null;
            try {
                cursor = this.getAccount().contentProvider().query(srcUri, new String[]{"hash", "mime"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    hash = cursor.getBlob(0);
                    mime = cursor.getString(1);
                }
                else {
                    LOG.error("replaceResource()::source uri not found ", null);
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A missing or empty cursor leaves hash null. Throwing here sends that case down the
            // same error path as other failures, so no DraftResource is built without a hash.
            if (hash == null) {
                throw new IOException();
            }
            DraftResource srcUriDraftRes = new DraftResource(srcUri, hash, mime);
            DraftEditHelper h = new DraftEditHelper(getGuid(), this.linkedNotebookGuid, this.isLinked, this.getAccount().info());
            h.replaceResourceInNote(this.mActivity, srcUriDraftRes, resultUri, this.getAccount().info());
        }
        catch (Exception e) {
            TextHelpers.logExceptionWithDetail(e, TextHelpers.newBuilderWith("replaceResource()::error"), LOG, e);
            // The work may run off the main thread, so dialog and toast handling is posted to the
            // handler. The activity check skips the toast once the fragment is detached.
            this.mHandler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(309);
                    if (NoteViewFragment.this.mActivity != null) {
                        ToastUtils.show(com.obnevio.voicenote.R.string.operation_failed, 1, 0);
                    }
                }
            });
        }
    }

    @Override
    @Deprecated
    public View getCustomActionBarView() {
        // Tablets and embedded mode get no custom action bar view, so callers must handle null.
        if (TabletDetector.isTablet2() || isInEmbeddedMode()) {
            return null;
        }

        return actionBarCustomView;
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        skittleController = new SkittlesController();
        bottomPanel = (ViewGroup) inflater.inflate(com.obnevio.voicenote.R.layout.note_view_layout, container, false);
        Toolbar toolbar = (Toolbar) bottomPanel.findViewById(com.obnevio.voicenote.R.id.toolbar);
        setToolbar(toolbar);
        AudioPlayerUI audioPlayerUI = (AudioPlayerUI) bottomPanel.findViewById(com.obnevio.voicenote.R.id.audio_player);
        audioPlayer = new AudioController(audioPlayerUI, false);

        // Populate the note loading info/error views
        this.infoCardContainer = (FrameLayout) bottomPanel.findViewById(com.obnevio.voicenote.R.id.info_card_container);
        container2 = (ViewGroup) bottomPanel.findViewById(com.obnevio.voicenote.R.id.note_loading_info);
        contentContainer = (ViewGroup) container2.findViewById(com.obnevio.voicenote.R.id.note_loading_info_inner);
        errorIcon = (ImageView) container2.findViewById(com.obnevio.voicenote.R.id.note_loading_error_icon);
        errorText = (TextView) container2.findViewById(com.obnevio.voicenote.R.id.note_loading_text);
        contentView = container2.findViewById(com.obnevio.voicenote.R.id.note_loading_btn_reload);
        
        // Set the locked note hint view
        this.contentController.setHintView((TextView) bottomPanel.findViewById(com.obnevio.voicenote.R.id.note_content_locked_status));

        density = DeviceHelper.getDisplayMetrics().density;

        contentFrame = (FrameLayout) bottomPanel.findViewById(com.obnevio.voicenote.R.id.note_header_container);

        // Create ActionBar custom container view
        actionBarCustomView = (LinearLayout) inflater.inflate(com.obnevio.voicenote.R.layout.note_ab_custom_view, container, false);
        if (TabletDetector.isTablet2()) {
            actionBarCustomView.setGravity(Gravity.LEFT);
        }
        // The thread-participant container is built only once. On a later content-view creation
        // the same container and threadUserInfoView are reused.
        if (this.container == null) {
            this.container = new LinearLayout(mActivity);
            this.container.setOrientation(LinearLayout.HORIZONTAL);
            this.container.setGravity(Gravity.CENTER_VERTICAL);
            this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            threadUserInfoView = new ThreadUserInfoView(mActivity);
            threadUserInfoView.setMaxLines(1);
            threadUserInfoView.setEllipsize(TextUtils.TruncateAt.END);
            // On tablets the participant view wraps its content and on phones it fills the width.
            // This pairs with the left gravity set on the tablet action bar.
            int w = TabletDetector.isTablet2() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            threadUserInfoView.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
            threadUserInfoView.setGravity(Gravity.CENTER_VERTICAL);
            this.container.addView(threadUserInfoView);
        }
        super.setupTitleView();
        // A null key listener keeps the title from taking typed input in view mode.
        titleText.setKeyListener(null);
        overflowButton = createMenuButton (318);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overflowButton.setLayoutParams(params);
        actionBarCustomView.addView(overflowButton);
        contentFrame.addView(noteHeader);

        contentView.setOnClickListener (reloadClickListener);

        // Full-screen state saved in the bundle wins over the launching intent. The intent extras
        // are read only when no FULL_SCREEN key was saved.
        boolean attemptOverride = true;
        // An empty bundle counts as no saved state, so default permissions are set instead of
        // restored ones.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // Restore info. from saved instance
            setGuid(savedInstanceState.getString("GUID"));
            viewMode = ContentClass.fromBundle(savedInstanceState);
            isLinked = savedInstanceState.getBoolean("NOTE_LINKED");
            messageThreadId = savedInstanceState.getLong("MESSAGE_THREAD_ID");
            String sUri = savedInstanceState.getString("SRC_URI");
            String rUri = savedInstanceState.getString("RESULT_URI");
            srcUri = sUri == null ? null : Uri.parse(sUri);
            resultUri = rUri == null ? null : Uri.parse(rUri);
            draftResource = savedInstanceState.getParcelable("RESULT_RES");
            modifiedTimestamp = savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1);
            contentLoaded = savedInstanceState.getBoolean("SI_NOTE_LOADED");
            upsellableMimes = savedInstanceState.getBoolean("SI_UPSELLABLE_MIMES", false);
            bottomBannerDismissed = savedInstanceState.getBoolean("SI_BOTTOM_BANNER_DISMISSED");
            moveNoteGuid = savedInstanceState.getString("MOVE_NOTE_GUID");
            // The move notebook and title are only meaningful when a move note guid was saved.
            // Otherwise they keep their current values.
            if (moveNoteGuid != null) {
                moveNotebookGuid = savedInstanceState.getString("MOVE_NOTEBOOK_GUID");
                moveTitle = savedInstanceState.getString("MOVE_TITLE");
            }
            conflictGuid = savedInstanceState.getString("CONFLICT_GUID");
            // The conflict date is only read alongside a conflict guid.
            if (conflictGuid != null) {
                conflictDate = savedInstanceState.getLong("CONFLICT_DATE");
            }
            if (savedInstanceState.containsKey("FULL_SCREEN")) {
                attemptOverride = false;
                fullScreen = savedInstanceState.getBoolean("FULL_SCREEN", false);
                fullScreenOnly = savedInstanceState.getBoolean("SI_FULL_SCREEN_ONLY", false);
            }
            instanceState.restore(savedInstanceState);
            loadState.restoreState(savedInstanceState);
            inviteInfo = savedInstanceState.getParcelable("SI_MESSAGE_INVITE_INFO");
            Bundle permBundle = savedInstanceState.getBundle("SI_PERMISSIONS");
            // Permissions always end up set, either restored from the bundle or fresh defaults.
            setPermissions(Permissions.fromBundle(permBundle));
        } else {
            setPermissions(new Permissions());
        }

        // determine if we want full screen
        Intent i = mActivity.getIntent();
        LOG.debug(DiagnosticsReporter.describeIntent(i), null);
        if (attemptOverride) {
            // When FULL_SCREEN is absent it defaults to FULL_SCREEN_ONLY, so full-screen-only
            // implies full screen.
            fullScreenOnly = i.getBooleanExtra("FULL_SCREEN_ONLY", false);
            fullScreen = i.getBooleanExtra("FULL_SCREEN", fullScreenOnly);
        }

        editSkittle = (EditSkittle) inflater.inflate(com.obnevio.voicenote.R.layout.skittle_edit, bottomPanel, false);
        bottomPanel.addView(editSkittle);

        editSkittle.setEditClickListener(new Runnable() {
            @Override
            public void run() {
                EventTracker2.trackEvent("edit skittle", "NoteViewFragment", "edit", 0L);
                // In VoiceMainActivity with wave support, editing goes through an edit intent
                // flagged for the pad landscape edit path. Otherwise the normal editNote flow
                // runs.
                if (mActivity instanceof VoiceMainActivity && WaveSupportKt.isAvailable(mActivity)) {
                    Intent intent = createEditIntent();
                    intent.putExtra("intent_param_pad_land_edit_click", true);
                    startActivityForResultSafely(intent, -1);
                } else {
                    if (isBusiness) {
                        EventTracker2.trackEvent("internal_android_show", "/editBusinessNote", "", 0L);
                    }
                    editNote();
                }
            }
        });

        slideOutLayout = (SlideOutLayout) bottomPanel.findViewById(com.obnevio.voicenote.R.id.header_slideout_layout);
        slideOutLayout.setSlideOutDirection(SlideOutLayout.Direction.UP);
        slideOutLayout.setImmediateRestState(true,
                0, true);
        slideOutLayout.setSlideListener(new SlideOutLayout.SlideListener() {
            @Override
            public void onSlideChanged(boolean isOpen) {
                // Slide callbacks can arrive after the fragment has exited. They are ignored then,
                // because the views may be gone.
                if (mbIsExited) {
                    return;
                }
                if (isOpen) {
                    // Matches the header's scroll to the web view so the header lines up with the
                    // content when it slides open. With no web view the scroll is 0.
                    contentFrame.setScrollY(webView == null ? 0 : webView.getScrollY());
                    // Forces the layout back to rest state 0 whenever it opens in another state.
                    if (slideOutLayout.getRestState() != 0) {
                        slideOutLayout.setImmediateRestState(true,
                                0, true);
                    }
                }
            }
        });

        return bottomPanel;
    }

    /**
     * Schedules a refresh of the note after the given delay.
     */
    protected void scheduleRefresh(long delay) {
        // Linked notes never auto-refresh. Any pending retry is removed before a new one is
        // posted, so at most one is queued.
        if (isLinked) {
            // Do not schedule auto-refresh for linked notes
            return;
        }

        mHandler.removeCallbacks(autoRetryRunnable);
        mHandler.postDelayed(autoRetryRunnable, delay);
    }

    private final View.OnClickListener reloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EventTracker2.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0L);
            loadNote();
        }
    };

    protected final Runnable autoRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any duplicate posting of this runnable before refreshing without a throbber.
            mHandler.removeCallbacks(autoRetryRunnable);
            refreshNote(false);
        }
    };

    @Override
    protected void loadHelperState(@NonNull NoteListHelper helper) {
        notebookGuid = helper.getNotebookGuid(0);
        // Linked notebook guid, restrictions and business status only apply to linked notes. For
        // other notes they are reset, so values from a previous note do not linger.
        if (isLinked) {
            linkedNotebookGuid = helper.getLinkedNotebookGuid(0);
            notebookRestrictions =  DbSchedulers.parse(helper.getRestrictions(0));
            isBusiness = getAccount().linkedNotebooks().isBusinessNotebook(linkedNotebookGuid);
        } else {
            isBusiness = false;
            linkedNotebookGuid = null;
            notebookRestrictions = null;
        }
        // A content-locked note gets all-denied permissions whatever its notebook allows.
        if(isContentLocked()){
            setPermissions(NotePermissions.allDeniedPermissions());
        }else{
            setPermissions(NotePermissions.permissionsFor(notebookGuid, notebookRestrictions, isLinked));
        }
    }

    @Override
    protected synchronized void refreshNote(boolean displayThrobber) {
        // When the load state forbids a refresh, only the throbber is shown if requested and no
        // refresh starts.
        if (!this.loadState.canRefresh()) {
            if (displayThrobber) {
                showThrobber();
            }
            return;
        }
        super.refreshNote(displayThrobber);
    }

    protected void setBottomBannerVisible(boolean show) {
        // The edit skittle is made INVISIBLE rather than GONE while the banner shows, so it keeps
        // its space in the layout.
        editSkittle.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (bottomBanner != null) {
            bottomBanner.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (show) {
            View content = getView();
            if (content != null) {
                // The banner is inflated from its stub lazily, on the first request to show it.
                // After that only its visibility changes. Hiding before the first show does
                // nothing to the banner.
                ViewStub stub = (ViewStub)content.findViewById(com.obnevio.voicenote.R.id.bottom_banner);
                bottomBanner = stub.inflate();
                if (bottomBanner != null) {
                    bottomBanner.setVisibility(View.VISIBLE);
                    bottomBanner.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping the banner records the dismissal, which is saved in the
                            // instance state, and then hides it.
                            bottomBannerDismissed = true;
                            setBottomBannerVisible(false);
                        }

                    });

                    View bottomBannerButton = bottomBanner.findViewById(com.obnevio.voicenote.R.id.bottom_banner_button);
                    bottomBannerButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(WebActivity.createPlainIntent(mActivity,
                                    SyncService.getBannerUrl()));
                        }

                    });

                    bottomBannerButton.setPadding(DeviceHelper.dpToPx(10.0F), 0,
                            DeviceHelper.dpToPx(10.0F), 0 );
                }
            }
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 102:
            LOG.info ("MSG_LOAD_NOTE"  , null);
            // The helper supplies every value below. Without it the message is consumed and
            // nothing happens.
            if (currentHelper == null) {
                LOG.debug("mCurrentHelper is null, so do nothing",null);
                return true;
            }

            // clear the hint, the note has loaded
            contentController.hideHint();

            audioPlayer.stop2();
            updateCheckBoxes2();
            setGuid(currentHelper.getGuid(0));
            viewMode = currentHelper.getContentClass(0);

            // On unlocked phones, post web clips and empty-class notes with class data open in
            // NewNoteActivity instead. The content class extra is cleared and this activity
            // finishes.
            if (ActivityRouter.isUserUnlocked() && !TabletDetector.isTablet2() &&
                    (viewMode.equals(ContentClass.POST_WEB_CLIP) || (viewMode.equals(ContentClass.EMPTY) && !TextUtils.isEmpty(currentHelper.getContentClassData (0))))) {
                Intent redirectIntent = new Intent(noteIntent);
                redirectIntent.putExtra("CONTENT_CLASS", "");

                redirectIntent.setClass(mActivity, NewNoteActivity.class);
                startActivity(redirectIntent);
                finishActivity();
                return true;
            }

            String sTitle = currentHelper.getTitle(0);
            boolean bEditable = currentHelper.isEditable(0);
            titleText.setText(sTitle);
            titleText.setFocusable(bEditable);
            titleText.setEnabled(bEditable);

            // Note content is loaded off the main thread. The header and thread UI updates are
            // posted back to the handler.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    loadNoteContent(currentHelper.getLinkedNotebookGuid(0));
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // The fragment may have exited while the content was loading, so UI
                            // updates stop here.
                            if (mbIsExited) {
                                return;
                            }
                            if (messageThreadId > 0) {
                                threadIdText = "";
                                if (getAccount().settings().workChat.isEnabled()) {
                                    int screenOrientation = mActivity.getResources().getConfiguration().orientation;
                                    // The work-chat tooltip shows at most once, because the pref
                                    // is written before the dialog. It is skipped on tablets in
                                    // landscape.
                                    if (!Prefs.getBoolean2("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", false) && (!((EvernoteFragmentActivity) mActivity).mIsTablet || screenOrientation != Configuration.ORIENTATION_LANDSCAPE)) {
                                        Prefs.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", true);
                                        betterShowDialog(323);
                                    }
                                }

                                ThreadUserInfoView userInfoView = threadUserInfoView;
                                final List<ContactIdentity> recipients = new ArrayList<ContactIdentity>();
                                List<ThreadParticipant> threads = null;
                                if (messageThreadId > 0) {
                                    threads = getAccount().messaging().getThreadParticipants(mActivity, messageThreadId);
                                }
                                if (threads != null) {
                                    for (ThreadParticipant each : threads) {
                                        // Excludes the signed-in user from the recipient list. A
                                        // participant with userId 0 or less is always kept.
                                        boolean isCurrentUser = each.userId > 0 && each.account.getUserId() == each.userId;
                                        if (!isCurrentUser) {
                                            recipients.add(each.toRecipient());
                                        }
                                    }
                                }
                                userInfoView.setMessageContacts(recipients);
                            }
                            else {
                                threadIdText = "";
                            }
                            refreshNoteHeader();
                            NoteViewFragment.this.noteHeader.update(null, true);

                            prepareNote();
                        }
                    });

                    noteHeader.refresh ();
                    if (currentHelper.hasResourceWithMime(0, MimeTypes.getDocumentMimeTypes())) {
                        // The upsell dialog is skipped while another dialog is showing, so it
                        // never stacks on one.
                        if (shownDialogId != -1) {
                            LOG.debug("internalHandleMessage - skipping " +
                                    "call" +
                                    " to showSearchUpsellDialog because " +
                                    "another dialog is on screen", null);
                        }
                        else {
                            UpsellDialogActivity.showSearchUpsellDialog(mActivity, getAccount(), ((EvernoteFragmentActivity) mActivity).mShowDialogCallOrigin);
                        }
                    }
                }
            }).start();
            canEdit = currentHelper.getInt(0, 19) != 0;
            attachmentCount = currentHelper.getInt(0, 17);

            final int flags = currentHelper.getFlags(0);
            // This flag shows dialog 312 and stops here, so neither the banners nor loadNote run.
            if (SyncFlags.hasFlagBit1(flags)) {
                betterShowDialog(312);
                return true;
            }
            // Only one banner is shown. A conflict wins, then flag bits 4, 8 and 16 in that order,
            // and with none of them any banner is hidden.
            if (!TextUtils.isEmpty(conflictGuid)) {
                showConflictBanner();
            } else if (SyncFlags.hasFlagBit4(flags) && !isBannerSuppressed()) {
                EvernoteBanner.show(mActivity, this, infoCardContainer, false);
            } else if (SyncFlags.hasFlagBit8(flags) && !isBannerSuppressed()) {
                showAccountBanner(getAccount().info());
            } else if (SyncFlags.hasFlagBit16(flags)) {
                showNoteIssueBanner();
            } else {
                hideBanner();
            }

            loadNote();
            return true;

        case 101:
            LOG.debug("MSG_WRK_REFRESH_NOTE_HELPER",null);

            // Collapses queued refresh requests into this one run.
            mHandler.removeMessages(101);
            showLoadingIndicator (true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // the guid should already have a value
                    if (TextUtils.isEmpty(getGuid())) {
                        LOG.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty",null);
                        return;
                    }
                    // get the new helper
                    final NoteListHelper helper = createNoteHelper();
                    if (helper == null) {
                        return;
                    }

                    // Cached content is cleared before the helper swap, so a later load does not
                    // reuse the previous note's content.
                    loadedContent = null;
                    try {
                        // look up a conflicting note
                        conflictGuid = getAccount().notes().getConflictGuid(getGuid(), isLinked);
                        if (conflictGuid != null) {
                            conflictDate = getAccount().notes().getConflictDate(conflictGuid, isLinked);
                        }
                    } catch(Throwable t) {
                        LOG.error(t, null);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mbIsExited) {
                                return;
                            }
                            // create the intent
                            Intent intent = new Intent(noteIntent);
                            if (permissions != null) {
                                intent.putExtra("PERMISSIONS", Permissions.toBundle(permissions));
                            }

                            noteHeader.bind(helper, intent, null);

                            // swap out the helpers
                            NoteListHelper lh = currentHelper;
                            // The helper swap and the old helper's close happen under helperLock,
                            // so readers never see a closed helper as current.
                            synchronized (helperLock) {
                                currentHelper = helper;
                                contentController.setHintType(currentHelper.getContentClass(0));

                                mActivity.invalidateOptionsMenu();
                                if (lh != null) {
                                    lh.close();
                                }

                                loadClipType();
                                // When no content-class app takes over, MSG_LOAD_NOTE (102) is
                                // sent to finish loading in place.
                                if (!launchContentClassApp(true, true)) {
                                    mHandler.sendEmptyMessage(102);
                                }
                            }
                        }
                    });
                }
            }).start();
            return true;

        case 107:
            LOG.debug("MSG_FETCH_FROM_NETWORK_IF_NEEDED",null);
            mHandler.removeMessages(107);
            showLoadingIndicator(true);

            new Thread() {
                @Override
                public void run() {
                    // If access to the note is lost, the callback shows dialog 302 and the fetch
                    // chain stops here, before any refresh.
                    if (checkNoteAccess(getAccount(),getGuid(),noteIntent, new Runnable() {
                        @Override
                        public void run() {
                            if(isAttachedToActivity()) {
                                betterShowDialog(302, com.obnevio.voicenote.R.string.no_longer_have_access_to_note);
                            }
                        }
                    }).second) {
                        return;
                    }

                    // Fetch the note if it isn't synced yet.
                    if (getAccount().notes().getSyncState(getGuid()) < 0) {
                        try {
                            getAccount().sync().fetchNote(
                                    mActivity, getGuid(),
                                    isLinked ? linkedNotebookGuid : null,
                                    isLinked);
                            String reason = "note {" + getGuid() + "} not synced, " + getClass().getName();
                            SyncService.requestSync(Evernote.getContext(),null,reason);
                        } catch (Exception e) {
                            LOG.error(TextHelpers.newBuilderWith("Couldn't fetch note ").append(getGuid()).toString(), e);
                        }
                    }

                    // trigger the helper refresh
                    mHandler.sendEmptyMessage(101);
                }
            }.start();

            return true;

        default:
            return super.handleMessage(msg);
        }
    }
}

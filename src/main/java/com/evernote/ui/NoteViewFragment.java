package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.WorkerThread;
import com.evernote.account.Note;
import com.evernote.account.NoteRestrictions;
import com.evernote.account.NotebookRestrictions;
import com.evernote.audio.AudioController;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.merge.NoteConflictMerger;
import com.evernote.notelock.NoteLockManager;
import com.evernote.notelock.NoteSyncManager;
import com.evernote.notelock.SyncResult;
import com.evernote.Prefs;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.sync.engine.RestrictionsFactory;
import com.evernote.ui.helper.AbstractHelper;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.NoteOtherAppHint;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.ui.util.GestureAdapter;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.Features;
import com.evernote.util.MimeTypes;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;

import app.text.TextHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.WebViewCallback {

    class ResourceInfo {
        public Uri uri;
        public String mimeType;
        public long size;
    }

    class DecryptResult {
        public String content;
        public String encryptedContent;
        public int index;
        String hint;
        public boolean encrypt;

        DecryptResult(String encryptedContent, int index, String hint, boolean encrypt) {
            this.encryptedContent = encryptedContent;
            this.index = index;
            this.hint = hint;
            this.encrypt = encrypt;
        }
    }

    class JSCheckBoxBlockInterface extends AbstractHelper {
        public String blockId;
        Map<Integer, Boolean> checkedStates = new HashMap<>();

        @JavascriptInterface
        public void changeCheckBox(int idx, boolean checked) {
            // State changes are recorded only while editing is allowed; taps on a read-only note
            // or before the list helper exists are dropped.
            if (autoEdit && noteListHelper != null && !permissions.readOnly) {
                checkedStates.put(idx, checked);
            }
        }

        @JavascriptInterface
        public void initCheckBoxBlock(int census) {
            TextHelpers.logInfo("initCheckBoxBlock()::maxCount=", census, LOG, null);
        }

        @JavascriptInterface
        public void reset() {
            blockId = null;
            checkedStates.clear();
        }
    }

    protected static final TaggedLogger LOG = TextHelpers.createWithMarker(
            NoteViewFragment.class.getSimpleName(), "tag", NoteViewFragment.class.getSimpleName(), (String) null);
    public static String BEGIN_MARKUP_ACTION = "com.obnevio.voicenote.action.BEGIN_MARKUP";
    public static String SRC_URI_EXTRA = "srcUri";
    public static String RESULT_URI_EXTRA = "resultUri";

    private SkittlesController skittleController;
    protected boolean autoEdit;
    private LinearLayout container;
    protected ThreadUserInfoView threadUserInfoView;
    protected boolean hasExtraKey;
    protected float density;
    protected boolean bottomBannerDismissed;
    private View bottomBanner;
    protected String moveNoteGuid;
    protected String moveNotebookGuid;
    protected String moveTitle;
    private String currentNoteGuid;
    protected Uri srcUri;
    protected Uri resultUri;
    private boolean upsellableMimes;
    protected DraftResource draftResource;
    private long modifiedTimestamp;
    private int attachmentCount;
    private List<String> pendingFileNames;
    protected EvernoteWebView webView;
    protected View contentView;
    protected boolean hasError;
    protected boolean hasPendingUpdate;
    protected boolean canEdit;
    protected volatile boolean isLoadingInProgress;
    private ViewGroup rootLayout;
    protected volatile boolean isRenderPending;
    private Animation fadeAnimation;
    protected ImageView errorIcon;
    protected TextView errorText;
    protected View bizCardView;
    protected ViewGroup container2;
    protected ViewGroup contentContainer;
    private MessageInviteInfo inviteInfo;
    private AudioController audioPlayer;
    protected boolean hasClip;
    private BroadcastReceiver actionReceiver;
    protected ViewGroup bottomPanel;
    protected long messageThreadId;
    private String lastGuid;
    protected EditSkittle editSkittle;
    private long lastRefreshTime;
    protected SlideOutLayout slideOutLayout;
    private ContentClass viewMode = ContentClass.DEFAULT;
    protected final Object stateLock = new Object();
    protected final ContentCache loadState = new ContentCache();
    private final JSMediaClickListener mediaClickListener = new JSMediaClickListener();
    protected final JSCheckBoxBlockInterface checkBoxBlockInterface = new JSCheckBoxBlockInterface();
    protected JSKeywordSearchInfo keywordSearchInfo = null;
    private final JSNoteDecryptor noteDecryptor = new JSNoteDecryptor();
    protected DecryptResult decryptResult = null;
    protected volatile boolean fromMarkup = false;
    protected volatile boolean isScriptReady = false;
    protected final NoteOtherAppHint contentController = new NoteOtherAppHint();
    protected String pendingUrl = null;
    protected boolean fitMode = true;
    protected boolean hasFinishedLoad = false;
    private boolean fullScreen = false;
    private boolean fullScreenOnly = false;
    protected boolean contentLoaded = false;
    protected boolean contentVisible = false;
    protected boolean noteChanged = false;
    protected int currentPageIndex = 0;
    protected String pendingMimeType = null;
    protected Integer pendingDialogId = null;
    protected String decryptedTitle = null;
    protected String pendingFilePath = null;
    protected boolean isDecryptRequired = false;
    private boolean layoutDone = false;
    protected boolean contextHandled = false;
    protected long lastLoadTime = 0L;
    protected boolean restoreScroll = false;
    protected boolean markupStarted = false;
    private boolean firstLoad = true;
    protected FrameLayout contentFrame = null;

    private final NoteLockManager.LockCallback noteLockListener =
            new NoteLockManager.LockCallback() {

                @Override
                public void onResult(final SyncResult result) {
                    final NoteLockManager.LockOperation operation = result.action;
                    final NoteLockManager.LockErrorCode errorCode = result.status;
                    // Results that arrive after the fragment has left its activity are dropped
                    // before any UI work is queued.
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    // Dialog 313 is dismissed for UPDATE_NOTE even when lock checking is disabled
                    // or the activity has stopped, because those checks only come after this one.
                    if (operation == NoteLockManager.LockOperation.UPDATE_NOTE) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                betterRemoveDialog(313);
                            }
                        });
                    }

                    if (!lockState.lockCheckEnabled) {
                        LOG.debug("lock:runnable note lockable check disabled", null);
                        return;
                    }

                    // An expired user session stops processing here; no retry is scheduled from
                    // this path.
                    if (errorCode == NoteLockManager.LockErrorCode.ERROR_EDAM_USER_AUTH) {
                        LOG.error("lock: user auth has expired", null);
                        return;
                    }
                    if (!isActivityRunning()) {
                        LOG.debug("lock:runnable activity is not running", null);
                        return;
                    }

                    LOG.debug("lock:callback called " + operation
                            + " result= " + errorCode + " time = " + System.currentTimeMillis(), null);

                    onLockResult(operation, errorCode, result);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Attachment is checked again inside the runnable because the
                                // fragment can detach between posting and running.
                                if (!isAttachedToActivity()) {
                                    return;
                                }

                                viewersView.setViewers(result.avatars);
                                int ordinal = operation.ordinal();
                                // Ordinal 0 and ordinal 4 of LockOperation are the only operations
                                // acted on here; reordering that enum changes which branch runs.
                                if (ordinal != 0) {
                                    // Ordinal 4 dismisses dialog 313 again on the main thread; on
                                    // success a linked note posts message 101, and on failure the
                                    // user sees a toast and the watch state is restored.
                                    if (ordinal == 4) {
                                        betterRemoveDialog(313);
                                        if (errorCode == NoteLockManager.LockErrorCode.SUCCESS) {
                                            if (result.linked) {
                                                mHandler.sendEmptyMessage(101);
                                            }
                                        } else {
                                            ToastUtils.show(com.obnevio.voicenote.R.string.operation_failed,
                                                    Toast.LENGTH_LONG, 0);
                                            restoreWatchState();
                                        }
                                    }
                                } else if (errorCode == NoteLockManager.LockErrorCode.SUCCESS) {
                                    // A successful lock check where the server's update sequence
                                    // number is ahead of the local one triggers a refresh, unless
                                    // the user has already dismissed one, in which case later
                                    // updates keep being ignored.
                                    if (result.isServerNewer()) {

                                        LOG.debug("lock:" + operation
                                                + ", no user has lock, but usn is behind client = "
                                                + result.localUsn + " server =" +
                                                result.note.getNoteUpdateSequenceNumber(), null);

                                        if (!lockState.refreshDismissed) {
                                            refreshNote(true);
                                        } else {
                                            LOG.debug("user has dismissed refresh, continue ignoring updates", null);
                                        }

                                    } else {
                                        LOG.debug("lock:" + operation
                                                + ", no user has lock client is up to date", null);
                                    }
                                } else {
                                    // Permission, not-found and EDAM errors switch the lock check
                                    // off for good; any other error is only logged. In both cases
                                    // the next check is still rescheduled.
                                    if (errorCode != NoteLockManager.LockErrorCode.ERROR_PERMISSION
                                            && errorCode != NoteLockManager.LockErrorCode.ERROR_NOT_FOUND
                                            && errorCode != NoteLockManager.LockErrorCode.ERROR_EDAM) {
                                        LOG.debug("lock:" + operation + ", error:" + errorCode, null);
                                    } else {
                                        LOG.debug("lock:" + operation + ", error:" + errorCode + ", disabling lock check", null);
                                        disableLockCheck();
                                    }
                                    rescheduleLockCheck();
                                }
                            } catch (Throwable t) {
                                LOG.error(t, null);
                            }
                        }
                    });
                }
            };

    BroadcastReceiver markupResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored once detached so the markup URIs of a fragment that is gone
            // are not overwritten.
            if (!isAttachedToActivity()) {
                return;
            }

            String action = intent.getAction();
            if (BEGIN_MARKUP_ACTION.equals(action)) {
                Bundle extras = intent.getExtras();
                // Both extras must be present; a missing string reaches Uri.parse as null.
                srcUri = Uri.parse(extras.getString(SRC_URI_EXTRA));
                resultUri = Uri.parse(extras.getString(RESULT_URI_EXTRA));
            }
        }
    };

    AsyncTask<String, Void, String> downloadTask = null;
    AsyncTask<String, Void, String> refreshTask = null;
    long startNanoTime = System.nanoTime();
    AsyncTask<Void, Void, String> prefetchTask = null;
    AsyncTask<Void, Void, String> annotateTask = null;
    AsyncTask<Uri, Void, ResourceInfo> editTask = null;
    AsyncTask<Uri, Void, Uri> resourceLoadTask = null;
    AsyncTask<Uri, Void, Uri> uriTask = null;
    AsyncTask<Void, Void, Void> cleanupTask = null;

    private final GestureDetector.OnGestureListener gestureListener = new GestureAdapter() {

        @Override
        public void onLongPress(MotionEvent e) {
            // a long press only counts once the view has been shown for more than a second
            if (isAttachedToActivity() && webView != null
                    && ((System.nanoTime() - startNanoTime) / 1000000L) > 1000L) {
                webView.handleLongPress();
            }
            LOG.debug("onLongPress()", null);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LOG.debug("onSingleTapUp()", null);
            editSkittle.setExpanded(false);
            return false;
        }
    };

    boolean isLongPressHandled = false;
    protected GestureDetector gestureDetector = null;

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    // ui button handlers
    private final View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker2.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0L);
            loadNote();
        }
    };

    protected final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            NoteViewFragment fragment = NoteViewFragment.this;
            // Removing pending copies of this runnable first keeps several queued refreshes from
            // collapsing into repeated reloads.
            fragment.mHandler.removeCallbacks(fragment.refreshRunnable);
            refreshNote(false);
        }
    };

    private void showViewOrEditDialog(final Uri uri, final String title, final String mimeType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (TextUtils.isEmpty(title)) {
            builder.setTitle(mActivity.getString(com.obnevio.voicenote.R.string.view_or_edit_title));
        } else {
            builder.setTitle(title);
        }
        builder.setMessage(com.obnevio.voicenote.R.string.view_or_edit_message);

        builder.setPositiveButton(com.obnevio.voicenote.R.string.view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    openAttachment(uri, mimeType);
                } catch (Exception e) {
                    betterShowDialog(311);
                    LOG.info("Failed to open note resource", e);
                }
            }
        });

        builder.setNeutralButton(com.obnevio.voicenote.R.string.edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    editAttachment(uri, title, mimeType);
                } catch (Exception e) {
                    betterShowDialog(311);
                    LOG.info("Failed to open note resource", e);
                }
            }
        });

        builder.setCancelable(true);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openPdfInMarkup(Uri newUri, String newTitle, String mimeType) {
        // Only PDFs go to the markup screen; any other type returns without action. mimeType must
        // not be null.
        if ("application/pdf".equals(mimeType.toLowerCase())) {
            try {
                EventTracker2.trackEvent("internal_android_click", "NoteViewFragment", "skitchPDF", 0L);

                srcUri = newUri;
                // resultUri is a temporary copy, so markup edits never touch the source attachment
                // until the result is handled.
                resultUri = DeviceHelper.createTempFileUri(newTitle, mimeType, true);

                // copy the attachment into the result file, which the markup screen then works on
                FileDescriptor fd = mActivity.getContentResolver().openFileDescriptor(newUri, "r")
                        .getFileDescriptor();
                FileUtils2.copyStreamToFile(new FileInputStream(fd), new File(resultUri.getPath()));
                // The copy's modification time is recorded so the result of request 105 can tell
                // whether the markup screen changed the file.
                modifiedTimestamp = FileUtils2.getFileLastModified(resultUri);

                Intent intent = new Intent();
                AppLocator.accountManager().addAccountToIntent(intent, getAccount());
                intent.setClass(mActivity, MarkupPDFActivity.class);

                boolean isPremium = AppLocator.features().isEnabled(
                        Features.Feature.PDF_ANNOTATION, getAccount());
                intent.putExtra("is_evernote_premium", isPremium);

                intent.setAction("com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION");
                intent.setDataAndType(resultUri, mimeType);
                intent.putExtra("NOTE_GUID", getNoteGuid());

                startActivityForResult(intent, 105);
            } catch (Exception e) {
                Toast.makeText(mActivity.getApplicationContext(), com.obnevio.voicenote.R.string.no_app_found,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // Scrapes check box states, and then merges the updated note.
    private void updateCheckBoxes2() {
        LOG.info(TextHelpers.newBuilderWith("updateCheckBoxes()::count=")
                .append(checkBoxBlockInterface.checkedStates.size()).toString(), null);

        // Only send the request to merge if there are actually check box changes
        if (hasCheckBoxChanges()) {
            LOG.info("updateCheckBox() - checkboxes changed", null);

            // Keys and values are copied into parallel arrays before the background thread starts,
            // because the map is cleared by reset() right after the thread is launched.
            final int[] blockIds = new int[checkBoxBlockInterface.checkedStates.size()];
            final boolean[] checkedFlags = new boolean[checkBoxBlockInterface.checkedStates.size()];

            // Collect Checked States data
            int i = 0;
            for (Integer k : checkBoxBlockInterface.checkedStates.keySet()) {
                blockIds[i] = k;
                checkedFlags[i++] = checkBoxBlockInterface.checkedStates.get(k);
            }

            // actual merge and store
            final String blockId = checkBoxBlockInterface.blockId;
            // Linked notes are addressed by the linked notebook GUID; other notes by the current
            // note GUID.
            final String guid = isLinked ? linkedNotebookGuid : currentNoteGuid;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Holding noteLock serialises this merge-and-save with other writers of the
                    // same note.
                    synchronized (noteLock) {
                        // A failed conflict merge is logged but does not stop the checkbox update
                        // from being written.
                        try {
                            NoteConflictMerger.mergeNote(getAccount(), getNoteGuid(), isLinked);
                        } catch (Throwable t) {
                            LOG.error(t, t);
                        }

                        try {
                            DraftEditHelper draftEditHelper = new DraftEditHelper(blockId, guid, isLinked,
                                    getAccount().getSessionInfo());
                            draftEditHelper.updateCheckBoxes(mActivity.getApplicationContext(),
                                    getAccount(), blockIds, checkedFlags,
                                    getNoteTitle());
                        } catch (Exception e) {
                            LOG.error("DraftEditHelper error=" + e.toString(), e);
                        }
                    }
                }
            }).start();

            checkBoxBlockInterface.reset();

        }
    }

    private boolean updateMenuVisibility(Menu menu) {
        final boolean listHasNote = noteListHelper != null;
        final boolean noteValid = listHasNote && !isInTrash();

        for (MenuItem item : ToolbarUtils.getMenuItems(menu)) {
            switch (item.getItemId()) {
                case com.obnevio.voicenote.R.id.restore_note:
                    item.setVisible(isInTrash());
                    break;

                case com.obnevio.voicenote.R.id.expunge_note:
                    // Can delete only if in the trash
                    item.setVisible(isInTrash() && !permissions.cannotExpunge);
                    break;

                default:
                    item.setVisible(noteValid);
                    break;
            }
        }

        // The menu is shown only when a note is loaded and it is not in the trash.
        return !listHasNote || isInTrash() ? false : true;
    }

    private void syncScrollWithWebView() {
        int webScrollY = webView.getScrollY();

        // While the web view is within the header's height, the header follows its scroll only
        // when the slide-out panel is open or the page is back at the top; at the top the panel is
        // also reset to rest.
        if (webScrollY <= contentFrame.getHeight()) {
            if (slideOutLayout.isOpen()) {
                contentFrame.scrollTo(0, webScrollY);
            } else if (webScrollY <= 0) {
                // The webview has been scrolled to top - sync
                contentFrame.scrollTo(0, webScrollY);
                slideOutLayout.setImmediateRestState(true, 0, false);
            }
        } else if (slideOutLayout.isOpen() && slideOutLayout.isAtRest()) {
            contentFrame.scrollTo(0, webScrollY);
        }
    }


    private void checkLowMemoryState() {
        // The banner logic applies only when the storage state reports mode 1 and is enabled and
        // the user has not dismissed the banner; otherwise an already shown loading view hides the
        // banner.
        if (!bottomBannerDismissed &&
                getAccount().getSessionInfo().getStorageState().getMode() == 1 &&
                getAccount().getSessionInfo().getStorageState().isEnabled()) {
            // Content already trimmed locally shows the banner straight away, unless the loading
            // view is on screen.
            if (getAccount().getHelperStore().isContentTrimmed(getNoteGuid(), isLinked)) {
                if (!isLoadingViewVisible())
                    setBottomBannerVisible(true);
            } else {
                // compare the server's update sequence number with the local one off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Note isNoteDowngraded = NoteSyncManager.getInstance().downloadNote(getAccount(), getNoteGuid());
                            int currentUsn = getAccount().getHelperStore().getUsn(getNoteGuid(), isLinked);
                            LOG.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (isNoteDowngraded.getUpdateSequenceNum() > currentUsn), null);
                            final boolean isNowVisible = isLoadingViewVisible();
                            // The banner is toggled only when the loading view's visibility
                            // disagrees with whether the server copy is newer than the local one.
                            if (isNowVisible != (isNoteDowngraded.getUpdateSequenceNum() > currentUsn)) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setBottomBannerVisible(!isNowVisible);
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            LOG.error("checkLowMemoryState: fail", e);
                        }
                    }
                }).start();

            }
        } else {
            if (isLoadingViewVisible())
                setBottomBannerVisible(false);
        }
    }

    private void refreshNotebookRestrictions() {
        if (isLinked) {
            // Defaults are installed at once so the menu has restrictions to read while the real
            // ones are fetched off the main thread.
            final boolean hadRestrictions = notebookRestrictions != null;
            if (notebookRestrictions == null) {
                notebookRestrictions = RestrictionsFactory.createDefault();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NotebookRestrictions restrictions = (NotebookRestrictions) NotePermissions.getNotebookRestrictions(
                                getAccount(), linkedNotebookGuid).orNull();
                        // Unchanged restrictions that were already present skip the change
                        // callback and menu refresh.
                        if (hadRestrictions && notebookRestrictions.equals(restrictions)) {
                            return;
                        }
                        notebookRestrictions = restrictions;
                        onNotebookRestrictionsChanged();
                        // A null result still replaces the defaults and fires the change callback,
                        // but does not refresh the menu.
                        if (restrictions != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAttachedToActivity()) {
                                        refreshOptionsMenu();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        LOG.error("exception in getting permissions", e);
                    }
                }
            }).start();
        }
    }

    private boolean hasCheckBoxChanges() {
        // Both a non-empty state map and a non-empty block id are required; either alone means
        // there is nothing to merge.
        return !checkBoxBlockInterface.checkedStates.isEmpty() && !TextUtils.isEmpty(checkBoxBlockInterface.blockId);
    }

    public static NoteViewFragment newInstance(Intent intent) {
        NoteViewFragment fragment = new NoteViewFragment();
        fragment.launchIntent = intent;
        return fragment;
    }

    /**
     * Opens a downloaded attachment for viewing or editing, asking the user when both are possible.
     */
    protected void handleAttachmentDownload(final Uri uri, final String mimeType, final String title) {
        try {
            // Editing needs loaded content, auto-edit, a note outside the trash, write permission
            // and an editable type.
            final boolean canEdit = contentLoaded && autoEdit && !isInTrash() && !permissions.readOnly
                    && MimeTypes.canEditUri(uri, mimeType);
            final boolean canView = MimeTypes.canViewUri(uri, mimeType);
            // A stored ATTACHMENT_ACTION preference picks view or edit without asking; when it is
            // empty and both are possible the user is asked.
            final String action = Prefs.getAppPrefs(mActivity).
                    getString("ATTACHMENT_ACTION", null);

            if (canEdit && canView && TextUtils.isEmpty(action)) {
                // give the user a choice and return
                showViewOrEditDialog(uri, title, mimeType);
            } else if (canEdit && (!canView || Intent.ACTION_EDIT.equals(action))) {
                // edit the attachment
                editAttachment(uri, title, mimeType);
            } else if (canView && (!canEdit || Intent.ACTION_VIEW.equals(action))) {
                openAttachment(uri, mimeType);
            } else if ("application/pdf".equals(mimeType)) {
                openPdfInMarkup(uri, title, mimeType);
            } else {
                betterShowDialog(311);
            }
        } catch (Exception e) {
            betterShowDialog(311);
            LOG.info("postAttachmentDownloadFlow - failed to open note resource: ", e);
        }

    }

    /**
     * Load the content for a note GUID.
     *
     * @param guid the note GUID to load
     */
    @WorkerThread
    protected void loadNoteContent(String guid) {
        NoteListHelper listHelper = noteListHelper;
        // Without a list helper nothing is loaded and the current GUID is left unchanged.
        if (listHelper == null) {
            return;
        }

        // Restrictions are always taken from row 0 of the list helper.
        NoteRestrictions sharePrivileges = listHelper.getRestrictions(0);

        if (isLinked) {
            currentNote = getAccount().getLinkedProvider().getNote(guid, true);
            setPermissions(NotePermissions.permissionsFor(sharePrivileges,
                    (NotebookRestrictions) NotePermissions.getNotebookRestrictions(getAccount(), guid).orNull(),
                    true));
        } else if (isSharedNote()) {
            setPermissions(NotePermissions.allDeniedPermissions());
        } else {
            currentNote = getAccount().getLinkedProvider().getNote(guid, false);
            setPermissions(NotePermissions.permissionsFor(sharePrivileges, null, false));
        }
        notebookName = lookupNotebookName(getAccount(), guid);
        // currentNoteGuid is set last, only after the note and its permissions have been loaded.
        currentNoteGuid = guid;
    }
}

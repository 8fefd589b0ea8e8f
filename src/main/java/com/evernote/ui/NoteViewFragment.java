/*
 * Shows one note read-only in a web view with its header, edit button, banners and menus, and
 * keeps it current as locks, broadcasts and other screens report changes. handleIntent sets the
 * note's guid and sends handler message 107, which checks access and fetches the note. That
 * message sends 101, which builds a new NoteListHelper off the main thread and swaps it in, and
 * 101 sends 102, which fills the title and banners and calls loadNote. loadNote and showWebView
 * load the provider's HTML into the page, and ContentCache keeps its hash so unchanged content is
 * not reloaded. JavaScript interfaces carry checkbox toggles, decryption requests and media clicks
 * back to the fragment.
 */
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
import com.evernote.account.Notebook;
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
import com.evernote.ui.note.LastEditedInfo;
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
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewStub;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import app.util.env.WaveSupportKt;
import com.evernote.Evernote;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.client.SyncService;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.messaging.ContactIdentity;
import com.evernote.messaging.ThreadParticipant;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.render.DbSchedulers;
import com.evernote.sync.flags.SyncFlags;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.TabletDetector;
import com.obnevio.main.activity.VoiceMainActivity;
import java.io.IOException;
import java.util.ArrayList;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;
import com.evernote.client.EvernoteService;
import com.evernote.clipper.ClipActivity;
import com.evernote.message.AttachmentType;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.note.NoteIntentParser;
import com.evernote.notelock.NoteLockManager.LockCallback;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.avatar.ViewersView;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.UriFileUtils;
import com.evernote.util.ViewUtils;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebChromeClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.clipper.WebClipUtils;
import com.evernote.context.ContextManager;
import com.evernote.enml.validator.EnmlRepairDialog;
import com.evernote.note.composer.draft.Draft;
import com.evernote.util.DialogHelper;
import com.obnevio.voicenote.R;
import android.content.SharedPreferences;
import android.view.ContextMenu;
import com.evernote.AppGlobals;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.AbstractAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.analytics.EventTracker;
import com.evernote.clipper.ClipRecord;
import com.evernote.messages.InAppMessage;
import com.evernote.messages.MessageManager;
import app.velvitra.share.ProgressHelper;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.skittles.SkittleController;
import com.evernote.util.ActivityTracker;
import com.evernote.util.ErrorReporter;
import com.evernote.sync.query.Optional;
import com.evernote.util.media.AnimationUtil;
import org.json.JSONObject;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface.OnClickListener;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.WindowManager;
import com.evernote.analytics.AnalyticsEvent;
import com.evernote.analytics.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import java.io.FileOutputStream;
import android.os.Build;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.annotation.Nullable;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.workspace.WorkspaceDataObject;
import com.evernote.model.WorkspaceModel;
import com.evernote.provider.SdCardManager;
import com.evernote.ui.helper.TagList;
import app.core.ThemeUtil;
import io.reactivex.functions.Function;
import java.net.URLEncoder;
import android.view.KeyEvent;
import java.util.Arrays;
import java.util.Collections;

/**
 * Most fields are written on the main thread and read by the worker threads started below.
 * stateLock keeps the exit check apart from onDestroy's teardown, noteLock keeps guid changes
 * apart from checkbox writes, and the base class's noteHelperLock covers the helper swap.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.WebViewCallback {
    /**
     * What a background lookup learns about an attachment, handed to the main thread: the uri and
     * its MIME type from the content resolver. The size field is not filled in by this class.
     */
    class ResourceInfo {
        public Uri uri;

        public String mimeType;

        public long size;

        ResourceInfo() {
        }
    }

    /**
     * Reads a resource's MIME type off the main thread, then opens the resource in another app:
     * for editing when the action is "edit", else for viewing, with read and write permission.
     */
    class ResourceInfoTask extends AsyncTask<Uri, Void, ResourceInfo> {
        /**
         * Held explicitly so the task's callbacks reach the fragment's activity, its attach state
         * and its start method.
         */
        private final NoteViewFragment fragment;

        /**
         * "edit" selects ACTION_EDIT in onPostExecute; any other value, null included, opens the
         * resource for viewing.
         */
        private final String action;

        ResourceInfoTask(NoteViewFragment fragment, String action) {
            this.fragment = fragment;
            this.action = action;
        }

        @Override
        protected ResourceInfo doInBackground(Uri... uris) {
            // Only the first uri is used, and the provider lookup runs on the AsyncTask's worker
            // thread rather than the main thread.
            ResourceInfo info = new ResourceInfo();
            info.uri = uris[0];
            info.mimeType = fragment.mActivity.getContentResolver().getType(uris[0]);
            return info;
        }

        @Override
        protected void onPostExecute(ResourceInfo info) {
            // Results are dropped when the task was cancelled (loadNote and showWebView cancel
            // editTask) or the fragment is detached, so no activity starts from a stale screen.
            if (info == null || isCancelled() || !fragment.isAttachedToActivity()) {
                return;
            }
            String intentAction = "edit".equals(action) ? Intent.ACTION_EDIT : Intent.ACTION_VIEW;
            // Request code -1 asks for no result, so onActivityResult sees nothing from this
            // launch. Read and write grants both go to the app that opens the resource.
            fragment.startActivityForResultSafely(new Intent(intentAction)
                    .setDataAndType(info.uri, info.mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), -1);
        }
    }

  /**
   * One encrypted block waiting for its passphrase: JSNoteDecryptor.decryptContent creates it,
   * decryptBlock fills content after a successful decryption, and getDecryptedContent hands
   * content to the page once and then clears the field.
   */
  class DecryptResult
  {
    /**
     * Null until decryptBlock succeeds; the page reads it through getDecryptedContent.
     */
    public String content;
    public String encryptedContent;
    /**
     * The block's position in the page, matched in getDecryptedContent and passed to the page's
     * replace script.
     */
    public int index;
    String hint;
    /**
     * True when the page reported the cipher "AES"; decryptBlock then uses decryptAlternate
     * instead of decryptDefault.
     */
    public boolean encrypt;
    
    DecryptResult(final String encryptedContent, final int index, final String hint, final boolean encrypt) {
      super();
      this.encryptedContent = encryptedContent;
      this.index = index;
      this.hint = hint;
      this.encrypt = encrypt;
    }
  }
  

  /**
   * Receives checkbox toggles from the page (registered as CheckBoxBlockInterface) and keeps them
   * until updateCheckBoxes writes them into the note's draft and calls reset. The CONTENT_DONE and
   * SYNC_DONE broadcasts skip reloading the note while toggles are held here.
   */
  class JSCheckBoxBlockInterface extends AbstractHelper
  {
    public String blockId;
    /**
     * Checkbox index mapped to its latest state: toggling box 3 on and then off leaves {3=false},
     * one entry per box however often it changes.
     */
    Map<Integer, Boolean> checkedStates;
    
    JSCheckBoxBlockInterface() {
      super();
      this.checkedStates = new HashMap<Integer, Boolean>();
    }
    
    /**
     * Called on the page's thread. Toggles count only when the content class is editable, a helper
     * is loaded and the note's restrictions allow content updates; otherwise the change is not
     * kept.
     */
    @JavascriptInterface
    public void changeCheckBox(final int i, final boolean b) {
      if (NoteViewFragment.this.autoEdit && NoteViewFragment.this.noteHelper != null && !NoteViewFragment.this.noteRestrictions.isNoUpdateContent()) {
        this.checkedStates.put(i, b);
      }
    }
    
    /**
     * Only logs the count the page reports; nothing is stored.
     */
    @JavascriptInterface
    public void initCheckBoxBlock(final int i) {
      TextHelpers.logWarnMessage("initCheckBoxBlock()::maxCount=", i, NoteViewFragment.LOG, null);
    }
    
    /**
     * Clears the block id and all states, so the same toggles are not written a second time.
     */
    @JavascriptInterface
    public void reset() {
      this.blockId = null;
      this.checkedStates.clear();
    }
  }
  

    /**
     * Tagged with the class's simple name and shared by the inner classes.
     */
    protected static final TaggedLogger LOG = TextHelpers.createWithMarker(
            NoteViewFragment.class.getSimpleName(), "tag", NoteViewFragment.class.getSimpleName(), (String) null);

  /**
   * Broadcast action whose SRC_URI_EXTRA and RESULT_URI_EXTRA extras set srcUri and resultUri
   * through markupResultReceiver.
   */
  public static String                BEGIN_MARKUP_ACTION = "com.obnevio.voicenote.action.BEGIN_MARKUP";

    public static String SRC_URI_EXTRA = "srcUri";

    public static String RESULT_URI_EXTRA = "resultUri";

    /**
     * Given the old and new scroll positions, tells updateSlideOutLayout whether the edit button
     * should show; an empty answer leaves the header and the button as they are.
     */
    private SkittlesController skittleController;

    /**
     * Set in loadNote's background step from whether the note's content class is available,
     * premium taken into account. It gates checkbox recording, editNote, the edit button and the
     * attachment edit choice.
     */
    protected boolean autoEdit;

    private LinearLayout container;

    protected ThreadUserInfoView threadUserInfoView;

    /**
     * Whether the opening intent carried EXTRA_KEY; the two keyword tasks start after the page
     * finishes only when it is set.
     */
    protected boolean hasExtraKey;

    /**
     * Display density, used by JSNotePaddingInterface to turn view pixel heights into the page's
     * units.
     */
    protected float density;

    /**
     * Set when the user taps the bottom banner. It is saved across recreation and keeps that
     * banner and the sync-flag 4 and 8 banners from coming back.
     */
    protected boolean bottomBannerDismissed;

    /**
     * Null for a note in the user's own notebook; for a linked note it is read from the helper and
     * refreshed by refreshNotebookRestrictions.
     */
    protected Notebook notebookRestrictions;

    /**
     * Built from the LINKED_NB_RESTRICTIONS intent extra when that extra is not -1.
     */
    protected Notebook linkedNotebookRestrictions;

    /** What may be done with the note itself (from the opening intent); nothing restricted until told. */
    protected Notebook noteRestrictions = new Notebook();

    /**
     * Guid of a conflicting copy, looked up in message 101 and saved across recreation; a
     * non-empty value puts the conflict banner ahead of every other banner.
     */
    protected String conflictGuid;

    protected long conflictDate;

    /**
     * When it contains "wav", a failed playback shows the WAV-specific error instead of the
     * general one.
     */
    protected String audioMimeType;

    /**
     * True for a linked notebook that the account's linked-notebook store reports as a business
     * notebook; loadHelperState resets it to false for own notes.
     */
    protected boolean isBusiness;

    protected String notebookName;

    protected String notebookSubtitle;

    protected boolean editable;

    /**
     * Set by newInstance; onSaveInstanceState writes the current guid and mode into it and saves
     * its extras as "bextra".
     */
    protected Intent launchIntent;

    protected View loadingView;

    protected View noteLockView;

    protected FrameLayout infoCardContainer;

    /**
     * Id of the dialog on screen, -1 for none; onCreate shows it again after recreation, and
     * message 102 skips the search upsell while it is set.
     */
    protected int displayedDialogId = -1;

    protected LinearLayout actionBarCustomView;

    protected View overflowButton;

    /**
     * Removed from the handler by reloadNote2, on entry and on failure, so no queued copy runs
     * alongside a reload.
     */
    private Runnable reloadRunnable;

    protected final LastEditedInfo lastEditedInfo = new LastEditedInfo("NoteViewFragment_");

    private View bottomBanner;

    /**
     * The note, notebook and title captured before the notebook picker opens; onActivityResult
     * request 3 moves the note when a different notebook comes back, then clears all three.
     */
    protected String moveNoteGuid;

    protected String moveNotebookGuid;

    protected String moveTitle;

    /**
     * Set by loadNoteContent; updateCheckBoxes passes it as the draft's guid for notes in the
     * user's own notebooks.
     */
    private String currentNoteGuid;

    /**
     * The attachment being marked up or edited, and the copy that the other app writes; both are
     * saved across recreation and read when the result comes back.
     */
    protected Uri srcUri;

     protected Uri                       resultUri;

    private boolean upsellableMimes;

    /**
     * The edited resource described by a markup result's RESOURCE JSON; DIALOG_MARKUP prefers it
     * over resultUri, and both are cleared once the save is handed over.
     */
    protected DraftResource draftResource;

    /**
     * Last-modified time of the copy before the other app opened it; a later time on return counts
     * as an edit even without RESULT_OK. Restored as -1 when missing.
     */
    private long modifiedTimestamp;

    /**
     * Read from helper column 17 in message 102; loadResourceInfo starts lastUpdateTime from it
     * when canEdit is false.
     */
    private int attachmentCount;

    /**
     * File names of the note's resources, read on the main thread at each loadNote.
     */
    private List<String> pendingFileNames;

    /**
     * Created once by showWebView and reused for later notes; onDestroy destroys it and sets it to
     * null, so callbacks test it before use.
     */
    protected EvernoteWebView webView;

    protected View contentView;

    /**
     * Set by onReceivedError and cleared when showWebView starts a load; while set, the page's
     * finish keeps the error view instead of showing the content.
     */
    protected boolean hasError;

    protected boolean hasPendingUpdate;

    // state
    private boolean canEdit = true;

    /**
     * False when showWebView starts a load, true once the page finishes or fails;
     * onConfigurationChanged does nothing once it is true.
     */
    protected volatile boolean isLoadingInProgress;

    private ViewGroup rootLayout;

    /**
     * While set, the first page finish or error hides loadingInfoContainer and clears this flag,
     * so that hide happens once per render.
     */
    protected volatile boolean isRenderPending;

    private Animation fadeAnimation;

    protected ImageView errorIcon;

    protected TextView errorText;

    protected View bizCardView;

    protected ViewGroup loadingInfo;

    protected ViewGroup contentContainer;

    /**
     * Saved and restored as SI_MESSAGE_INVITE_INFO.
     */
    private MessageInviteInfo inviteInfo;

  /**
   * Created in createContentView over the layout's player view; stopped or paused before any other
   * screen starts and when a different note is shown.
   */
  private AudioController            audioPlayer;

    /**
     * True once showWebView has started loading a page and false again at each loadNote. onResume
     * loads the note while it is false, refreshSkittle acts only when it is true, and it is saved
     * as SI_NOTE_LOADED.
     */
    protected boolean hasClip = false;

     /**
      * Screen-off receiver registered on the application context by onResume for
      * EXTRA_DISMISS_KEYGUARD intents; non-null marks it registered, and onDestroy unregisters it.
      */
     private BroadcastReceiver           actionReceiver;

    // layout container
    protected ViewGroup bottomPanel;

    /**
     * Greater than zero when the note was opened from a message thread; a missing intent value
     * reads as -1.
     */
    protected long messageThreadId;

     /**
      * Guid whose page view onResume last tracked, so returning to the same note does not track it
      * again.
      */
     private String                      lastGuid;

    protected EditSkittle editSkittle;

    private long lastRefreshTime;

    protected SlideOutLayout slideOutLayout;

    /**
     * The note's content class; CONTACT shows a card view instead of the web view, and the value
     * is saved across recreation.
     */
    private ContentClass viewMode = ContentClass.EMPTY;

    /**
     * Held while checking mbIsExited before touching the web view or helper, and by onDestroy for
     * its whole teardown, so a callback's check and its use of the views are not split by the
     * teardown.
     */
    protected final Object stateLock = new Object();

    /**
     * Tracks whether the note can be refreshed.
     */
    protected final ContentCache loadState = new ContentCache() ;

    private final JSMediaClickListener mediaClickListener = new JSMediaClickListener();

    /**
     * Registered on the web view as CheckBoxBlockInterface.
     */
    protected final JSCheckBoxBlockInterface checkBoxBlockInterface = new JSCheckBoxBlockInterface();

    /**
     * Created together with the web view; null until showWebView first builds one.
     */
    protected JSKeywordSearchInfo keywordSearchInfo = null;

    private final JSNoteDecryptor noteDecryptor = new JSNoteDecryptor();

    /**
     * At most one block waits at a time: while this is set, further decrypt requests from the page
     * are ignored.
     */
    protected DecryptResult decryptResult = null;

    /**
     * Set while changeNotebook is busy or its notebook picker is open, so a second request does
     * nothing; cleared by the picker's result, by a failure, or when the fragment has exited.
     */
    protected volatile boolean fromMarkup = false;

    /**
     * Set by the page through JSBridge.onScriptReady; cleared when the note info screen returns.
     */
    protected volatile boolean isScriptReady = false;

    // content
    protected final NoteOtherAppHint contentController = new NoteOtherAppHint();

    /**
     * The page url showWebView loaded; finish callbacks for other urls are ignored, errors for
     * them only show the page, and it is cleared once its own page finishes.
     */
    protected String pendingUrl = null;

    /**
     * Toggled by the fit-to-screen menu item, which then re-runs message 102; it picks that item's
     * title.
     */
    protected boolean fitMode = true;

    /**
     * Set by loadResourceInfo for an image in a note that is not a web or mail clip and has no or
     * a Skitch content class; it shows the fit item and asks refreshNote for a throbber.
     */
    protected boolean hasFinishedLoad = false;

    /**
     * Taken from saved state, else from the FULL_SCREEN and FULL_SCREEN_ONLY extras, and updated
     * by onFullScreenChanged.
     */
    private boolean fullScreen = false;

    private boolean fullScreenOnly = false;

    /**
     * False at each handleIntent and true after the page finishes; attachment editing is offered
     * only once it is true.
     */
    protected boolean contentLoaded = false;

    /**
     * True only after the page finished without error; the slideshow and export items are enabled
     * by it.
     */
    protected boolean contentVisible = false;

    protected boolean noteChanged = false;

    /**
     * Used as the menu resource that onCreateContextMenu inflates.
     */
    protected int currentPageIndex = 0;

    /**
     * A uri string that the context menu's items act on: parsed as the source for markup and edit,
     * opened by view, and saved by save.
     */
    protected String pendingMimeType = null;

    /**
     * Image position from the page's media click; openGallery falls back to it when no position is
     * passed.
     */
    protected Integer pendingDialogId = null;

    /**
     * Link that the context menu's open item follows; the item is hidden while this is empty.
     */
    protected String decryptedTitle = null;

    /**
     * Its prefix picks the context items: "image" adds markup and opens the gallery, "audio" shows
     * play instead of view.
     */
    protected String pendingFilePath = null;

    /**
     * Set by loadResourceInfo when an image resource has no ink signature; it shows the slideshow
     * item and, together with imageBytes, guards loadNote's size limit.
     */
    protected boolean isDecryptRequired = false;

    private boolean layoutDone = false;

    /**
     * While true, every url load the page starts is swallowed; each context item selection clears
     * it.
     */
    protected boolean contextHandled = false;

    protected long lastLoadTime = 0L;

    protected boolean restoreScroll = false;

    protected boolean markupStarted = false;

    private boolean firstLoad = true;

    protected FrameLayout contentFrame = null;

    /** Whether the note's draft holds a previous version to go back to (asked for the ENML repair dialog). */
    protected Boolean enmlRepairState;

    /** The note shown, as stored on this device (read with its content's permissions). */
    protected Note currentNote;

    /** The search that opened the note (EXTRA_KEY): its words are highlighted in the page. */
    protected String extraKey;

    /** The line that names the note's message thread ("" while none is shown). */
    protected String threadIdText;

    /** Who else has this (shared) note open, in the action bar. */
    protected ViewersView viewersView;

    /** How long to wait before the note's lock status is asked again. */
    protected static final long LOCK_CHECK_INTERVAL = 30000L;

    /** Asks the note's lock status (who edits or views it, whether the server holds a newer copy). */
    protected final Runnable lockCheckRunnable = new Runnable() {
        @Override
        public void run() {
            launchLockCheck();
        }
    };

    /** Held while the note's guids are set from an intent and while its checkboxes are written. */
    protected final Object noteLock = new Object();

    /** The note's header (notebook, tags, reminder, sharing) above the content. */
    protected NoteHeaderView noteHeader;

    /**
     * Receives answers to both lock-status checks and note updates, and posts all view work to
     * mHandler. An update's progress dialog is removed before the early returns below, so it
     * closes even for a note whose lock is not watched.
     */
    private final NoteLockManager.LockCallback noteLockListener =
            new NoteLockManager.LockCallback() {

                @Override
                public void onResult(final SyncResult result) {
                    final NoteLockManager.LockOperation operation = result.action;
                    final NoteLockManager.LockErrorCode errorCode = result.status;
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    if (operation == NoteLockManager.LockOperation.UPDATE_NOTE) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                betterRemoveDialog(313);
                            }
                        });
                    }

                    // The checks below return before onLockResult, so answers for unwatched notes,
                    // expired sessions or a stopped screen change nothing.
                    if (!lastEditedInfo.isLockable) {
                        LOG.debug("lock:runnable note lockable check disabled", null);
                        return;
                    }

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
                                if (!isAttachedToActivity()) {
                                    return;
                                }

                                viewersView.setViewers(result.avatars);
                                // Ordinal 0 takes the status branch below; any other ordinal acts
                                // only when it is 4.
                                int ordinal = operation.ordinal();
                                if (ordinal != 0) {
                                    // Ordinal 4 dismisses dialog 313 again on the main thread; on
                                    // success a note refreshed from the server posts message 101, and on failure the
                                    // user sees a toast and the watch state is restored.
                                    if (ordinal == 4) {
                                        betterRemoveDialog(313);
                                        if (errorCode == NoteLockManager.LockErrorCode.SUCCESS) {
                                            if (result.refreshed) {
                                                mHandler.sendEmptyMessage(101);
                                            }
                                        } else {
                                            ToastUtils.show(com.obnevio.voicenote.R.string.operation_failed,
                                                    Toast.LENGTH_LONG, 0);
                                            restoreWatchState();
                                        }
                                    }
                                } else if (errorCode == NoteLockManager.LockErrorCode.SUCCESS) {
                                    // The server holds a newer copy and nobody holds the lock: the
                                    // note refreshes with a throbber unless the user already
                                    // dismissed the later-update prompt.
                                    if (result.isServerNewer()) {

                                        LOG.debug("lock:" + operation
                                                + ", no user has lock, but usn is behind client = "
                                                + result.localUpdateSequenceNumber + " server =" +
                                                result.note.getNoteUpdateSequenceNumber(), null);

                                        if (!lastEditedInfo.updateLaterDismissed) {
                                            refreshNote(true);
                                        } else {
                                            LOG.debug("user has dismissed refresh, continue ignoring updates", null);
                                        }

                                    } else {
                                        LOG.debug("lock:" + operation
                                                + ", no user has lock client is up to date", null);
                                    }
                                } else {
                                    // Permission, not-found and EDAM errors stop the checks for
                                    // good: disableLockCheck clears isLockable first, so the
                                    // rescheduleLockCheck below posts nothing for them, while
                                    // other errors are asked again after LOCK_CHECK_INTERVAL.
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
                                // Any failure in the posted step is logged here instead of leaving
                                // the runnable.
                                LOG.error(t, null);
                            }
                        }
                    });
                }
            };

    /**
     * Registered on the activity in onStart and unregistered in onStop, so markup start broadcasts
     * change srcUri and resultUri only while the screen is started.
     */
    BroadcastReceiver markupResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAttachedToActivity()) {
                return;
            }

            String action = intent.getAction();
            if (BEGIN_MARKUP_ACTION.equals(action)) {
                Bundle extras = intent.getExtras();
                srcUri = Uri.parse(extras.getString(SRC_URI_EXTRA));
                resultUri = Uri.parse(extras.getString(RESULT_URI_EXTRA));
            }
        }
    };

    /**
     * Task handles are kept so that loadNote, showWebView, the media click and onDestroy can
     * cancel an earlier run; each new start replaces its handle.
     */
    AsyncTask<String, Void, String> downloadTask = null;

    AsyncTask<String, Void, String> refreshTask = null;

    /**
     * Set when the fragment object is created; onLongPress measures elapsed time from it.
     */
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
                // Example: a press 1500 ms after the fragment was created gives (now − start) /
                // 1000000 = 1500, which exceeds 1000 and reaches the web view; a press at 800 ms
                // is only logged.
                webView.handleLongPress();
            }
            LOG.debug("onLongPress()", null);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LOG.debug("onSingleTapUp()", null);
            // A tap collapses the edit button; returning false reports the tap as not consumed, so
            // touchListener returns false and the web view still handles it.
            editSkittle.setExpanded(false);
            return false;
        }
    };

    /**
     * When set, updateSlideOutLayout only keeps the header's scroll in step and skips the edit
     * button logic.
     */
    boolean isLongPressHandled = false;

    protected GestureDetector gestureDetector = null;

    /**
     * Every touch on the web view goes to gestureDetector. The detector is only created in
     * showWebView, and this listener is attached right after it there, so it is never called
     * while the detector is still null.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            return gestureDetector.onTouchEvent(event);
        }
    };

    // ui button handlers
    private final View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker2.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0L);
            // The error view's reload button loads the note again from the start.
            loadNote();
        }
    };

    /**
     * Removes any queued copy of itself first, so several posts end in one refresh without a
     * throbber.
     */
    protected final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            NoteViewFragment fragment = NoteViewFragment.this;
            fragment.mHandler.removeCallbacks(fragment.refreshRunnable);
            refreshNote(false);
        }
    };

    /** The screen is started: lock results are shown to it. */
    protected boolean isActivityRunning() {
        // lifecycleState comes from the base class; lock answers need it above 0, while loadNote's
        // result step needs at least 2 before rendering.
        return isAttachedToActivity() && lifecycleState > 0;
    }

    /** Asks the lock status of the note now; the answer comes to noteLockListener. */
    protected void launchLockCheck() {
        // Removing the queued check first means a direct call, as from onResume, replaces a
        // pending timed check rather than running alongside it.
        mHandler.removeCallbacks(lockCheckRunnable);
        // Notes nobody else can edit, or a missing guid, ask nothing; the timer stays cleared.
        if (!lastEditedInfo.isLockable || getNoteGuid() == null) {
            return;
        }
        NoteLockManager.forAccount(getAccount()).getLockStatus(getNoteGuid(), mIsLinkedNote, isBusiness,
                noteLockListener);
    }

    /** Asks the lock status again after LOCK_CHECK_INTERVAL, while the note is lockable and shown. */
    protected void rescheduleLockCheck() {
        mHandler.removeCallbacks(lockCheckRunnable);
        // A stopped screen or an unwatched note gets no new check; onResume starts one again
        // through launchLockCheck.
        if (lastEditedInfo.isLockable && isActivityRunning()) {
            mHandler.postDelayed(lockCheckRunnable, LOCK_CHECK_INTERVAL);
        }
    }

    /** The lock status can't be had for this note (no permission, gone, service error): stop asking. */
    protected void disableLockCheck() {
        lastEditedInfo.isLockable = false;
        mHandler.removeCallbacks(lockCheckRunnable);
    }

    /** An update of the note failed: go on watching its lock status as before the update. */
    protected void restoreWatchState() {
        rescheduleLockCheck();
    }

    /** Keeps who holds the note's lock from a successful answer, for the note's "updated by" line. */
    protected void onLockResult(NoteLockManager.LockOperation operation, NoteLockManager.LockErrorCode errorCode,
                                SyncResult result) {
        if (errorCode == NoteLockManager.LockErrorCode.SUCCESS && result.noteGuid != null) {
            lastEditedInfo.lastEditedUser = result.noteGuid;
        }
    }

    /** Whether others can edit this note too (a shared or business notebook's note): then its lock is watched. */
    protected void updateLockState() {
        // Evaluated in loadNote's background step after isBusiness is known: linked and business
        // notes are watched, notes in the user's own notebooks are not.
        lastEditedInfo.isLockable = mIsLinkedNote || isBusiness;
    }

    /** The notebook's restrictions arrived: what the user may do with the note follows them. */
    protected void onNotebookRestrictionsChanged() {
        // A locked notebook keeps the all-denied permissions that loadHelperState set. This can
        // run on the restrictions thread.
        if (!isNotebookLocked()) {
            setPermissions(NotePermissions.permissionsFor(noteRestrictions, notebookRestrictions, mIsLinkedNote));
        }
    }

    /** The note was shared with this user alone (not through a notebook). */
    protected boolean isSharedNote() {
        return noteHeader != null && noteHeader.isSingleShareRecipient();
    }

    /** The hash of the note's content as stored now; null while no note is loaded. */
    protected byte[] computeContentHash() {
        // Reads the hash of row 0; a closed or missing helper gives null, which ContentCache
        // treats as not matching.
        NoteListHelper helper = noteHelper;
        return helper == null || helper.isClosed() ? null : helper.getContentHashBytes(0);
    }

    /** Keeps the search that opened the note and hands its words to the page's keyword lookup. */
    protected void applyExtraKey(String key) {
        extraKey = key;
        // The lookup object exists only after showWebView builds the web view, which calls this
        // again with extraKey, so a key that arrives earlier is still applied.
        if (keywordSearchInfo != null && key != null && getNoteGuid() != null) {
            keywordSearchInfo.init(NoteProviderUris.noteUriFor(isInTrash(), mIsLinkedNote).buildUpon()
                    .appendEncodedPath(getNoteGuid()).build(), key);
        }
    }

    /** Takes the note out of the trash: it is active again, and the change goes up with the next sync. */
    protected void restoreNote() {
        // Guid, link state and account are captured before the thread starts, so a later note
        // change does not redirect the update.
        final String guid = getNoteGuid();
        final boolean linked = mIsLinkedNote;
        final AbstractAccount account = getAccount();
        EventTracker2.trackEvent("note", "note_action", "restore_note", 0L);
        new Thread(() -> {
            // is_active 1 and deleted 0 take the row out of the trash; dirty 1 marks it for the
            // next upload.
            ContentValues values = new ContentValues();
            values.put("is_active", 1);
            values.put("deleted", 0);
            values.put("dirty", 1);
            account.getSyncStateProvider().update(linked ? NoteProviderUris.LinkedNotes.CONTENT_URI
                    : NoteProviderUris.Notes.CONTENT_URI, values, "guid=?", new String[]{guid});
            // Back on the main thread the trash flag and menu are updated and message 101 rebuilds
            // the helper from the updated row.
            mHandler.post(() -> {
                if (isAttachedToActivity()) {
                    mIsInTrash = false;
                    refreshOptionsMenu();
                    mHandler.sendEmptyMessage(101);
                }
            });
        }, "RestoreNote").start();
    }

    /**
     * Deletes the note (in the trash) for good on the server, then closes it; the next sync takes it
     * off this device. A failure is told and the note stays.
     */
    protected void expungeNote() {
        EventTracker2.trackEvent("note", "note_action", "expunge_note", 0L);
        final String guid = getNoteGuid();
        final AbstractAccount account = getAccount();
        // The server call runs on its own thread; expunged stays false unless expungeNote returns
        // without throwing.
        new Thread(() -> {
            boolean expunged = false;
            com.evernote.client.SyncConnection connection = null;
            try {
                com.evernote.client.BaseSession session = NotePermissions.getSessionForNote(guid, account);
                connection = session.getSyncConnection();
                session.expungeNote(connection, guid);
                expunged = true;
            } catch (Exception e) {
                LOG.error("expungeNote - " + guid, e);
            } finally {
                // The connection is closed whether the call succeeded or failed.
                if (connection != null) {
                    connection.close();
                }
            }
            final boolean done = expunged;
            mHandler.post(() -> {
                if (!isAttachedToActivity()) {
                    return;
                }
                if (done) {
                    // On success a sync starts so the deleted note leaves this device, and the
                    // screen closes; on failure the note stays open and a toast is shown.
                    SyncService.startSync(account);
                    finishActivity();
                } else {
                    ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0);
                }
            });
        }, "ExpungeNote").start();
    }

    /** A screen that changed the note returned (request 2): the note's details are read again. */
    protected void handleResultData(Intent data) {
        mHandler.sendEmptyMessage(101);
    }

    /** The account's upload quota is used up (sync flag 8): the quota upsell banner over the note. */
    protected void showAccountBanner(com.evernote.client.AppAccountInfo info) {
        LOG.debug("showAccountBanner - quota reached for " + info.getUserId(), null);
        EvernoteBanner.addAlternateBanner(mActivity, this, infoCardContainer, false);
    }

    /**
     * Whether the user lost access to the note: (what the user may do, lost). When lost, onLost
     * runs on the main thread. A failed lookup counts as not lost.
     */
    @WorkerThread
    protected android.util.Pair<Permissions, Boolean> checkNoteAccess(AbstractAccount account, String guid, Intent intent,
                                                                     Runnable onLost) {
        Permissions permissions;
        try {
            permissions = NotePermissions.getPermissions(account, guid);
        } catch (Exception e) {
            LOG.error("checkNoteAccess - " + guid + " from " + intent, e);
            return android.util.Pair.create(null, false);
        }
        // No permissions at all, or no read permission, count as lost; onLost is posted so its
        // dialog is shown on the main thread.
        boolean lost = permissions == null || permissions.noRead;
        if (lost) {
            mHandler.post(onLost);
        }
        // Message 107 stops when second is true; a failed lookup returns (null, false), so loading
        // goes on.
        return android.util.Pair.create(permissions, lost);
    }

    /** The intent names an account other than the one this note is shown for. */
    protected boolean isOtherAccount(AbstractAccount account) {
        // Null means the intent named no account, which does not count as another account.
        return account != null && !account.equals(getAccount());
    }

    /** Saves the attachment (its uri, whose last segment is the resource's guid) to the device's files. */
    protected void saveAttachment(AbstractAccount account, String resourceUri, String noteGuid, boolean linked) {
        if (TextUtils.isEmpty(resourceUri)) {
            return;
        }
        LOG.debug("saveAttachment - note " + noteGuid + (linked ? " (linked)" : ""), null);
        // Example: a resource uri whose path ends in R1 exports the resource with guid R1; the
        // null and true arguments pass through to exportSingleResource.
        exportSingleResource(account, Uri.parse(resourceUri).getLastPathSegment(), null, true);
    }

    /** The fragment is shown inside another screen (not its own note screen). */
    protected boolean isInEmbeddedMode() {
        // Only DrawerNoteViewActivity hosts the fragment as its own note screen; every other host
        // counts as embedding it.
        return !(mActivity instanceof DrawerNoteViewActivity);
    }

    /**
     * The action bar's overflow button: a tap opens the note's menu, a long press shows the dialog
     * dialogId that tells what the menu holds.
     */
    protected View createMenuButton(final int dialogId) {
        // The button gets no layout params here; createContentView sets them before adding it to
        // the action bar view.
        ImageView button = new ImageView(mActivity);
        button.setImageResource(R.drawable.ic_more_green);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.openOptionsMenu();
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                betterShowDialog(dialogId);
                return true;
            }
        });
        return button;
    }

    /** The tooltip that tells what the note's menu holds (its attachments' actions among them). */
    protected Dialog buildCoachMarkDialog() {
        return DialogHelper.createTooltipDialog(mActivity, R.string.note_attachment_tooltip_title);
    }

    /** The tooltip of the work chat that this note belongs to. */
    protected Dialog buildWorkChatDialog() {
        return DialogHelper.createTooltipDialog(mActivity, R.string.puck_skittles_work_chat);
    }

    /** An intent that opens this note in the editor screen. */
    protected Intent createEditIntent() {
        Intent intent = new Intent(getAppContext(), NewNoteActivity.class).putExtra("NOTE_GUID", getGuid());
        // Linked notes add LINKED_NOTEBOOK_GUID to the editor intent.
        if (mIsLinkedNote) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
        }
        return intent;
    }

    /** The note's row as stored now, with its notebook's name for the header; null while no note is named. */
    protected NoteListHelper createNoteHelper() {
        String guid = getGuid();
        // Linked notes go through createForId; own notes load the single row from the notes uri,
        // and a failed load gives null. The caller owns the returned helper and closes it.
        if (guid == null || mIsLinkedNote) {
            return guid == null ? null : NoteListHelper.createForId(getAccount(), guid, true);
        }
        NoteListHelper helper = new NoteListHelper(getAccount(), 0, NoteListHelper.SortOrder.BY_NOTEBOOK_AZ, null);
        return helper.loadFromUri(NoteProviderUris.Notes.notes.buildUpon().appendEncodedPath(guid).build()) ? helper : null;
    }

    /** The stored note changed since it was shown (a sync brought a newer version of it). */
    @WorkerThread
    protected boolean hasNewerVersion() {
        // Compares the update sequence number of row 0: shown usn 41 and stored usn 42 give true,
        // which makes SYNC_DONE send message 101. An empty or closed shown helper gives false.
        NoteListHelper shown = noteHelper;
        if (shown == null || shown.isClosed() || shown.getCount() == 0) {
            return false;
        }
        NoteListHelper stored = createNoteHelper();
        if (stored == null) {
            return false;
        }
        try {
            return stored.getCount() > 0 && stored.getUsn(0) != shown.getUsn(0);
        } finally {
            // The stored helper was created only for this check, so it is closed whichever way the
            // method returns.
            stored.close();
        }
    }

    /**
     * Leaves the note: the screen closes when finish is set and no note is named to load (while
     * the guid's helper is still being read, 107 → 101 → 102 go on to show it).
     */
    protected void closeNote(boolean finish) {
        // Without finish, or with a guid already set, nothing happens.
        if (finish && TextUtils.isEmpty(getGuid())) {
            finishActivity();
        }
    }

    /** Brings the menu and the edit button in line with what may be done with the note now. */
    protected void updateViewState() {
        refreshOptionsMenu();
        if (noteHelper != null && editSkittle != null) {
            refreshSkittle();
        }
    }

    /**
     * Offered when an attachment can be both viewed and edited and no default action is saved; a
     * failure of either choice shows dialog 311.
     */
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
        // Any other MIME type does nothing; the comparison ignores case.
        if ("application/pdf".equals(mimeType.toLowerCase())) {
            try {
                EventTracker2.trackEvent("internal_android_click", "NoteViewFragment", "skitchPDF", 0L);

                srcUri = newUri;
                // The markup screen works on a temp copy, so the note's resource changes only when
                // the user later picks replace or add in DIALOG_MARKUP.
                resultUri = DeviceHelper.createTempFileUri(newTitle, mimeType, true);

                // copy the attachment into the result file, which the markup screen then works on
                try (android.os.ParcelFileDescriptor pfd = mActivity.getContentResolver().openFileDescriptor(newUri, "r");
                        FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                    FileUtils2.copyStreamToFile(in, new File(resultUri.getPath()));
                }
                // The copy's timestamp before markup; a later one on return counts as an edit.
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

                // Request 105 returns to onActivityResult, which reads the edited file and offers
                // DIALOG_MARKUP.
                startActivityForResult(intent, 105);
            } catch (Exception e) {
                // Any failure, from the copy to the launch, ends in the no-app toast.
                Toast.makeText(mActivity.getApplicationContext(), com.obnevio.voicenote.R.string.no_app_found,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // Scrapes check box states, and then merges the updated note.
    private void updateCheckBoxes() {
        LOG.info(TextHelpers.newBuilderWith("updateCheckBoxes()::count=")
                .append(checkBoxBlockInterface.checkedStates.size()).toString(), null);

        // Only send the request to merge if there are actually check box changes
        if (hasCheckBoxChanges()) {
            LOG.info("updateCheckBox() - checkboxes changed", null);

            // Parallel arrays filled in map order: states {3=true, 7=false} give blockIds [3, 7]
            // and checkedFlags [true, false] in whatever order the map iterates, each index
            // pairing one box with its state.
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
            final String guid = mIsLinkedNote ? linkedNotebookGuid : currentNoteGuid;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // noteLock keeps handleIntent from changing the note's guids while the
                    // snapshot and merge run.
                    synchronized (noteLock) {
                        try {
                            // The snapshot is written before the merge; its failure is only logged
                            // and the merge is still tried.
                            NoteConflictMerger.writeDraftSnapshot(getAccount(), getNoteGuid(), mIsLinkedNote);
                        } catch (Throwable t) {
                            LOG.error(t, t);
                        }

                        try {
                            DraftEditHelper draftEditHelper = new DraftEditHelper(blockId, guid, mIsLinkedNote,
                                    getAccount().getSessionInfo());
                            draftEditHelper.updateCheckBoxes(mActivity.getApplicationContext(),
                                    getAccount(), blockIds, checkedFlags,
                                    false);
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
        // noteValid needs a helper and a note outside the trash; the method returns that same
        // value, which filterMenu uses to stop early.
        final boolean listHasNote = noteHelper != null;
        final boolean noteValid = listHasNote && !isInTrash();

        for (MenuItem item : ToolbarUtils.getMenuItems(menu)) {
            switch (item.getItemId()) {
                case com.obnevio.voicenote.R.id.restore_note:
                    item.setVisible(isInTrash());
                    break;

                case com.obnevio.voicenote.R.id.expunge_note:
                    // Can delete only if in the trash
                    item.setVisible(isInTrash() && !noteAccess.noExpungeNote);
                    break;

                default:
                    item.setVisible(noteValid);
                    break;
            }
        }

        return !listHasNote || isInTrash() ? false : true;
    }

    /**
     * Keeps the header frame scrolled with the web view while the header is in reach. Example:
     * with a 300 px header, web scroll 120 and the slide-out open, the frame scrolls to 120; at
     * scroll 0 with it closed, the frame resets and the rest state is set at once.
     */
    private void syncScrollWithWebView() {
        int webScrollY = webView.getScrollY();

        if (webScrollY <= contentFrame.getHeight()) {
            if (slideOutLayout.isOpen()) {
                contentFrame.scrollTo(0, webScrollY);
            } else if (webScrollY <= 0) {
                // The webview has been scrolled to top - sync
                contentFrame.scrollTo(0, webScrollY);
                slideOutLayout.setImmediateRestState(true, 0, false);
            }
        } else if (slideOutLayout.isOpen() && slideOutLayout.isAtRest()) {
            // Past the header's height the frame only follows while the slide-out is open and
            // resting.
            contentFrame.scrollTo(0, webScrollY);
        }
    }

    private void checkLowMemoryState() {
        // Runs only when the banner was not dismissed and the session's storage state is mode 1
        // and enabled; otherwise a shown banner is hidden.
        if (!bottomBannerDismissed &&
                getAccount().getSessionInfo().getStorageState().getMode() == 1 &&
                getAccount().getSessionInfo().getStorageState().isEnabled()) {
            // Content trimmed on this device shows the banner at once; isLoadingViewVisible
            // reports whether the bottom banner is already shown.
            if (getAccount().getHelperStore().isContentTrimmed(getNoteGuid(), mIsLinkedNote)) {
                if (!isLoadingViewVisible())
                    setBottomBannerVisible(true);
            } else {
                // compare the server's update sequence number with the local one off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The server's copy is downloaded on this separate thread and its
                            // update sequence number compared with the local one.
                            Note isNoteDowngraded = NoteSyncManager.getInstance().downloadNote(getAccount(), getNoteGuid());
                            int currentUsn = getAccount().getHelperStore().getUsn(getNoteGuid(), mIsLinkedNote);
                            LOG.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (isNoteDowngraded.getUpdateSequenceNum() > currentUsn), null);
                            final boolean isNowVisible = isLoadingViewVisible();
                            // The banner flips only when its visibility differs from whether the
                            // server is ahead: hidden with server usn 12 over local 10 shows it;
                            // shown with the server not ahead hides it.
                            if (isNowVisible != (isNoteDowngraded.getUpdateSequenceNum() > currentUsn)) {
                                // View changes go through runOnUiThread because this runs on the
                                // worker thread.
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
        // Only linked notes have notebook restrictions to fetch; own notes keep null.
        if (mIsLinkedNote) {
            final boolean hadRestrictions = notebookRestrictions != null;
            // Defaults are set first, so readers see non-null restrictions while the fetch runs.
            if (notebookRestrictions == null) {
                notebookRestrictions = RestrictionsFactory.createDefault();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // blockingGet waits on this worker thread for the restrictions.
                        Notebook restrictions = (Notebook) NotePermissions.getNotebookRestrictions(
                                getAccount(), linkedNotebookGuid).blockingGet();
                        // When restrictions existed before and nothing changed, permissions and
                        // menu are left alone.
                        if (hadRestrictions && notebookRestrictions.equals(restrictions)) {
                            return;
                        }
                        notebookRestrictions = restrictions;
                        onNotebookRestrictionsChanged();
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
        // Both a recorded toggle and a block id are needed; with either missing nothing is
        // written.
        return !checkBoxBlockInterface.checkedStates.isEmpty() && !TextUtils.isEmpty(checkBoxBlockInterface.blockId);
    }

    public static NoteViewFragment newInstance(Intent intent) {
        // The intent is kept for onSaveInstanceState; the note itself is read from the activity's
        // intent in onActivityCreated.
        NoteViewFragment fragment = new NoteViewFragment();
        fragment.launchIntent = intent;
        return fragment;
    }

    /**
     * Opens a downloaded attachment for viewing or editing, asking the user when both are possible.
     */
    protected void handleAttachmentDownload(final Uri uri, final String mimeType, final String title) {
        try {
            // Editing needs the page loaded, an editable content class, the note outside the
            // trash, content update permission, and a type that can be edited.
            final boolean canEdit = contentLoaded && autoEdit && !isInTrash() && !noteAccess.noUpdateContent
                    && MimeTypes.canEditUri(uri, mimeType);
            final boolean canView = MimeTypes.canViewUri(uri, mimeType);
            // A saved ATTACHMENT_ACTION (an intent action string) decides when both are possible;
            // with none saved the user is asked.
            final String action = Prefs.getAppPrefs(mActivity).
                    getString("ATTACHMENT_ACTION", null);

            // Example: edit and view both possible with nothing saved shows the dialog; both
            // possible with the edit action saved edits; only view possible opens; neither
            // possible but application/pdf goes to markup; anything else shows dialog 311.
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
    /** The note as stored on this device (its row, without content); null when there is none. */
    @WorkerThread
    protected Note readStoredNote(String guid, boolean linked) {
        // Queries by guid in the linked or own notes table; try-with-resources closes the cursor,
        // only the first row is read, and a failure is logged and gives null.
        try (Cursor cursor = getAccount().getProviderHelper().query(linked ? NoteProviderUris.LinkedNotes.CONTENT_URI
                : NoteProviderUris.Notes.CONTENT_URI, null, "guid=?", new String[]{guid}, null)) {
            return cursor != null && cursor.moveToFirst() ? SyncService.readNote(getAccount(), cursor, linked, false) : null;
        } catch (Exception e) {
            LOG.error("readStoredNote - " + guid, e);
            return null;
        }
    }

    /**
     * Runs on the thread message 102 starts: sets permissions from the row's restrictions, reads
     * the notebook's name, and records the guid for checkbox writes.
     */
    @WorkerThread
    protected void loadNoteContent(String guid) {
        NoteListHelper listHelper = noteHelper;
        if (listHelper == null) {
            return;
        }

        // Row 0's restrictions stand for what the note's sharing allows.
        Notebook sharePrivileges = listHelper.getRestrictions(0);

        if (mIsLinkedNote) {
            // Linked notes also wait on blockingGet for their notebook's restrictions.
            currentNote = readStoredNote(guid, true);
            setPermissions(NotePermissions.permissionsFor(sharePrivileges,
                    (Notebook) NotePermissions.getNotebookRestrictions(getAccount(), linkedNotebookGuid).blockingGet(),
                    true));
        } else if (isSharedNote()) {
            // A note shared with the user alone gets every permission denied, and currentNote is
            // not read.
            setPermissions(NotePermissions.allDeniedPermissions());
        } else {
            currentNote = readStoredNote(guid, false);
            setPermissions(NotePermissions.permissionsFor(sharePrivileges, null, false));
        }
        notebookName = lookupNotebookName(getAccount(), guid);
        currentNoteGuid = guid;
    }

    /**
     * Total bytes of image resources without an ink signature, summed by loadResourceInfo; above
     * 104857600 (100 × 1024 × 1024) loadNote shows dialog 321 and cancels.
     */
    protected long imageBytes = 0;

    /**
     * noteAccess is the base class's field, read by the menus, the edit button and saved state.
     */
    protected void setPermissions(Permissions permissions) {
        noteAccess = permissions;
    }

    /** Tells at the top of the note that a conflicting copy of it exists (see conflictGuid). */
    protected void showConflictBanner() {
        final com.evernote.ui.widget.TopStaticBannerView banner = getOrInflateBanner(true);
        // When no banner view is available nothing is shown.
        if (banner != null) {
            banner.reset();
            banner.setMessage(R.string.note_conflict_title);
        }
    }

    /** Tells at the top of the note that it is too large to be synced (sync flag 16). */
    protected void showNoteIssueBanner() {
        final com.evernote.ui.widget.TopStaticBannerView banner = getOrInflateBanner(true);
        if (banner != null) {
            banner.reset();
            banner.setMessage(R.string.note_size_exceeded_detailed);
        }
    }

    /** The host switched full screen on or off: remember it and show the other menu item. */
    protected void onFullScreenChanged() {
        // Callers check that the activity is a NoteListActionHandler before calling.
        fullScreen = ((NoteListActionHandler) mActivity).isEnabled();
        refreshOptionsMenu();
    }

    /**
     * Runs on the worker thread started by DIALOG_MARKUP's replace choice. It reads the source
     * resource's hash and MIME type, then asks DraftEditHelper to put the marked-up resource in
     * its place; on success the saving dialog is closed by the SAVE_NOTE_DONE broadcast.
     */
    protected void replaceResource(Uri srcUri,DraftResource resultUri)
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
            // A source uri with no row, or no hash, is turned into a failure so the error handling
            // below runs.
            if (hash == null) {
                throw new IOException();
            }
            DraftResource srcUriDraftRes = new DraftResource(srcUri, hash, mime);
            DraftEditHelper h = new DraftEditHelper(getGuid(), this.linkedNotebookGuid, this.mIsLinkedNote, this.getAccount().info());
            h.replaceResourceInNote(this.mActivity, srcUriDraftRes, resultUri, this.getAccount().info());
        }
        catch (Exception e) {
            TextHelpers.logExceptionWithDetail(e, TextHelpers.newBuilderWith("replaceResource()::error"), LOG, e);
            // Dialogs and toasts belong to the main thread, so the failure handling is posted
            // there.
            this.mHandler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(309);
                    if (NoteViewFragment.this.mActivity != null) {
                        ToastUtils.show(com.obnevio.voicenote.R.string.operation_failed, Toast.LENGTH_LONG, 0);
                    }
                }
            });
        }
    }

    @Override
    @Deprecated
    public View getCustomActionBarView() {
        // Tablets and embedded hosts get no custom view from here.
        if (TabletDetector.isTablet2() || isInEmbeddedMode()) {
            return null;
        }

        return actionBarCustomView;
    }

    /**
     * Builds the note screen's views, restores saved state and decides full screen. Saved
     * permissions are applied here, and a fresh Permissions object when nothing was saved, before
     * anything reads noteAccess.
     */
    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        skittleController = new SkittlesController();
        bottomPanel = (ViewGroup) inflater.inflate(com.obnevio.voicenote.R.layout.note_view_layout, container, false);
        Toolbar toolbar = (Toolbar) bottomPanel.findViewById(com.obnevio.voicenote.R.id.toolbar);
        setToolbar2(toolbar);
        AudioPlayerUI audioPlayerUI = (AudioPlayerUI) bottomPanel.findViewById(com.obnevio.voicenote.R.id.audio_player);
        audioPlayer = new AudioController(audioPlayerUI, false);

        // Populate the note loading info/error views
        this.infoCardContainer = (FrameLayout) bottomPanel.findViewById(com.obnevio.voicenote.R.id.info_card_container);
        // loadingInfoContainer and loadingInfo are the same view; the web view client shows and
        // hides it.
        loadingInfoContainer = loadingInfo = (ViewGroup) bottomPanel.findViewById(com.obnevio.voicenote.R.id.note_loading_info);
        contentContainer = (ViewGroup) loadingInfo.findViewById(com.obnevio.voicenote.R.id.note_loading_info_inner);
        errorIcon = (ImageView) loadingInfo.findViewById(com.obnevio.voicenote.R.id.note_loading_error_icon);
        errorText = (TextView) loadingInfo.findViewById(com.obnevio.voicenote.R.id.note_loading_text);
        contentView = loadingInfo.findViewById(com.obnevio.voicenote.R.id.note_loading_btn_reload);
        loadingView = bottomPanel.findViewById(com.obnevio.voicenote.R.id.loading_note_msg_layout);
        
        // Set the locked note hint view
        this.contentController.setHintView((TextView) bottomPanel.findViewById(com.obnevio.voicenote.R.id.note_content_locked_status));

        density = DeviceHelper.getDisplayMetrics().density;

        contentFrame = (FrameLayout) bottomPanel.findViewById(com.obnevio.voicenote.R.id.note_header_container);

        // Create ActionBar custom container view
        actionBarCustomView = (LinearLayout) inflater.inflate(com.obnevio.voicenote.R.layout.note_ab_custom_view, container, false);
        if (TabletDetector.isTablet2()) {
            actionBarCustomView.setGravity(Gravity.LEFT);
        }
        // Built once and kept across view re-creation; getNoteView places bottomPanel beside the
        // thread info view in it.
        if (this.container == null) {
            this.container = new LinearLayout(mActivity);
            this.container.setOrientation(LinearLayout.HORIZONTAL);
            this.container.setGravity(Gravity.CENTER_VERTICAL);
            this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            threadUserInfoView = new ThreadUserInfoView(mActivity);
            threadUserInfoView.setMaxLines(1);
            threadUserInfoView.setEllipsize(TextUtils.TruncateAt.END);
            int w = TabletDetector.isTablet2() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            threadUserInfoView.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
            threadUserInfoView.setGravity(Gravity.CENTER_VERTICAL);
            this.container.addView(threadUserInfoView);
        }
        super.setupTitleView();
        // The title text cannot be typed into.
        titleText.setKeyListener(null);
        viewersView = new ViewersView(mActivity);
        actionBarCustomView.addView(viewersView);
        // Dialog 318 comes from buildCoachMarkDialog when the button is long-pressed.
        overflowButton = createMenuButton (318);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overflowButton.setLayoutParams(params);
        actionBarCustomView.addView(overflowButton);
        noteHeader = new NoteHeaderView(mActivity, this, getAccount(), this);
        contentFrame.addView(noteHeader);

        contentView.setOnClickListener (reloadClickListener);

        // A saved FULL_SCREEN value wins; otherwise the intent's extras decide below.
        boolean attemptOverride = true;
        // An empty bundle is treated like none.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // Restore info. from saved instance
            setNoteGuid(savedInstanceState.getString("GUID"));
            viewMode = ContentClass.fromBundle(savedInstanceState);
            mIsLinkedNote = savedInstanceState.getBoolean("NOTE_LINKED");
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
            // Notebook guid and title are saved only together with the note guid, so they are read
            // only with it.
            if (moveNoteGuid != null) {
                moveNotebookGuid = savedInstanceState.getString("MOVE_NOTEBOOK_GUID");
                moveTitle = savedInstanceState.getString("MOVE_TITLE");
            }
            conflictGuid = savedInstanceState.getString("CONFLICT_GUID");
            if (conflictGuid != null) {
                conflictDate = savedInstanceState.getLong("CONFLICT_DATE");
            }
            if (savedInstanceState.containsKey("FULL_SCREEN")) {
                attemptOverride = false;
                fullScreen = savedInstanceState.getBoolean("FULL_SCREEN", false);
                fullScreenOnly = savedInstanceState.getBoolean("SI_FULL_SCREEN_ONLY", false);
            }
            lastEditedInfo.restoreState(savedInstanceState);
            loadState.restoreState(savedInstanceState);
            inviteInfo = savedInstanceState.getParcelable("SI_MESSAGE_INVITE_INFO");
            Bundle permBundle = savedInstanceState.getBundle("SI_PERMISSIONS");
            setPermissions(Permissions.fromBundle(permBundle));
        } else {
            setPermissions(new Permissions());
        }

        // determine if we want full screen
        Intent i = mActivity.getIntent();
        LOG.debug(DiagnosticsReporter.describeIntent(i), null);
        if (attemptOverride) {
            // FULL_SCREEN defaults to FULL_SCREEN_ONLY: an intent with only FULL_SCREEN_ONLY true
            // sets both fields true.
            fullScreenOnly = i.getBooleanExtra("FULL_SCREEN_ONLY", false);
            fullScreen = i.getBooleanExtra("FULL_SCREEN", fullScreenOnly);
        }

        editSkittle = (EditSkittle) inflater.inflate(com.obnevio.voicenote.R.layout.skittle_edit, bottomPanel, false);
        bottomPanel.addView(editSkittle);

        editSkittle.setEditClickListener(new Runnable() {
            @Override
            public void run() {
                EventTracker2.trackEvent("edit skittle", "NoteViewFragment", "edit", 0L);
                // In a VoiceMainActivity where WaveSupport is available the editor opens directly
                // with the pad flag; elsewhere editNote applies its own checks.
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
        // The header slides up and starts at rest state 0.
        slideOutLayout.setImmediateRestState(true,
                0, true);
        slideOutLayout.setSlideListener(new SlideOutLayout.SlideListener() {
            @Override
            public void onSlideChanged(boolean isOpen) {
                if (mbIsExited) {
                    return;
                }
                if (isOpen) {
                    // When the header opens, the frame takes the web view's scroll (0 without a
                    // web view) so the two stay aligned.
                    contentFrame.setScrollY(webView == null ? 0 : webView.getScrollY());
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
        // Linked notes get no timed refresh from here.
        if (mIsLinkedNote) {
            // Do not schedule auto-refresh for linked notes
            return;
        }

        // Removing first keeps at most one refresh queued; onResume asks for 2000 ms and
        // ContentCache for 100 ms after a page finishes.
        mHandler.removeCallbacks(autoRetryRunnable);
        mHandler.postDelayed(autoRetryRunnable, delay);
    }

     protected final Runnable            autoRetryRunnable = new Runnable ()
     {
         @Override
         public void run ()
         {
      // Removes its own queued copies before refreshing without a throbber.
      mHandler.removeCallbacks ( NoteViewFragment.this.autoRetryRunnable );
      refreshNote ( false );
         }
     };

    /**
     * Called with a new helper; notebook guid, linked notebook guid, restrictions and the business
     * flag are all read from row 0.
     */
    @Override
    protected void loadHelperState(@NonNull NoteListHelper helper) {
        notebookGuid = helper.getNotebookGuid(0);
        if (mIsLinkedNote) {
            linkedNotebookGuid = helper.getLinkedNotebookGuid(0);
            notebookRestrictions = helper.getRestrictions(0);
            isBusiness = getAccount().linkedNotebooks().isBusinessNotebook(linkedNotebookGuid);
        } else {
            isBusiness = false;
            linkedNotebookGuid = null;
            notebookRestrictions = null;
        }
        // A locked notebook denies everything; otherwise note and notebook restrictions are
        // combined.
        if(isNotebookLocked()){
            setPermissions(NotePermissions.allDeniedPermissions());
        }else{
            setPermissions(NotePermissions.permissionsFor(noteRestrictions, notebookRestrictions, mIsLinkedNote));
        }
    }

    @Override
    protected synchronized void refreshNote(boolean displayThrobber) {
        // While a page load has its hash staged, the base refresh is skipped and only the throbber
        // shows when asked; ContentCache schedules the refresh again once the page finishes.
        if (this.loadState.hasPendingContent()) {
            if (displayThrobber) {
                showLoadingIndicator(true);
            }
            return;
        }
        super.refreshNote(displayThrobber);
    }

    protected void setBottomBannerVisible(boolean show) {
        // The edit button is invisible exactly while the banner is shown.
        editSkittle.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (bottomBanner != null) {
            bottomBanner.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (show) {
            // The banner is inflated from its stub on first show; a hide before that does nothing.
            View content = getView();
            if (content != null) {
                ViewStub stub = (ViewStub)content.findViewById(com.obnevio.voicenote.R.id.bottom_banner);
                bottomBanner = stub.inflate();
                if (bottomBanner != null) {
                    bottomBanner.setVisibility(View.VISIBLE);
                    bottomBanner.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A tap anywhere on the banner dismisses it for good, as the flag is
                            // saved across recreation.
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
        // Three messages drive loading: 107 checks access and fetches, 101 rebuilds the helper,
        // and 102 shows it; any other message goes to the base class.
        switch (msg.what) {
        case 102:
            LOG.info ("MSG_LOAD_NOTE"  , null);
            // Without a helper there is nothing to show; message 101 sends 102 after it has built
            // one.
            if (noteHelper == null) {
                LOG.debug("mCurrentHelper is null, so do nothing",null);
                return true;
            }

            // clear the hint, the note has loaded
            contentController.hideHint();

            // Audio stops and held checkbox toggles are written before the guid is replaced, so
            // they go to the note they were made in.
            audioPlayer.stop();
            updateCheckBoxes();
            setNoteGuid(noteHelper.getGuid(0));
            viewMode = noteHelper.getContentClassType(0);

            // On phones with the user unlocked, a post web clip, or a note whose content class
            // string maps to no known class, opens in NewNoteActivity with CONTENT_CLASS cleared,
            // and this screen closes.
            if (ActivityRouter.isUserUnlocked() && !TabletDetector.isTablet2() &&
                    (viewMode.equals(ContentClass.POST_WEB_CLIP) || (viewMode.equals(ContentClass.EMPTY) && !TextUtils.isEmpty(noteHelper.getContentClass (0))))) {
                Intent redirectIntent = new Intent(getCurrentIntent());
                redirectIntent.putExtra("CONTENT_CLASS", "");

                redirectIntent.setClass(mActivity, NewNoteActivity.class);
                startActivity(redirectIntent);
                finishActivity();
                return true;
            }

            String sTitle = noteHelper.getTitle(0);
            // The title view is focusable and enabled only when the row allows content updates.
            boolean bEditable = noteHelper.canUpdateContent(0);
            titleText.setText(sTitle);
            titleText.setFocusable(bEditable);
            titleText.setEnabled(bEditable);

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Database reads run here on the worker thread; the posted runnable below then
                    // updates the views.
                    loadNoteContent(noteHelper.getGuid(0));
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // The post can run after the fragment exited, so it stops then.
                            if (mbIsExited) {
                                return;
                            }
                            if (messageThreadId > 0) {
                                threadIdText = "";
                                if (getAccount().settings().workChatOpened.isEnabled()) {
                                    int screenOrientation = mActivity.getResources().getConfiguration().orientation;
                                    // The tooltip is shown once ever, since the preference is
                                    // written first, and not on a tablet in landscape.
                                    if (!Prefs.getBoolean2("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", false) && (!TabletDetector.isTablet2() || screenOrientation != Configuration.ORIENTATION_LANDSCAPE)) {
                                        Prefs.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", true);
                                        betterShowDialog(323);
                                    }
                                }

                                ThreadUserInfoView userInfoView = threadUserInfoView;
                                final List<ContactIdentity> recipients = new ArrayList<ContactIdentity>();
                                List<ThreadParticipant> threads = null;
                                if (messageThreadId > 0) {
                                    threads = getAccount().getMessageStore().getParticipants(java.util.Collections.singletonList(messageThreadId)).get(messageThreadId);
                                }
                                if (threads != null) {
                                    for (ThreadParticipant each : threads) {
                                        // A participant whose positive id equals its account's
                                        // user id is the current user and is left out; every other
                                        // participant becomes a recipient.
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
                            NoteViewFragment.this.noteHeader.setTags(null, true);

                            prepareNote();
                        }
                    });

                    // Runs on this worker thread after the view update was posted.
                    noteHeader.loadSharingInfo();
                    if (noteHelper.hasResourceOfMimeType(0, MimeTypes.getDocumentMimeTypes())) {
                        // The upsell is skipped while another dialog is on screen.
                        if (displayedDialogId != -1) {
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
            // Row columns 19 and 17 as read by getInt; canEdit is true for any non-zero value.
            canEdit = noteHelper.getInt(0, 19) != 0;
            attachmentCount = noteHelper.getInt(0, 17);

            final int flags = noteHelper.getStateMask(0);
            // Flag bit 1 shows the repair dialog 312 and stops here, so the content is not loaded.
            if (SyncFlags.hasFlagBit1(flags)) {
                betterShowDialog(312);
                return true;
            }
            // Only one banner shows, in this order: conflict, flag 4, flag 8, flag 16; flags 4 and
            // 8 respect a dismissed bottom banner, and with none of them the banner is hidden.
            if (!TextUtils.isEmpty(conflictGuid)) {
                showConflictBanner();
            } else if (SyncFlags.hasFlagBit4(flags) && !bottomBannerDismissed) {
                EvernoteBanner.show(mActivity, this, infoCardContainer, false);
            } else if (SyncFlags.hasFlagBit8(flags) && !bottomBannerDismissed) {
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

            // Queued copies are removed, so a burst of broadcasts ends in one rebuild.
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

                    // contentHash (a base class field) is cleared so it is read again from the new
                    // helper.
                    contentHash = null;
                    try {
                        // look up a conflicting note
                        conflictGuid = getAccount().notes().getConflictGuid(getGuid(), mIsLinkedNote);
                        if (conflictGuid != null) {
                            conflictDate = getAccount().notes().getConflictDate(conflictGuid, mIsLinkedNote);
                        }
                    } catch(Throwable t) {
                        // A failing lookup is only logged; conflictGuid keeps its earlier value.
                        LOG.error(t, null);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mbIsExited) {
                                return;
                            }
                            // create the intent
                            Intent intent = new Intent(getCurrentIntent());
                            // The header gets the current permissions through the intent's
                            // PERMISSIONS extra.
                            if (noteAccess != null) {
                                intent.putExtra("PERMISSIONS", Permissions.toBundle(noteAccess));
                            }

                            noteHeader.load(helper, intent, null);

                            // swap out the helpers
                            NoteListHelper lh = noteHelper;
                            // The new helper is installed and the old one closed inside
                            // noteHelperLock, so both happen as one step for anyone holding that
                            // lock.
                            synchronized (noteHelperLock) {
                                noteHelper = helper;
                                contentController.setHintType(noteHelper.getContentClassType(0));

                                mActivity.invalidateOptionsMenu();
                                if (lh != null) {
                                    lh.close();
                                }

                                loadClipType();
                                // A note whose content class has its own app may open there and
                                // close this screen; otherwise message 102 shows it here.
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
                    // checkNoteAccess is marked @WorkerThread, so it runs here; a lost note shows
                    // dialog 302 through the posted runnable and loading stops.
                    if (checkNoteAccess(getAccount(),getGuid(),getCurrentIntent(), new Runnable() {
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
                        // A negative sync state means the note is not on this device yet: it is
                        // fetched and a sync requested; failures are logged, and message 101 is
                        // sent either way.
                        try {
                            getAccount().getLinkedNoteProvider().syncNote(getGuid(), true);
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

    /**
     * File copy of a vCard attachment, handed to the viewer in place of the provider uri.
     */
    protected Uri attachmentUri;

    /**
     * Resource hashes whose downloads cancelDownloads stops; null or empty means nothing to
     * cancel.
     */
    private List<String> resourceHashes;

    protected boolean isNoteShown;

    private MessageInviteInfo messageInviteInfo;

    private AudioController audioController;

    private ContentClass contentClass = ContentClass.EMPTY;

    /**
     * Cleared when the decrypt dialog's state is reset.
     */
    protected DecryptResult pendingDecryptResult = null;

    protected volatile boolean noteInfoLoading = false;

    protected final NoteOtherAppHint otherAppHint = new NoteOtherAppHint();

    protected String pendingHighlight = null;

    protected boolean isWebViewReady = false;

    private boolean openedInOtherApp = false;

    protected boolean isRefreshPending = false;

    protected FrameLayout overlayLayout = null;

    AsyncTask<String, Void, String> audioCommentTask = null;

    /**
     * Set when the fragment object is created.
     */
    long createdNanoTime = System.nanoTime();

    /**
     * decryptResult must be non-null when this is called.
     */
    protected void showPendingDialog() {
        // Shows the block's hint, null when the page sent none, with an OK button.
        createHintDialog(decryptResult.hint).show();
    }

    /** Shows the item, enabled or greyed out. */
    protected void configureMenuItem(MenuItem item, boolean enabled) {
        item.setVisible(true);
        // A disabled item stays visible but greyed out.
        item.setEnabled(enabled);
    }

    /** Shows the hint that was saved with the password of an encrypted block. */
    protected Dialog createHintDialog(String hint) {
        return new AlertDialog.Builder(mActivity).setMessage(hint)
                .setPositiveButton(R.string.ok, null).create();
    }

    /** The toolbar inflates getMenuResId() and prepares through onPrepareMenu: both hand on to the note view's own. */
    @Override
    public int getMenuResId() {
        // Both names return the phone or the tablet note menu.
        return getMenuResource();
    }

    @Override
    protected void onPrepareMenu(Menu menu) {
        filterMenu(menu);
    }

    @Override
    public int getMenuResource() {
        if (TabletDetector.isTablet2()) {
            return com.obnevio.voicenote.R.menu.note_view_activity_tablet;
        }
        return com.obnevio.voicenote.R.menu.note_view_activity;
    }

    @Override
    protected void startClipper(String str) {
        // The reclip starts ClipActivity with the note's title as subject, its source url as text,
        // and the reason picked in dialog 314.
        Intent intent = new Intent(this.mActivity, ClipActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, noteHelper.getTitle(0));
        intent.putExtra(Intent.EXTRA_TEXT, noteHelper.getSourceUrl(0));
        intent.putExtra("NOTE_GUID", noteHelper.getGuid(0));
        intent.putExtra("IS_LINKED", this.mIsLinkedNote);
        intent.putExtra("REASON", str);
        this.mActivity.startActivity(intent);
    }

    public void openGallery(String str, Integer num) {
        // Notes in the trash get a toast instead of the gallery.
        if (isInTrash()) {
            ToastUtils.showToast(com.obnevio.voicenote.R.string.gallery_not_available_for_deleted_notes, Toast.LENGTH_LONG, 0);
            return;
        }
        Intent intent = new Intent(this.mActivity, GalleryActivity.class);
        String linkedNotebookGuid = this.linkedNotebookGuid;
        if (linkedNotebookGuid != null) {
            intent.putExtra("LINKED_NB", linkedNotebookGuid);
        }
        intent.putExtra("GUID", getNoteGuid());
        intent.putExtra("EXTRA_NOTE_TITLE", this.mNoteTitle);
        if (!TextUtils.isEmpty(str)) {
            try {
                intent.putExtra("EXTRA_START_URI", Uri.parse(str));
            } catch (Exception e2) {
                // A bad start uri is logged and the gallery opens without one.
                LOG.error("Exception while parsing image Uri", e2);
            }
        }
        // An explicit position wins over the page's last media click; with neither, no position is
        // sent.
        if (num == null) {
            num = this.pendingDialogId;
        }
        if (num != null) {
            intent.putExtra("EXTRA_IMAGE_POSITION", num.intValue());
        }
        EventTracker2.trackEvent("note", "gallery", "", 0L);
        startActivity(intent);
    }

    /** Stops the download of a resource of the note that the page still waits for (the one download task). */
    protected void cancelDownload(Uri resourceUri) {
        if (downloadTask != null) {
            LOG.debug("cancelDownload - " + resourceUri, null);
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /** The file names of the note's attachments, as stored. */
    protected List<String> readResourceNames(String noteGuid, boolean linked) {
        List<String> names = new ArrayList<>();
        // One name per resource row of the note; a failed query is logged and returns the names
        // read before it.
        try (Cursor cursor = getAccount().providerReader().query(linked ? NoteProviderUris.LinkedResources.CONTENT_URI
                : NoteProviderUris.Resources.CONTENT_URI, new String[]{"filename"}, "note_guid=?", new String[]{noteGuid}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (Exception e) {
            LOG.error("readResourceNames - " + noteGuid, e);
        }
        return names;
    }

    protected void cancelDownloads() {
        // Without hashes nothing is cancelled; otherwise each download uri is the session's prefix
        // url followed by res/ and the hash.
        List<String> list = resourceHashes;
        int index = 0;
        int count;
        if (list == null) {
            count = 0;
        } else {
            count = list.size();
        }
        if (count <= 0) {
            return;
        }
        try {
            // The session lookup can throw; failures are logged and the remaining downloads are
            // left.
            String prefixUrl = EvernoteService.getSession(Evernote.getAppContext(), getAccount().info()).getPrefixUrl();
            if (prefixUrl != null) {
                for (; index < count; index++) {
                    cancelDownload(Uri.parse(prefixUrl + "res/" + resourceHashes.get(index)));
                }
            }
        } catch (Exception e2) {
            LOG.error("NoteViewFragment:canceldownloads", e2);
        }
    }

    @Override
    @Deprecated
    public View getNoteView() {
        // On phones the thread container is returned only for notes opened from a message thread.
        if (!TabletDetector.isTablet2()) {
            return this.messageThreadId > 0L ? this.container : null;
        }
        // On tablets bottomPanel is detached from any parent and, for a thread, added at index 1
        // after the thread info view.
        ViewUtils.removeFromParentAndGetIndex(this.bottomPanel);
        if (this.messageThreadId > 0L) {
            this.container.addView(this.bottomPanel, 1);
            return this.container;
        }
        return this.bottomPanel;
    }

    protected void refreshSkittle() {
        // Acts only once a page load has started; editing is enabled when autoEdit is set, the
        // note is outside the trash and content may be updated.
        if (this.editSkittle != null && this.hasClip) {
            if (this.autoEdit && !isInTrash()) {
                this.editSkittle.enable(!this.noteAccess.noUpdateContent);
            } else {
                this.editSkittle.disable();
            }
        }
    }

    protected void refreshNoteHeader() {
        this.noteHeader.setNotebookInfo(getAccount(), this.notebookGuid, this.notebookName, this.notebookSubtitle, this.mIsLinkedNote, 1);
        Permissions permissions = this.noteAccess;
        // Missing permissions, or no right to change the notebook, grey the notebook name.
        if (permissions == null || permissions.noSetNotebook) {
            this.noteHeader.getNotebookNameView().setTextColor(Color.parseColor("#8C8C8C"));
        }
        this.noteHeader.loadSharingInfo();
    }

    @Override
    public boolean startActivityForResultSafely(Intent intent, int requestCode) {
        // Audio stops before any other screen starts from here.
        audioPlayer.stop();
        return super.startActivityForResultSafely(intent, requestCode);
    }

    protected void openAttachment(Uri uri, String str) throws Exception {
        Intent intent = new Intent();
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION.
        intent.setFlags(1);
        intent.putExtra("is_evernote_premium", AppLocator.features().isEnabledForAccount(Features.Feature.PDF_ANNOTATION, getAccount()));
        intent.setAction("android.intent.action.VIEW");
        // A vCard is copied to a file and that file is opened; other uris get read access granted
        // through the provider.
        if (MimeTypes.isVCardMime(str)) {
            this.attachmentUri = DeviceHelper.buildFileUri(null, str, true);
            UriFileUtils.copyUriToFile(this.mActivity, getNoteGuid(), uri, new File(this.attachmentUri.getPath()));
            uri = this.attachmentUri;
        } else {
            EvernoteProvider.grantUriAccess(uri);
        }
        intent.setDataAndType(uri, str);
        // When no app can view the type, dialog 311 shows instead of a failed start.
        if (intent.resolveActivity(this.mActivity.getPackageManager()) == null) {
            betterShowDialog(311);
        } else {
            startActivityForResultSafely(intent, -1);
        }
    }

    @Override
    public boolean handleIntent(Intent intent) {
        TaggedLogger taggedLogger = LOG;
        String message = TextHelpers.builderOf("handleIntent(").append(DiagnosticsReporter.describeIntent(intent)).append(")").toString();
        String str = null;
        taggedLogger.debug(message, null);
        // The base class handles the intent first; contentLoaded is reset so attachment editing
        // waits for the new page.
        super.handleIntent(intent);
        this.contentLoaded = false;
        // Returns false without loading when nobody is logged in, the activity is gone or the
        // account has no info.
        if (!AppLocator.accountManager().isLoggedIn() || this.mActivity == null || getAccount().info() == null) {
            LOG.debug("Unable to handle intent: Intent null, or Fragment has not been initialized.", null);
            return false;
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.messageInviteInfo = (MessageInviteInfo) extras.getParcelable("MSG_INVITE_INFO_EXTRA");
            } else {
                this.messageInviteInfo = null;
            }
            // Opening from a notification removes its id and clears the stored upload count and
            // inbox lines.
            if (extras != null && extras.containsKey("notification_id")) {
                extras.remove("notification_id");
                Prefs.getAppPrefs(this.mActivity.getApplicationContext()).edit().remove("upload_count").remove("notification_inbox_lines").apply();
            }
            // Guids change inside noteLock, so they do not change while a checkbox write holds the
            // lock.
            synchronized (this.noteLock) {
                // Intents that are not VIEW and carry no data name the note in their extras; -1
                // marks a missing restrictions extra.
                if (!"android.intent.action.VIEW".equals(intent.getAction()) && intent.getData() == null) {
                    if (extras != null) {
                        NoteIntentParser fromIntent = NoteIntentParser.fromIntent(intent);
                        setNoteGuid(fromIntent.getGuid());
                        if (fromIntent.hasLinkedNotebook()) {
                            this.linkedNotebookGuid = fromIntent.getNotebookGuid();
                        } else {
                            this.notebookGuid = fromIntent.getNotebookGuid();
                        }
                        this.isBusiness = extras.getBoolean("IS_BUSINESS_NB", false);
                        this.messageThreadId = extras.getLong("ExtraThreadId", -1L);
                        this.contentClass = ContentClass.fromBundle(extras);
                        int noteRestrictionFlags = extras.getInt("NOTE_RESTRICTIONS", -1);
                        if (noteRestrictionFlags != -1) {
                            this.noteRestrictions = DbSchedulers.noteRestrictionsFromFlags(noteRestrictionFlags);
                        }
                        int notebookRestrictionFlags = extras.getInt("LINKED_NB_RESTRICTIONS", -1);
                        if (notebookRestrictionFlags != -1) {
                            this.linkedNotebookRestrictions = DbSchedulers.notebookRestrictionsFromFlags(notebookRestrictionFlags);
                        }
                        this.hasExtraKey = extras.containsKey("EXTRA_KEY");
                        if (this.hasExtraKey) {
                            // The key is applied now; if the web view does not exist yet,
                            // showWebView applies it again later.
                            applyExtraKey(extras.getString("EXTRA_KEY"));
                        }
                        this.mIsLinkedNote = fromIntent.hasLinkedNotebook();
                    }
                } else {
                    // VIEW intents and intents with data name the note by a note link, a provider
                    // content uri, or a public note url.
                    Uri data = intent.getData();
                    if (NoteLinkUtils.isEvernoteNoteLink(data)) {
                        List<String> pathSegments = data.getPathSegments();
                        int size;
                        try {
                            // The fourth path segment is the guid; a link with fewer segments
                            // shows the invalid-link toast and closes the screen.
                            setNoteGuid(pathSegments.get(3));
                            size = pathSegments.size();
                        } catch (Exception unused) {
                            ToastUtils.showToast(com.obnevio.voicenote.R.string.invalid_note_link, Toast.LENGTH_LONG, 0);
                            finishActivity();
                            return false;
                        }
                        try {
                            // With more than five segments, the last one is assigned as
                            // linkedNotebookGuid even when empty. mIsLinkedNote is set only when it is
                            // non-empty.
                            if (size > 5 && !TextUtils.isEmpty(this.linkedNotebookGuid = pathSegments.get(pathSegments.size() - 1))) {
                                this.mIsLinkedNote = true;
                            }
                        } catch (Exception unused) {
                        }
                    } else if (!PublicNoteUrl.isValidUri(data)) {
                        try {
                            LOG.info("uri=" + data + "   Direct link to note with data uri", null);
                            // Provider uris carry user id and guid (two segments) or user id,
                            // linked notebook guid and guid (three). Example: segments 123 and G1
                            // give user 123 and guid G1, and an account whose user id is not 123
                            // gets dialog 302.
                            if (data != null && data.toString().startsWith(NoteProviderUris.contentAuthorityUri.toString())) {
                                List<String> pathSegments2 = data.getPathSegments();
                                if (pathSegments2 != null) {
                                    if (pathSegments2.size() == 2) {
                                        str = pathSegments2.get(0);
                                        setNoteGuid(pathSegments2.get(1));
                                    } else if (pathSegments2.size() == 3) {
                                        str = pathSegments2.get(0);
                                        this.linkedNotebookGuid = pathSegments2.get(1);
                                        setNoteGuid(pathSegments2.get(2));
                                        this.mIsLinkedNote = true;
                                    }
                                    int userId = 0;
                                    // An empty user id reads as 0; a non-numeric one throws and
                                    // ends in the invalid-link toast.
                                    if (!TextUtils.isEmpty(str)) {
                                        userId = Integer.valueOf(str).intValue();
                                    }
                                    if (userId != getAccount().info().getUserId()) {
                                        betterShowDialog(302, com.obnevio.voicenote.R.string.permission_denied);
                                        return false;
                                    }
                                }
                            }
                            // A uri that yielded no guid also counts as an invalid link.
                            if (TextUtils.isEmpty(getNoteGuid())) {
                                ToastUtils.showToast(com.obnevio.voicenote.R.string.invalid_note_link, Toast.LENGTH_LONG, 0);
                                finishActivity();
                                return false;
                            }
                        } catch (Exception unused3) {
                            ToastUtils.showToast(com.obnevio.voicenote.R.string.invalid_note_link, Toast.LENGTH_LONG, 0);
                            finishActivity();
                            return false;
                        }
                    } else {
                        try {
                            setNoteGuid(PublicNoteUrl.fromUri(data).getGuid());
                        } catch (Exception unused4) {
                            ToastUtils.showToast(com.obnevio.voicenote.R.string.invalid_note_link, Toast.LENGTH_LONG, 0);
                            finishActivity();
                            return false;
                        }
                    }
                }
            }
            // Once the guids are set, linked restrictions are fetched and any held checkbox
            // toggles are written.
            refreshNotebookRestrictions();
            updateCheckBoxes();
            boolean openedInOtherApp = this.openedInOtherApp;
            if (openedInOtherApp) {
                this.openedInOtherApp = openedInOtherApp;
                if (this.mActivity != null) {
                    this.otherAppHint.showHint(!openedInOtherApp);
                    if (TabletDetector.isTablet2()) {
                        WebView view = this.webView;
                        if (view != null) {
                            view.reload();
                        }
                        BetterFragmentActivity betterFragmentActivity = this.mActivity;
                        if (betterFragmentActivity instanceof DrawerNoteViewActivity) {
                            ((DrawerNoteViewActivity) betterFragmentActivity).setOpenedInOtherApp(openedInOtherApp);
                        }
                    }
                }
            }
            // Message 107 starts loading; the intent is kept for onActivityCreated.
            this.mHandler.sendEmptyMessage(107);
            this.pendingIntent = intent;
            return true;
        }
    }

    @Override
    protected void startMessageComposer(Avatar avatar) {
        // Opens the message composer with this note attached as a shared note, replies allowed,
        // under request code 300.
        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(this.mActivity);
        builder.setSharingNote(true);
        builder.setAttachmentType(AttachmentType.NOTE.getValue());
        builder.setNoteGuid(getNoteGuid());
        builder.setNotebookGuid(this.noteHelper.getNotebookGuid(0));
        builder.setLinked(this.mIsLinkedNote);
        builder.setBusiness(this.isBusiness);
        builder.setTitle(this.noteHelper.getTitle(0));
        builder.setAllowReply(true);
        builder.setOpenedFromNote(true);
        builder.setAvatar(avatar);
        builder.setRequestCode(300);
        startActivity(builder.build());
    }

    protected LockCallback getSyncStatus() {
        return this.noteLockListener;
    }

    @Override
    protected void onSearchClick() {
        BetterFragmentActivity activity = this.mActivity;
        // The tablet main activity handles search itself; other hosts use the base class.
        if (activity instanceof TabletMainActivity) {
            ((EvernoteFragmentActivity) activity).handleSearchClick();
        } else {
            super.onSearchClick();
        }
    }

    @Override
    protected void resetDialogState(EditText editText) {
        this.pendingDecryptResult = null;
    }

    @Override
    public boolean onBroadcastReceived(Context context, Intent intent) {
        TaggedLogger taggedLogger = LOG;
        taggedLogger.info(TextHelpers.builderOf("handleSyncEvent()::start::mbExited=").append(this.mbIsExited).append(" action=")
                .append(intent.getAction()).toString(), null);
        // Every path returns false; the work is done by sending message 101 or by direct calls.
        // Nothing runs while detached, exited or before a helper exists.
        if (!isAttachedToActivity() || this.mbIsExited || this.noteHelper == null) {
            return false;
        }
        String action = intent.getAction();
        String stringExtra = intent.getStringExtra("guid");
        if ("com.obnevio.voicenote.action.CONTENT_DONE".equals(action)) {
            // Example: CONTENT_DONE for this guid with usn 15 while the helper shows 14 sends 101,
            // provided no page load is staged and no toggles are held. A missing usn reads as 0.
            if (TextUtils.equals(stringExtra, getNoteGuid()) && !this.loadState.hasPendingContent() && intent.getIntExtra("usn", 0) != this.noteHelper.getUsn(0) && !hasCheckBoxChanges()) {
                LOG.debug("ACTION_CONTENT_DONE refreshing note", null);
                this.mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.voicenote.action.SYNC_DONE".equals(action)) {
            if (!hasCheckBoxChanges()) {
                // hasNewerVersion reads the database, so it runs on its own thread; held toggles
                // skip the check.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (hasNewerVersion()) {
                            NoteViewFragment.LOG.debug("Newer version downloaded, refreshing note", null);
                            mHandler.sendEmptyMessage(101);
                        }
                    }
                }).start();
            }
        } else if ("com.obnevio.voicenote.action.ACTION_RESOURCE_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), getNoteGuid())) {
                // The cache is reset so the rebuilt page renders even if the content hash is
                // unchanged.
                loadState.reset();
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.voicenote.action.REMINDER_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), getNoteGuid())) {
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.voicenote.action.CHUNK_DONE".equals(action)) {
            // Only linked notes react: a chunk for this note's linked notebook refetches its
            // restrictions.
            if (!this.mIsLinkedNote) {
                return false;
            }
            LOG.debug("NoteViewFragment::BroadcastActions.ACTION_CHUNK_DONE refreshing", null);
            String stringExtra2 = intent.getStringExtra("linked_notebook_guid");
            if (!TextUtils.isEmpty(stringExtra2) && stringExtra2.equals(this.linkedNotebookGuid)) {
                refreshNotebookRestrictions();
            }
        } else if ("com.obnevio.voicenote.action.SAVE_NOTE_DONE".equals(action)) {
            // Note type 3 is ignored entirely; for every other save the saving dialog closes
            // first.
            if (3 == intent.getIntExtra("note_type", 0)) {
                return false;
            }
            removeDialog(309);
            if (getNoteGuid() == null) {
                return false;
            }
            // A save that changed the note's guid is followed through old_guid; a save of another
            // note, or one from another account, is ignored.
            if (!getNoteGuid().equals(intent.getStringExtra("note_guid"))) {
                if (!getNoteGuid().equals(intent.getStringExtra("old_guid"))) {
                    return false;
                }
                setNoteGuid(intent.getStringExtra("note_guid"));
                if (isOtherAccount(AppLocator.accountManager().accountFromIntent(intent))) {
                    return false;
                }
                if (intent.hasExtra("is_linked_flag")) {
                    this.mIsLinkedNote = intent.getBooleanExtra("is_linked_flag", false);
                }
            }
            LOG.debug("ACTION_SAVE_NOTE_DONE refreshing note", null);
            this.loadState.reset();
            this.mHandler.sendEmptyMessage(101);
        } else if ("com.obnevio.voicenote.action.NOTE_UPLOADED".equals(action)) {
            // Type defaults to 2. Type 1 for this note's old guid switches to the new guid and
            // refreshes; type 2 refreshes only when resources were updated. The cache is reset in
            // either case.
            int intExtra = intent.getIntExtra("note_type", 2);
            if (TextUtils.equals(intent.getStringExtra("old_guid"), getNoteGuid())) {
                this.loadState.reset();
                if (intExtra == 1 && !TextUtils.isEmpty(stringExtra)) {
                    LOG.debug(TextHelpers.builderOf("new note uploaded currentGuid=").append(getNoteGuid()).append(" oldGuid=")
                            .append(intent.getStringExtra("old_guid")).append(" newGuid=")
                            .append(intent.getStringExtra("guid")).toString(), null);
                    setNoteGuid(stringExtra);
                    LOG.debug("ACTION_NOTE_UPLOADED refreshing note", null);
                    this.mHandler.sendEmptyMessage(101);
                } else if (intExtra == 2 && intent.getBooleanExtra("EXTRA_NOTE_RESOURCES_UPDATED", false)) {
                    LOG.debug("ACTION_NOTE_UPLOADED: NOTE_RESOURCES_UPDATED => refreshing note", null);
                    this.mHandler.sendEmptyMessage(101);
                }
            }
        } else if ("com.obnevio.voicenote.action.CORRUPTION_CLEARED".equals(action)) {
            try {
                // A cleared corruption for this note closes the repair dialog.
                if (TextUtils.equals(stringExtra, getNoteGuid())) {
                    betterRemoveDialog(312);
                }
            } catch (Throwable th) {
                LOG.error(th, null);
            }
        }
        return false;
    }

    @Override
    protected void loadNoteInfoAsync() {
        // Only one note-info load runs at a time. The flag is cleared when the posted step finds
        // the fragment exited or the query throws, and when the note info returns (request 107).
        if (this.noteInfoLoading) {
            return;
        }
        this.noteInfoLoading = true;
        new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // The guid is resolved through findUpdatedGuid before the query, and the
                    // resolved guid is what the move fields record.
                    String findUpdatedGuid = EvernoteService.findUpdatedGuid(getAccount(), getNoteGuid(), 0);
                    if (mIsLinkedNote) {
                        cursor = getAccount().provider().query(NoteProviderUris.noteUriFor(isInTrash(), mIsLinkedNote), new String[]{"linked_notebook_guid", "title"}, "guid=?", new String[]{findUpdatedGuid}, null);
                    } else {
                        cursor = getAccount().provider().query(NoteProviderUris.noteUriFor(isInTrash(), mIsLinkedNote), new String[]{"notebook_guid", "title"}, "guid=?", new String[]{findUpdatedGuid}, null);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        final String string = cursor.getString(0);
                        final String string2 = cursor.getString(1);
                        // The move fields are set from this thread; the note info screen itself is
                        // given getNoteGuid.
                        moveNoteGuid = findUpdatedGuid;
                        moveNotebookGuid = string;
                        moveTitle = string2;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NoteViewFragment fragment = NoteViewFragment.this;
                                if (fragment.mbIsExited) {
                                    fragment.noteInfoLoading = false;
                                    return;
                                }
                                Intent intent = new Intent();
                                // Tablets get the tablet drawer activity; the result arrives as
                                // request 107, which clears noteInfoLoading.
                                intent.setClass(mActivity, TabletDetector.isTablet2() ? TabletRightDrawerNoteInfoActivity.class : RightDrawerNoteInfoActivity.class);
                                EventTracker2.trackEvent("note", "note_action", "note_info", 0L);
                                intent.setData(NoteProviderUris.noteUriFor(isInTrash(), mIsLinkedNote).buildUpon().appendEncodedPath(getNoteGuid()).build());
                                intent.putExtra("NOTEBOOK_NAME", notebookName);
                                intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
                                intent.putExtra("NOTE_GUID", getNoteGuid());
                                if (noteAccess != null) {
                                    intent.putExtra("PERMISSIONS", Permissions.toBundle(noteAccess));
                                }
                                intent.putExtra("ExtraThreadId", messageThreadId);
                                intent.putExtra("EXTRA_READ_ONLY", isInTrash());
                                intent.putExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", noteHeader.isPublicShared());
                                startActivityForResult(intent, 107);
                            }
                        });
                    }
                } catch (Exception unused) {
                    noteInfoLoading = false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }.start();
    }

  // Remembers the hash of the content shown in the web view so unchanged content is not reloaded.
  private class ContentCache
  {
    /**
     * Hash of the content now in the page; null when nothing is loaded or it was found stale.
     */
    private byte[] loadedContentHash;
    /**
     * Hash staged for the load in flight; non-null means hasPendingContent, which makes
     * refreshNote wait.
     */
    private byte[] nextLoadContentHash;
    /**
     * False by default; when true, state changes are logged.
     */
    public boolean debug;
    
    ContentCache() {
      super();
      this.debug = false;
    }
    
    /**
     * With stageNextHash true and the content differing, the current hash is staged in
     * nextLoadContentHash and becomes the loaded hash when the page finishes; with stageNextHash
     * false nothing is staged.
     */
    public synchronized boolean isSameContentLoaded(final boolean stageNextHash) {
      byte[] array;
      boolean sameContent;
      // Example: loaded H1 with the helper now hashing H1 gives true and changes nothing. A helper
      // hash of H2 gives false, clears the loaded hash and, when staging, stores H2 for
      // onPageFinished. loadNote asks without staging, showWebView with it.
      if (this.loadedContentHash != null && NoteViewFragment.this.webView != null) {
        array = NoteViewFragment.this.computeContentHash();
        sameContent = Arrays.equals(this.loadedContentHash, array);
      }
      else {
        sameContent = false;
        array = null;
      }
      if (!sameContent) {
        this.loadedContentHash = null;
        if (stageNextHash) {
          if (array == null) {
            array = NoteViewFragment.this.computeContentHash();
          }
          this.nextLoadContentHash = array;
        }
        else {
          this.nextLoadContentHash = null;
        }
      }
      if (this.debug) {
        NoteViewFragment.LOG.debug("WebPageLoadState: isSameContentLoaded(" + stageNextHash + "): " + sameContent + " mNextLoadContentHash = " + Arrays.toString(this.nextLoadContentHash), null);
      }
      return sameContent;
    }
    
    /**
     * Called when the page finishes: the staged hash becomes the loaded one, and a non-null one
     * schedules a refresh 100 ms later, which refreshNote then no longer blocks.
     */
    public synchronized void onPageFinished() {
      if (this.debug) {
        NoteViewFragment.LOG.debug("WebPageLoadState: onPageFinished(): mNextLoadContentHash = " + Arrays.toString(this.nextLoadContentHash), null);
      }
      final byte[] nextLoadContentHash = this.loadedContentHash = this.nextLoadContentHash;
      this.nextLoadContentHash = null;
      if (nextLoadContentHash != null) {
        NoteViewFragment.this.scheduleRefresh(100L);
      }
    }
    
    public boolean hasLoadedContent() {
      return this.loadedContentHash != null;
    }
    
    public boolean hasPendingContent() {
      return this.nextLoadContentHash != null;
    }
    
    /**
     * Only the loaded hash is saved; a staged load is not carried across recreation.
     */
    public void saveState(final Bundle bundle) {
      final byte[] loadedContentHash = this.loadedContentHash;
      if (loadedContentHash != null) {
        bundle.putByteArray("NOTE_LOADED_CONTENT_HASH", loadedContentHash);
      }
    }
    
    public void reset() {
      // Both hashes are cleared together so the next showWebView loads the page again.
      synchronized (this) {
        if (this.debug) {
          NoteViewFragment.LOG.debug("WebPageLoadState: reset():", null);
        }
        this.loadedContentHash = null;
        this.nextLoadContentHash = null;
      }
    }
    
    public void restoreState(final Bundle bundle) {
      // A missing key gives null, meaning nothing loaded.
      this.loadedContentHash = bundle.getByteArray("NOTE_LOADED_CONTENT_HASH");
    }
  }
  

    /**
     * Past 25 percent progress, asks the page to set up its checkbox blocks, only for editable
     * notes without a content class.
     */
    class NoteChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isAttachedToActivity()) {
                return;
            }
            if (newProgress > 25) {
                // stateLock keeps the exit flag, autoEdit and noteHelper from changing between the
                // check and the script call. The call can repeat on later progress events, so the
                // script has to tolerate running more than once.
                synchronized (stateLock) {
                    if (!mbIsExited && autoEdit && TextUtils.isEmpty(noteHelper.getContentClass(0))) {
                        webView.loadUrl("javascript:initCheckBoxBlocks();");
                    }
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Reset by loadResourceInfo.
     */
    private boolean hasLinkedImage;

    /**
     * Set by loadClipType; shows the clip-again menu item and the page's clip-again button.
     */
    protected boolean clippable;

    protected View secondaryView;

    /**
     * Bytes of resources not yet cached, summed by loadResourceInfo.
     */
    private long lastUpdateTime;

    protected String pendingMessage = null;

    /**
     * Set by loadResourceInfo when the note has any resource; the export item depends on it.
     */
    private boolean hasResources = false;

    @Override
    protected void updateMenuItem(Menu menu, MenuItem item) {
        // Each item's visibility follows the state read while loading; items not named here go to
        // the base class.
        switch (item.getItemId()) {
            case R.id.slideshow:
                // Slideshow shows when an image lacks an ink signature and is enabled once content
                // is visible.
                if (isDecryptRequired) {
                    item.setVisible(true);
                    item.setEnabled(contentVisible);
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.export_res:
                if (hasResources && !AppLocator.features().isEnabledGlobally()) {
                    item.setVisible(true);
                    item.setEnabled(contentVisible);
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.fit_to_screen:
                // Fit is shown only after an image-based load, and in fit mode it offers full
                // size; when fitMode is false only the title changes.
                if (hasFinishedLoad) {
                    if (fitMode) {
                        item.setVisible(true);
                        item.setTitle(R.string.full_size);
                    } else {
                        item.setTitle(R.string.fit_to_screen);
                    }
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.clip_again:
                item.setVisible(clippable);
                break;
            case R.id.full_screen:
                // Full screen on needs the host active and enabled with canHandle false; off needs
                // canHandle true. Hosts that are not NoteListActionHandler hide both.
                if (mActivity instanceof NoteListActionHandler) {
                    final NoteListActionHandler handler = (NoteListActionHandler) mActivity;
                    item.setVisible(handler.isActive() && handler.isEnabled() && !handler.canHandle());
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.full_screen_off:
                if (mActivity instanceof NoteListActionHandler) {
                    final NoteListActionHandler handler = ((NoteListActionHandler) mActivity);
                    item.setVisible(handler.isActive() && handler.isEnabled() && handler.canHandle());
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.create_task:
                // Create task and print each follow an application capability check.
                if (!((Evernote) mActivity.getApplication()).isBlurTaskifySupported()) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
                break;
            case R.id.print:
                if (!((Evernote) mActivity.getApplication()).isMotoPrintSupported2()) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
                break;
            case R.id.add_to_contacts:
                if (!(bizCardView instanceof CardscanBizCardView)) {
                    item.setVisible(false);
                }
                // the item is then also handled by the base class
            default:
                super.updateMenuItem(menu, item);
                break;
        }
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    /**
     * Shows dialog 313 and asks NoteLockManager to update the local note; noteLockListener closes
     * the dialog when the answer comes, and a throw closes it here with a toast.
     */
    @Override
    protected void reloadNote2() {
        try {
            EventTracker2.trackEvent("note", "note_action", "refresh", 0L);
            betterShowDialog(313, R.string.updating_note);
            mHandler.removeCallbacks(reloadRunnable);
            NoteLockManager.forAccount(getAccount()).updateLocalNote(getNoteGuid(), mIsLinkedNote, linkedNotebookGuid,
                    notebookRestrictions, isBusiness, noteLockListener);
        } catch (Throwable e) {
            betterRemoveDialog(313);
            mHandler.removeCallbacks(reloadRunnable);
            ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0);
            LOG.error("reloadNote() exception:", e);
        }
    }

    @Override
    protected void retryLoad() {
        // The cache is reset first so the reloaded note renders again.
        loadState.reset();
        reloadNote2();
    }

    /*
     * Builds the dialog for the given id; for some ids resId carries a string resource to show.
     */
    @Override
    public Dialog buildDialog(int id, final int resId) {
        switch (id) {
            case 313: {
                // Progress dialog 313, closed neither by touch nor by back, with resId as its
                // text.
                ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(resId));
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                return dialog;
            }
            case 304:
                // Asks how a linked notebook should sync, shown by showNoteNotFound when the
                // notebook has no entry. Every way out closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.sync_preferences_dialog, null);
                final RadioGroup selectionGroup = (RadioGroup) layout.findViewById(R.id.selection_group);
                final RadioButton dontSyncButton = (RadioButton) layout.findViewById(R.id.dont_sync);
                final RadioButton offlineSyncButton = (RadioButton) layout.findViewById(R.id.offline);
                if (AppLocator.features().isEnabledForAccount(Features.Feature.OFFLINE_NOTEBOOK, getAccount())) {
                    offlineSyncButton.setVisibility(View.VISIBLE);
                } else {
                    offlineSyncButton.setVisibility(View.GONE);
                }
                dontSyncButton.setChecked(true);
                builder.setView(layout);
                String name = getAccount().notebookHelper().getNotebookNameOrShareName(notebookGuid, true);
                builder.setTitle(String.format(mActivity.getString(R.string.sync_preference_title), name));
                // The preselected button is remembered, so OK without a change writes nothing.
                final int initialCheckedId = selectionGroup.getCheckedRadioButtonId();
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int checkedRadioButtonId = selectionGroup.getCheckedRadioButtonId();
                        if (initialCheckedId != checkedRadioButtonId) {
                            NotebookPrivilege privilege = NotebookPrivilege.NONE;
                            // Don't sync maps to NEVER, offline to ALL, sync to META; the value is
                            // written to the linked notebook row and a sync started.
                            switch (checkedRadioButtonId) {
                                case R.id.dont_sync:
                                    LOG.info("Don't Sync Chosen", null);
                                    privilege = NotebookPrivilege.NEVER;
                                    break;
                                case R.id.offline:
                                    LOG.info("Offline Chosen", null);
                                    privilege = NotebookPrivilege.ALL;
                                    break;
                                case R.id.sync:
                                    LOG.info("Sync Chosen", null);
                                    privilege = NotebookPrivilege.META;
                                    break;
                            }
                            ContentValues values = new ContentValues();
                            values.put("sync_mode", privilege.getValue());
                            getAccount().providerWriter().update(
                                    NoteProviderUris.LinkedNotebooks.CONTENT_URI,
                                    values, "guid=?",
                                    new String[]{notebookGuid});
                            SyncService.startSync(Evernote.getAppContext(), null, new StringBuilder("notebook {")
                                    .append(notebookGuid)
                                    .append(
                                            "} not synced, ").append(getClass().getName())
                                    .toString());
                        }
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                return builder.create();
            case 302: {
                // Without a message resource no dialog is built.
                if (resId <= 0) {
                    return null;
                }
                // These messages mean the note cannot be shown, so OK or back also closes the
                // screen.
                final boolean finish = (
                        resId == R.string.no_longer_have_access_to_note ||
                                resId == R.string.permission_denied ||
                                resId == R.string.note_not_found ||
                                resId == R.string.note_not_found_helpful ||
                                resId == R.string.webview_not_available);

                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.note_load_error)
                        .setMessage(resId)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(302);
                                if (finish) {
                                    finishActivity();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                LOG.d("onCancel", null);
                                if (finish) {
                                    finishActivity();
                                }

                            }
                        }).create();
            }
            case 312: {
                final EnmlRepairDialog dialog = new EnmlRepairDialog(mActivity);
                // Whether a previous draft exists is looked up only while the cached answer is
                // null.
                if (enmlRepairState == null) {
                    try {
                        enmlRepairState = Draft.hasDraftContent(getAccount(), getNoteGuid(), mIsLinkedNote);
                    } catch (Throwable e) {
                        LOG.error(e, null);
                    }
                }
                String text = Evernote.getAppContext().getString(R.string.enml_error_usr_msg_no_title);
                Spanned spanned = Html.fromHtml(text);
                final TextView errorView = (TextView) dialog.findViewById(R.id.error_message);
                if (errorView != null) {
                    errorView.setText(spanned);
                }

                // Revert to last is offered only when the lookup said true; null or false hides
                // it.
                if (!Boolean.TRUE.equals(enmlRepairState)) {
                    dialog.hideRevertToLast();
                }

                dialog.setListener(new EnmlRepairDialog.RepairListener() {

                    // Later closes the screen; both repair choices show dialog 301 while
                    // EnmlAsyncTask runs, then reload the note, or toast and close on error.
                    @Override
                    public void onLater() {
                        betterRemoveDialog(312);
                        finishActivity();
                    }

                    @Override
                    public void onRevertToLast() {
                        betterRemoveDialog(312);
                        try {
                            EnmlAsyncTask enmlAsyncTask = new EnmlAsyncTask(getAccount(), new AsyncCallback() {

                                @Override
                                public void onResult(Exception exception, Object noteGuid) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        removeDialog(301);
                                        if (exception != null) {
                                            // Rethrowing sends a task error through the same catch
                                            // as local failures.
                                            throw exception;
                                        }
                                        loadNote();
                                    } catch (Exception e) {
                                        LOG.error(e, null);
                                        ToastUtils.show(R.string.operation_failed, 1, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                            showDialog(301);
                            enmlAsyncTask.revertToLastVersion(getNoteGuid(), mIsLinkedNote, true, null);
                        } catch (Exception e) {
                            LOG.error(e, null);
                            ToastUtils.show(R.string.operation_failed, 1, Gravity.CENTER);
                            finishActivity();
                        }
                    }

                    @Override
                    public void onRevertToPlainText() {
                        betterRemoveDialog(312);
                        try {
                            EnmlAsyncTask enmlAsyncTask = new EnmlAsyncTask(getAccount(), new AsyncCallback() {

                                @Override
                                public void onResult(Exception exception, Object noteGuid) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        removeDialog(301);
                                        if (exception != null) {
                                            throw exception;
                                        }
                                        loadNote();
                                    } catch (Exception e) {
                                        LOG.error(e, null);
                                        ToastUtils.show(R.string.operation_failed, 1, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                            showDialog(301);
                            enmlAsyncTask.convertToPlainText(getAccount(), getNoteGuid(), mIsLinkedNote, true);
                        } catch (Exception e) {
                            LOG.error(e, null);
                            ToastUtils.show(R.string.operation_failed, 1, Gravity.CENTER);
                            finishActivity();
                        }

                    }
                });
                return dialog;
            }
            case 314: {
                EventTracker2.trackPageView("/webclipper_reclip_dialog");

                // The picked label is compared with string resources: the login one opens dialog
                // 315, the bad-article one sends reason reclip_bad, anything else reclip_other.
                final String[] items = mActivity.getResources().getStringArray(R.array.clip_again_items);
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.clip_again_title)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String item = items[i];
                                if (item.equals(mActivity.getString(R.string.clip_again_requires_login))) {
                                    betterRemoveDialog(314);
                                    betterShowDialog(315);
                                } else {
                                    String reason = item.equals(mActivity.getString(R.string.clip_again_bad_article))
                                            ?
                                            "reclip_bad" : "reclip_other";
                                    startClipper(reason);
                                }
                            }
                        }).create();
            }
            // The menu's Delete asks first; confirmed, the note goes to the trash as the note list's
            // delete sends its notes, and the view closes.
            case 303:
                return new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.delete_note_confirm)
                        .setPositiveButton(R.string.delete, (dialog, which) -> {
                            betterRemoveDialog(303);
                            NoteListFragment.trashNotes(getAccount(), mIsLinkedNote, Collections.singletonList(getNoteGuid()));
                            finishActivity();
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> betterRemoveDialog(303))
                        .create();
            case 323:
                return DialogHelper.createTooltipDialog(mActivity, R.string.back_to_work_chat_from_note_tooltip_title);
            case 319:
                return ContextManager.showEducationDialog(mActivity, 0);
            case 318:
                return buildCoachMarkDialog();
            case 322:
                return buildWorkChatDialog();
        }
        return super.buildDialog(id, resId);
    }

    @Override
    protected void prepareNote() {
        // The title is taken from the helper before the base class's prepareNote runs.
        mNoteTitle = noteHelper.getTitle(0);
        super.prepareNote();
    }

    /**
     * Decrypts the pending block with the typed passphrase on the thread pool. On success the
     * content is stored and the page's replace script runs for the block's index; on failure a
     * toast shows and the hint dialog asks again.
     */
    @Override
    protected void decryptBlock(final String passphrase) {
        final AsyncTask<Void, Void, String> loader = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                showProgress(true);
            }

            @Override
            protected String doInBackground(Void... params) {
                if (isAttachedToActivity()) {
                    DecryptResult current = decryptResult;
                    if (current != null) {
                        // The AES flag picks decryptAlternate; other ciphers use decryptDefault.
                        if (current.encrypt) {
                            return EvernoteEncryption.decryptAlternate(current.encryptedContent, passphrase);
                        }

                        return EvernoteEncryption.decryptDefault(current.encryptedContent, passphrase);
                    }
                }
                // Detached or nothing pending: the pending block is dropped and null returned.
                decryptResult = null;
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (isAttachedToActivity()) {
                    // decryptResult can have been cleared meanwhile, and then nothing is shown.
                    if (decryptResult != null) {
                        showProgress(false);
                        if (result == null) {
                            ToastUtils.show(R.string.failed_to_decrypt_content, Toast.LENGTH_LONG, 0);
                            showPendingDialog();
                        } else {
                            decryptResult.content = result;
                            webView.loadUrl(new StringBuilder("javascript:replaceEncryptedBlockAtIndexWithContent(")
                                    .append(Integer.toString(decryptResult.index)).append(");")
                                    .toString());
                        }
                    }
                }
            }
        };

        // AsyncTask must be started on the main thread, so the start is posted there.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    public void showMessageInWebView(int resId, String url) {
        // Appends a centred div holding a button built from the string and url to the page's body;
        // the html sits inside a single-quoted script string.
        String html = WebClipUtils.buildLoginButton(mActivity.getString(resId), url);
        StringBuilder builder = new StringBuilder(
                "javascript:(function() {var div = document.createElement('div');div.style.textAlign='center';div.style.marginTop='2em';div.innerHTML='");
        builder.append(html);
        builder.append("';document.body.appendChild(div);})();");
        webView.loadUrl(builder.toString());
    }

    @Override
    public void filterMenu(Menu menu) {

        // The edit button is refreshed first; no menu, no helper or a trashed note stops here.
        refreshSkittle();
        if (menu == null || !updateMenuVisibility(menu)) {
            return;
        }
        if (updateMenuVisibility(menu)) {
            // A locked notebook or no read permission leaves only work chat and share, greyed out,
            // and settings.
            if (isNotebookLocked() || noteAccess.noRead) {
                for (MenuItem item : ToolbarUtils.getMenuItems(menu)) {
                    switch (item.getItemId()) {
                        case R.id.note_view_work_chat:
                        case R.id.share:
                            configureMenuItem(item, false);
                            break;
                        case R.id.settings:
                            item.setVisible(true);
                            break;
                        default:
                            item.setVisible(false);
                            break;
                    }
                }
            } else {
                super.filterMenu(menu);
            }
        }
    }

    public void loadResourceInfo(String source, String contentClass, String noteGuid, String linkedNotebookGuid) {
        // Runs in loadNote's background step: resets the flags, then walks the note's resources
        // and sets them again.
        hasFinishedLoad = false;
        hasResources = false;
        isDecryptRequired = false;
        hasLinkedImage = false;
        imageBytes = 0;

        // Web and mail clips never set hasFinishedLoad.
        boolean checkForAttachments = ("web.clip".equalsIgnoreCase(source) ||
                "mail.smtp".equalsIgnoreCase(source) || "mail.clip".equalsIgnoreCase(source));
        Cursor cursor = null;
        lastUpdateTime = 0;
        // Example: canEdit false with 2 attachments starts lastUpdateTime at 2; uncached resources
        // of 1000 and 2500 bytes then bring it to 3502.
        if (!canEdit) {
            lastUpdateTime = attachmentCount;
        }
        try {
            // The guid is resolved through findUpdatedGuid; linked notes also match the linked
            // notebook guid.
            String findNoteguid = EvernoteService.findUpdatedGuid(getAccount(), noteGuid, 0);
            if (linkedNotebookGuid != null) {
                cursor = getAccount().providerReader()
                        .query(NoteProviderUris.LinkedResources.CONTENT_URI,
                                new String[]{"guid", "mime", "cached", "length", "ink_signature"},
                                "note_guid=? AND linked_notebook_guid=?",
                                new String[]{findNoteguid, linkedNotebookGuid}, null);
            } else {
                cursor = getAccount().providerReader()
                        .query(NoteProviderUris.Resources.CONTENT_URI,
                                new String[]{"guid", "mime", "cached", "length", "ink_signature"},
                                "note_guid=?",
                                new String[]{findNoteguid}, null);
            }

            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    hasResources = true;
                    String mime = cursor.getString(1);
                    // A cached value of 0 adds the resource's length to lastUpdateTime.
                    if (cursor.getInt(2) == 0) {
                        lastUpdateTime += (long) cursor.getInt(3);
                    }
                    if (!TextUtils.isEmpty(mime)) {
                        String signature = cursor.getString(4);
                        if (mime.startsWith("image/")) {
                            // An image with no ink signature sets isDecryptRequired and adds its
                            // length to imageBytes.
                            if (signature == null) {
                                isDecryptRequired = true;
                                imageBytes += cursor.getInt(3);
                            }
                            if (!checkForAttachments) {
                                if (TextUtils.isEmpty(contentClass) || ContentClass.SKITCH.getValue().equals(
                                        contentClass)) {
                                    hasFinishedLoad = true;
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // ignored; the flags keep what was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ViewGroup loadingMsgLayout;

    /**
     * Set by loadClipType for a web clip note; the page then shows a view-original button.
     */
    protected boolean isLocalClip;

    protected String pendingString = null;

    protected boolean pendingFlag = false;

    protected long pendingTime = 0L;

    /**
     * True while DIALOG_MARKUP is up or about to show; onResume shows it again, and its buttons
     * and cancel clear the flag.
     */
    protected boolean isSharing = false;

    public void updateSlideOutLayout(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // Takes web view scroll positions and decides whether the header slides and whether the
        // edit button expands.
        if (isLongPressHandled) {
            syncScrollWithWebView();
            return;
        }
        syncScrollWithWebView();
        final int webViewHeight = webView.getHeight();
        // The controller answers only when the edit button's state should change; an empty answer
        // leaves header and button alone.
        final Optional<Boolean> optEditVisible = skittleController.onScroll(scrollY, oldScrollY);
        if (optEditVisible.isPresent()) {
            final boolean editVisible = optEditVisible.get();
            // The header slides only if twice its height fits the web view: a 200 px header with a
            // 500 px web view slides, with 350 px it stays at rest and follows the scroll.
            if (slideOutLayout.getHeight() * 2 <= webViewHeight) {
                if (slideOutLayout.isExpanded() != editVisible) {

                    final int skittleFrameHeight = contentFrame.getHeight();
                    // The header changes only once the scroll passes the header frame's height;
                    // the frame is then reset to 0 unless the header is placed back at rest.
                    if (scrollY > skittleFrameHeight) {
                        if (oldScrollY <= skittleFrameHeight) {
                            if (editVisible && slideOutLayout.getCurrentOffset() == slideOutLayout.getRestOffset()) {
                                slideOutLayout.setImmediateRestState(true, 0, true);
                                contentFrame.scrollTo(0, scrollY);
                            } else {
                                slideOutLayout.setExpanded(editVisible);
                                if (!editVisible) {
                                    slideOutLayout.requestLayout();
                                }
                                contentFrame.scrollTo(0, 0);
                            }
                        } else {
                            slideOutLayout.setExpanded(editVisible);
                            if (!editVisible) {
                                slideOutLayout.requestLayout();
                            }
                            contentFrame.scrollTo(0, 0);
                        }
                        // The controller's scroll tracking restarts after each change.
                        skittleController.resetScroll();
                    }
                }
            } else {
                if (!slideOutLayout.isExpanded()) {
                    slideOutLayout.setImmediateRestState(true, 0, true);
                    contentFrame.scrollTo(0, scrollY);
                }
            }

            if (editSkittle.isExpanded() != editVisible) {
                editSkittle.setExpanded(editVisible);
                skittleController.resetScroll();
            }
        }
    }

    @Override
    protected void onNoteLoaded(boolean fromCache) {
        // A note served from cache is rebuilt through message 101, and the edit button is
        // refreshed.
        if (fromCache) {
            mHandler.sendEmptyMessage(101);
            refreshSkittle();
        }
    }

    protected void appendMarkedUpResource(DraftResource draftResource) {
        // Runs on the worker thread started by DIALOG_MARKUP's add choice: adds the edited file to
        // the note as a new resource, looking its MIME type up from the uri when missing.
        LOG.debug("Appending marked up resource.", null);
        Exception exception;
        try {
            DraftEditHelper draftEditHelper =
                    new DraftEditHelper(getNoteGuid(), this.linkedNotebookGuid, this.mIsLinkedNote, getAccount().getSessionInfo());
            if (TextUtils.isEmpty(draftResource.mime)) {
                draftResource.mime = MimeTypes.getMimeType(draftResource.getUri(), mActivity);
            }
            draftEditHelper.appendResource2(mActivity, draftResource, -1L, false);
            return;
        } catch (Exception localException) {
            exception = localException;
            LOG.error("appendResource()::Unable to save markup", exception);
        }

        // Only the failure path reaches here: it closes the saving dialog and shows a toast on the
        // main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(309);
                if (mActivity != null)
                    ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0);
            }
        });
    }

    protected void loadClipType() {
        // Both flags start false, so a missing source url or an Android clipper source leaves the
        // note without clip actions.
        isLocalClip = false;
        clippable = false;

        // Notes clipped by the Android web clipper are left as they are
        final String sourceUrl = noteHelper.getSourceUrl(0);
        if ((sourceUrl == null) || sourceUrl.toLowerCase().contains("/webclipper/android/")) {
            return;
        }

        // A web clip content class marks a local clip, which the ANDROID_CLIP_TYPE attribute below
        // can override.
        if (ContentClass.WEB_CLIP.getValue().equals(noteHelper.getContentClass(0))) {
            isLocalClip = true;
        }

        Cursor cursor = null;
        final Uri attrUri = mIsLinkedNote ? NoteProviderUris.LinkedNoteAttrData.uri : NoteProviderUris.NoteAttrData.uri;

        try {
            cursor = getAccount().getNotebookProvider()
                    .query(attrUri, new String[]{"key", "value"}, "guid=?", new String[]{noteHelper.getGuid(0)}, null);
            if ((cursor == null) || !cursor.moveToFirst()) {
                return;
            }

            do {
                final String key = cursor.getString(cursor.getColumnIndex("key"));
                // The first ANDROID_CLIP_TYPE row decides: article makes the note clippable unless
                // it is a local clip, local clears both flags, and any other value leaves them.
                if ("ANDROID_CLIP_TYPE".equals(key)) {
                    final String type = cursor.getString(cursor.getColumnIndex("value"));
                    if (!isLocalClip && ClipRecord.ClipMode.ARTICLE.getDbValue().equals(type)) {
                        clippable = true;
                    } else if (ClipRecord.ClipMode.LOCAL.getDbValue().equals(type)) {
                        clippable = false;
                        isLocalClip = false;
                    }
                    return;
                }
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Either sync status key triggers checkLowMemoryState.
        if ("SYNC_STATUSE".equals(key) || "SYNC_STATUS_FLAGS".equals(key)) {
            checkLowMemoryState();
        }
    }

    protected void clearLoadingAnimation() {
        // Called from background tasks, so the clear is posted to the view's thread.
        if (loadingView.getAnimation() != null) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.clearAnimation();
                }
            });
        }
    }

    /**
     * Copies the attachment to a temp file, records its timestamp and opens it in an editing app
     * for request 105; with no such app, or on any failure, the no-app toast shows.
     */
    protected void editAttachment(Uri uri, String fileName, String mimeType) {

        try {
            EventTracker2.trackEvent("internal_android_click", "NoteViewFragment", "editAttachment", 0L);

            srcUri = uri;
            resultUri = DeviceHelper.createTempFileUri(fileName, mimeType, true);

            UriFileUtils.copyUriToFile(mActivity, getNoteGuid(), uri, new File(resultUri.getPath()));

            modifiedTimestamp = FileUtils2.getFileLastModified(resultUri);

            final Intent markupIntent =
                    new Intent("android.intent.action.EDIT").setDataAndType(resultUri, mimeType);

            markupIntent.putExtra("is_evernote_premium",
                    AppLocator.features().isEnabled(Features.Feature.PDF_ANNOTATION, getAccount()));

            // Storage migration is postponed only when an app will open the copy.
            if (ActivityTracker.queryExportedActivities(markupIntent).size() > 0) {
                StorageMigrationJob.postponeMigration();
                startActivityForResult(markupIntent, 105);
            } else {
                EventTracker2.trackEvent("internal_android_show", "NoteViewFragment",
                        "NoEditAttachmentFound", 0L);
                ToastUtils.show(R.string.no_app_found, Toast.LENGTH_LONG, 0);
            }
        } catch (Exception ex) {
            ToastUtils.show(R.string.no_app_found, Toast.LENGTH_LONG, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity's intent is used unless another one is pending; saved bextra extras are
        // merged in before it is handled again.
        super.onActivityCreated(savedInstanceState);
        LOG.debug("onActivityCreated()", null);
        if (this.pendingIntent == null)
            this.pendingIntent = this.mActivity.getIntent();
        // Restores the extras saved under "bextra" into the intent before it is handled again.
        // The saved bundle may not contain that key.
        if (savedInstanceState != null) {
            Bundle localBundle = savedInstanceState.getBundle("bextra");
            if (localBundle != null)
                this.pendingIntent.putExtras(localBundle);
        }
        handleIntent(this.pendingIntent);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        // Handles each request code, then the markup results 103 and 105, then toasts msgId if one
        // was set, and finally passes the result to the base class.
        LOG.info("onActivityResult()::requestCode=" + requestCode + " resultCode=" + resultCode, null);

        int msgId = -1;

        switch (requestCode) {
            case 2:
                // Request 2 rebuilds the helper through handleResultData.
                if (resultCode == Activity.RESULT_OK)
                    handleResultData(intent);
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Request 1 returns the note's new tags.
                    ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("TAGS");
                    this.noteHeader.updateTags(stringArrayListExtra, null);
                }
                break;
            case 100:
                // After the editor (request 100) an in-app message for finished notes may show.
                final MessageManager msgManager =
                        MessageManager.getInstance();
                msgManager.showDialog(NoteViewFragment.this.mActivity,
                        getAccount(), InAppMessage.Trigger.NOTE_DONE);
                break;
            case 3:
                // Notebook picker: fromMarkup is cleared so the picker can open again.
                this.fromMarkup = false;
                if ((resultCode == Activity.RESULT_OK) && (intent != null)) {
                    String noteGuid = this.moveNoteGuid;
                    String previousNbGuid = this.moveNotebookGuid;
                    String previousNoteTitle = this.moveTitle;
                    boolean previousNoteIsBusiness = this.mIsLinkedNote;
                    String newNbGuid = intent.getStringExtra("EXTRA_NB_GUID");
                    // Only a different notebook moves the note; the move runs on its own thread
                    // behind a progress view, with the source account captured now.
                    if (!previousNbGuid.equals(newNbGuid)) {
                        String newNbName = intent.getStringExtra("EXTRA_NB_TITLE");
                        boolean newNoteIsBusiness = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                        AbstractAccount targetAccount = AppLocator.accountManager().getAccountFromIntent(intent);
                        ProgressHelper.INSTANCE.showProgress(this.mActivity);
                        final AbstractAccount sourceAccount = getAccount();
                        new Thread(() -> {
                            MoveNotesAsyncTask.moveNote(sourceAccount, targetAccount, java.util.Collections.singletonList(noteGuid),
                                    previousNoteIsBusiness, newNbGuid, newNbName, newNoteIsBusiness, this);
                            mHandler.post(ProgressHelper.INSTANCE::dismissProgress);
                        }, "MoveNote").start();
                    }
                }
                // The move fields are cleared whatever the picker returned.
                this.moveTitle = null;
                this.moveNoteGuid = null;
                this.moveNotebookGuid = null;
                break;
            case 102:
                // A missing result intent shows nothing; the result code is not looked at.
                if (intent == null) {
                    break;
                }
                if (intent.getBooleanExtra("create_taskify_result", false)) {
                    ToastUtils.show(R.string.add_to_task_success, Toast.LENGTH_SHORT, 0);
                } else {
                    ToastUtils.show(R.string.add_to_task_failed, Toast.LENGTH_SHORT, 0);
                }
                break;
            case 8:
                // Request 8 refreshes the helper.
                if ((resultCode == Activity.RESULT_OK) && (intent != null)) {
                    this.noteHelper.refresh();
                }
                break;
            case 107:
                // The note info screen returned: noteInfoLoading is cleared so it can open again.
                isScriptReady = false;
                noteInfoLoading = false;
                break;
        }

        if (requestCode == 103 || requestCode == 105) {

            long modTimestamp = -1;

            // A RESOURCE JSON describes the edited resource; without one, the returned data uri,
            // else the earlier resultUri, is checked for its timestamp.
            if ((intent != null) && intent.hasExtra("RESOURCE")) {
                final String jsonResource = intent.getStringExtra("RESOURCE");
                if (jsonResource != null) {
                    try {
                        final JSONObject json = new JSONObject(jsonResource);
                        draftResource = new DraftResource(json);
                        // A resource without a uri counts as a parse failure, reported and
                        // toasted.
                        if (draftResource.getUri() == null) {
                            throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.");
                        }

                        modTimestamp = FileUtils2.getFileLastModified(draftResource.getUri());
                    } catch (Exception ex) {
                        LOG.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", ex);
                        ErrorReporter.reportException(new AppGlobals.ReportedException(ex));
                        msgId = R.string.operation_failed;
                    }
                }
            } else {
                if ((intent != null) && (intent.getData() != null)) {
                    resultUri = intent.getData();
                }

                modTimestamp = FileUtils2.getFileLastModified(resultUri);
            }

            // Skipped when the returned resource could not be parsed
            if (msgId == -1) {
                // Example: the copy was modified at 1000 before editing; a cancel with a timestamp
                // of 1500 still counts as edited, while a cancel at 1000 gives the no-file-edited
                // toast and drops the result.
                if ((resultCode == Activity.RESULT_OK) || (modTimestamp > modifiedTimestamp)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An earlier markup dialog is removed first, so the new result gets a
                            // freshly built one.
                            if (isSharing) {
                                removeDialog(307);
                            }
                            showDialog(307);
                            isSharing = true;
                        }
                    });
                } else {
                    msgId = R.string.no_file_edited;
                    resultUri = null;
                    draftResource = null;
                }
            }
        }

        if (msgId != -1) {
            ToastUtils.show(msgId, Toast.LENGTH_SHORT, 0);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Acts only while a render is pending and the load has not finished.
        if ((!this.isRenderPending) || (this.isLoadingInProgress))
            return;
        if (this.fadeAnimation != null)
        {
            AnimationUtil.cancelAnimation(this.fadeAnimation);
            this.fadeAnimation = null;
        }
        if (this.fadeAnimation != null)
        {
            AnimationUtil.cancelAnimation(this.fadeAnimation);
            this.fadeAnimation = null;
        }
        this.loadingMsgLayout = ((ViewGroup)this.bottomPanel.findViewById(R.id.loading_note_msg_layout));
        TextView localTextView = (TextView)this.bottomPanel.findViewById(R.id.loading_note_msg_layout_txt);
        // The loading message is hidden and the content container shown.
        this.loadingMsgLayout.setVisibility(View.INVISIBLE);
        this.contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // Every context item starts with page url loads allowed again.
        contextHandled = false;

        switch (item.getItemId()) {
            case R.id.open_link: {
                EventTracker2.trackEvent("internal_android_context", "NoteViewFragment", "open", 0L);
                handleUrl(decryptedTitle);
                return true;
            }
            case R.id.view:
            case R.id.play: {
                EventTracker2.trackEvent("internal_android_context", "NoteViewFragment", "view", 0L);
                // Images open in the gallery at their uri; other types go through handleUrl.
                if (pendingFilePath != null && pendingFilePath.startsWith("image")) {
                    EventTracker2.trackEvent("internal_android_show", "NoteViewActivity/slideshow", "", 0L);
                    openGallery(pendingMimeType, null);
                } else {
                    handleUrl(pendingMimeType);
                }
                return true;
            }
            case R.id.markup: {
                EventTracker2.trackEvent("internal_android_context", "NoteViewFragment", "skitch", 0L);

                try {
                    EventTracker2.trackEvent("note", "note_action", "markup", 0L);

                    // The image is the markup source, and a new temp uri receives the result for
                    // request 103; audio pauses first.
                    srcUri = Uri.parse(pendingMimeType);
                    resultUri = DeviceHelper.createTempImageUri(true);

                    final Intent markupIntent = new Intent("com.evernote.skitch.ACTION_INNER_MARKUP_IMAGE");
                    AppLocator.accountManager().putAccountInIntent(markupIntent, getAccount());
                    markupIntent.setClass(mActivity, ImageMarkupActivity.class);
                    markupIntent.setDataAndType(srcUri, "image/*");
                    markupIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    markupIntent.putExtra("com.evernote.skitch.EXTRA_OUTPUT", resultUri);

                    audioPlayer.pause();
                    launchIntentForResult(markupIntent, 103);
                } catch (Exception ex) {
                    ToastUtils.show(R.string.no_activity_found, Toast.LENGTH_SHORT, 0);
                    // A failed start clears resultUri, so a later result is not matched to this
                    // markup.
                    resultUri = null;
                }

                return true;
            }
            case R.id.edit: {
                // The resource's MIME type is read off the main thread before an editing app opens
                // it.
                Uri uri = Uri.parse(pendingMimeType);
                (editTask = new ResourceInfoTask(this, "edit")).execute(uri);
                return true;
            }
            case R.id.save: {
                EventTracker2.trackEvent("internal_android_context", "NoteViewFragment", "save", 0L);
                saveAttachment(getAccount(), pendingMimeType, getNoteGuid(), mIsLinkedNote);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A dialog that was on screen is shown again if it belongs to this fragment, before the
        // base class restores its own state.
        if (savedInstanceState != null)
            this.displayedDialogId = savedInstanceState.getInt("SI_DISPLAYED_DIALOG", -1);
        if ((this.displayedDialogId > 0) && (ClientUtils.isDialogOfFragment(this.displayedDialogId, this)))
            betterShowDialog(this.displayedDialogId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // currentPageIndex holds the menu resource inflated here.
        int menuResId = this.currentPageIndex;
        this.mActivity.showingContextMenu(this);

        this.mActivity.getMenuInflater().inflate(menuResId, menu);
        // The open-link item hides when there is no link.
        if (menuResId == R.menu.note_media_click_context) {
            if (TextUtils.isEmpty(this.decryptedTitle)) {
                MenuItem openItem = menu.findItem(R.id.open_link);
                openItem.setVisible(false);
            }
        }

        if (this.pendingFilePath != null) {
            if (this.pendingFilePath.startsWith("image")) {
                MenuItem markupItem = menu.findItem(R.id.markup);
                if (markupItem != null) {
                    markupItem.setVisible(true);
                    String hash = noteHelper.getContentHash(0);
                    // Markup is shown for images but disabled whenever the note noteHelper carry a
                    // content hash.
                    if (!TextUtils.isEmpty(hash))
                        markupItem.setEnabled(false);
                }
            } else if (this.pendingFilePath.startsWith("audio")) {
                // Audio resources show play in place of view.
                MenuItem playItem = menu.findItem(R.id.play);
                if (playItem != null)
                    playItem.setVisible(true);
                MenuItem viewItem = menu.findItem(R.id.view);
                if (viewItem != null)
                    viewItem.setVisible(false);
            }
        } else {
            // Without a resource type the menu stays as inflated.
            LOG.error("onCreateContextMenu()::mMime is null", null);
        }
    }


     /**
      * Label used for action bar events.
      */
     private static final String TAG = "NoteViewFragment";

     //---------- dialog constants
  protected static final int DIALOG_NOTFOUND               = 301;

  /**
   * Shown with a message resource through buildDialog's case 302.
   */
  protected static final int DIALOG_UNKNOWN                = 302;

  protected static final int DIALOG_LOADING                = 306;

  protected static final int DIALOG_MARKUP                 = 307;

  protected static final int DIALOG_RECALL                 = 308;

  /**
   * Closed by SAVE_NOTE_DONE or by the failure paths of replaceResource and
   * appendMarkedUpResource.
   */
  protected static final int DIALOG_SAVING                 = 309;

     protected final ContentCache contentCache = new ContentCache();

  protected String                    pendingText           = null;

  protected FrameLayout               overlayContainer      = null;

  @Override
  public Dialog onCreateDialog ( int id )
  {
    // Builds the loading, saving, markup choice, discard and not-found dialogs; other ids go to
    // the base class.
    switch ( id )
    {
      case DIALOG_LOADING:
      {
        ProgressDialog dialog = new ProgressDialog ( mActivity );
        dialog.setMessage ( mActivity.getString ( R.string.loading ) );
        dialog.setIndeterminate ( true );
        dialog.setCancelable ( true );
        // Cancelling the loading dialog cancels loadNote's background task.
        dialog.setOnCancelListener ( new DialogInterface.OnCancelListener ()
        {
          @Override
          public void onCancel ( DialogInterface dialog )
          {
            if ( cleanupTask != null )
            {
              cleanupTask.cancel ( true );
            }
          }
        } );
        return dialog;
      }
      case DIALOG_SAVING:
      {
        ProgressDialog dialog = new ProgressDialog ( mActivity );
        dialog.setMessage ( mActivity.getString ( R.string.saving ) );
        dialog.setIndeterminate ( true );
        // Saving cannot be cancelled; it closes when the save broadcast arrives or a failure is
        // posted.
        dialog.setCancelable ( false );
        return dialog;
      }
      case DIALOG_MARKUP:
      {
        // Replace swaps the source resource for the edited one, add keeps both; cancelling asks
        // whether to discard.
        Tracker tracker = new Tracker ( mActivity, "ENAndroid" );
        return new ENAlertDialogBuilder ( mActivity ).setTitle ( R.string.replace_res_title )
                                                     .setCancelable ( true )
                                                     .setPositiveButton ( R.string.replace_res_btn,
                                                                          new OnClickListener ()
                                                                          {

                                                                            @Override
                                                                            public void onClick ( DialogInterface dialog,
                                                                                                  int which )
                                                                            {
                                                                              tracker.trackEvent ( new AnalyticsEvent (
                                                                                "send", "option_selected",
                                                                                "replace_button", 0L ) );
                                                                              isSharing = false;
                                                                              removeDialog ( DIALOG_MARKUP );
                                                                              new Thread ( new Runnable ()
                                                                              {
                                                                                @Override
                                                                                public void run ()
                                                                                {
                                                                                  // A resource from the markup JSON wins; otherwise
                                                                                  // one is built from resultUri.
                                                                                  if ( draftResource == null &&
                                                                                       resultUri != null )
                                                                                  {
                                                                                    DraftResource draft = new DraftResource ();
                                                                                    draft.setUri ( resultUri );
                                                                                    replaceResource ( srcUri, draft );
                                                                                  }
                                                                                  else if ( draftResource != null )
                                                                                  {
                                                                                    replaceResource ( srcUri,
                                                                                                       draftResource );
                                                                                  }
                                                                                  // Both are cleared on this thread once the save has
                                                                                  // been handed over.
                                                                                  draftResource = null;
                                                                                  resultUri = null;
                                                                                }
                                                                              } ).start ();
                                                                              // The saving dialog is shown on the main thread
                                                                              // while the worker runs.
                                                                              showDialog ( DIALOG_SAVING );
                                                                            }
                                                                          } )
                                                     .setNegativeButton ( R.string.add_res_btn,
                                                                          new OnClickListener ()
                                                                          {

                                                                            @Override
                                                                            public void onClick ( DialogInterface dialog,
                                                                                                  int which )
                                                                            {
                                                                              tracker.trackEvent ( new AnalyticsEvent (
                                                                                "send", "option_selected",
                                                                                "append_button", 0L ) );
                                                                              isSharing = false;
                                                                              removeDialog ( DIALOG_MARKUP );
                                                                              new Thread ( new Runnable ()
                                                                              {
                                                                                @Override
                                                                                public void run ()
                                                                                {
                                                                                  if ( draftResource == null &&
                                                                                       resultUri != null )
                                                                                  {
                                                                                    DraftResource draft = new DraftResource ();
                                                                                    draft.setUri ( resultUri );
                                                                                    appendMarkedUpResource ( draft );
                                                                                  }
                                                                                  else if ( draftResource != null )
                                                                                  {
                                                                                    appendMarkedUpResource ( draftResource );
                                                                                  }
                                                                                  resultUri = null;
                                                                                  draftResource = null;
                                                                                }
                                                                              } ).start ();
                                                                              showDialog ( DIALOG_SAVING );
                                                                            }
                                                                          } )
                                                     .setOnCancelListener ( new DialogInterface.OnCancelListener ()
                                                     {
                                                       @Override
                                                       public void onCancel ( DialogInterface dialog )
                                                       {
                                                         isSharing = false;
                                                         showDialog ( DIALOG_RECALL );
                                                       }
                                                     } )
                                                     .create ();
      }
      case DIALOG_RECALL:
      {
        // OK discards the edit; Cancel goes back to the replace-or-add choice.
        return new AlertDialog.Builder ( mActivity ).setTitle ( R.string.discard_markup_title )
                                                    .setMessage ( R.string.discard_markup_text )
                                                    .setCancelable ( true )
                                                    .setPositiveButton ( R.string.ok, new OnClickListener ()
                                                    {

                                                      @Override
                                                      public void onClick ( DialogInterface dialog, int which )
                                                      {
                                                        removeDialog ( DIALOG_RECALL );
                                                      }
                                                    } )
                                                    .setNegativeButton ( R.string.cancel, new OnClickListener ()
                                                    {

                                                      @Override
                                                      public void onClick ( DialogInterface dialog, int which )
                                                      {
                                                        removeDialog ( DIALOG_RECALL );
                                                        showDialog ( DIALOG_MARKUP );
                                                      }
                                                    } )
                                                    .setOnCancelListener ( new DialogInterface.OnCancelListener ()
                                                    {
                                                      @Override
                                                      public void onCancel ( DialogInterface dialog )
                                                      {
                                                        removeDialog ( DIALOG_RECALL );
                                                      }
                                                    } )
                                                    .create ();
      }
      case DIALOG_NOTFOUND:
      {
        // Indeterminate loading dialog that the user can cancel.
        ProgressDialog dialog = new ProgressDialog ( mActivity );
        dialog.setMessage ( mActivity.getString ( R.string.loading ) );
        dialog.setIndeterminate ( true );
        dialog.setCancelable ( true );
        return dialog;
      }
    }
    return super.onCreateDialog ( id );
  }

  @Override
  public void onDestroy ()
  {
    // The screen-off receiver is unregistered first; a failure there is logged and teardown goes
    // on.
    try
    {
       if ( actionReceiver != null )
       {
          LOG.debug ( "onDestroy screen off receiver unregistered", null );
          Evernote.getAppContext ().unregisterReceiver ( actionReceiver );
          actionReceiver = null;
       }
    }
    catch ( Exception e )
    {
     LOG.error ( "unregistering mScreenOffReceiver" , e );
    }
    // The rest runs under stateLock, so callbacks that check mbIsExited under the same lock wait
    // until it ends.
    synchronized ( stateLock )
    {
      super.onDestroy ();

      // Queued helper rebuilds and loads are dropped.
      mHandler.removeMessages ( 102 );
      mHandler.removeMessages ( 101 );

      audioPlayer.stop();

      WebView webView = this.webView;
      if ( webView != null )
      {
        webView.stopLoading ();
        webView.clearView (); 
        Evernote.watchObject ( Evernote.getAppContext (), this.webView );
      }

      if ( cleanupTask != null )
      {
        cleanupTask.cancel ( true );
      }

      // Each running task is cancelled; all but cleanupTask are also forgotten.
      if ( prefetchTask != null )
      {
        prefetchTask.cancel ( true );
        prefetchTask = null;
      }

      if ( annotateTask != null )
      {
        annotateTask.cancel ( true );
        annotateTask = null;
      }

      if ( downloadTask != null )
      {
        downloadTask.cancel ( true );
        downloadTask = null;
      }

      if ( refreshTask != null )
      {
        refreshTask.cancel ( true );
        refreshTask = null;
      }

      // The header's cursor is released and its receiver unregistered; an unregister failure is
      // ignored.
      if ( noteHeader != null )
      {
        NoteListHelper cursor = noteHeader.cursor;
        if ( cursor != null )
        {
          cursor.releaseResources ();
        }
        NoteHeaderView controller = noteHeader;
        BroadcastReceiver receiver = controller.receiver;
        if ( receiver != null )
        {
          Activity activity = controller.activity;
          if ( activity != null )
          {
            try
            {
              activity.unregisterReceiver ( receiver );
              controller.receiver = null;
            }
            catch ( Exception e )
            {
            }
          }
        }
      }

      // The web view is stopped, unhooked from its clients and destroyed, and the field set to
      // null so later callbacks find none.
      webView = this.webView;
      if ( webView != null )
      {
        webView.stopLoading ();
        webView.setWebViewClient ( null );
        webView.setWebChromeClient ( null );
        webView.destroy ();
        this.webView.setOnScrollListener ( null );
        this.webView = null;
      }
      
      // Download cancellation runs on a thread because it looks up the session; any failure is
      // ignored.
      new Thread ( new Runnable ()
      {
     @Override
        public void run ()
        {
          try
          {
            cancelDownloads ();
          }
          catch ( Exception e )
          {
          }
        }
      } ).start ();
    }
  }

     @Override
     public boolean onOptionsItemSelected ( MenuItem item )
     {
      // Menu actions; anything not handled here goes to the base class.
      switch ( item.getItemId () )
             {
        case R.id.goto_source:
        {
          EventTracker2.trackEvent ( "action bar", TAG, "goToSource", 0L );
          try
          {
            String urlString = noteHelper.getSourceUrl ( 0 );
            String protocol = "http";
            if ( !urlString.startsWith ( protocol ) )
            {
              urlString = protocol + "://" + urlString;
            }
            Intent intent = new Intent ( Intent.ACTION_VIEW ).setData ( Uri.parse ( urlString ) );
            startActivityForResultSafely ( intent, -1 );
          }
          catch ( Exception e )
          {
            LOG.error ( "Got to source error:=" + e, e );
          }
          return true;
        }
        case R.id.create_task:
        {
          EventTracker2.trackEvent ( "action bar", TAG, "createTask", 0L );
          try
          {
            // Task creation returns as request 102, which toasts success or failure.
            Intent intent = DeviceHelper.createTaskIntent ( getAccount (), noteHelper, 0, linkedNotebookGuid );
            audioPlayer.pause();
            super.startActivityForResultSafely ( intent, 102 );
          }
          catch ( Exception e )
          {
            ToastUtils.show ( R.string.no_activity_found, 0, 0 );
          }
          return true;
        }
                 case R.id.fit_to_screen:
                 {
                    EventTracker2.trackEvent ( "action bar", TAG, "fitToScreen", 0L );
                    // Toggles fit mode and re-runs message 102 to show the note again.
                    fitMode = !fitMode;
                    mHandler.sendEmptyMessage ( 102 );
                    return true;
                 }
        case R.id.clip_again:
        {
          betterShowDialog ( 314 );
          return true;
        }
                 case R.id.slideshow:
                 {
                    EventTracker2.trackEvent ( "action bar", TAG, "toggleView", 0L );
                    EventTracker2.trackEvent ( "internal_android_show", "NoteViewActivity/slideshow", "", 0L );
                    openGallery ( null, null );
                    return true;
                 }
        case R.id.restore_note:
        {
          restoreNote ();
                     return true;
                 }
        case R.id.expunge_note:
        {
          expungeNote ();
                     return true;
                 }
        case R.id.delete:
        {
          EventTracker2.trackEvent ( "note", "note_action", "delete", 0L );
          betterShowDialog ( 303 );
          return true;
                 }
        case R.id.full_screen:
        {
          // Full screen on and off tell the host, then onFullScreenChanged syncs fullScreen and
          // the menu.
          Object activity = mActivity;
          if ( activity instanceof NoteListActionHandler )
          {
            NoteListActionHandler a = ( NoteListActionHandler ) activity;
            a.setEnabled ( true );
            onFullScreenChanged ();
          }
          return true;
        }
        case R.id.full_screen_off:
        {
          Object activity = mActivity;
          if ( activity instanceof NoteListActionHandler )
          {
            NoteListActionHandler a = ( NoteListActionHandler ) activity;
            a.setEnabled ( false );
            onFullScreenChanged ();
          }
          return true;
        }
        case R.id.add_to_contacts:
        {
          try
          {
            // Only the card view can build an add-contact intent; otherwise the tap does nothing.
            if ( bizCardView == null || !( bizCardView instanceof CardscanBizCardView ) )
            {
              return true;
            }

            Intent intent = ( ( CardscanBizCardView ) bizCardView ).getAddContactIntent ();
            if ( intent != null )
            {
              mActivity.startActivity ( intent );
            }
          }
          catch ( Exception e )
          {
            LOG.error ( "Error launching contact picker" , e );
            ToastUtils.show ( R.string.add_to_contacts_error, 0, 0 );
          }
          return true;
        }
        case R.id.settings:
        {
          startActivity ( new Intent ( mActivity, EvernotePreferenceActivity.class ) );
          return true;
        }
        case R.id.print:
        {
          EventTracker2.trackEvent ( "action bar", TAG, "print", 0L );
          // Print needs mounted external storage: the web view's drawing cache is written as a
          // JPEG at quality 100 to a Browser_ file named with the current millis, then offered
          // through a chooser.
          if ( Environment.getExternalStorageState ().equals ( Environment.MEDIA_MOUNTED ) )
          {
            File f = null;
            try
            {
              if ( webView != null )
              {
                f = new File ( Environment.getExternalStorageDirectory () , "Browser_" + System.currentTimeMillis () + ".skia" );
                FileOutputStream out = new FileOutputStream ( f );
                Bitmap bm = webView.getDrawingCache ();
                if ( bm != null )
                {
                  Bitmap b = Bitmap.createBitmap ( bm );
                  b.compress ( Bitmap.CompressFormat.JPEG, 100, out );
                }
                out.close ();
              }
            }
            catch ( IOException e1 )
            {
              // f is assigned before the stream opens, so on a write failure it names the partial
              // file, which is deleted and not sent.
              f.delete ();
              // a file that failed to be written is not sent to print
              f = null;
              e1.printStackTrace ();
            }
            finally
            {
              // Without a web view f stays null and nothing is sent.
              if ( f != null )
              {
                try
                {
                  Uri uri = Uri.fromFile ( f );
                  Intent intent = new Intent ( "com.directoffice.android.intent.action.PRINT" );
                  intent.setDataAndType ( uri, "application/skia-metafile" );
                  intent.putExtra ( "displayName", noteHelper.getTitle ( 0 ) );
                  startActivityForResultSafely ( Intent.createChooser ( intent, "Print" ), -1 );
                }
                catch ( ActivityNotFoundException e )
                {
                  e.printStackTrace ();
                }
              }
            }
          }
          return true;
        }
                 case R.id.search:
                 {
                    onSearchClick ();
                     return true;
                 }
             }
             return super.onOptionsItemSelected ( item );
     }

  @Override
  public void onPause ()
  {
    try
    {
      // The lock view's animation stops when the note's lock is watched; errors are logged.
      if ( lastEditedInfo.isLockable )
      {
        noteLockView.clearAnimation ();
        LOG.debug ( "lock:note lock check runnable cancelled", null );
      }
    }
    catch ( Throwable e )
    {
      LOG.error ( e, null );
    }

     // Held checkbox toggles are written before the screen pauses.
     updateCheckBoxes ();

    // Cancel the cleanup task
    try
    {
      if ( cleanupTask != null )
      {
        cleanupTask.cancel ( true );
        cleanupTask = null;
      }
    }
    catch ( Exception e )
    {
      LOG.error ( "error=" + e, e );
    }

    // The pending timed refresh is dropped; onResume schedules a new one.
    mHandler.removeCallbacks ( autoRetryRunnable );

    super.onPause ();
  }

     @Override
     public void onResume ()
     {
         super.onResume ();
     // A page view is tracked once per note: business, joined or own notebook, decided by the
     // linked notebook guid and the business flag.
     if ( !TextUtils.equals( lastGuid , getGuid ()) )
     {
          lastGuid = getGuid ();

          if ( !TextUtils.isEmpty ( linkedNotebookGuid ) )
          {
              if( isBusiness )
                  EventTracker2.trackPageView ( "/businessNoteView" );
              else
                  EventTracker2.trackPageView ( "/joinedNoteView" );
          }
          else
          {
              EventTracker2.trackPageView ( "/noteView" );
          }
     }

     try
     {
        // For intents asking to dismiss the keyguard, the flag is added and a screen-off receiver
        // registered once; when the screen turns off, the receiver clears the flag.
        if ( mActivity.getIntent ().getBooleanExtra ( "EXTRA_DISMISS_KEYGUARD", false ) && actionReceiver == null )
        {
           IntentFilter intentFilter = new IntentFilter ();
           intentFilter.addAction ( Intent.ACTION_SCREEN_OFF );
           actionReceiver = new BroadcastReceiver ()
           {
              @Override
              public void onReceive ( final Context context, final Intent intent )
              {
                 try
                 {
              if ( !isAttachedToActivity () )
                    {
                        return;
                    }

                    if ( Intent.ACTION_SCREEN_OFF.equals ( intent.getAction () ) )
                    {
                       LOG.debug ( "keyguard is being reactivated", null );
                       mActivity.getWindow ().clearFlags ( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
                    }
                 }
                 catch ( Exception e )
                 {
                    LOG.error ( "registering ScreenOffReceiver::onReceive" , e );
                 }
              }
           };

           Evernote.getAppContext ().registerReceiver ( actionReceiver, intentFilter );

           LOG.debug ( "onResume keyguard is being deactivated", null );
           mActivity.getWindow ().addFlags ( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
        }
     }
     catch ( Exception e )
     {
        LOG.error ( "registering mScreenOffReceiver" , e );
     }

     // Without any account nothing more is done.
     if ( !AppLocator.accountManager ().hasAccount () )
     {
         return;
     }

        // Check that account matches intent
     AbstractAccount intentAccount = AppLocator.accountManager ().accountFromIntent ( mActivity.getIntent () );
     // An intent for another account while the current one is logged out shows dialog 302 with
     // permission denied.
     if ( intentAccount != null && !intentAccount.equals ( getAccount () ) )
     {
         // Make sure the current account is active
         if ( !getAccount ().isLoggedIn () )
         {
             betterShowDialog ( DIALOG_UNKNOWN, R.string.permission_denied );
             return;
         }
     }

     // A watched note forgets who last edited it and asks the lock status again.
     if ( lastEditedInfo.isLockable )
     {
        LOG.debug ( "lock:onResume lock check required, launched runnable", null );
        lastEditedInfo.lastEditedUser = null;
        lastEditedInfo.lastEditedTime = 0L;
        launchLockCheck ();
     }
         updateViewState ();
         // No helper yet: the screen closes when there is also no guid, and resume goes no
         // further.
         if ( noteHelper == null )
         {
             closeNote ( true );
             return;
         }

     // The page is loaded again only if no load has started.
     if ( !hasClip )
         {
             loadNote ();
         }
         audioPlayer.resume();
         // A markup dialog that was open before the pause is rebuilt.
         if ( isSharing )
         {
       removeDialog ( DIALOG_MARKUP );
       showDialog ( DIALOG_MARKUP );
         }
     if ( hasClip )
     {
            LOG.debug ( "onResume - mbNoteLoaded is true", null );
        }

     // A refresh runs 2000 ms after resuming, except for linked notes.
     scheduleRefresh ( 2000L );
  }

     @Override
  public void onSaveInstanceState ( Bundle outState )
     {
    // Keys match those createContentView reads back; srcUri and resultUri are saved only when set.
    outState.putString ( "GUID", getGuid () );
    viewMode.putInBundle ( outState );
        outState.putBoolean ( "NOTE_LINKED", mIsLinkedNote );
    outState.putLong ( "MESSAGE_THREAD_ID", messageThreadId );

     Uri uri = srcUri;
     if ( uri != null ) outState.putString ( "SRC_URI", uri.toString () );

        // The launch intent is brought up to date and its extras saved as bextra, which
        // onActivityCreated merges into the intent it handles.
        Intent extrasIntent = launchIntent;
        if ( extrasIntent != null )
        {
            extrasIntent.putExtra ( "GUID", getGuid () );
      viewMode.putInIntent ( extrasIntent );
            extrasIntent.putExtra ( "NOTE_LINKED", mIsLinkedNote );
            extrasIntent.putExtra ( "MESSAGE_THREAD_ID", messageThreadId );

            Bundle extras = extrasIntent.getExtras ();
            if ( extras != null )
                outState.putBundle ( "bextra", extras );
        }

        outState.putParcelable ( "SI_MESSAGE_INVITE_INFO", inviteInfo );

     Uri resultUri = this.resultUri;
     if ( resultUri != null )
     {
       outState.putString ( "RESULT_URI", resultUri.toString () );
     }

        if ( noteAccess != null )
        {
            outState.putBundle ( "SI_PERMISSIONS", Permissions.toBundle ( noteAccess ) );
        }

     outState.putParcelable ( "RESULT_RES", draftResource );

     outState.putBoolean ( "FULL_SCREEN", fullScreen );

     outState.putBoolean ( "SI_FULL_SCREEN_ONLY", fullScreenOnly );

     outState.putBoolean ( "SI_NOTE_LOADED", hasClip );

     outState.putBoolean ( "SI_UPSELLABLE_MIMES", upsellableMimes );

     outState.putLong ( "MODIFIED_TIMESTAMP", modifiedTimestamp );

     outState.putBoolean ( "SI_BOTTOM_BANNER_DISMISSED", bottomBannerDismissed );

     String moveNoteGuid = this.moveNoteGuid;
     if ( moveNoteGuid != null )
     {
       outState.putString ( "MOVE_NOTE_GUID", moveNoteGuid );
       outState.putString ( "MOVE_NOTEBOOK_GUID", moveNotebookGuid );
       outState.putString ( "MOVE_TITLE", moveTitle );
     }
     String conflictGuid = this.conflictGuid;
     if ( conflictGuid != null )
     {
       outState.putString ( "CONFLICT_GUID", conflictGuid );
       outState.putLong ( "CONFLICT_DATE", conflictDate );
     }

        lastEditedInfo.saveState ( outState );

     loadState.saveState ( outState );

        // Dialog state
     outState.putInt ( "SI_DISPLAYED_DIALOG", displayedDialogId );

        super.onSaveInstanceState ( outState );
     }

  @Override
  public void onStart ()
  {
    super.onStart ();
    // Registered each time the screen starts and unregistered in onStop; the storage banner is
    // checked as well.
    IntentFilter f = new IntentFilter ( BEGIN_MARKUP_ACTION );
    // The markup result receiver is registered on the activity, not on the application context,
    // for BEGIN_MARKUP_ACTION, and takes it from this app alone: older versions have no flag for
    // that, so there the sender must hold the app's own signature permission.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
      mActivity.registerReceiver ( markupResultReceiver, f, Context.RECEIVER_NOT_EXPORTED );
    else
      mActivity.registerReceiver ( markupResultReceiver, f, "com.obnevio.voicenote.permission.APP_EVENT", null );
    checkLowMemoryState ();
  }
  

    protected boolean isPrinting = false;

    /**
     * The chrome client showWebView installs: past 25 percent progress it asks the page to set up
     * checkbox blocks for editable notes without a content class, under stateLock.
     */
    class ProgressChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            if (!isAttachedToActivity())
            {
                return;
            }
            if (progress > 25)
            {
                synchronized (stateLock)
                {
                    if (!mbIsExited && autoEdit && TextUtils.isEmpty(noteHelper.getContentClass(0)))
                    {
                        webView.loadUrl("javascript:initCheckBoxBlocks();");
                    }
                }
            }
            super.onProgressChanged(view, progress);
        }
    }

    /**
     * Called by the buttons showMessageInWebView adds; page calls arrive off the main thread, so
     * the work is posted to mHandler.
     */
    class ClipperJSInterface extends AbstractHelper
    {
        @JavascriptInterface
        public void clipAgain()
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    betterShowDialog(314);
                }
            });
        }

        @JavascriptInterface
        public void viewOriginal()
        {
            EventTracker2.trackEvent("web_clipper", "pending_clip", "view_original", 0L);
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    String sourceUrl = noteHelper.getSourceUrl(0);
                    String url = !sourceUrl.startsWith("http") ? "http://" + sourceUrl : sourceUrl;
                    startActivityForResultSafely(new Intent("android.intent.action.VIEW").setData(Uri.parse(url)), -1);
                }
            });
        }
    }

    /**
     * Tells the page how much room the edit button and header take, as view pixels divided by
     * density. Example: a 168 px button at density 3 gives 56.
     */
    class JSNotePaddingInterface extends AbstractHelper
    {
        @JavascriptInterface
        public int getBottomPadding()
        {
            return (int) (editSkittle.getHeight() / density);
        }

        @JavascriptInterface
        public int getTopPadding()
        {
            return (int) (contentFrame.getHeight() / density);
        }

        /**
         * The page's scroll notice is accepted and ignored.
         */
        @JavascriptInterface
        public void onScroll()
        {
        }
    }

    /** The page's own messages to the screen: it tells when its scripts are loaded and ready to be called. */
    class JSBridge extends AbstractHelper
    {
        @JavascriptInterface
        public void onScriptReady()
        {
            // The field is volatile, so the main thread sees the value written from the page's
            // thread.
            isScriptReady = true;
        }
    }

    class JSSDKVersionInterface extends AbstractHelper
    {
        @JavascriptInterface
        public int getSdkVersion()
        {
            // The device's Android API level, for the page's scripts.
            return Build.VERSION.SDK_INT;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Undoes onStart's registration; audio pauses and the header stops its own work.
        mActivity.unregisterReceiver(markupResultReceiver);
        audioPlayer.pause();
        if (noteHeader != null)
        {
            noteHeader.stop();
        }
    }

    public void editNote()
    {
        // Editing needs an editable content class, a helper and restrictions that allow content
        // updates; otherwise nothing happens.
        if (autoEdit && noteHelper != null && !noteRestrictions.isNoUpdateContent())
        {
            // A content class with its own app opens there instead, and this screen stays.
            if (launchContentClassApp(true, false))
            {
                return;
            }
            Intent intent = new Intent();
            // NOTE_TYPE 4 and ACTION_CAUSE 1 are passed as they stand; the editor returns as
            // request 100.
            intent.putExtra("NOTE_TYPE", 4);
            intent.putExtra("ACTION_CAUSE", 1);
            intent.putExtra("CONTENT_CLASS", noteHelper.getContentClass(0));
            if (messageThreadId > 0L)
            {
                intent.putExtra("ExtraThreadId", messageThreadId);
            }
            intent.putExtra("note_guid", noteHelper.getGuid(0));
            if (mIsLinkedNote)
            {
                intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
            }
            // The editor is told whether the note's lock is watched.
            intent.putExtra("note_lock", lastEditedInfo.isLockable);
            intent.putExtra("force_edit", true);
            intent.setClass(mActivity, NewNoteActivity.class);
            audioPlayer.pause();
            super.startActivityForResultSafely(intent, 100);
        }
    }

    /**
     * The name of the note's notebook (loadNoteContent passes the note's guid): a linked
     * notebook's workspace name when it lies in a workspace. Blocks on an Rx stream, which is why
     * it must run off the main thread.
     */
    @Nullable
    @WorkerThread
    protected String lookupNotebookName(AbstractAccount account, String noteGuid)
    {
        String notebookGuid = account.getHelperStore().getNotebookGuid(noteGuid, mIsLinkedNote);
        if (mIsLinkedNote)
        {
            // A linked notebook inside a workspace is named by its workspace; blockingGet waits
            // for both lookups.
            String workspaceGuid = account.linkedNotebooks().observeWorkspaceGuids(notebookGuid).blockingGet();
            if (workspaceGuid != null)
            {
                return (String) account.workspaces().observeWorkspace(workspaceGuid).map(new Function()
                {
                    @Override
                    public Object apply(Object workspace) throws Exception
                    {
                        return ((WorkspaceModel) workspace).getName();
                    }
                }).blockingGet();
            }
        }
        // Otherwise the notebook's own name.
        return account.getLinkedProvider().getNotebookName(notebookGuid, mIsLinkedNote);
    }

    protected boolean handleAudioPlayback(Uri uri)
    {
        try
        {
            // Plays in the in-note player with the title as its label.
            audioPlayer.play(mActivity, uri, titleText.getText().toString());
            return true;
        }
        catch (Exception | Error e)
        {
            // Errors are caught as well as exceptions, so any playback failure ends in a toast and
            // a stopped player.
            LOG.error("handleAudioPlayback()::error", e);
            if (audioMimeType != null && audioMimeType.contains("wav"))
            {
                ToastUtils.showToast(R.string.wav_audio_playback_error, Toast.LENGTH_SHORT, 0);
            } else
            {
                ToastUtils.showToast(R.string.audio_playback_error, Toast.LENGTH_SHORT, 0);
            }
            audioPlayer.stop();
            return false;
        }
    }

    protected boolean launchContentClassApp(boolean skipSkitch, boolean finishAfterLaunch)
    {
        ContentClass contentClass = noteHelper.getContentClassType(0);
        // With skipSkitch, Skitch notes stay in this view.
        if (skipSkitch && ContentClass.SKITCH.equals(contentClass))
        {
            return false;
        }
        if (contentClass.getHandler() != null)
        {
            NoteListHelper helper = noteHelper;
            // Launches only for a non-TagList helper whose row column 25 is 0; finishAfterLaunch
            // also closes this screen.
            if (!(helper instanceof TagList) && helper.getInt3(0, 25) == 0)
            {
                Intent intent = new Intent(mActivity.getApplicationContext(), ContentClassAppLaunchActivity.class);
                intent.putExtra("NOTE_GUID", noteHelper.getGuid(0));
                intent.putExtra("LINKEDNB_GUID", linkedNotebookGuid);
                contentClass.putInIntent(intent);
                audioPlayer.pause();
                super.startActivityForResultSafely(intent, -1);
                if (finishAfterLaunch)
                {
                    finishActivity();
                }
                return true;
            }
        }
        return false;
    }

    protected boolean isLoadingViewVisible()
    {
        // True when the bottom banner is inflated and visible.
        return bottomBanner != null && bottomBanner.getVisibility() == View.VISIBLE;
    }

    @Override
    public void addReceiverActions(@NonNull IntentFilter intentfilter)
    {
        // These actions reach onBroadcastReceived; MESSAGE_SYNC_DONE and THREAD_STATE_UPDATED have
        // no branch there and change nothing.
        intentfilter.addAction("com.obnevio.voicenote.action.CONTENT_DONE");
        intentfilter.addAction("com.obnevio.voicenote.action.CHUNK_DONE");
        intentfilter.addAction("com.obnevio.voicenote.action.SAVE_NOTE_DONE");
        intentfilter.addAction("com.obnevio.voicenote.action.NOTE_UPLOADED");
        intentfilter.addAction("com.obnevio.voicenote.action.REMINDER_UPDATED");
        intentfilter.addAction("com.obnevio.voicenote.action.CORRUPTION_CLEARED");
        intentfilter.addAction("com.obnevio.voicenote.action.MESSAGE_SYNC_DONE");
        intentfilter.addAction("com.obnevio.voicenote.action.THREAD_STATE_UPDATED");
        intentfilter.addAction("com.obnevio.voicenote.action.ACTION_RESOURCE_UPDATED");
        intentfilter.addAction("com.obnevio.voicenote.action.SYNC_DONE");
    }

    /**
     * Starts a fresh load: view state is reset and views hidden, cleanupTask reads the note's
     * resources, lock state and permissions off the main thread, and its onPostExecute calls
     * showWebView.
     */
    protected void loadNote()
    {
        onWindowFocusChanged(true);
        hasClip = false;
        contentVisible = false;
        requestDefaultRefresh();
        if (cleanupTask != null)
        {
            cleanupTask.cancel(true);
        }
        // The page is blanked only when different content is about to load. When the same content
        // is already loaded, the old page stays and showWebView restores it.
        if (webView != null && !loadState.isSameContentLoaded(false))
        {
            webView.clearView();
            webView.loadUrl("about:blank");
        }
        if (webView != null)
        {
            // The web view stays hidden until showWebView's load makes it visible.
            webView.setVisibility(View.GONE);
        }
        // The card view and its container are hidden as well.
        if (bizCardView != null)
        {
            bizCardView.setVisibility(View.GONE);
            if (bizCardView instanceof CardscanBizCardView)
            {
                ((View) bizCardView.getParent()).setVisibility(View.GONE);
            }
        }
        cleanupTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                // Cancelling undoes the focus change made when the load started.
                onWindowFocusChanged(false);
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                if (isCancelled())
                {
                    return null;
                }
                clearLoadingAnimation();
                try
                {
                    // A linked note's business flag is looked up here while it is not yet known.
                    if (mIsLinkedNote && !isBusiness)
                    {
                        isBusiness = getAccount().linkedNotebooks().isBusinessNotebook(linkedNotebookGuid);
                    }
                    updateLockState();
                    LOG.debug("lock: note is lockable: " + lastEditedInfo.isLockable + " (guid:" + getNoteGuid()
                            + ", mIsLinkedNote:" + mIsLinkedNote + ")", null);
                    // Any failure in the lock and restrictions step is logged and loading goes on.
                    refreshNotebookRestrictions();
                }
                catch (Throwable throwable)
                {
                    LOG.error("lock:", throwable);
                }
                // Downloads for the earlier note are cancelled.
                cancelDownloads();
                // isPrinting, set after this first run, keeps hasPendingUpdate from being computed
                // again on later loads.
                if (!isPrinting)
                {
                    hasPendingUpdate = NoteListFragment.hasMultipleAccounts(getAccount().info());
                    isPrinting = true;
                }
                loadResourceInfo(noteHelper.getSource(0), noteHelper.getContentClass(0), getNoteGuid(), linkedNotebookGuid);
                // Notes above 100 MB are not rendered
                if (isDecryptRequired && imageBytes > 104857600L)
                {
                    showDialog(321);
                    cancel(true);
                }
                // autoEdit follows the content class and whether the account is premium.
                autoEdit = noteHelper.getContentClassType(0).isAvailableFor(true, getAccount().info().isPremium());
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                LOG.info("onPostExecute mbIsExited=" + mbIsExited, null);
                if (!isAttachedToActivity())
                {
                    LOG.debug("onPostExecute() - return because mbIsExited=true", null);
                    return;
                }
                // The loading indicator is hidden even for a cancelled task, as long as the
                // fragment is still attached.
                showLoadingIndicator(false);
                if (isCancelled())
                {
                    LOG.debug("loadNote task was cancelled.", null);
                    return;
                }
                // A lifecycle state below 2 skips rendering; onResume loads again while hasClip is
                // false.
                if (lifecycleState < 2)
                {
                    return;
                }
                if (noteHelper != null && !noteHelper.isClosed())
                {
                    LOG.info(" title =" + noteHelper.getItemKey(0) + " noteOverride=" + contentLoaded, null);
                    if (lifecycleState >= 2)
                    {
                        try
                        {
                            showWebView();
                        }
                        catch (Exception exception)
                        {
                            LOG.error("Error initializing WebView", exception);
                            // A web view that cannot be created shows dialog 302 with the message
                            // that closes the screen.
                            betterShowDialog(302, R.string.webview_not_available);
                        }
                    }
                    requestDefaultRefresh();
                }
            }
        };
        // A pending attachment lookup is cancelled, and the resource names are read before the
        // task starts.
        if (editTask != null)
        {
            editTask.cancel(true);
            editTask = null;
        }
        pendingFileNames = readResourceNames(getNoteGuid(), mIsLinkedNote);
        cleanupTask.execute(new Void[0]);
    }

    protected void showWebView()
    {
        // Contact notes get a card view, created once and filled by BizCardNoteLoader on its own
        // task.
        if (viewMode.equals(ContentClass.CONTACT))
        {
            if (bizCardView == null)
            {
                ScrollView scrollView = (ScrollView) bottomPanel.findViewById(R.id.bizcard_view_container);
                CardscanBizCardView cardView = new CardscanBizCardView(mActivity);
                cardView.setContainingFragment(this);
                cardView.setId(R.id.web_view);
                cardView.setViewingMode(true);
                cardView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                scrollView.addView(cardView);
                bizCardView = cardView;
                setupBizCardView(linkedNotebookGuid);
            }
            new GenericAsyncTask<>(new BizCardNoteLoader(this)).start(null);
            return;
        }
        try
        {
            // Parents of the note root and the web view are made visible; a failure is logged and
            // loading goes on.
            ViewGroup root = (ViewGroup) mActivity.findViewById(R.id.root_new);
            if (root != null)
            {
                View parent = (View) root.getParent();
                if (parent != null)
                {
                    parent.setVisibility(View.VISIBLE);
                }
            }
            if (webView != null)
            {
                ((ViewGroup) webView.getParent()).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception exception)
        {
            LOG.error("showWebView()::error", exception);
        }
        LOG.debug("loadWebView()", null);
        // Same content already in the page: it is shown again without reloading and focus is
        // released. Otherwise the new hash is now staged for onPageFinished.
        if (loadState.isSameContentLoaded(true))
        {
            LOG.debug("same content, already loaded", null);
            onWindowFocusChanged(false);
            restoreWebViewVisibility();
            return;
        }
        if (uriTask != null)
        {
            uriTask.cancel(true);
        }
        hasError = false;
        contentVisible = false;
        // The web view is built once: JavaScript interfaces, settings, clients and the touch
        // listener are set here and reused for later notes.
        if (webView == null)
        {
            webView = new EvernoteWebView(mActivity);
            webView.setId(R.id.web_view);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                webView.setForceDarkAllowed(true);
            }
            ViewGroup container = (ViewGroup) bottomPanel.findViewById(R.id.web_view_container);
            container.addView(webView, -1, -1);
            if (TabletDetector.isTablet2())
            {
                ((RelativeLayout.LayoutParams) container.getLayoutParams()).setMargins(30, 0, 30, 0);
            }
            keywordSearchInfo = new JSKeywordSearchInfo(getAccount(), mActivity.getContentResolver());
            applyExtraKey(extraKey);
            webView.addJavascriptInterface(noteDecryptor, "NoteDecryptor");
            webView.addJavascriptInterface(checkBoxBlockInterface, "CheckBoxBlockInterface");
            webView.addJavascriptInterface(keywordSearchInfo, "KeywordSearchInfo");
            webView.addJavascriptInterface(mediaClickListener, "MediaClickListener");
            webView.addJavascriptInterface(new JSNotePaddingInterface(), "NotePadding");
            webView.addJavascriptInterface(new JSSDKVersionInterface(), "SDKVersion");
            webView.addJavascriptInterface(new JSBridge(), "JSBridge");
            webView.addJavascriptInterface(new ClipperJSInterface(), "Clipper");
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            // Mode 2 is LOAD_NO_CACHE, so the page is not served from the web view's cache.
            settings.setCacheMode(2);
            settings.setBlockNetworkImage(false);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(true);
            settings.setPluginState(WebSettings.PluginState.OFF);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setDomStorageEnabled(true);
            settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
            settings.setAppCacheEnabled(true);
            float fontScale = mActivity.getResources().getConfiguration().fontScale;
            // The default font grows with the system font scale but never below 16: 16 × 1.3 =
            // 20.8 rounds to 21, while 16 × 0.85 = 13.6 gives 16.
            settings.setDefaultFontSize(Math.max(16, Math.round(settings.getDefaultFontSize() * fontScale)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // Force dark 2 is FORCE_DARK_ON for a dark theme, 1 is FORCE_DARK_AUTO otherwise.
                if (ThemeUtil.isDarkTheme())
                {
                    settings.setForceDark(2);
                } else
                {
                    settings.setForceDark(1);
                }
            }
            webView.setDrawingCacheEnabled(true);
            webView.setWebViewClient(new NoteWebViewClient());
            webView.setWebChromeClient(new ProgressChromeClient());
            // The detector is created before the touch listener that uses it is set.
            gestureDetector = new GestureDetector(mActivity, gestureListener);
            webView.setOnTouchListener(touchListener);
            webView.setOnScrollListener(this);
        } else
        {
            // A reused web view stops its current load and clears before the next one.
            webView.stopLoading();
            webView.clearView();
        }
        isLoadingInProgress = false;
        // The uri passes through unchanged; onPostExecute loads it on the main thread and records
        // it as pendingUrl for the finish and error callbacks.
        uriTask = new AsyncTask<Uri, Void, Uri>()
        {
            @Override
            protected Uri doInBackground(Uri... uris)
            {
                return uris[0];
            }

            @Override
            protected void onPostExecute(Uri contentUri)
            {
                if (webView != null && contentUri != null && !isCancelled())
                {
                    pendingUrl = contentUri.toString();
                    webView.loadUrl(pendingUrl);
                    webView.setVisibility(View.VISIBLE);
                }
                clearLoadingAnimation();
            }
        };
        if (editTask != null)
        {
            editTask.cancel(true);
            editTask = null;
        }
        // The note's content as the provider renders it to HTML (notes/GUID/content/html under the
        // account's user id); the note's own row URI gives no page.
        Uri baseUri = mIsLinkedNote
                ? NoteProviderUris.LinkedNotes.buildLinkedNoteContentUri(getAccount().getUserId(), getNoteGuid(), null, false, false, false)
                : NoteProviderUris.Notes.buildNoteContentUri(getAccount().getUserId(), getNoteGuid(), null, false, false, false);
        LOG.info("loadWebView()::Base uri=" + baseUri, null);
        uriTask.execute(new Uri[] {
            baseUri
        });
        // Marks that a load has started.
        hasClip = true;
    }

    @Override
    protected void showNoteNotFound()
    {
        // With any SD card status message no dialog is shown.
        if (!TextUtils.isEmpty(SdCardManager.getSdCardStatus(mActivity)))
        {
            return;
        }
        // A linked note whose notebook has no local entry gets the sync preference dialog;
        // anything else gets the note-not-found message, which closes the screen.
        if (mIsLinkedNote && linkedNotebookGuid != null && !getAccount().linkedNotebooks().hasNotebookEntry(linkedNotebookGuid, true))
        {
            betterShowDialog(304);
        } else
        {
            LOG.debug("show 'note not found' dialog because the helper couldn't be created", null);
            betterShowDialog(302, R.string.note_not_found_helpful);
        }
    }

    protected boolean handleUrl(String url)
    {
        // Returns true when the url was taken on; an empty url is not.
        if (TextUtils.isEmpty(url))
        {
            return false;
        }
        Uri uri = Uri.parse(url);
        String action = null;
        try
        {
            // An action query parameter is read and its ?action=value part removed from the url
            // string. Example: a url ending in ?action=edit gives action edit and the url without
            // that suffix.
            action = uri.getQueryParameter("action");
            if (action != null)
            {
                url = url.replace("?action=" + URLEncoder.encode(action, "UTF-8"), "");
            }
        }
        catch (Exception exception)
        {
            LOG.error("Error parsing url for action", exception);
        }
        // Resources from the app's provider: audio without an action plays in the note; anything
        // else opens in a viewer with read access.
        if ("com.obnevio.voicenote.yinxiangprovider".equals(uri.getAuthority()) && url.contains("resources"))
        {
            final String resourceAction = action;
            (editTask = new AsyncTask<Uri, Void, ResourceInfo>()
            {
                @Override
                protected ResourceInfo doInBackground(Uri... uris)
                {
                    ResourceInfo info = new ResourceInfo();
                    info.uri = uris[0];
                    info.mimeType = mActivity.getContentResolver().getType(uris[0]);
                    return info;
                }

                @Override
                protected void onPostExecute(ResourceInfo info)
                {
                    if (info == null || isCancelled() || !isAttachedToActivity())
                    {
                        return;
                    }
                    if (resourceAction == null && info.mimeType != null && info.mimeType.startsWith("audio"))
                    {
                        handleAudioPlayback(info.uri);
                        return;
                    }
                    startActivityForResultSafely(new Intent("android.intent.action.VIEW")
                            .setDataAndType(info.uri, info.mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), -1);
                }
            }).execute(new Uri[] {
                uri
            });
            return true;
        }
        try
        {
            // Note links open through an intent after the task; other urls open in a viewer with
            // read access. A launch failure shows a toast and returns false.
            if (NoteLinkUtils.isEvernoteNoteLink(uri))
            {
                Uri noteLinkUri = Uri.parse(url);
                (resourceLoadTask = new AsyncTask<Uri, Void, Uri>()
                {
                    @Override
                    protected Uri doInBackground(Uri... uris)
                    {
                        return uris[0];
                    }

                    @Override
                    protected void onPostExecute(Uri noteUri)
                    {
                        if (noteUri != null && !isCancelled() && isAttachedToActivity())
                        {
                            startActivityForResultSafely(new Intent("android.intent.action.VIEW", noteUri), -1);
                        }
                    }
                }).execute(new Uri[] {
                    noteLinkUri
                });
            } else
            {
                startActivityForResultSafely(new Intent("android.intent.action.VIEW", uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), -1);
            }
            return true;
        }
        catch (Exception exception)
        {
            LOG.error("webview:loadurl", exception);
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG, 0);
            return false;
        }
    }

  protected String resourceUri = null;

  protected String targetUri = null;

  protected ViewGroup loadingInfoContainer;

  @Override
  protected void changeNotebook() {
    // fromMarkup is set while the picker is being opened, so a second request is ignored until the
    // result or a failure clears it.
    if (this.fromMarkup) {
      return;
    }
    this.fromMarkup = true;
    EventTracker2.trackEvent("note", "note_action", "change_notebook", 0L);
    // Looks up the note's notebook off the UI thread, then opens the notebook picker.
    new Thread() {
      @Override
      public void run() {
        Cursor cursor = null;
        try {
          // The guid is resolved through resolveNoteGuid and the notebook guid and title read for
          // it; for linked notes the notebook's restrictions are fetched for the picker.
          final String noteGuid = EvernoteService.resolveNoteGuid(NoteViewFragment.this.getAccount(),
              NoteViewFragment.this.getNoteGuid(), 0);
          if (NoteViewFragment.this.mIsLinkedNote) {
            cursor = NoteViewFragment.this.getAccount().getProviderHelper().query(NoteProviderUris.LinkedNotes.CONTENT_URI,
                new String[] { "linked_notebook_guid", "title" }, "guid=?", new String[] { noteGuid }, null);
          }
          else {
            cursor = NoteViewFragment.this.getAccount().getProviderHelper().query(NoteProviderUris.Notes.CONTENT_URI,
                new String[] { "notebook_guid", "title" }, "guid=?", new String[] { noteGuid }, null);
          }
          if (cursor != null && cursor.moveToFirst()) {
            final String notebookGuid = cursor.getString(0);
            final String title = cursor.getString(1);
            NoteViewFragment.this.moveNoteGuid = noteGuid;
            NoteViewFragment.this.moveNotebookGuid = notebookGuid;
            NoteViewFragment.this.moveTitle = title;
            Notebook restrictions = null;
            if (NoteViewFragment.this.mIsLinkedNote) {
              restrictions = NotePermissions.getNotebookRestrictions(NoteViewFragment.this.getAccount(),
                  NoteViewFragment.this.moveNotebookGuid).blockingGet();
            }
            final Notebook selectedRestrictions = restrictions;
            NoteViewFragment.this.mHandler.post(new Runnable() {
              @Override
              public void run() {
                final NoteViewFragment fragment = NoteViewFragment.this;
                // If the fragment has exited, the flag is cleared and no picker opens.
                if (fragment.mbIsExited) {
                  fragment.fromMarkup = false;
                  return;
                }
                final Intent intent = new Intent();
                intent.setClass(NoteViewFragment.this.mActivity, NotebookPickerActivity.class);
                intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
                if (selectedRestrictions != null) {
                  intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", DbSchedulers.fromNotebookRestrictions(selectedRestrictions));
                }
                intent.putExtra("EXTRA_SELECTED_NB_GUID", NoteViewFragment.this.moveNotebookGuid);
                // The picker's result arrives as request 3.
                NoteViewFragment.this.startActivityForResultSafely(intent, 3);
              }
            });
          }
        }
        catch (Exception e) {
          // Any failure clears the flag, and no picker opens.
          NoteViewFragment.this.fromMarkup = false;
        }
        finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
    }.start();
  }
  

  /** A card view shows the note now: the menu offers adding the card to the contacts. */
  protected void setupBizCardView(String linkedNotebookGuid) {
    refreshOptionsMenu();
  }

  protected void restoreWebViewVisibility() {
    // Contact notes show the card view when it is a CardscanBizCardView and hide any other; other
    // notes show the web view. The panel is laid out again either way.
    if (this.viewMode.equals(ContentClass.CONTACT)) {
      if (this.bizCardView != null) {
        if (this.bizCardView instanceof CardscanBizCardView) {
          this.bizCardView.setVisibility(View.VISIBLE);
          ((View)this.bizCardView.getParent()).setVisibility(View.VISIBLE);
        }
        else {
          this.bizCardView.setVisibility(View.GONE);
        }
      }
    }
    else if (this.webView != null) {
      this.webView.setVisibility(View.VISIBLE);
    }
    this.bottomPanel.forceLayout();
  }
  

  @Override
  protected boolean isContentScrollable() {
    return true;
  }
  

  @Override
  protected boolean isEditingEnabled() {
    // This screen never edits in place; editing goes through editNote.
    return false;
  }
  

  @Override
  @Deprecated
  public boolean shouldToolbarCastShadow() {
    return false;
  }
  

  @Override
  public int getDialogId() {
    return 300;
  }
  

  @Override
  protected String getFragmentName() {
    return "NoteViewFragment";
  }
  

  @Override
  protected int getRequestCode() {
    return 322;
  }
  

  @Override
  protected void onSaveCompleted() {
  }
  

  @Override
  protected int getHelpId() {
    return 325;
  }
  

  @Override
  protected String getAnalyticsName() {
    return "NoteViewFragment";
  }
  

  @Override
  public String getLogTag() {
    return "NoteViewFragment";
  }
  

  class NoteWebViewClient extends EvernoteWebView.EvernoteWebViewClient
  {
    /**
     * True from construction and from each page start until showPlaceholderOnce acts.
     */
    private boolean placeholderPending;
    
    NoteWebViewClient() {
      super();
      this.placeholderPending = true;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
      // While detached, or while a context action is being handled, every url load is swallowed.
      if (!NoteViewFragment.this.isAttachedToActivity()) {
        return true;
      }
      TextHelpers.logConcatWarning("shouldOverrideUrlLoading()::url=", s, WebViewRenderClient.log, null);
      if (NoteViewFragment.this.contextHandled) {
        return true;
      }
      synchronized (NoteViewFragment.this.stateLock) {
        // After exit the web view loads the url itself; otherwise handleUrl decides, and an empty
        // url is left to the web view.
        if (NoteViewFragment.this.mbIsExited) {
          return false;
        }
      }
      return !TextUtils.isEmpty(s) && NoteViewFragment.this.handleUrl(s);
    }
    
    @Override
    public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
      if (!NoteViewFragment.this.isAttachedToActivity()) {
        return;
      }
      super.onPageStarted(webView, s, bitmap);
      this.placeholderPending = true;
    }
    
    @Override
    public void onPageFinished(final WebView webView, final String s) {
      if (!NoteViewFragment.this.isAttachedToActivity()) {
        return;
      }
      // Only the page that showWebView asked for counts; any other finish skips everything below,
      // including the cache update.
      if (NoteViewFragment.this.pendingUrl == null || !NoteViewFragment.this.pendingUrl.equals(s)) {
        return;
      }
      synchronized (NoteViewFragment.this.stateLock) {
        if (!NoteViewFragment.this.mbIsExited) {
          // The load is marked done and the page's container shown.
          NoteViewFragment.this.isLoadingInProgress = true;
          if (NoteViewFragment.this.isRenderPending) {
            NoteViewFragment.this.isRenderPending = false;
            WebViewRenderClient.log.info("layering webview on top of premium view", null);
            NoteViewFragment.this.loadingInfoContainer.setVisibility(View.GONE);
          }
          ((View)NoteViewFragment.this.webView.getParent()).setVisibility(View.VISIBLE);
          WebViewRenderClient.log.debug("onPageFinished()::url=" + s, null);
          if (!TextUtils.isEmpty(NoteViewFragment.this.pendingUrl) && NoteViewFragment.this.pendingUrl.equals(s)) {
            // On error, loadingInfoContainer keeps the error view shown instead of the note content.
            if (NoteViewFragment.this.hasError) {
              NoteViewFragment.this.loadingInfoContainer.setVisibility(View.VISIBLE);
            }
            else {
              NoteViewFragment.this.contentVisible = true;
              NoteViewFragment.this.loadingInfoContainer.setVisibility(View.GONE);
              // When a hash was staged, refreshNote only shows a throbber here; the refresh proper
              // is scheduled by loadState.onPageFinished below.
              NoteViewFragment.this.refreshNote(NoteViewFragment.this.hasFinishedLoad);
              NoteViewFragment.this.refreshOptionsMenu();
              // Local clips get a view-original button and clippable notes a clip-again button,
              // both appended to the page.
              if (NoteViewFragment.this.isLocalClip) {
                NoteViewFragment.this.showMessageInWebView(R.string.view_original_article, "javascript:Clipper.viewOriginal();");
              }
              if (NoteViewFragment.this.clippable) {
                NoteViewFragment.this.showMessageInWebView(R.string.clip_again, "javascript:Clipper.clipAgain();");
              }
            }
            NoteViewFragment.this.showProgress(false);
            NoteViewFragment.this.pendingUrl = null;
            // With a search key, two tasks start after the page finishes; their handles let
            // onDestroy cancel them.
            if (NoteViewFragment.this.hasExtraKey) {
              final NoteViewFragment fragment = NoteViewFragment.this;
              (fragment.prefetchTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(final Void... params) {
                  return null;
                }
              }).execute();
              (fragment.annotateTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(final Void... params) {
                  return null;
                }
              }).execute();
            }
            // From now on attachment editing can be offered.
            NoteViewFragment.this.contentLoaded = true;
          }
        }
        // The header frame's background is cleared once the page has finished.
        ViewUtils.setBackgroundSafely(NoteViewFragment.this.contentFrame, null);
      }
      super.onPageFinished(webView, s);
      // The staged hash becomes the loaded one only after the page was handled above.
      NoteViewFragment.this.loadState.onPageFinished();
      NoteViewFragment.this.restoreWebViewVisibility();
    }
    
    @Override
    public void showPlaceholderOnce() {
      if (!NoteViewFragment.this.isAttachedToActivity()) {
        return;
      }
      // Acts once per page start: shows the error view when the load failed, else hides the
      // loading view.
      if (!this.placeholderPending) {
        return;
      }
      this.placeholderPending = false;
      if (NoteViewFragment.this.hasError) {
        NoteViewFragment.this.loadingInfoContainer.setVisibility(View.VISIBLE);
      }
      else {
        NoteViewFragment.this.loadingInfoContainer.setVisibility(View.GONE);
      }
    }
    
    @Override
    public boolean shouldOverrideKeyEvent(final WebView webView, final KeyEvent keyEvent) {
      // While detached the key is left to the web view.
      return NoteViewFragment.this.isAttachedToActivity() && super.shouldOverrideKeyEvent(webView, keyEvent);
    }
    
    @Override
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
      if (!NoteViewFragment.this.isAttachedToActivity()) {
        return;
      }
      // isRenderPending is cleared so onPageFinished does not hide loadingInfoContainer a second
      // time.
      if (NoteViewFragment.this.isRenderPending) {
        NoteViewFragment.this.isRenderPending = false;
        NoteViewFragment.this.loadingInfoContainer.setVisibility(View.GONE);
      }
      synchronized (NoteViewFragment.this.stateLock) {
        if (!NoteViewFragment.this.mbIsExited) {
          NoteViewFragment.this.isLoadingInProgress = true;
          NoteViewFragment.this.hasError = true;
          WebViewRenderClient.log.error("onReceivedError()::errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl, null);
          // A failing side load still shows the page; a failing note page shows the error view
          // with a reload button, naming the network when the device is offline.
          if (TextUtils.isEmpty(NoteViewFragment.this.pendingUrl) || !NoteViewFragment.this.pendingUrl.equals(failingUrl)) {
            ((View)NoteViewFragment.this.webView.getParent()).setVisibility(View.VISIBLE);
          }
          else {
            final int message;
            if (DeviceHelper.isOffline(NoteViewFragment.this.mActivity)) {
              message = R.string.network_is_unreachable;
            }
            else {
              message = R.string.note_load_simple_error_msg;
            }
            NoteViewFragment.this.loadingInfoContainer.setVisibility(View.VISIBLE);
            NoteViewFragment.this.contentContainer.setVisibility(View.VISIBLE);
            NoteViewFragment.this.errorIcon.setVisibility(View.VISIBLE);
            NoteViewFragment.this.showProgress(false);
            NoteViewFragment.this.errorText.setText(message);
            NoteViewFragment.this.contentView.setVisibility(View.VISIBLE);
          }
        }
      }
      super.onReceivedError(webView, errorCode, description, failingUrl);
    }
  }
  

  class JSNoteDecryptor extends AbstractHelper
  {
    /**
     * Called by the page for an encrypted block. A hint of "undefined" from the script becomes
     * null. Only the first request creates a pending block and shows its hint dialog; later ones
     * are ignored until it is cleared.
     */
    @JavascriptInterface
    public void decryptContent(final String encryptedContent, final int index, final String rawHint, final String cipher) {
      final boolean isAES = "AES".equals(cipher);
      NoteViewFragment.LOG.info("decryptContent::index=" + index + "::isAES=" + isAES, null);
      String hint;
      if ((hint = rawHint) != null) {
        hint = rawHint;
        if (rawHint.equals("undefined")) {
          hint = null;
        }
      }
      synchronized (NoteViewFragment.this) {
        if (NoteViewFragment.this.decryptResult == null) {
          NoteViewFragment.this.decryptResult = new DecryptResult(encryptedContent, index, hint, isAES);
          NoteViewFragment.this.showPendingDialog();
        }
      }
    }
    
    /**
     * Hands out the content once: a matching index returns it and clears the block, and any other
     * index clears it and returns null.
     */
    @JavascriptInterface
    public String getDecryptedContent(final int index) {
      TextHelpers.logWarnMessage("getDecryptedContent::index=", index, NoteViewFragment.LOG, null);
      final DecryptResult decryptResult = NoteViewFragment.this.decryptResult;
      if (decryptResult != null && decryptResult.index == index) {
        final String content = decryptResult.content;
        NoteViewFragment.this.decryptResult = null;
        return content;
      }
      NoteViewFragment.this.decryptResult = null;
      return null;
    }
  }
  

  class JSMediaClickListener extends AbstractHelper
  {
    /**
     * Called by the page when media is tapped. An external link opens through handleUrl; a
     * resource starts a download task that replaces any earlier one; otherwise the target,
     * possibly null, goes to handleUrl.
     */
    @JavascriptInterface
    public void onClick(final String resourceUri, final String targetUri, final String dialogId) {
      NoteViewFragment.LOG.debug(TextHelpers.concatFour("onClick() resourceUri=", resourceUri, " targetUri=", targetUri), null);
      NoteViewFragment.this.resourceUri = resourceUri;
      NoteViewFragment.this.pendingDialogId = null;
      if (!TextUtils.isEmpty(dialogId)) {
        try {
          // A non-numeric dialogId leaves the position null.
          NoteViewFragment.this.pendingDialogId = Integer.parseInt(dialogId);
        }
        catch (NumberFormatException ex) {}
      }
      String target;
      // The script's "undefined" counts as no target.
      if (!TextUtils.isEmpty(targetUri) && !targetUri.equals("undefined")) {
        target = targetUri;
      }
      else {
        target = null;
      }
      NoteViewFragment.this.targetUri = target;
      if (!TextUtils.isEmpty(NoteViewFragment.this.targetUri) && DeviceHelper.isExternalLink(Uri.parse(targetUri))) {
        NoteViewFragment.this.handleUrl(NoteViewFragment.this.targetUri);
      }
      else if (!TextUtils.isEmpty(NoteViewFragment.this.resourceUri)) {
        final String resource = NoteViewFragment.this.resourceUri;
        if (NoteViewFragment.this.downloadTask != null) {
          NoteViewFragment.this.downloadTask.cancel(true);
        }
        (NoteViewFragment.this.downloadTask = new AsyncTask<String, Void, String>() {
          @Override
          protected String doInBackground(final String... params) {
            return null;
          }
        }).execute(new String[] { resource });
      }
      else {
        NoteViewFragment.this.handleUrl(NoteViewFragment.this.targetUri);
      }
    }
  }
  
}

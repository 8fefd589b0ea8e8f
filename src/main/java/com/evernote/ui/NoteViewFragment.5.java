package com.evernote.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evernote.AppGlobals;
import com.evernote.audio.AudioController;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.AbstractAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.analytics.EventTracker;
import com.evernote.clipper.ClipRecord;
import com.evernote.messages.InAppMessage;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.ProgressHelper;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.skittles.SkittleController;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.ActivityTracker;
import com.evernote.util.AppLocator;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Features;
import com.evernote.util.FileInfoUtils;
import com.evernote.util.MimeTypes;
import com.evernote.util.ToastUtils;
import com.evernote.util.UriFileUtils;
import com.evernote.util.callback.Optional;
import com.evernote.util.media.AnimationUtil;
import com.obnevio.voicenote.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Note view screen that syncs the edit skittle and slide-out panel with web view scrolling, hands
 * attachments to external editors or markup, and applies the results returned by those activities.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.OnScrollListener {

    protected static final TaggedLogger LOG;
    protected FrameLayout contentFrame = null;
    AsyncTask<Uri, Void, ResourceInfo> editTask = null;
    AsyncTask<Uri, Void, Uri> uriTask = null;
    boolean isLongPressHandled = false;
    private AudioController audioPlayer;
    private ViewGroup loadingMsgLayout;
    private long modifiedTimestamp;
    protected String moveNoteGuid;
    protected String moveNotebookGuid;
    protected String moveTitle;
    protected volatile boolean fromMarkup = false;
    protected boolean isLocalClip;
    protected boolean clippable;
    protected String pendingMimeType = null;
    protected Integer pendingDialogId = null;
    protected String decryptedTitle = null;
    protected String pendingFilePath = null;
    protected boolean contextHandled = false;
    protected Uri srcUri;
    protected Uri resultUri;
    protected DraftResource draftResource;
    protected EvernoteWebView webView;
    protected SlideOutLayout slideOutLayout;
    protected EditSkittle editSkittle;
    protected ViewGroup contentContainer;
    protected volatile boolean isScriptReady = false;
    protected volatile boolean isLoadingInProgress;
    protected View contentView;
    protected volatile boolean isRenderPending;
    protected ViewGroup bottomPanel;
    private Animation fadeAnimation;
    private LinearLayout container;
    public static String RESULT_URI_EXTRA;
    private SkittleController skittleController;
    protected String pendingString = null;
    protected boolean pendingFlag = false;
    protected int currentPageIndex = 0;
    protected long pendingTime = 0L;
    protected boolean isSharing = false;

    /**
     * Keeps the slide-out panel, the content frame offset and the edit skittle in step with the
     * web view scroll. Does nothing beyond the scroll sync while a long press is being handled, so
     * a long press cannot toggle the panels.
     */
    public void updateSlideOutLayout(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        if (isLongPressHandled) {
            syncScrollWithWebView();
            return;
        }
        syncScrollWithWebView();
        final int webViewHeight = webView.getHeight();
        // An empty result means the controller made no show/hide decision for this scroll step, so
        // the layout is left alone.
        final Optional<Boolean> optEditVisible = skittleController.onScroll(scrollY, oldScrollY);
        if (optEditVisible.isPresent()) {
            final boolean editVisible = optEditVisible.get();
            // The panel is animated only when it takes at most half the web view. For example, a
            // 300px panel in a 550px view is animated, but in a 500px view it falls through to the
            // else branch and is pinned open.
            if (slideOutLayout.getHeight() * 2 <= webViewHeight) {
                if (slideOutLayout.isExpanded() != editVisible) {

                    final int skittleFrameHeight = contentFrame.getHeight();
                    // Changes apply only once the scroll has passed the height of the content
                    // frame, so small scrolls near the top never move the panel.
                    if (scrollY > skittleFrameHeight) {
                        // This is the first step that crosses the frame height. If the panel is
                        // already resting, it is snapped into place and the frame follows the
                        // scroll, so nothing jumps.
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
                        // Resetting here stops the same accumulated scroll from toggling the panel
                        // again on the next event.
                        skittleController.resetScroll();
                    }
                }
            } else {
                // If the panel is too tall to slide, it is forced to its rest state and the frame
                // tracks the scroll directly.
                if (!slideOutLayout.isExpanded()) {
                    slideOutLayout.setImmediateRestState(true, 0, true);
                    contentFrame.scrollTo(0, scrollY);
                }
            }

            // The skittle is checked separately from the panel, so it still follows the decision
            // when the panel height check skipped the panel.
            if (editSkittle.isExpanded() != editVisible) {
                editSkittle.setExpanded(editVisible);
                skittleController.resetScroll();
            }
        }
    }

    @Override
    protected void onNoteLoaded(boolean paramBoolean) {
        if (paramBoolean) {
            mHandler.sendEmptyMessage(101);
            refreshSkittle();
        }
    }

    /**
     * Appends an edited resource to the note's draft. On success the method returns inside the
     * try. Any failure instead posts removal of dialog 309 and a failure toast to the handler.
     */
    protected void appendMarkedUpResource(DraftResource draftResource) {
        LOG.debug("Appending marked up resource.", null);
        Exception exception;
        try {
            DraftEditHelper draftEditHelper =
                    new DraftEditHelper(getNoteGuid(), this.guid, this.isLinked, getAccount().getSessionInfo());
            // Only a missing or empty MIME type is looked up from the URI. A type that was already
            // set is kept as is.
            if (TextUtils.isEmpty(draftResource.mime)) {
                draftResource.mime = MimeTypes.getMimeType(draftResource.getUri(), mActivity);
            }
            draftEditHelper.appendResource(mActivity, draftResource, -1L, false);
            return;
        } catch (Exception localException) {
            exception = localException;
            LOG.error("appendResource()::Unable to save markup", exception);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(309);
                if (mActivity != null)
                    ToastUtils.show(R.string.operation_failed, 1, 0);
            }
        });
    }

    /**
     * Sets isLocalClip and clippable from the note's attributes. Both are reset first, so every
     * early return leaves them false.
     */
    protected void loadClipType() {
        isLocalClip = false;
        clippable = false;

        // Notes clipped by the Android web clipper are left as they are
        final String sourceUrl = attributes.getSourceUrl(0);
        // A missing source URL also counts as not clipped here.
        if ((sourceUrl == null) || sourceUrl.toLowerCase().contains("/webclipper/android/")) {
            return;
        }

        if (ContentClass.WEB_CLIP.equals(attributes.getContentClass(0))) {
            isLocalClip = true;
        }

        Cursor cursor = null;
        final Uri attrUri = isLinked ? NoteProviderUris.LinkedNoteAttrData.uri : NoteProviderUris.NoteAttrData.uri;

        try {
            cursor = getAccount().getNotebookProvider()
                    .query(attrUri, new String[]{"key", "value"}, "guid=?", new String[]{attributes.getGuid(0)}, null);
            // With no attribute rows, the flags set from the content class stay as they are.
            if ((cursor == null) || !cursor.moveToFirst()) {
                return;
            }

            do {
                final String key = cursor.getString(cursor.getColumnIndex("key"));
                if ("ANDROID_CLIP_TYPE".equals(key)) {
                    final String type = cursor.getString(cursor.getColumnIndex("value"));
                    // An ARTICLE clip is clippable only when the content class did not already
                    // mark it as a local web clip. A LOCAL clip type clears both flags, even if
                    // the content class set isLocalClip.
                    if (!isLocalClip && ClipRecord.ClipMode.ARTICLE.getDbValue().equals(type)) {
                        clippable = true;
                    } else if (ClipRecord.ClipMode.LOCAL.getDbValue().equals(type)) {
                        clippable = false;
                        isLocalClip = false;
                    }
                    // Only the first ANDROID_CLIP_TYPE row is used.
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
        // Both key spellings are checked exactly as written.
        if ("SYNC_STATUSE".equals(key) || "SYNC_STATUS_FLAGS".equals(key)) {
            checkLowMemoryState();
        }
    }

    protected void clearLoadingAnimation() {
        // The animation is cleared on the view's own queue, so this can be called off the UI
        // thread.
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
     * Copies the attachment to a temporary file and opens it with an external EDIT activity. The
     * file's modified time is recorded before launch, so onActivityResult can tell whether the
     * file was changed.
     */
    protected void editAttachment(Uri uri, String fileName, String mimeType) {

        try {
            EventTracker.trackEvent("internal_android_click", "NoteViewFragment", "editAttachment", 0L);

            srcUri = uri;
            resultUri = DeviceHelper.createTempFileUri(fileName, mimeType, true);

            UriFileUtils.copyUriToFile(mActivity, getNoteGuid(), uri, new File(resultUri.getPath()));

            modifiedTimestamp = FileInfoUtils.getFileLastModified(resultUri);

            final Intent markupIntent =
                    new Intent("android.intent.action.EDIT").setDataAndType(resultUri, mimeType);

            markupIntent.putExtra("is_evernote_premium",
                    AppLocator.features().isEnabled(Features.Feature.PDF_ANNOTATION, getAccount()));

            // The editor is launched only if some exported activity can handle the intent.
            // Otherwise the same "no app" toast as the failure path is shown.
            if (ActivityTracker.queryExportedActivities(markupIntent).size() > 0) {
                // Storage migration is postponed so the temporary file the editor writes to stays
                // where it is.
                StorageMigrationJob.postponeMigration();
                startActivityForResult(markupIntent, 105);
            } else {
                EventTracker.trackEvent("internal_android_show", "NoteViewFragment",
                        "NoEditAttachmentFound", 0L);
                ToastUtils.show(R.string.no_app_found, 1, 0);
            }
        } catch (Exception ex) {
            ToastUtils.show(R.string.no_app_found, 1, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        LOG.debug("onActivityCreated()", null);
        if (this.intent == null)
            this.intent = this.mActivity.getIntent();
        // Restores the extras saved under "bextra" into the intent before it is handled again.
        // This assumes the saved bundle contains that key.
        if (paramBundle != null) {
            Bundle localBundle = paramBundle.getBundle("bextra");
            this.intent.putExtras(localBundle);
        }
        handleIntent(this.intent);
    }

    @Override
    public void onActivityResult(int paramInt1, final int paramInt2, Intent intent) {
        LOG.info("onActivityResult()::requestCode=" + paramInt1 + " resultCode=" + paramInt2, null);

        // -1 means no toast. It is also the flag that lets the edit-result handling below go
        // ahead.
        int msgId = -1;

        switch (paramInt1) {
            case 2:
                if (paramInt2 == -1)
                    handleResultData(intent);
                break;
            case 1:
                if (paramInt2 == -1) {
                    ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("TAGS");
                    this.noteHelper.updateTags(stringArrayListExtra, null);
                }
                break;
            case 100:
                final MessageManager msgManager =
                        MessageManager.getInstance();
                msgManager.showDialog(NoteViewFragment.this.mActivity,
                        getAccount(), InAppMessage.Trigger.NOTE_DONE);
                break;
            case 3:
                this.fromMarkup = false;
                // Move fields are cleared after this case whatever the result, so a cancelled move
                // leaves no old GUIDs behind.
                if ((paramInt2 == -1) && (intent != null)) {
                    String noteGuid = this.moveNoteGuid;
                    String previousNbGuid = this.moveNotebookGuid;
                    String previousNoteTitle = this.moveTitle;
                    boolean previousNoteIsBusiness = this.isLinked;
                    String newNbGuid = intent.getStringExtra("EXTRA_NB_GUID");
                    // The note is moved only when a different notebook was chosen.
                    if (!previousNbGuid.equals(newNbGuid)) {
                        String newNbName = intent.getStringExtra("EXTRA_NB_TITLE");
                        boolean newNoteIsBusiness = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                        AbstractAccount paramAccount = AppLocator.accountManager().getAccountFromIntent(intent);
                        ProgressHelper progressHelper = new ProgressHelper(this.mActivity, 828);
                        getAccount().getHelperStore()
                                .moveNote(mActivity, noteGuid, previousNbGuid, previousNoteIsBusiness, newNbGuid,
                                        newNoteIsBusiness, progressHelper, previousNoteTitle, newNbName, paramAccount);
                    }
                }
                this.moveTitle = null;
                this.moveNoteGuid = null;
                this.moveNotebookGuid = null;
                break;
            case 102:
                // The result intent is read with no null check and without looking at the result
                // code.
                if (intent.getBooleanExtra("create_taskify_result", false)) {
                    ToastUtils.show(R.string.add_to_task_success, 0, 0);
                } else {
                    ToastUtils.show(R.string.add_to_task_failed, 0, 0);
                }
                break;
            case 8:
                if ((paramInt2 == -1) && (intent != null)) {
                    this.noteHelper.reload();
                }
                break;
            case 107:
                isScriptReady = false;
                break;
        }

        // Request codes 103 (image markup) and 105 (external attachment edit) share this path. An
        // edit counts when the activity returned RESULT_OK or the file's modified time moved past
        // the time recorded before launch.
        if (paramInt1 == 103 || paramInt1 == 105) {

            long modTimestamp = -1;

            // A JSON resource in the result takes precedence over the returned data URI.
            if ((intent != null) && intent.hasExtra("RESOURCE")) {
                final String jsonResource = intent.getStringExtra("RESOURCE");
                if (jsonResource != null) {
                    try {
                        final JSONObject json = new JSONObject(jsonResource);
                        draftResource = new DraftResource(json);
                        if (draftResource.getUri() == null) {
                            throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.");
                        }

                        modTimestamp = FileInfoUtils.getFileLastModified(draftResource.getUri());
                    } catch (Exception ex) {
                        LOG.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", ex);
                        ErrorReporter.reportException(new AppGlobals.ReportedException(ex));
                        msgId = R.string.operation_failed;
                    }
                }
            } else {
                // Without returned data, the temporary URI set before launch is checked instead.
                if ((intent != null) && (intent.getData() != null)) {
                    resultUri = intent.getData();
                }

                modTimestamp = FileInfoUtils.getFileLastModified(resultUri);
            }

            // Skipped when the returned resource could not be parsed
            if (msgId == -1) {
                if ((paramInt2 == -1) || (modTimestamp > modifiedTimestamp)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any share dialog already shown is removed first, so dialog 307 is
                            // rebuilt with the new result.
                            if (isSharing) {
                                removeDialog(307);
                            }
                            showDialog(307);
                            isSharing = true;
                        }
                    });
                } else {
                    msgId = R.string.no_file_edited;
                    // An unchanged file is discarded, so its result URI and resource are not used
                    // later.
                    resultUri = null;
                    draftResource = null;
                }
            }
        }

        if (msgId != -1) {
            ToastUtils.show(msgId, 0, 0);
        }

        super.onActivityResult(paramInt1, paramInt2, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
        super.onConfigurationChanged(paramConfiguration);
        // Runs only while a render is pending and no load is in progress. It then hides the
        // loading message and shows the content.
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
        // 4 is View.INVISIBLE, so the message keeps its space in the layout.
        this.loadingMsgLayout.setVisibility(4);
        this.contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // Reset on every selection. Each case then uses values such as pendingMimeType that were
        // captured when the menu was created.
        contextHandled = false;

        switch (item.getItemId()) {
            case R.id.open_link: {
                EventTracker.trackEvent("internal_android_context", "NoteViewFragment", "open", 0L);
                handleUrl(decryptedTitle);
                return true;
            }
            case R.id.view:
            case R.id.play: {
                EventTracker.trackEvent("internal_android_context", "NoteViewFragment", "view", 0L);
                // Image attachments open in the gallery slideshow. Everything else goes through
                // URL handling.
                if (pendingFilePath != null && pendingFilePath.startsWith("image")) {
                    EventTracker.trackEvent("internal_android_show", "NoteViewActivity/slideshow", "", 0L);
                    openGallery(pendingMimeType, null);
                } else {
                    handleUrl(pendingMimeType);
                }
                return true;
            }
            case R.id.markup: {
                EventTracker.trackEvent("internal_android_context", "NoteViewFragment", "skitch", 0L);

                try {
                    EventTracker.trackEvent("note", "note_action", "markup", 0L);

                    srcUri = Uri.parse(pendingMimeType);
                    resultUri = DeviceHelper.createTempImageUri(true);

                    final Intent markupIntent = new Intent("com.evernote.skitch.ACTION_INNER_MARKUP_IMAGE");
                    AppLocator.accountManager().putAccountInIntent(markupIntent, getAccount());
                    markupIntent.setClass(mActivity, ImageMarkupActivity.class);
                    markupIntent.setDataAndType(srcUri, "image/*");
                    // 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the markup activity
                    // read the source image.
                    markupIntent.addFlags(1);
                    markupIntent.putExtra("com.evernote.skitch.EXTRA_OUTPUT", resultUri);

                    // Playback is paused before the markup screen takes over.
                    audioPlayer.pause();
                    NoteViewFragment.launchActivityForResult(this, markupIntent, 103, null);
                } catch (Exception ex) {
                    ToastUtils.show(R.string.no_activity_found, 0, 0);
                    // A failed launch clears resultUri, so a later result is not matched to this
                    // attempt.
                    resultUri = null;
                }

                return true;
            }
            case R.id.edit: {
                Uri uri = Uri.parse(pendingMimeType);
                (editTask = new ResourceInfoTask(this, "edit")).execute(uri);
                return true;
            }
            case R.id.save: {
                EventTracker.trackEvent("internal_android_context", "NoteViewFragment", "save", 0L);
                saveAttachment(getAccount(), pendingMimeType, getNoteGuid(), isLinked);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        // The saved dialog ID is restored and the dialog reshown before super.onCreate, but only
        // when the dialog belongs to this fragment.
        if (paramBundle != null)
            this.displayedDialogId = paramBundle.getInt("SI_DISPLAYED_DIALOG", -1);
        if ((this.displayedDialogId > 0) && (ClientUtils.isDialogOfFragment(this.displayedDialogId, this)))
            betterShowDialog(this.displayedDialogId);
        super.onCreate(paramBundle);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
        // currentPageIndex is used here as the menu resource ID to inflate.
        int menuResId = this.currentPageIndex;
        this.mActivity.showingContextMenu(this);

        this.mActivity.getMenuInflater().inflate(menuResId, menu);
        if (menuResId == R.menu.note_media_click_context) {
            // With no link text, the Open link item is hidden.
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
                    String hash = attributes.getContentHash(0);
                    // Markup is shown for images but disabled whenever the note attributes carry a
                    // content hash.
                    if (!TextUtils.isEmpty(hash))
                        markupItem.setEnabled(false);
                }
            } else if (this.pendingFilePath.startsWith("audio")) {
                // For audio, Play replaces View.
                MenuItem playItem = menu.findItem(R.id.play);
                if (playItem != null)
                    playItem.setVisible(true);
                MenuItem viewItem = menu.findItem(R.id.view);
                if (viewItem != null)
                    viewItem.setVisible(false);
            }
        } else {
            LOG.error("onCreateContextMenu()::mMime is null", null);
        }
    }

    class ResourceInfo {
        public String mimeType;
        public long size;
        public Uri uri;
    }

}

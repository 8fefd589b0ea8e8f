package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.audio.AudioController;
import com.evernote.client.EvernoteService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.clipper.ClipActivity;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.message.AttachmentType;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.note.NoteIntentParser;
import com.evernote.notelock.LockCallback;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.render.DbSchedulers;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.NoteOtherAppHint;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.tablet.NoteViewActivity;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.Features;
import com.evernote.util.MimeTypes;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToastUtils;
import com.evernote.util.UriFileUtils;
import com.evernote.util.ViewUtils;

import app.text.TextHelpers;

import java.io.File;
import java.util.List;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.Callback {

    protected static final TaggedLogger LOG;

    protected boolean autoEdit;

    private LinearLayout container;

    protected String moveNoteGuid;

    protected String moveNotebookGuid;

    protected String moveTitle;

    private String notebookGuid;

    protected Uri srcUri;

    protected Uri attachmentUri;

    private List<String> resourceHashes;

    protected EvernoteWebView webView;

    protected boolean isNoteShown;

    protected ViewGroup contentContainer;

    private MessageInviteInfo messageInviteInfo;

    private AudioController audioController;

    protected boolean hasExtraKey;

    protected long messageThreadId;

    protected EditSkittle editSkittle;

    private ContentClass contentClass = ContentClass.EMPTY;

    protected final ContentCache loadState = new ContentCache();

    protected DecryptResult pendingDecryptResult = null;

    protected volatile boolean noteInfoLoading = false;

    protected final NoteOtherAppHint otherAppHint = new NoteOtherAppHint();

    protected String pendingHighlight = null;

    protected boolean isWebViewReady = false;

    private boolean openedInOtherApp = false;

    protected boolean hasClip = false;

    protected boolean contentLoaded = false;

    protected Integer pendingDialogId = null;

    protected boolean isRefreshPending = false;

    protected FrameLayout overlayLayout = null;

    AsyncTask<String, Void, String> audioCommentTask = null;

    long createdNanoTime = System.nanoTime();

    class ResourceInfo {
        public Uri uri;

        public String mimeType;

        public long size;

        ResourceInfo() {
        }
    }

    /**
     * pendingDecryptResult must be non-null when this is called. resetDialogState clears it.
     */
    protected void showPendingDialog() {
        createHintDialog(pendingDecryptResult.hint).show();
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
        Intent intent = new Intent(this.mActivity, ClipActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, noteHelper.getTitle(0));
        intent.putExtra(Intent.EXTRA_TEXT, noteHelper.getSourceUrl(0));
        intent.putExtra("NOTE_GUID", noteHelper.getGuid(0));
        intent.putExtra("IS_LINKED", this.isLinked);
        intent.putExtra("REASON", str);
        this.mActivity.startActivity(intent);
    }

    public void openGallery(String str, Integer num) {
        // Deleted notes never open the gallery. A toast is shown instead.
        if (isDeletedNote()) {
            ToastUtils.showToast(com.obnevio.voicenote.R.string.gallery_not_available_for_deleted_notes, 1, 0);
            return;
        }
        Intent intent = new Intent(this.mActivity, GalleryActivity.class);
        String str2 = this.linkedNotebookGuid;
        if (str2 != null) {
            intent.putExtra("LINKED_NB", str2);
        }
        intent.putExtra("GUID", getNoteGuid());
        intent.putExtra("EXTRA_NOTE_TITLE", this.noteTitle);
        if (!TextUtils.isEmpty(str)) {
            // An unparsable start URI is logged and the gallery opens without a start image.
            try {
                intent.putExtra("EXTRA_START_URI", Uri.parse(str));
            } catch (Exception e2) {
                LOG.error("Exception while parsing image Uri", e2);
            }
        }
        // Without an explicit position, the pending dialog id is used as the image position. If
        // both are null, no position is sent.
        if (num == null) {
            num = this.pendingDialogId;
        }
        if (num != null) {
            intent.putExtra("EXTRA_IMAGE_POSITION", num.intValue());
        }
        EventTracker2.trackEvent("note", "gallery", "", 0L);
        startActivity(intent);
    }

    protected void cancelDownloads() {
        // A null or empty hash list returns without touching the session.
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
            // Any failure in session lookup or cancelling stops the remaining cancels and is only
            // logged.
            String prefixUrl = EvernoteService.getSession(Evernote.getAppContext(), getAccount().info()).getPrefixUrl();
            if (prefixUrl != null) {
                for (; index < count; index++) {
                    getAccount().downloads().cancel(Uri.parse(prefixUrl + "res/" + resourceHashes.get(index)));
                }
            }
        } catch (Exception e2) {
            LOG.error("NoteViewFragment:canceldownloads", e2);
        }
    }

    @Override
    @Deprecated
    public View getNoteView() {
        if (!TabletDetector.isTablet2()) {
            // On phones a view is returned only for message threads (id > 0). Otherwise the result
            // is null.
            return this.messageThreadId > 0L ? this.container : null;
        }
        // On tablets noteView is detached first so it can be re-added. Inside a thread container
        // it goes at index 1.
        ViewUtils.removeFromParentAndGetIndex(this.noteView);
        if (this.messageThreadId > 0L) {
            this.container.addView(this.noteView, 1);
            return this.container;
        }
        return this.noteView;
    }

    protected void refreshSkittle() {
        // Nothing changes until both the skittle and a clip exist. Editing is enabled only for
        // auto-edit notes that are not deleted.
        if (this.editSkittle != null && this.hasClip) {
            if (this.autoEdit && !isDeletedNote()) {
                this.editSkittle.enable(this.permissions.canUpdateContent);
            } else {
                this.editSkittle.disable();
            }
        }
    }

    protected void refreshNoteHeader() {
        this.noteHeader.bind(getAccount(), this.notebookGuid, this.notebookName, this.notebookSubtitle, this.isLinked, 1);
        Permissions permissions = this.permissions;
        // The notebook name is greyed when permissions are not loaded yet or the notebook cannot
        // be changed.
        if (permissions == null || permissions.noSetNotebook) {
            this.notebookNameView.setTextColor(Color.parseColor("#8C8C8C"));
        }
        this.noteHeader.refresh();
    }

    @Override
    public void startActivityForResultSafely(Intent intent, int requestCode) {
        // Playback is stopped before any launch through this path, including attachments opened
        // below.
        audioController.stop();
        super.startActivityForResultSafely(intent, requestCode);
    }

    protected void openAttachment(Uri uri, String str) throws Exception {
        Intent intent = new Intent();
        // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
        // content URI.
        intent.setFlags(1);
        intent.putExtra("is_evernote_premium", AppLocator.features().isEnabledForAccount(Features.Feature.PDF_ANNOTATION, getAccount()));
        intent.setAction("android.intent.action.VIEW");
        // vCards are copied to a file at attachmentUri's path and opened through a file URI. Other
        // types are opened in place after the provider grants access to the URI.
        if (MimeTypes.isVCardMime(str)) {
            Uri fileUri = DeviceHelper.buildFileUri(null, str, true);
            UriFileUtils.copyUriToFile(this.mActivity, getNoteGuid(), uri, new File(this.attachmentUri.getPath()));
            uri = fileUri;
        } else {
            EvernoteProvider.grantUriAccess(uri);
        }
        intent.setDataAndType(uri, str);
        // When no app handles the type, dialog 311 is shown instead of launching.
        if (intent.resolveActivity(this.mActivity.getPackageManager()) == null) {
            betterShowDialog(311);
        } else {
            startActivityForResultSafely(intent, -1);
        }
    }

    @Override
    public boolean handleIntent3(Intent intent) {
        TaggedLogger taggedLogger = LOG;
        String message = TextHelpers.builderOf("handleIntent(").append(DiagnosticsReporter.describeIntent(intent)).append(")").toString();
        String str = null;
        taggedLogger.debug(message, null);
        super.handleIntent3(intent);
        this.contentLoaded = false;
        // The intent is rejected when logged out, detached, or when account info is missing.
        // contentLoaded has already been reset by then.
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
            // Opening from a notification clears the stored upload count and inbox lines, so that
            // summary starts fresh. The extra is removed so a later pass over the same bundle does
            // not repeat this.
            if (extras != null && extras.containsKey("notification_id")) {
                extras.remove("notification_id");
                Prefs.getAppPrefs(this.mActivity.getApplicationContext()).edit().remove("upload_count").remove("notification_inbox_lines").apply();
            }
            synchronized (this.noteLock) {
                // Without a VIEW action or data URI, the note is described by extras. Otherwise
                // the data URI is parsed as a note link, a provider URI, or a public note URL.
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
                        // -1 marks an absent restriction extra, so existing restrictions are kept.
                        int i2 = extras.getInt("NOTE_RESTRICTIONS", -1);
                        if (i2 != -1) {
                            this.noteRestrictions = DbSchedulers.noteRestrictionsFromFlags(i2);
                        }
                        int i22 = extras.getInt("LINKED_NB_RESTRICTIONS", -1);
                        if (i22 != -1) {
                            this.linkedNotebookRestrictions = DbSchedulers.notebookRestrictionsFromFlags(i22);
                        }
                        // applyExtraKey runs only when the EXTRA_KEY extra is present, and inside
                        // noteLock.
                        this.hasExtraKey = extras.containsKey("EXTRA_KEY");
                        if (this.hasExtraKey) {
                            applyExtraKey();
                        }
                        this.isLinked = fromIntent.hasLinkedNotebook();
                    }
                } else {
                    Uri data = intent.getData();
                    if (NoteLinkUtils.isEvernoteNoteLink(data)) {
                        List<String> pathSegments = data.getPathSegments();
                        int size;
                        try {
                            // Segment 3 of a note link is taken as the guid. A shorter path
                            // throws, and that ends in the invalid-link toast and finishing the
                            // activity.
                            setNoteGuid(pathSegments.get(3));
                            size = pathSegments.size();
                        } catch (Exception unused) {
                            ToastUtils.showToast(com.obnevio.voicenote.R.string.invalid_note_link, 1, 0);
                            finishActivity();
                            return false;
                        }
                        try {
                            // With more than five segments, the last one is assigned as
                            // linkedNotebookGuid even when empty. isLinked is set only when it is
                            // non-empty.
                            if (size > 5 && !TextUtils.isEmpty(this.linkedNotebookGuid = pathSegments.get(pathSegments.size() - 1))) {
                                this.isLinked = true;
                            }
                        } catch (Exception unused) {
                        }
                    } else if (!PublicNoteUrl.isValidUri(data)) {
                        try {
                            LOG.info("uri=" + data + "   Direct link to note with data uri", null);
                            if (data != null && data.toString().startsWith(NoteProviderUris.BASE_URI.toString())) {
                                List<String> pathSegments2 = data.getPathSegments();
                                if (pathSegments2 != null) {
                                    // Provider URIs carry either user/guid (two segments) or
                                    // user/linkedNotebook/guid (three segments). Any other count
                                    // leaves the guid unset, and the empty-guid check below
                                    // rejects it.
                                    if (pathSegments2.size() == 2) {
                                        str = pathSegments2.get(0);
                                        setNoteGuid(pathSegments2.get(1));
                                    } else if (pathSegments2.size() == 3) {
                                        str = pathSegments2.get(0);
                                        this.linkedNotebookGuid = pathSegments2.get(1);
                                        setNoteGuid(pathSegments2.get(2));
                                        this.isLinked = true;
                                    }
                                    // A missing user segment leaves userId at 0. A non-numeric one
                                    // throws and is caught below as an invalid link.
                                    int userId = 0;
                                    if (!TextUtils.isEmpty(str)) {
                                        userId = Integer.valueOf(str).intValue();
                                    }
                                    // A URI for a different user id than the logged-in account
                                    // shows dialog 302 instead of opening the note.
                                    if (userId != getAccount().info().getUserId()) {
                                        betterShowDialog(302, com.obnevio.voicenote.R.string.permission_denied);
                                        return false;
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(getNoteGuid())) {
                                ToastUtils.showToast(com.obnevio.voicenote.R.string.invalid_note_link, 1, 0);
                                finishActivity();
                                return false;
                            }
                        } catch (Exception unused3) {
                            ToastUtils.showToast(com.obnevio.voicenote.R.string.invalid_note_link, 1, 0);
                            finishActivity();
                            return false;
                        }
                    } else {
                        try {
                            setNoteGuid(PublicNoteUrl.fromUri(data).getGuid());
                        } catch (Exception unused4) {
                            ToastUtils.showToast(com.obnevio.voicenote.R.string.invalid_note_link, 1, 0);
                            finishActivity();
                            return false;
                        }
                    }
                }
            }
            refreshPermissions();
            updateCheckBoxes2();
            // This block runs only when openedInOtherApp is already true. The hint is then hidden,
            // because showHint receives false.
            boolean z2 = this.openedInOtherApp;
            if (z2) {
                this.openedInOtherApp = z2;
                if (this.mActivity != null) {
                    this.otherAppHint.showHint(!z2);
                    if (TabletDetector.isTablet2()) {
                        WebView view = this.webView;
                        if (view != null) {
                            view.reload();
                        }
                        BetterFragmentActivity betterFragmentActivity = this.mActivity;
                        if (betterFragmentActivity instanceof NoteViewActivity) {
                            ((NoteViewActivity) betterFragmentActivity).setOpenedInOtherApp(z2);
                        }
                    }
                }
            }
            // Message 107 is queued before currentIntent is updated. Both happen only after the
            // guid fields were set under noteLock.
            this.mHandler.sendEmptyMessage(107);
            this.currentIntent = intent;
            return true;
        }
    }

    @Override
    protected void startMessageComposer(Avatar avatar) {
        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(this.mActivity);
        builder.setSharingNote(true);
        builder.setAttachmentType(AttachmentType.NOTE.getValue());
        builder.setNoteGuid(getNoteGuid());
        builder.setNotebookGuid(this.noteHelper.getNotebookGuid(0));
        builder.setLinked(this.isLinked);
        builder.setBusiness(this.isBusiness);
        builder.setTitle(this.noteHelper.getTitle(0));
        builder.setAllowReply(true);
        builder.setOpenedFromNote(true);
        builder.setAvatar(avatar);
        builder.setRequestCode(300);
        startActivity(builder.build());
    }

    @Override
    protected LockCallback getSyncStatus() {
        return this.lockCallback;
    }

    @Override
    protected void onSearchClick() {
        BetterFragmentActivity activity = this.mActivity;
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
        // Broadcasts are ignored once detached or exited, or before noteHelper exists. This method
        // always returns false.
        if (!isAttachedToActivity() || this.mbIsExited || this.noteHelper == null) {
            return false;
        }
        String action = intent.getAction();
        String stringExtra = intent.getStringExtra("guid");
        if ("com.obnevio.voicenote.action.CONTENT_DONE".equals(action)) {
            // A note refresh happens only when all of these hold: the guid matches, no newer
            // content is already queued, the broadcast usn differs from the loaded one, and there
            // are no unsaved checkbox edits. A missing usn counts as 0.
            if (TextUtils.equals(stringExtra, getNoteGuid()) && !this.loadState.hasNextContent() && intent.getIntExtra("usn", 0) != this.noteHelper.getUsn(0) && !hasCheckBoxChanges()) {
                LOG.debug("ACTION_CONTENT_DONE refreshing note", null);
                this.mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.voicenote.action.SYNC_DONE".equals(action)) {
            if (!hasCheckBoxChanges()) {
                // hasNewerVersion runs on a plain thread, so the refresh message is sent from that
                // thread to the handler.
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
                loadState.reset2();
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.voicenote.action.REMINDER_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), getNoteGuid())) {
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.voicenote.action.CHUNK_DONE".equals(action)) {
            // Chunk completion matters only to linked notes, and only for the same linked notebook
            // guid.
            if (!this.isLinked) {
                return false;
            }
            LOG.debug("NoteViewFragment::BroadcastActions.ACTION_CHUNK_DONE refreshing", null);
            String stringExtra2 = intent.getStringExtra("linked_notebook_guid");
            if (!TextUtils.isEmpty(stringExtra2) && stringExtra2.equals(this.linkedNotebookGuid)) {
                refreshPermissions();
            }
        } else if ("com.obnevio.voicenote.action.SAVE_NOTE_DONE".equals(action)) {
            // A note_type of 3 is ignored for this broadcast. The save dialog 309 is removed only
            // for other types.
            if (3 == intent.getIntExtra("note_type", 0)) {
                return false;
            }
            removeDialog(309);
            if (getNoteGuid() == null) {
                return false;
            }
            // If the broadcast names a different guid but its old_guid is the one shown, the save
            // replaced this note's guid. The fragment switches to the new guid before refreshing.
            if (!getNoteGuid().equals(intent.getStringExtra("note_guid"))) {
                if (!getNoteGuid().equals(intent.getStringExtra("old_guid"))) {
                    return false;
                }
                setNoteGuid(intent.getStringExtra("note_guid"));
                // The guid has already been switched when this account check returns early. In
                // that case no refresh follows.
                if (isOtherAccount(AppLocator.accountManager().accountFromIntent(intent))) {
                    return false;
                }
                if (intent.hasExtra("is_linked_flag")) {
                    this.isLinked = intent.getBooleanExtra("is_linked_flag", false);
                }
            }
            LOG.debug("ACTION_SAVE_NOTE_DONE refreshing note", null);
            this.loadState.reset2();
            this.mHandler.sendEmptyMessage(101);
        } else if ("com.obnevio.voicenote.action.NOTE_UPLOADED".equals(action)) {
            // The default note_type is 2 when the extra is absent. Type 1 switches to the uploaded
            // guid, and type 2 refreshes only when resources changed.
            int intExtra = intent.getIntExtra("note_type", 2);
            if (TextUtils.equals(intent.getStringExtra("old_guid"), getNoteGuid())) {
                this.loadState.reset2();
                // An empty new guid skips the switch, so the old guid stays current.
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
                // Clearing corruption for this note removes dialog 312. Any failure there is only
                // logged.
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
        // Only one note-info load runs at a time. The flag is cleared here only when the posted
        // step finds the fragment exited or the query throws.
        if (this.noteInfoLoading) {
            return;
        }
        this.noteInfoLoading = true;
        // The provider query and the guid lookup run off the main thread. Only the resulting
        // activity launch is posted back to the handler.
        new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // The guid is resolved through findUpdatedGuid, so a note whose guid was
                    // replaced (for example after upload) is still found. The resolved guid is
                    // what gets stored in moveNoteGuid.
                    String findUpdatedGuid = EvernoteService.findUpdatedGuid(getAccount(), getNoteGuid(), 0);
                    // Column 0 differs by note kind: linked notes project linked_notebook_guid,
                    // and others project notebook_guid. Both are read below as moveNotebookGuid.
                    if (isLinked) {
                        cursor = getAccount().provider().query(NoteProviderUris.noteUriFor(isDeletedNote(), isLinked), new String[]{"linked_notebook_guid", "title"}, "guid=?", new String[]{findUpdatedGuid}, null);
                    } else {
                        cursor = getAccount().provider().query(NoteProviderUris.noteUriFor(isDeletedNote(), isLinked), new String[]{"notebook_guid", "title"}, "guid=?", new String[]{findUpdatedGuid}, null);
                    }
                    // An empty cursor leaves the move fields unchanged and starts no activity.
                    if (cursor != null && cursor.moveToFirst()) {
                        final String string = cursor.getString(0);
                        final String string2 = cursor.getString(1);
                        moveNoteGuid = findUpdatedGuid;
                        moveNotebookGuid = string;
                        moveTitle = string2;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NoteViewFragment fragment = NoteViewFragment.this;
                                // The fragment may have exited while the query ran, so it is
                                // checked again on the handler thread before any activity is
                                // started.
                                if (fragment.mbIsExited) {
                                    fragment.noteInfoLoading = false;
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(mActivity, TabletDetector.isTablet2() ? TabletRightDrawerNoteInfoActivity.class : RightDrawerNoteInfoActivity.class);
                                EventTracker2.trackEvent("note", "note_action", "note_info", 0L);
                                // The data URI is built from getNoteGuid(), not the resolved guid,
                                // and is appended as an encoded path segment.
                                intent.setData(NoteProviderUris.noteUriFor(isDeletedNote(), isLinked).buildUpon().appendEncodedPath(getNoteGuid()).build());
                                intent.putExtra("NOTEBOOK_NAME", notebookName);
                                intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
                                intent.putExtra("NOTE_GUID", getNoteGuid());
                                if (permissions != null) {
                                    intent.putExtra("PERMISSIONS", Permissions.toBundle(permissions));
                                }
                                intent.putExtra("ExtraThreadId", messageThreadId);
                                intent.putExtra("EXTRA_READ_ONLY", isDeletedNote());
                                intent.putExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", isPublicSharedNote());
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
}

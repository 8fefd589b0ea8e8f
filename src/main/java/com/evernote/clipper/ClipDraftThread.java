/*
 * Saves a web clip as a note draft on a background thread. ClipDraftBuilder collects the clip's
 * settings. Its clipUrl or clipContent call fills in the default notebook when none is set and
 * starts a ClipDraftThread. The thread's run either re-saves an existing page from fetched or
 * cached HTML, when a page URL was given, or creates a new note; both paths hand the draft a
 * ClipDraftCallback. The callback reads the same builder to supply the note's metadata,
 * placeholder body, icon resource and tags. When the save finishes it shows a toast on error and
 * may open the share dialog.
 */
package com.evernote.clipper;

import static app.text.TextHelpers.createWithMarker;
import static app.text.TextHelpers.newBuilderWith;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.account.Note;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.note.composer.draft.DefaultDraftHandler;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftHandler;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Holds only the builder and does all its work in run, so instances are created cheaply by
 * ClipDraftBuilder.startClip and started at once.
 */
public class ClipDraftThread extends Thread {

    protected static final TaggedLogger LOG = createWithMarker(ClipDraftThread.class.getSimpleName(), "tag",
            ClipDraftThread.class.getSimpleName(), null);

    private final ClipDraftBuilder builder;

    protected ClipDraftThread(ClipDraftBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        try {
            // A new callback per run; it owns a main-looper Handler so that later save results can
            // show UI even though run executes on this worker thread.
            final ClipDraftCallback callback = new ClipDraftCallback(builder);

            // A non-null pageUrl, set through setPage, selects the existing-page path; otherwise a
            // new note is created from the clipped url or local content.
            if (builder.pageUrl != null) {

                // fetchRemote chooses between a network fetch and the helper store's cache; either
                // call may block, which this worker thread tolerates.
                String html = builder.fetchRemote
                        ? builder.account.getHelperStore().getRemoteHtml(builder.pageUrl)
                        : builder.account.getHelperStore().getCachedHtml(builder.pageUrl, false);

                // Gives the analytics event a default action label when setPage was called with a
                // null action.
                if (builder.clipAction == null)
                    builder.clipAction = "reclip_other";

                EventTracker2.trackEvent(
                        "web_clipper",
                        "clip_action",
                        builder.clipAction,
                        WebClipUtils.getHost(builder.url),
                        false);

                // activityRef.get() may already be null if the activity was collected; it is
                // passed on unchanged.
                new DraftNote(builder.activityRef.get(), builder.pageUrl, html, builder.fetchRemote, callback,
                        builder.account).save();

            } else {

                EventTracker2.trackEvent(
                        "new_note",
                        "new_webclip",
                        "android_webclipper",
                        WebClipUtils.getHost(builder.url),
                        true);

                // builder.notebook is non-null here when the thread was started through startClip,
                // which fills in the account's default notebook first.
                DraftNewNote draftNewNote = new DraftNewNote(builder.activityRef.get(), null,
                        builder.notebook.getGuid(), builder.notebook.isLinked(), false, callback, builder.account);

                draftNewNote.setSourceApp(builder.sourceApp != null ? builder.sourceApp : "web.clip");
                draftNewNote.save();
            }

        } catch (Exception e) {

            // Any failure on either path, for example a missing account or notebook, ends the clip
            // with a generic failure toast; the nested catch keeps an error in logging or toasting
            // from escaping the thread.
            try {
                LOG.debug("Create clip draft error: " + e, null);
                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_SHORT, 0);
            } catch (Exception e2) {
            }

        }
    }

    /**
     * Draft handler shared by both paths: it answers the draft's requests for metadata, resources,
     * body and tags from the builder's fields, and receives the save result in update.
     */
    private static class ClipDraftCallback extends DefaultDraftHandler {

        private final ClipDraftBuilder builder;
        private final Handler mainHandler;

        public ClipDraftCallback(ClipDraftBuilder builder) {
            this.builder = builder;
            // Bound to the main looper so that toasts posted from update run on the UI thread
            // whatever thread the draft calls update from.
            this.mainHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void attach(MetaInfo metaInfo) {

            metaInfo.setTitle(builder.title);
            metaInfo.setContentClass(ContentClass.WEB_CLIP).setTitleQuality(3);

            LOG.debug(newBuilderWith("getMetaInfo: noteGuid = ").append(metaInfo.getGuid())
                    .append(", contentClass = ").append(metaInfo.getContentClass()).toString(), null);

            // author
            if (!TextUtils.isEmpty(builder.referrer)) {
                // The referrer goes into the author field, while builder.author is stored as the
                // source application.
                metaInfo.setAuthor(builder.referrer);
            }
            if (!TextUtils.isEmpty(builder.author)) {
                metaInfo.setSourceApplication(builder.author);
            }
            // source
            if (builder.sourceUrl != null) {
                // An explicit source URL always wins; otherwise a URL clip records its clipped
                // url, and local content records no source URL.
                metaInfo.setSourceUrl(builder.sourceUrl);
            } else if (!builder.isLocal) {
                metaInfo.setSourceUrl(builder.url);
            }

            // other metainfo
            ClipRecord.ClipMode clipType = ClipRecord.ClipMode.ARTICLE;
            // Precedence when choosing the clip type: a page URL gives FULL_PAGE, then local
            // content gives LOCAL, then a kept local copy gives FULL_PAGE_AND_LOCAL, and anything
            // else stays ARTICLE.
            if (builder.pageUrl != null) {
                clipType = ClipRecord.ClipMode.FULL_PAGE;
            } else if (builder.isLocal) {
                clipType = ClipRecord.ClipMode.LOCAL;
                // A fresh UUID names the cache file written by LocalClip.saveLocalClip; storing it
                // in the note's app data lets later code locate that file through
                // LocalClip.cacheFile.
                String uuid = UUID.randomUUID().toString();
                LocalClip.saveLocalClip(uuid, builder.headHtml, builder.content);
                metaInfo.putAppData("APP_DATA_ANDROID_CLIP_LOCAL_UUID", uuid);
            } else if (builder.keepLocalCopy) {
                clipType = ClipRecord.ClipMode.FULL_PAGE_AND_LOCAL;
                String uuid = UUID.randomUUID().toString();
                LocalClip.saveLocalClip(uuid, builder.url, builder.content);
                metaInfo.putAppData("APP_DATA_ANDROID_CLIP_LOCAL_UUID", uuid);
            }
            // App data values are strings, so the flag is stored as "true" or "false" rather than
            // omitted when false.
            if (builder.clipboardWebclip) {
                metaInfo.putAppData("comObnevioClipboardWebclip", "true");
            } else {
                metaInfo.putAppData("comObnevioClipboardWebclip", "false");
            }
            // The clip type is stored by its database value, and the attempt counter starts at "0"
            // for a new clip.
            metaInfo.putAppData("ANDROID_CLIP_TYPE", clipType.getDbValue());
            metaInfo.putAppData("ANDROID_CLIP_ATTEMPT", "0");
            Evernote.getAppContext().getContentResolver();
            metaInfo.putAppData("ANDROID_CLIP_DEVICE_ID", WebClipUtils.getDeviceId());
        }

        @Override
        public List<DraftResource> getDraftResources() {
            final Context context = Evernote.getAppContext();
            // Exactly one resource, the clip icon at index 0, which is the same icon that
            // getDraftUri puts into the placeholder body.
            return Collections.singletonList(ClipIcons.createDraftResource(context, 0));
        }

        @Override
        public Uri getDraftUri() throws IOException {
            // The body is a placeholder made of the icon and the localized pending text, written
            // to a fixed file name in the shared temp directory, so each call overwrites the
            // previous file.
            String plainNote = WebClipUtils.buildImagePlainNote(ClipIcons.getIcon(Evernote.getAppContext(), 0),
                    Evernote.getAppContext().getString(R.string.clip_pending));
            File file = new File(AppLocator.file().getSharedTempPath(),
                    "clipdraft.xml");
            FileUtils2.writeStringToFile(file.getAbsolutePath(), plainNote);
            return Uri.fromFile(file);
        }

        @Override
        public String readEnml() throws IOException {
            return null;
        }

        @Override
        public List<String> getTags() {
            return builder.tags;
        }

        @Override
        public Draft.ConflictResponse resolveConflict(Note originalNote) {
            return Draft.ConflictResponse.NO_RESPONSE;
        }

        @Override
        public void update(String error, String noteGuid, boolean complete) {
            try {
                LOG.debug("onSaveFinish: noteGuid = " + noteGuid + ", error = "
                        + (error == null ? "null" : error), null);

                // Only a non-empty error counts as failure; null or "" is treated as success and
                // shows nothing.
                if (!TextUtils.isEmpty(error)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LOG.debug("onSaveFinish: error occurred in draft.", null);
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_SHORT, 0);
                        }
                    });
                }

                if (builder.pageUrl == null) {
                    LOG.debug("onSaveFinish: done", null);
                } else {
                    LOG.debug("onSaveFinish: nbname is null", null);
                }

                // The activity may have been collected during the save; in that case no share
                // dialog opens.
                Activity activity = builder.activityRef.get();
                if (builder.openShareDialog && activity != null) {
                    Intent intent = new Intent(activity, ShareDialogActivity.class);
                    intent.putExtra("EXTRA_SHARE_TYPE", 1);
                    intent.putExtra("GUID", noteGuid);
                    // The notebook GUID is added as LINKED_NB only for linked notebooks; the note
                    // GUID is always sent.
                    if (builder.notebook.isLinked()) {
                        intent.putExtra("LINKED_NB", builder.notebook.getGuid());
                    }
                    activity.startActivity(intent);
                    // Cleared after the first launch so that a later update call for the same
                    // builder does not open a second dialog.
                    builder.openShareDialog = false;
                }
            } catch (Exception e) {
                // Reporting failures are only logged, so no exception from this callback reaches
                // the draft's save flow.
                LOG.debug("onSaveFinish", e);
            }
        }

        @Override
        public void detach(MetaInfo metaInfo) {
        }

        @Override
        public void reset() {
        }

        @Override
        public void setSyncNeeded(boolean isSyncNeeded) {
        }

        @Override
        public boolean isComplete() {
            try {
                LOG.debug("ClipActivity:onSaveStart", null);
            } catch (Exception e) {
                LOG.debug("ClipActivity:" + e, null);
            }
            // Reports completion unconditionally; the try block only guards the trace log.
            return true;
        }

        @Override
        public boolean isSyncable() {
            return true;
        }

    }

    /**
     * Mutable settings object passed whole to the thread and its callback. Setters return this for
     * chaining, and clipContent or clipUrl must come last because they start the work with
     * whatever values are set. The worker reads the fields after start, so later changes such as
     * openShareDialog still affect a running clip.
     */
    public static class ClipDraftBuilder {

        protected final AbstractAccount account;
        /**
         * Weak reference so a long-running save does not keep the activity alive; every reader
         * must handle a null result.
         */
        protected final WeakReference<Activity> activityRef;
        protected QuickSendFragment.NotebookInfo notebook;
        protected String pageUrl;
        protected boolean fetchRemote;
        protected String clipAction;
        protected String url;
        private String headHtml;
        private CharSequence content;
        private List<String> tags;
        private String title;
        private String sourceUrl;
        private String author;
        private boolean isLocal;
        private boolean keepLocalCopy;
        private boolean openShareDialog;
        protected boolean clipboardWebclip;
        private String referrer;
        private String sourceApp;

        public ClipDraftBuilder(Activity activity, AbstractAccount account) {
            activityRef = new WeakReference<>(activity);

            this.account = account;
        }

        /**
         * Uses the account's default notebook when none was set, then starts a new thread per
         * call; calling it twice starts two independent saves from the same builder.
         */
        private void startClip() {
            if (notebook == null) {
                notebook = QuickSendFragment.NotebookInfo.create(account.getSessionInfo().getDefaultNotebookGuid(),
                        account);
            }
            new ClipDraftThread(this).start();
        }

        public ClipDraftBuilder setNotebook(QuickSendFragment.NotebookInfo notebook) {
            this.notebook = notebook;
            return this;
        }

        /**
         * A non-null pageUrl switches run to the existing-page path, and it also takes precedence
         * over isLocal when attach chooses the clip type.
         */
        public ClipDraftBuilder setPage(String pageUrl, boolean fetchRemote, String clipAction) {
            this.pageUrl = pageUrl;
            this.fetchRemote = fetchRemote;
            this.clipAction = clipAction;
            return this;
        }

        /** The app that a new note is recorded as created by; "web.clip" when not set. */
        public ClipDraftBuilder setSourceApp(String sourceApp) {
            this.sourceApp = sourceApp;
            return this;
        }

        public ClipDraftBuilder setOpenShareDialog(boolean openShareDialog) {
            this.openShareDialog = openShareDialog;
            return this;
        }

        public ClipDraftBuilder setAuthor(String author) {
            this.author = author;
            return this;
        }

        public ClipDraftBuilder setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
            return this;
        }

        public ClipDraftBuilder setTags(List<String> tags) {
            this.tags = tags;
            return this;
        }

        public ClipDraftBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Local clip: the content and head HTML are written to a cache file during attach, and no
         * source URL is recorded unless setSourceUrl was used.
         */
        public void clipContent(CharSequence content, String headHtml) {
            this.content = content;
            this.headHtml = headHtml;
            this.isLocal = true;
            startClip();
        }

        /**
         * The url feeds the analytics host in run and serves as the default source URL in attach.
         */
        public void clipUrl(String url) {
            this.url = url;
            this.isLocal = false;
            startClip();
        }

    }

}

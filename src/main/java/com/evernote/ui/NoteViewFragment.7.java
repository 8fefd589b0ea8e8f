package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.workspace.WorkspaceDataObject;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.provider.SdCardManager;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.AbstractHelper;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.TagList;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import app.core.ThemeUtil;
import io.reactivex.functions.Function;
import java.net.URLEncoder;
import java.util.List;

/**
 * Shows a single note in an EvernoteWebView, or in a business-card view for contact notes, and
 * routes taps on links and resources from the page to other activities or to the built-in audio
 * player.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.OnScrollListener
{
    protected static final TaggedLogger LOG;
    protected ViewGroup bottomPanel;
    protected ViewGroup contentContainer;
    private List<String> pendingFileNames;
    protected EvernoteWebView webView;
    protected View bizCardView;
    private AudioController audioPlayer;
    private ContentClass viewMode = ContentClass.EMPTY;
    protected final ContentCache loadState = new ContentCache();
    private final JSMediaClickListener mediaClickListener = new JSMediaClickListener();
    protected final JSCheckBoxBlockInterface checkBoxBlockInterface = new JSCheckBoxBlockInterface();
    protected JSKeywordSearchInfo keywordSearchInfo = null;
    private final JSNoteDecryptor noteDecryptor = new JSNoteDecryptor();
    protected String pendingUrl = null;
    protected boolean hasClip = false;
    protected boolean contentVisible = false;
    protected boolean contentLoaded = false;
    protected String pendingFilePath = null;
    protected boolean isDecryptRequired = false;
    private boolean hasResources = false;
    protected boolean hasPendingUpdate;
    protected volatile boolean isLoadingInProgress;
    protected long imageBytes = 0L;
    protected boolean autoEdit;
    protected long messageThreadId;
    private MessageInviteInfo inviteInfo;
    protected boolean isPrinting = false;
    private View bottomBanner;
    protected boolean hasError;
    protected FrameLayout contentFrame = null;
    AsyncTask<Uri, Void, ResourceInfo> editTask = null;
    AsyncTask<Uri, Void, Uri> resourceLoadTask = null;
    AsyncTask<Uri, Void, Uri> uriTask = null;
    AsyncTask<Void, Void, Void> cleanupTask = null;
    protected GestureDetector gestureDetector = null;
    /**
     * Every touch on the web view goes to gestureDetector. The detector is only created in
     * showWebView2, and this listener is attached right after it there, so it is never called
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

    /**
     * Result of the background step in handleUrl: the resource URI plus the MIME type the content
     * resolver reports for it. size is not filled in there.
     */
    class ResourceInfo
    {
        public Uri uri;
        public String mimeType;
        public long size;
    }

    class ProgressChromeClient extends WebChromeClient
    {
        /**
         * Runs the checkbox-block script once the page passes 25% progress. Only notes that can be
         * auto-edited and have an empty content class get it. The check is made under stateLock,
         * so it cannot overlap with the fragment marking itself exited.
         */
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            if (!isAttachedToActivity())
            {
                return;
            }
            // This can fire many times for one load, so the script may be injected more than once
            // for the same page.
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

    class ClipperJSInterface extends AbstractHelper
    {
        /**
         * Called from page JavaScript, not on the main thread. The dialog is therefore posted to
         * mHandler rather than shown here.
         */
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

    class JSNotePaddingInterface extends AbstractHelper
    {
        /**
         * JavaScript measures in CSS pixels, so the view height in physical pixels is divided by
         * density. A 150 px skittle at density 3.0 reports 50.
         */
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
         * Left empty on purpose so the page can call it without failing. Scroll handling goes
         * through the OnScrollListener set on the view.
         */
        @JavascriptInterface
        public void onScroll()
        {
        }
    }

    class JSSDKVersionInterface extends AbstractHelper
    {
        @JavascriptInterface
        public int getSdkVersion()
        {
            return Build.VERSION.SDK_INT;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // This must pair with a register call made earlier in the lifecycle. Unregistering a
        // receiver that was never registered throws.
        mActivity.unregisterReceiver(markupResultReceiver);
        audioPlayer.pause2();
        if (noteHeaderView != null)
        {
            noteHeaderView.stop();
        }
    }

    public void editNote()
    {
        // Edits only when the content class allows auto-editing, a helper exists and the note is
        // not read-only. If a content-class app takes over the note, no editor is opened here.
        if (autoEdit && noteHelper != null && !restrictions.readOnly)
        {
            if (launchContentClassApp(true, false))
            {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("NOTE_TYPE", 4);
            intent.putExtra("ACTION_CAUSE", 1);
            intent.putExtra("CONTENT_CLASS", noteHelper.getContentClass(0));
            // The thread id is only passed when it is positive, so zero means "not opened from a
            // message thread".
            if (messageThreadId > 0L)
            {
                intent.putExtra("ExtraThreadId", messageThreadId);
            }
            intent.putExtra("note_guid", noteHelper.getSectionName(0));
            if (isLinked)
            {
                intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
            }
            intent.putExtra("note_lock", lockInfo.lockable);
            intent.putExtra("force_edit", true);
            intent.setClass(mActivity, NewNoteActivity.class);
            audioPlayer.pause2();
            super.startActivityForResultSafely(intent, 100);
        }
    }

    /**
     * Blocks on an Rx stream, which is why it must run off the main thread. It returns null for
     * notes that are not linked or have no workspace. It returns the workspace name, not a
     * notebook name.
     */
    @Nullable
    @WorkerThread
    protected String lookupNotebookName(AbstractAccount account, String notebookGuid)
    {
        if (isLinked)
        {
            String workspaceGuid = account.linkedNotebooks().getWorkspaceGuid(notebookGuid);
            if (workspaceGuid != null)
            {
                return (String) account.workspaces().observeWorkspace(workspaceGuid).H().n(new Function()
                {
                    @Override
                    public Object apply(Object workspace) throws Exception
                    {
                        return ((WorkspaceDataObject) workspace).getWorkspace().getName();
                    }
                }).r().d();
            }
        }
        return null;
    }

    /**
     * Returns false after any Exception or Error from the player. In that case a toast is shown,
     * with a wav-specific message when audioMimeType mentions wav, and the player is stopped so it
     * is not left half started.
     */
    protected boolean handleAudioPlayback(Uri uri)
    {
        try
        {
            audioPlayer.play(mActivity, uri, titleView.getText().toString());
            return true;
        }
        catch (Exception | Error e)
        {
            LOG.error("handleAudioPlayback()::error", e);
            if (audioMimeType != null && audioMimeType.contains("wav"))
            {
                ToastUtils.showToast(R.string.wav_audio_playback_error, 0, 0);
            } else
            {
                ToastUtils.showToast(R.string.audio_playback_error, 0, 0);
            }
            audioPlayer.stop();
            return false;
        }
    }

    /**
     * Skitch notes are left for the caller when skipSkitch is set. Otherwise a note whose content
     * class has a handler is opened in ContentClassAppLaunchActivity. TagList helpers never take
     * this path. Other helpers take it only when getInt3(0, 25) is zero.
     */
    protected boolean launchContentClassApp(boolean skipSkitch, boolean finishAfterLaunch)
    {
        ContentClass contentClass = noteHelper.getContentClassType(0);
        if (skipSkitch && ContentClass.SKITCH.equals(contentClass))
        {
            return false;
        }
        if (contentClass.getHandler() != null)
        {
            NoteListHelper helper = noteHelper;
            if (!(helper instanceof TagList) && helper.getInt3(0, 25) == 0)
            {
                Intent intent = new Intent(mActivity.getApplicationContext(), ContentClassAppLaunchActivity.class);
                intent.putExtra("NOTE_GUID", noteHelper.getSectionName(0));
                intent.putExtra("LINKEDNB_GUID", linkedNotebookGuid);
                contentClass.putInIntent(intent);
                audioPlayer.pause2();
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
        return bottomBanner != null && bottomBanner.getVisibility() == 0;
    }

    @Override
    public void addReceiverActions(@NonNull IntentFilter intentfilter)
    {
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
     * Resets view state, hides the web and card views, then does lock, restriction and resource
     * loading in the background. The view is only built in onPostExecute, and only if the fragment
     * is still attached and at least at lifecycle state 2.
     */
    protected void loadNote()
    {
        onWindowFocusChanged(true);
        hasClip = false;
        contentVisible = false;
        requestDefaultRefresh();
        // Cancels the previous load so a slower earlier load cannot finish after this one and show
        // stale content.
        if (cleanupTask != null)
        {
            cleanupTask.cancel(true);
        }
        // The page is blanked only when different content is about to load. When the same content
        // is already loaded, the old page stays and showWebView2 restores it.
        if (webView != null && !loadState.isSameContentLoaded2(false))
        {
            webView.clearView();
            webView.loadUrl("about:blank");
        }
        if (webView != null)
        {
            webView.setVisibility(8);
        }
        if (bizCardView != null)
        {
            bizCardView.setVisibility(8);
            if (bizCardView instanceof CardscanBizCardView)
            {
                ((View) bizCardView.getParent()).setVisibility(8);
            }
        }
        cleanupTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                // Undoes the onWindowFocusChanged(true) made when loading started, because
                // onPostExecute does not run for a cancelled task.
                onWindowFocusChanged(false);
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                if (isCancelled())
                {
                    return null;
                }
                // Lock and restriction failures are only logged, so one bad lookup still lets the
                // note render with whatever state was already set.
                clearLoadingAnimation();
                try
                {
                    if (isLinked && !isBusinessNotebook)
                    {
                        isBusinessNotebook = getAccount().linkedNotebooks().isBusinessNotebook(linkedNotebookGuid);
                    }
                    updateLockState();
                    LOG.debug("lock: note is lockable: " + lockInfo.lockable + " (guid:" + getNoteGuid()
                            + ", isLinked:" + isLinked + ")", null);
                    loadNoteRestrictions();
                }
                catch (Throwable throwable)
                {
                    LOG.error("lock:", throwable);
                }
                cancelDownloads();
                // isPrinting works as a run-once flag here, so the multiple-accounts check is done
                // only on the first load of this fragment.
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
                    // cancel(true) is used from inside the task so onCancelled runs in place of
                    // onPostExecute, and the view is never shown.
                    cancel(true);
                }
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
                // onNoteLoadFinished runs even for a cancelled task, as long as the fragment is
                // still attached.
                onNoteLoadFinished();
                if (isCancelled())
                {
                    LOG.debug("loadNote task was cancelled.", null);
                    return;
                }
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
                            showWebView2();
                        }
                        catch (Exception exception)
                        {
                            LOG.error("Error initializing WebView", exception);
                            betterShowDialog(302, R.string.webview_not_available);
                        }
                    }
                    requestDefaultRefresh();
                }
            }
        };
        if (editTask != null)
        {
            editTask.cancel(true);
            editTask = null;
        }
        // The resource-name lookup runs on the calling thread before the task starts, so the
        // background work can use it.
        pendingFileNames = getAccount().resourceDao().getResourceNames(getNoteGuid(), isLinked);
        cleanupTask.execute(new Void[0]);
    }

    /**
     * Contact notes get a business-card view that is built once and then reloaded each time. All
     * other notes load the provider URI into a single reused EvernoteWebView.
     */
    protected void showWebView2()
    {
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
            ViewGroup root = (ViewGroup) mActivity.findViewById(R.id.root_new);
            if (root != null)
            {
                View parent = (View) root.getParent();
                if (parent != null)
                {
                    parent.setVisibility(0);
                }
            }
            if (webView != null)
            {
                ((ViewGroup) webView.getParent()).setVisibility(0);
            }
        }
        catch (Exception exception)
        {
            LOG.error("showWebView()::error", exception);
        }
        LOG.debug("loadWebView()", null);
        // When the same content is already loaded, the visibility is restored and the reload is
        // skipped entirely.
        if (loadState.isSameContentLoaded2(true))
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
        if (webView == null)
        {
            webView = new EvernoteWebView(mActivity);
            webView.setId(R.id.web_view);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            // Force dark is only available from API 29, so both the view flag and the settings
            // call are guarded.
            if (Build.VERSION.SDK_INT >= 29)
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
            // Value 2 is WebSettings.LOAD_NO_CACHE. Note content is always read fresh from the
            // provider.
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
            // The default font is scaled by the system font scale but never goes below 16. With a
            // default of 16, a scale of 1.3 gives 21 and a scale of 0.85 gives 16.
            settings.setDefaultFontSize(Math.max(16, Math.round(settings.getDefaultFontSize() * fontScale)));
            if (Build.VERSION.SDK_INT >= 29)
            {
                if (ThemeUtil.isDarkTheme())
                {
                    // The value 2 forces dark rendering under the dark theme. The value 1 leaves
                    // it to the system otherwise.
                    settings.setForceDark(2);
                } else
                {
                    settings.setForceDark(1);
                }
            }
            webView.setDrawingCacheEnabled(true);
            webView.setWebViewClient(new NoteWebViewClient());
            webView.setWebChromeClient(new ProgressChromeClient());
            gestureDetector = new GestureDetector(mActivity, gestureListener);
            webView.setOnTouchListener(touchListener);
            webView.setOnScrollListener(this);
        } else
        {
            webView.stopLoading();
            webView.clearView();
        }
        isLoadingInProgress = false;
        // The task only passes the URI through. It is used to defer loadUrl to a later main-thread
        // turn and to let a newer load cancel it.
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
                    webView.loadUrl(contentUri.toString());
                    webView.setVisibility(0);
                }
                clearLoadingAnimation();
            }
        };
        if (editTask != null)
        {
            editTask.cancel(true);
            editTask = null;
        }
        // The note guid is appended as an already-encoded path segment under the linked-notes or
        // notes content URI.
        Uri baseUri = (isLinked ? NoteProviderUris.LinkedNotes.CONTENT_URI : NoteProviderUris.Notes.CONTENT_URI).buildUpon()
                .appendEncodedPath(getNoteGuid()).build();
        LOG.info("loadWebView()::Base uri=" + baseUri, null);
        uriTask.execute(new Uri[] {
            baseUri
        });
        // hasClip is reset in loadNote and set here once the content load has been started.
        hasClip = true;
    }

    @Override
    protected void showNoteNotFound()
    {
        // A non-empty SD card status means storage is the problem, so no not-found dialog is
        // shown.
        if (!TextUtils.isEmpty(SdCardManager.getSdCardStatus(mActivity)))
        {
            return;
        }
        if (isLinked && linkedNotebookGuid != null && getAccount().linkedNotebooks().isNotJoined(linkedNotebookGuid))
        {
            betterShowDialog(304);
        } else
        {
            LOG.debug("show 'note not found' dialog because the helper couldn't be created", null);
            betterShowDialog(302, R.string.note_not_found_helpful);
        }
    }

    /**
     * Returns true when the URL was handled here, and false for an empty URL or when no activity
     * can open it.
     */
    protected boolean handleUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return false;
        }
        Uri uri = Uri.parse(url);
        String action = null;
        try
        {
            action = uri.getQueryParameter("action");
            if (action != null)
            {
                // Removes the action parameter so later matching sees the bare URL. This only
                // matches when action is the first query parameter. "…/resources/x?action=open"
                // becomes "…/resources/x".
                url = url.replace("?action=" + URLEncoder.encode(action, "UTF-8"), "");
            }
        }
        catch (Exception exception)
        {
            LOG.error("Error parsing url for action", exception);
        }
        // Resource URLs from the app's own provider are opened by their MIME type. The type lookup
        // runs off the main thread. Audio without an action plays inline, and everything else goes
        // to an external viewer with read permission granted.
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
                            .setDataAndType(info.uri, info.mimeType).addFlags(1), -1);
                }
            }).execute(new Uri[] {
                uri
            });
            return true;
        }
        try
        {
            // Note links go through a pass-through task so the launch happens only if the fragment
            // is still attached when it completes.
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
                startActivityForResultSafely(new Intent("android.intent.action.VIEW", uri).addFlags(1), -1);
            }
            return true;
        }
        catch (Exception exception)
        {
            LOG.error("webview:loadurl", exception);
            // The catch mainly covers the case where no activity can handle the intent. A toast is
            // shown and false is returned so the caller can fall back.
            ToastUtils.showToast(R.string.no_activity_found, 1, 0);
            return false;
        }
    }
}

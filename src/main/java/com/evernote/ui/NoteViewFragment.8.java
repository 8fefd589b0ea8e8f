package com.evernote.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import app.text.TextHelpers;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.EvernoteService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.account.NotebookRestrictions;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.shared.notebook.NotebookRestrictionsUtil;
import com.evernote.ui.helper.AbstractHelper;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.NoteOtherAppHint;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ViewUtil;
import com.obnevio.voicenote.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.Callback {

  protected static final TaggedLogger LOG;
  private final JSMediaClickListener mediaClickListener = new JSMediaClickListener();
  protected final NoteOtherAppHint contentController = new NoteOtherAppHint();
  protected EditSkittle editSkittle;
  protected boolean hasExtraKey;
  protected long imageBytes = 0L;
  protected String moveNoteGuid;
  protected boolean contentLoaded = false;
  protected ViewGroup bottomPanel;
  protected DecryptResult decryptResult = null;
  protected ViewGroup contentContainer;
  protected boolean isLocalClip;
  protected String resourceUri = null;
  protected boolean hasFinishedLoad = false;
  AsyncTask<Void, Void, String> prefetchTask = null;
  private MessageInviteInfo inviteInfo;
  protected String pendingUrl = null;
  protected String targetUri = null;
  protected long messageThreadId;
  public static String RESULT_URI_EXTRA;
  protected JSKeywordSearchInfo keywordSearchInfo = null;
  private ContentClass viewMode = ContentClass.EMPTY;
  protected EvernoteWebView webView;
  protected Integer pendingDialogId = null;
  protected volatile boolean fromMarkup = false;
  protected View contentView;
  protected boolean contentVisible = false;
  protected float density;
  protected final ContentCache loadState = new ContentCache();
  protected volatile boolean isRenderPending;
  protected volatile boolean isLoadingInProgress;
  protected boolean contextHandled = false;
  protected FrameLayout contentFrame = null;
  protected final Object stateLock = new Object();
  protected boolean hasError;
  protected boolean autoEdit;
  protected TextView errorText;
  protected String moveNotebookGuid;
  protected boolean hasClip = false;
  protected ViewGroup contentContainer2;
  protected ImageView errorIcon;
  AsyncTask<Void, Void, String> annotateTask = null;
  AsyncTask<String, Void, String> downloadTask = null;
  protected boolean clippable;
  protected GestureDetector gestureDetector = null;
  private final View.OnClickListener reloadClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View view) {
      EventTracker2.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0L);
      NoteViewFragment.this.loadNote();
    }
  };
  protected View bizCardView;
  protected String moveTitle;
  
  @Override
  protected void changeNotebook() {
    // fromMarkup acts as a re-entry guard: a second tap while the lookup thread or picker is
    // pending returns here without starting another thread.
    if (this.fromMarkup) {
      return;
    }
    this.fromMarkup = true;
    EventTracker2.trackEvent("note", "note_action", "change_notebook", 0L);
    // Looks up the note's notebook off the UI thread, then opens the notebook picker.
    new Thread() {
      @Override
      public void run() {
        // The cursor is closed in the finally block on every path, including when the query or the
        // restriction lookup throws.
        Cursor cursor = null;
        try {
          final String noteGuid = EvernoteService.resolveNoteGuid(NoteViewFragment.this.getAccount(),
              NoteViewFragment.this.getNoteGuid(), 0);
          // Linked notes live in a separate table whose notebook column is linked_notebook_guid,
          // so the query differs by note kind while both return notebook guid then title in
          // columns 0 and 1.
          if (NoteViewFragment.this.isLinkedNote) {
            cursor = NoteViewFragment.this.getAccount().getProviderHelper().query(NoteProviderUris.LinkedNotes.CONTENT_URI,
                new String[] { "linked_notebook_guid", "title" }, "guid=?", new String[] { noteGuid }, null);
          }
          else {
            cursor = NoteViewFragment.this.getAccount().getProviderHelper().query(NoteProviderUris.Notes.CONTENT_URI,
                new String[] { "notebook_guid", "title" }, "guid=?", new String[] { noteGuid }, null);
          }
          // When no row matches, nothing is posted and fromMarkup stays true, so later
          // changeNotebook calls return early.
          if (cursor != null && cursor.moveToFirst()) {
            final String notebookGuid = cursor.getString(0);
            final String title = cursor.getString(1);
            NoteViewFragment.this.moveNoteGuid = noteGuid;
            NoteViewFragment.this.moveNotebookGuid = notebookGuid;
            NoteViewFragment.this.moveTitle = title;
            NotebookRestrictions restrictions = null;
            if (NoteViewFragment.this.isLinkedNote) {
              // blockingGet waits for the result, which is acceptable only because this runs on
              // the worker thread, never the UI thread.
              restrictions = NotePermissions.getNotebookRestrictions(NoteViewFragment.this.getAccount(),
                  NoteViewFragment.this.moveNotebookGuid).blockingGet();
            }
            final NotebookRestrictions selectedRestrictions = restrictions;
            // Intent building and activity start must happen on the UI thread, so the result is
            // handed to mHandler.
            NoteViewFragment.this.mHandler.post(new Runnable() {
              @Override
              public void run() {
                final NoteViewFragment fragment = NoteViewFragment.this;
                // The fragment may have exited while the lookup ran; the guard is cleared so a new
                // instance of the flow is not blocked.
                if (fragment.mbIsExited) {
                  fragment.fromMarkup = false;
                  return;
                }
                final Intent intent = new Intent();
                intent.setClass(NoteViewFragment.this.mActivity, NotebookPickerActivity.class);
                intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
                if (selectedRestrictions != null) {
                  intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", NotebookRestrictionsUtil.toFlags(selectedRestrictions));
                }
                intent.putExtra("EXTRA_SELECTED_NB_GUID", NoteViewFragment.this.moveNotebookGuid);
                NoteViewFragment.this.startActivityForResultSafely(intent, 3);
              }
            });
          }
        }
        catch (Exception e) {
          // Any failure in the lookup clears the guard so the user can retry.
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
  
  protected void restoreWebViewVisibility() {
    // Contact content is shown in bizCardView rather than the web view; only a CardscanBizCardView
    // is made visible together with its parent, any other card view is hidden.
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
      this.webView.setVisibility(0);
    }
    // bottomPanel is dereferenced without a check, so this must only run after the panel has been
    // set up.
    this.bottomPanel.forceLayout();
  }
  
  @Override
  protected boolean isContentScrollable() {
    return true;
  }
  
  @Override
  protected boolean isEditingEnabled() {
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
    private boolean placeholderPending;
    
    NoteWebViewClient() {
      super();
      this.placeholderPending = true;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
      // Returning true once detached stops the web view from navigating on its own after the
      // fragment is gone.
      if (!NoteViewFragment.this.isAttachedToActivity()) {
        return true;
      }
      TextHelpers.logConcatWarning("shouldOverrideUrlLoading()::url=", s, WebViewRenderClient.log, null);
      // While contextHandled is set, every navigation is swallowed without being passed to
      // handleUrl.
      if (NoteViewFragment.this.contextHandled) {
        return true;
      }
      synchronized (NoteViewFragment.this.stateLock) {
        if (NoteViewFragment.this.mbIsExited) {
          return false;
        }
      }
      // An empty URL is left to the web view; anything else is handled here when handleUrl returns
      // true.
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
      // Only the finish event for the URL this fragment requested is processed; redirects and
      // subframe loads return here.
      if (NoteViewFragment.this.pendingUrl == null || !NoteViewFragment.this.pendingUrl.equals(s)) {
        return;
      }
      // stateLock keeps this update ordered with mbIsExited, which is read under the same lock.
      synchronized (NoteViewFragment.this.stateLock) {
        if (!NoteViewFragment.this.mbIsExited) {
          NoteViewFragment.this.isLoadingInProgress = true;
          if (NoteViewFragment.this.isRenderPending) {
            NoteViewFragment.this.isRenderPending = false;
            WebViewRenderClient.log.info("layering webview on top of premium view", null);
            NoteViewFragment.this.contentContainer2.setVisibility(8);
          }
          ((View)NoteViewFragment.this.webView.getParent()).setVisibility(0);
          WebViewRenderClient.log.debug("onPageFinished()::url=" + s, null);
          // Same check as above; here pendingUrl is also known to be non-empty.
          if (!TextUtils.isEmpty(NoteViewFragment.this.pendingUrl) && NoteViewFragment.this.pendingUrl.equals(s)) {
            // On error, contentContainer2 keeps the error view shown instead of the note content.
            if (NoteViewFragment.this.hasError) {
              NoteViewFragment.this.contentContainer2.setVisibility(0);
            }
            else {
              NoteViewFragment.this.contentVisible = true;
              NoteViewFragment.this.contentContainer2.setVisibility(8);
              NoteViewFragment.this.refreshNote(NoteViewFragment.this.loadedNote);
              NoteViewFragment.this.refreshOptionsMenu();
              if (NoteViewFragment.this.isLocalClip) {
                NoteViewFragment.this.showMessageInWebView(R.string.view_original_article, "javascript:Clipper.viewOriginal();");
              }
              if (NoteViewFragment.this.clippable) {
                NoteViewFragment.this.showMessageInWebView(R.string.clip_again, "javascript:Clipper.clipAgain();");
              }
            }
            NoteViewFragment.this.showProgress(false);
            // Clearing pendingUrl makes later finish events for the same URL skip this block, so
            // the success path runs at most once per load.
            NoteViewFragment.this.pendingUrl = null;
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
            NoteViewFragment.this.contentController.setContentLoaded(true);
          }
        }
        // The frame background is cleared even when the fragment has exited.
        ViewUtil.setBackground(NoteViewFragment.this.contentFrame, null);
      }
      super.onPageFinished(webView, s);
      // Runs after the page is done so the hash recorded for this load becomes the loaded hash.
      NoteViewFragment.this.loadState.onPageFinished();
      NoteViewFragment.this.restoreWebViewVisibility();
    }
    
    @Override
    public void showPlaceholderOnce() {
      if (!NoteViewFragment.this.isAttachedToActivity()) {
        return;
      }
      // The placeholder state is applied at most once per page start; onPageStarted re-arms it.
      if (!this.placeholderPending) {
        return;
      }
      this.placeholderPending = false;
      if (NoteViewFragment.this.hasError) {
        NoteViewFragment.this.contentContainer2.setVisibility(0);
      }
      else {
        NoteViewFragment.this.contentContainer2.setVisibility(8);
      }
    }
    
    @Override
    public boolean shouldOverrideKeyEvent(final WebView webView, final KeyEvent keyEvent) {
      return NoteViewFragment.this.isAttachedToActivity() && super.shouldOverrideKeyEvent(webView, keyEvent);
    }
    
    @Override
    public void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
      if (!NoteViewFragment.this.isAttachedToActivity()) {
        return;
      }
      // isRenderPending is cleared so onPageFinished does not hide contentContainer2 a second
      // time.
      if (NoteViewFragment.this.isRenderPending) {
        NoteViewFragment.this.isRenderPending = false;
        NoteViewFragment.this.contentContainer2.setVisibility(8);
      }
      synchronized (NoteViewFragment.this.stateLock) {
        if (!NoteViewFragment.this.mbIsExited) {
          NoteViewFragment.this.isLoadingInProgress = true;
          NoteViewFragment.this.hasError = true;
          WebViewRenderClient.log.error("onReceivedError()::errorCode=" + n + " description=" + s + " failingUrl=" + s2, null);
          // An error for a different URL, such as a subresource, only reveals the web view; the
          // full error screen is shown only when the failing URL is the one requested.
          if (TextUtils.isEmpty(NoteViewFragment.this.pendingUrl) || !NoteViewFragment.this.pendingUrl.equals(s2)) {
            ((View)NoteViewFragment.this.webView.getParent()).setVisibility(0);
          }
          else {
            final int message;
            // The message distinguishes no connectivity from other load failures.
            if (DeviceHelper.isOffline(NoteViewFragment.this.mActivity)) {
              message = R.string.network_is_unreachable;
            }
            else {
              message = R.string.note_load_simple_error_msg;
            }
            NoteViewFragment.this.contentContainer2.setVisibility(0);
            NoteViewFragment.this.contentContainer.setVisibility(0);
            NoteViewFragment.this.errorIcon.setVisibility(0);
            NoteViewFragment.this.showProgress(false);
            NoteViewFragment.this.errorText.setText(message);
            NoteViewFragment.this.contentView.setVisibility(0);
          }
        }
      }
      super.onReceivedError(webView, n, s, s2);
    }
  }
  
  class ProgressChromeClient extends WebChromeClient
  {
    ProgressChromeClient() {
      super();
    }
    
    @Override
    public void onProgressChanged(final WebView webView, final int n) {
      if (!NoteViewFragment.this.isAttachedToActivity()) {
        return;
      }
      // Checkbox setup is only attempted once the page is past 25 percent, so the script has
      // something to run against.
      if (n > 25) {
        synchronized (NoteViewFragment.this.stateLock) {
          // Plain notes only: an empty content class means a regular note, and autoEdit must be
          // on.
          if (!NoteViewFragment.this.mbIsExited && NoteViewFragment.this.autoEdit && TextUtils.isEmpty(NoteViewFragment.this.noteHelper.getContentClass(0))) {
            NoteViewFragment.this.webView.loadUrl("javascript:initCheckBoxBlocks();");
          }
        }
      }
      super.onProgressChanged(webView, n);
    }
  }
  
  class DecryptResult
  {
    public String content;
    public String encryptedContent;
    public int index;
    String hint;
    public boolean encrypt;
    
    DecryptResult(final String encryptedContent, final int index, final String hint, final boolean encrypt) {
      super();
      this.encryptedContent = encryptedContent;
      this.index = index;
      this.hint = hint;
      this.encrypt = encrypt;
    }
  }
  
  class JSNoteDecryptor extends AbstractHelper
  {
    @JavascriptInterface
    public void decryptContent(final String s, final int i, final String s2, final String s3) {
      // Only the literal "AES" marks AES; any other value, including null, gives false.
      final boolean b = "AES".equals(s3);
      NoteViewFragment.LOG.info("decryptContent::index=" + i + "::isAES=" + b, null);
      String hint;
      if ((hint = s2) != null) {
        hint = s2;
        // JavaScript passes "undefined" for a missing hint, which is mapped to null.
        if (s2.equals("undefined")) {
          hint = null;
        }
      }
      // Only one decrypt request is held at a time; while one is pending, further requests are
      // dropped.
      synchronized (NoteViewFragment.this) {
        if (NoteViewFragment.this.decryptResult == null) {
          NoteViewFragment.this.decryptResult = new DecryptResult(s, i, hint, b);
          NoteViewFragment.this.showPendingDialog();
        }
      }
    }
    
    @JavascriptInterface
    public String getDecryptedContent(final int i) {
      TextHelpers.logWarnMessage("getDecryptedContent::index=", i, NoteViewFragment.LOG, null);
      final DecryptResult decryptResult = NoteViewFragment.this.decryptResult;
      // The held result is consumed on every call, and content is returned only when the index
      // matches the request that created it.
      if (decryptResult != null && decryptResult.index == i) {
        final String content = decryptResult.content;
        NoteViewFragment.this.decryptResult = null;
        return content;
      }
      NoteViewFragment.this.decryptResult = null;
      return null;
    }
  }
  
  // Remembers the hash of the content shown in the web view so unchanged content is not reloaded.
  private class ContentCache
  {
    private byte[] loadedContentHash;
    private byte[] nextLoadContentHash;
    public boolean debug;
    
    ContentCache() {
      super();
      this.debug = false;
    }
    
    /**
     * With b true and the content differing, the current hash is staged in nextLoadContentHash and
     * becomes the loaded hash when the page finishes; with b false nothing is staged.
     */
    public synchronized boolean isSameContentLoaded(final boolean b) {
      byte[] array;
      boolean b2;
      // Without a previous hash or a web view the content is always treated as changed.
      if (this.loadedContentHash != null && NoteViewFragment.this.webView != null) {
        array = NoteViewFragment.this.computeContentHash();
        b2 = Arrays.equals(this.loadedContentHash, array);
      }
      else {
        b2 = false;
        array = null;
      }
      if (!b2) {
        this.loadedContentHash = null;
        if (b) {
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
        NoteViewFragment.LOG.debug("WebPageLoadState: isSameContentLoaded(" + b + "): " + b2 + " mNextLoadContentHash = " + Arrays.toString(this.nextLoadContentHash), null);
      }
      return b2;
    }
    
    public synchronized void onPageFinished() {
      if (this.debug) {
        NoteViewFragment.LOG.debug("WebPageLoadState: onPageFinished(): mNextLoadContentHash = " + Arrays.toString(this.nextLoadContentHash), null);
      }
      // The staged hash becomes the loaded hash even when it is null, which marks nothing as
      // loaded.
      final byte[] nextLoadContentHash = this.loadedContentHash = this.nextLoadContentHash;
      this.nextLoadContentHash = null;
      if (nextLoadContentHash != null) {
        // A refresh is scheduled 100 ms after a load that carried a staged hash.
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
     * Only the loaded hash is saved; a staged hash for an unfinished load is lost across
     * recreation.
     */
    public void saveState(final Bundle bundle) {
      final byte[] loadedContentHash = this.loadedContentHash;
      if (loadedContentHash != null) {
        bundle.putByteArray("NOTE_LOADED_CONTENT_HASH", loadedContentHash);
      }
    }
    
    public void reset() {
      synchronized (this) {
        if (this.debug) {
          NoteViewFragment.LOG.debug("WebPageLoadState: reset():", null);
        }
        this.loadedContentHash = null;
        this.nextLoadContentHash = null;
      }
    }
    
    public void restoreState(final Bundle bundle) {
      // A missing key yields null, which means no content is known to be loaded.
      this.loadedContentHash = bundle.getByteArray("NOTE_LOADED_CONTENT_HASH");
    }
  }
  
  class JSMediaClickListener extends AbstractHelper
  {
    @JavascriptInterface
    public void onClick(final String resourceUri, final String targetUri, final String s2) {
      NoteViewFragment.LOG.debug(TextHelpers.concatFour("onClick() resourceUri=", resourceUri, " targetUri=", targetUri), null);
      NoteViewFragment.this.resourceUri = resourceUri;
      NoteViewFragment.this.pendingDialogId = null;
      if (!TextUtils.isEmpty(s2)) {
        try {
          // A non-numeric dialog id is ignored and leaves pendingDialogId null.
          NoteViewFragment.this.pendingDialogId = Integer.parseInt(s2);
        }
        catch (NumberFormatException ex) {}
      }
      String target;
      // JavaScript passes "undefined" for a missing target, which is treated the same as none.
      if (!TextUtils.isEmpty(targetUri) && !targetUri.equals("undefined")) {
        target = targetUri;
      }
      else {
        target = null;
      }
      NoteViewFragment.this.targetUri = target;
      // External links go straight to handleUrl; otherwise a resource click takes priority over
      // the target.
      if (!TextUtils.isEmpty(NoteViewFragment.this.targetUri) && DeviceHelper.isExternalLink(Uri.parse(targetUri))) {
        NoteViewFragment.this.handleUrl(NoteViewFragment.this.targetUri);
      }
      else if (!TextUtils.isEmpty(NoteViewFragment.this.resourceUri)) {
        final String resource = NoteViewFragment.this.resourceUri;
        if (NoteViewFragment.this.downloadTask != null) {
          // A previous download still running is cancelled so only the latest click proceeds.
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
  
  class JSSDKVersionInterface extends AbstractHelper
  {
    @JavascriptInterface
    public int getSdkVersion() {
      return Build.VERSION.SDK_INT;
    }
  }
  
  class JSCheckBoxBlockInterface extends AbstractHelper
  {
    public String blockId;
    Map<Integer, Boolean> checkedStates;
    
    JSCheckBoxBlockInterface() {
      super();
      this.checkedStates = new HashMap<Integer, Boolean>();
    }
    
    @JavascriptInterface
    public void changeCheckBox(final int i, final boolean b) {
      // Checkbox changes are recorded only while auto-editing a note that is not read-only.
      if (NoteViewFragment.this.autoEdit && NoteViewFragment.this.noteHelper != null && !NoteViewFragment.this.noteRestrictions.readOnly) {
        this.checkedStates.put(i, b);
      }
    }
    
    @JavascriptInterface
    public void initCheckBoxBlock(final int i) {
      TextHelpers.logWarnMessage("initCheckBoxBlock()::maxCount=", i, NoteViewFragment.LOG, null);
    }
    
    @JavascriptInterface
    public void reset() {
      this.blockId = null;
      this.checkedStates.clear();
    }
  }
  
  class JSNotePaddingInterface extends AbstractHelper
  {
    @JavascriptInterface
    public int getBottomPadding() {
      // Pixel heights are divided by density to give CSS pixels; with density 2.0 a 96 px skittle
      // gives 48.
      return (int)(NoteViewFragment.this.editSkittle.getHeight() / NoteViewFragment.this.density);
    }
    
    @JavascriptInterface
    public int getTopPadding() {
      return (int)(NoteViewFragment.this.contentFrame.getHeight() / NoteViewFragment.this.density);
    }
    
    @JavascriptInterface
    public void onScroll() {
    }
  }
  
  class ClipperJSInterface extends AbstractHelper
  {
    @JavascriptInterface
    public void clipAgain() {
      NoteViewFragment.this.mHandler.post(new Runnable() {
        @Override
        public void run() {
          NoteViewFragment.this.betterShowDialog(314);
        }
      });
    }
    
    @JavascriptInterface
    public void viewOriginal() {
      EventTracker2.trackEvent("web_clipper", "pending_clip", "view_original", 0L);
      NoteViewFragment.this.mHandler.post(new Runnable() {
        @Override
        public void run() {
          final String sourceUrl = NoteViewFragment.this.noteHelper.getSourceUrl(0);
          final String url = !sourceUrl.startsWith("http") ? TextHelpers.concatTwo("http://", sourceUrl) : sourceUrl;
          NoteViewFragment.this.startActivityForResultSafely(new Intent("android.intent.action.VIEW").setData(Uri.parse(url)), -1);
        }
      });
    }
  }
  
  class ResourceInfo
  {
    public Uri uri;
    public String mimeType;
    public long size;
  }
}

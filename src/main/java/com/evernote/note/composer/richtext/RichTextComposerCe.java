package com.evernote.note.composer.richtext;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AttachmentList;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.script.CeEditorContext;
import com.evernote.note.composer.richtext.script.ClipboardHandler;
import com.evernote.note.composer.richtext.script.CeJavascriptCommand;
import com.evernote.note.composer.richtext.script.NoteEditorBridge;
import com.evernote.AppComponent;
import com.evernote.android.component.ComponentResolver;
import com.evernote.di.factory.Editor;
import com.evernote.di.factory.EditorManager;
import com.evernote.util.AppLocator;
import com.squareup.moshi.Moshi;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.note.CeNoteRichTextListener;
import com.evernote.util.JsonBuilder;
import com.evernote.sync.account.AccountStore;
import com.evernote.util.callback.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

/**
 * The note composer that edits in the web editor (CeWebView): content, focus, search and
 * formatting go to the page through the editor bridge as editor commands.
 */
public class RichTextComposerCe extends RichTextComposer
        implements CeEditorContext, ClipboardHandler, NoteEditorBridge.EditorListener,
        com.obnevio.note.composer.richtext.ce.event.EventMarker {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(RichTextComposerCe.class);
    /** Logs of the editor's own steps (loading, commands). */
    public static final TaggedLogger CE_LOGGER = TaggedLogger.forClass(CeWebView.class);

    /** Longest wait for an answer of the editor that the caller blocks on. */
    private static final long QUERY_TIMEOUT_MS = 3000L;

    /** What to do with a content load that paused on a dialog. */
    public enum LoadAction {
        CONTINUE_AFTER_INTEMEDIATE_DIALOG,
        CANCEL
    }

    public enum ContentLoadState {
        NOT_STARTED,
        LOADING,
        COMPLETED
    }

    /** Told once the editor took the editable state asked for. */
    public interface EditableCallback {
        default void onEditable() {
        }

        default void onFinished() {
        }
    }

    /** Saves the note of the composer on a background thread. */
    public static class SaveHandler {
        public final RichTextComposerCe outer;

        public SaveHandler(RichTextComposerCe outer) {
            this.outer = outer;
        }

        public void resumeSave() {
            new ResumeSaveThread(this).start();
        }
    }

    // Dependencies (RichTextComposerCeInjector)
    public EditorManager editorRepository;
    public CeJavascriptEventParser eventParser;
    public AccountStore editorSetup;

    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Activity activity;

    /** The page that shows and edits the note, and the bridge that sends it commands. */
    public CeWebView webView;
    public NoteEditorBridge editorBridge;

    /** Where the cursor goes once the content loaded (a widget opens the note there); else null. */
    public String selection;
    /** The keyboard shows once the content loaded. */
    public boolean showKeyboardOnResume;
    /** Characters of the note (with spaces), as the editor last counted them. */
    public int charCountWithSpaces;

    protected boolean unoEditor;
    protected boolean editable;
    protected boolean readOnlyMode;
    protected boolean readOnlyRendering;
    protected boolean findOption;
    protected ContentLoadState contentLoadState = ContentLoadState.NOT_STARTED;
    protected final AttachmentList attachments = new AttachmentList();
    protected FindListener findListener;
    /** The attachment opened for editing outside the editor, replaced when it comes back. */
    protected Attachment attachmentEditRef;
    protected String lastSummary;
    /** The guid of the note whose content the composer holds (setRichText). */
    protected String noteGuid;

    /**
     * The screen that shows the composer, as the content load needs it: it locks a note too long
     * to edit, tells whether the note was shared with this user, leaves its loading state and
     * reloads the editor.
     */
    public interface EditorHost {
        void lockNote();

        boolean isSharedNote();

        void finishContentLoad();

        void refreshEditor();
    }

    /** Puts a uri handed to the composer into the note; a super note is told once it is in. */
    public interface ComposerHost {
        void insertUri(Uri uri);

        void onUriInserted();
    }

    public EditorHost editorHost;
    public ComposerHost composerHost;
    public final EditorEventHub editorEventHub = new EditorEventHub();

    /** The editor side of the composer: the editor itself and its settings. */
    public class EditorEventHub {
        private final Settings settings = new Settings();

        public RichTextComposerCe getEditor() {
            return RichTextComposerCe.this;
        }

        public Settings settings() {
            return settings;
        }
    }

    /** The editor's switch whose change reloads the editor (EditorSettingListener). */
    public static class Settings {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public RichTextComposerCe(Context context) {
        this(context, null);
    }

    public RichTextComposerCe(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = context instanceof Activity ? (Activity) context : null;
        setUpWebView();
    }

    /**
     * Puts a new web view in the composer, registers the editor bridge with it under the name the
     * page calls it by (noteEditor) and loads the current editor's page, which sets itself up
     * through the bridge (onWebViewLoaded).
     */
    private void setUpWebView() {
        webView = new CeWebView(getContext());
        // serves the note's resources to the page and answers a renderer crash (handleRenderError)
        webView.setWebViewClient(new com.evernote.note.composer.richtext.script.CeWebViewClient(this));
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (eventParser == null) {
            eventParser = new CeJavascriptEventParser(new Moshi.Builder().build());
        }
        editorBridge = new NoteEditorBridge(this, eventParser, new Handler(Looper.getMainLooper()), webView, this,
                activity, AppLocator.accountManager().getAccount(), this);
        webView.addJavascriptInterface(editorBridge, editorBridge.toString());
        EditorManager editors = editorRepository != null ? editorRepository
                : ComponentResolver.find(this, AppComponent.class).getStoreComponent();
        // the native editor is no web page (and no composer of this build): its users get the default one
        Editor editor = editors.getCurrentEditor().isCe() ? editors.getCurrentEditor() : Editor.DEFAULT;
        unoEditor = editor.isUno();
        if (EditorManager.getDynamicEditorData(editors).isDynamicEnabled()) {
            editors.loadEditor(editor, webView, "");
        } else {
            webView.loadUrl(editor.getFileUrl());
        }
    }

    /** Tells the page how far the download of a resource went (progress from 0 to 1). */
    public static void publishDownloadProgress(RichTextComposerCe composer, String resourceKey, float progress) {
        JSONObject data = new JSONObject();
        try {
            data.put("key", resourceKey);
            data.put("progress", progress);
        } catch (JSONException e) {
            LOGGER.error("publishDownloadProgress", e);
            return;
        }
        composer.exec(CeJavascriptCommand.CeCommand.RESOURCES, data);
    }

    public static void completeResourceDownload(RichTextComposerCe composer, String resourceKey) {
        publishDownloadProgress(composer, resourceKey, 1f);
    }

    /** Sends a command with its data to the editor; none while the bridge is not set up. */
    protected void exec(CeJavascriptCommand.CeCommand command, Object data) {
        if (editorBridge == null) {
            CE_LOGGER.debug("exec(): no editor bridge for " + command, null);
            return;
        }
        CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(command);
        if (data != null) {
            builder.setData(data);
        }
        editorBridge.execCommand(builder, false, null);
    }

    /** Sends the editor its undo; false while there is no bridge to send it to. */
    public boolean performUndo() {
        if (editorBridge == null) {
            return false;
        }
        exec(CeJavascriptCommand.CeCommand.UNDO, null);
        return true;
    }

    /** Sends the editor its redo; false while there is no bridge to send it to. */
    public boolean performRedo() {
        if (editorBridge == null) {
            return false;
        }
        exec(CeJavascriptCommand.CeCommand.REDO, null);
        return true;
    }

    public CeWebView getWebView() {
        return webView;
    }

    public NoteEditorBridge getEditorBridge() {
        return editorBridge;
    }

    public boolean isBridgeAvailable() {
        return editorBridge != null;
    }

    /** The formatting side of the editor bridge (attachments, styles); null while there is no bridge. */
    public app.note.wave.RichTextBridge getRichTextBridge() {
        if (editorBridge == null) {
            return null;
        }
        app.note.wave.RichTextBridge bridge = new app.note.wave.RichTextBridge(getContext());
        bridge.setCeEditor(editorBridge);
        return bridge;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    /** The note's uri in the account's notes; null while no note is set. */
    public Uri getNoteUri() {
        return noteGuid == null ? null
                : com.evernote.publicinterface.NoteProviderUris.noteUriFor(false, false).buildUpon().appendEncodedPath(noteGuid).build();
    }

    /** The composer shows a super note (its screen is the super note editor). */
    public boolean isSuperNote() {
        try {
            return androidx.fragment.app.FragmentManager.findFragment(this) instanceof com.obnevio.supernote.note.SuperNoteFragment;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Asks the editor for the note's resources as it references them; the callback gets its answer,
     * or null when there is no bridge.
     */
    public void fetchResources(boolean focus, Consumer<String> callback) {
        if (editorBridge == null) {
            callback.accept(null);
            return;
        }
        editorBridge.queryCommandString(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOURCES), focus, callback);
    }

    /**
     * The page's renderer is gone: the dead web view leaves, a new one takes its place and the
     * screen loads the editor again.
     */
    public void handleRenderError() {
        CE_LOGGER.error("handleRenderError(): the editor's renderer is gone", null);
        contentLoadState = ContentLoadState.NOT_STARTED;
        removeView(webView);
        webView.destroy();
        setUpWebView();
        if (editorHost != null) {
            editorHost.refreshEditor();
        }
    }

    public boolean isUnoEditor() {
        return unoEditor;
    }

    public boolean isContentLoaded() {
        return contentLoadState == ContentLoadState.COMPLETED;
    }

    public void setContentLoadingState(ContentLoadState state) {
        contentLoadState = state;
    }

    /** Busy while the content loads: menu actions wait for it. */
    public boolean isBusy() {
        return contentLoadState == ContentLoadState.LOADING;
    }

    public AttachmentList getAttachments() {
        return attachments;
    }

    /** The attachments that the note's content shows inline. */
    public List<DraftResource> getInlineResources() {
        return new ArrayList<DraftResource>(attachments.getAttachments());
    }

    @Override
    public boolean isEmpty() {
        return charCountWithSpaces == 0 && attachments.isEmpty();
    }

    @Override
    public void setRichText(String content, Map<String, Attachment> resources, String noteGuid,
                            RichTextReadyListener listener) {
        attachments.clear();
        this.noteGuid = noteGuid;
        if (resources != null && noteGuid != null) {
            for (Attachment attachment : resources.values()) {
                attachments.addAttachment(attachment, noteGuid);
            }
        }
        contentLoadState = ContentLoadState.LOADING;
        exec(CeJavascriptCommand.CeCommand.RTE_CONTENT, content);
        charCountWithSpaces = content == null ? 0 : Html.fromHtml(content).toString().trim().length();
        contentLoadState = ContentLoadState.COMPLETED;
        dirty = false;
        if (listener != null) {
            listener.onRichTextReady();
        }
    }

    /** Asks the editor whether its content changed since the last save. */
    public Single<Boolean> verifyDirtyStateRx() {
        return Single.fromCallable(() -> {
            if (editorBridge == null) {
                return dirty;
            }
            String changes = editorBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.RTE_CHANGES,
                    new JSONObject(), QUERY_TIMEOUT_MS);
            return dirty || (changes != null && !"false".equals(changes) && !TextUtils.isEmpty(changes));
        });
    }

    public void setEditable(boolean editable) {
        setEditable(editable, null);
    }

    public void setEditable(boolean editable, EditableCallback callback) {
        this.editable = editable;
        exec(CeJavascriptCommand.CeCommand.EDITABLE, editable);
        if (callback != null) {
            callback.onEditable();
            callback.onFinished();
        }
    }

    public void requestEditable(boolean editable) {
        setEditable(editable);
    }

    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    public void setReadOnlyRendering(boolean readOnly) {
        readOnlyRendering = readOnly;
        readOnlyMode = readOnly;
    }

    /** Shows the content for editing again after read-only rendering. */
    public void renderEditable() {
        readOnlyRendering = false;
        setEditable(!readOnlyMode);
    }

    public void executeScript(String script) {
        if (webView != null && script != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    public void requestEditorFocus() {
        if (webView != null) {
            webView.requestFocus();
        }
        exec(CeJavascriptCommand.CeCommand.FOCUS, null);
    }

    public void focusEditor() {
        focusEditor(true);
    }

    /** Focuses the editor, with the keyboard when showKeyboard is set. */
    public void focusEditor(boolean showKeyboard) {
        requestEditorFocus();
        if (showKeyboard) {
            scheduleShowKeyboard();
        }
    }

    public void requestContentFocus() {
        exec(CeJavascriptCommand.CeCommand.RTE_FOCUS, null);
    }

    public void requestBlur() {
        exec(CeJavascriptCommand.CeCommand.BLUR, null);
    }

    public void clearEditorFocus() {
        requestBlur();
        if (webView != null) {
            webView.clearFocus();
        }
        stopShowKeyboard();
    }

    public boolean isWebViewFocused() {
        return webView != null && webView.hasFocus();
    }

    private final Runnable showKeyboard = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && webView != null) {
                imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    public void scheduleShowKeyboard() {
        uiHandler.removeCallbacks(showKeyboard);
        uiHandler.postDelayed(showKeyboard, 200L);
    }

    public void stopShowKeyboard() {
        uiHandler.removeCallbacks(showKeyboard);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && webView != null) {
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }

    public void setShowKeyboardOnResume(boolean show) {
        showKeyboardOnResume = show;
    }

    /** Content loaded with an edit request: the editor takes the focus and shows the keyboard. */
    public void onContentLoaded() {
        focusEditor(true);
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    /** Margins follow the page's width once the next layout is done. */
    public void scheduleMarginUpdateOnLayout() {
        if (webView != null) {
            webView.post(this::scheduleMarginUpdate);
        }
    }

    public void scheduleMarginUpdate() {
        exec(CeJavascriptCommand.CeCommand.MARGIN, null);
    }

    public void simplifyFormatting() {
        exec(CeJavascriptCommand.CeCommand.SIMPLE_TEXT, null);
        dirty = true;
    }

    /** The page's last answer to the count query (JSON of the note's counts); null before one. */
    protected String lastCount;

    /** Asks the editor to count the note's characters, then runs then on the UI thread. */
    public void updateCount(Runnable then) {
        if (editorBridge == null) {
            uiHandler.post(then);
            return;
        }
        editorBridge.queryCommandString(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.COUNT), true,
                new Consumer<String>() {
                    @Override
                    public void accept(String value) {
                        try {
                            lastCount = value;
                            charCountWithSpaces = new JSONObject(value).optInt("charsWithSpaces", charCountWithSpaces);
                        } catch (JSONException | NullPointerException e) {
                            CE_LOGGER.warn("updateCount(): no count in " + value, null);
                        }
                        uiHandler.post(then);
                    }
                });
    }

    /** The editor's content written to a file at one moment; uri is null when there was none. */
    public static class ContentSnapshot {
        public final Uri uri;

        public ContentSnapshot(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Writes the note's ENML as the editor holds it now to a file in the cache folder (worker
     * thread only: it waits for the editor). With markSaved the content counts as saved.
     */
    public ContentSnapshot getContentSnapshot(boolean markSaved) throws java.io.IOException, InterruptedException {
        if (editorBridge == null) {
            return new ContentSnapshot(null);
        }
        String enml = editorBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.ENML, new JSONObject(),
                QUERY_TIMEOUT_MS);
        if (enml == null) {
            return new ContentSnapshot(null);
        }
        java.io.File file = java.io.File.createTempFile("snapshot", ".enml", getContext().getCacheDir());
        try (java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), "UTF-8")) {
            out.write(enml);
        }
        if (markSaved) {
            dirty = false;
        }
        return new ContentSnapshot(Uri.fromFile(file));
    }

    /** The note's ENML as the editor holds it at one moment; enml is null when there was none. */
    public static class EnmlContent {
        public final String enml;

        public EnmlContent(String enml) {
            this.enml = enml;
        }
    }

    /**
     * The note's ENML as the editor holds it now (worker thread only: it waits for the editor).
     * With markSaved the content counts as saved.
     */
    public EnmlContent getEnml(boolean markSaved) throws InterruptedException {
        String enml = editorBridge == null ? null
                : editorBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.ENML, new JSONObject(),
                QUERY_TIMEOUT_MS);
        if (enml != null && markSaved) {
            dirty = false;
        }
        return new EnmlContent(enml);
    }

    /**
     * The note's statistics as the editor last counted them (updateCount, which the stats menu item
     * runs before its dialog asks for them on the main thread): a "name: value" line per count.
     */
    public String getStatsHtml() {
        StringBuilder html = new StringBuilder();
        try {
            JSONObject counts = new JSONObject(lastCount);
            for (java.util.Iterator<String> names = counts.keys(); names.hasNext(); ) {
                String name = names.next();
                html.append(TextUtils.htmlEncode(name)).append(": ").append(TextUtils.htmlEncode(counts.optString(name))).append("<br/>");
            }
        } catch (JSONException | NullPointerException e) {
            CE_LOGGER.warn("getStatsHtml(): no count in " + lastCount, null);
        }
        return html.toString();
    }

    /** Pastes text dropped on the editor; false when the editor can't take it now. */
    public boolean pasteDraggedText(String text) {
        if (editorBridge == null || !editable || TextUtils.isEmpty(text)) {
            return false;
        }
        exec(CeJavascriptCommand.CeCommand.RTE_INSERT_TEXT, text);
        dirty = true;
        return true;
    }

    /** Puts a summary of the note at its top. */
    /**
     * Puts the version of the note that json holds in place of the content (the editor applies
     * it); onProgress hears 0 when it starts and 100 when the editor answered. Emits whether the
     * editor took it. Runs the bridge's blocking query: subscribe off the main thread.
     */
    public Single<Boolean> restoreVersion(final JSONObject json, final com.evernote.util.callback.Consumer<Integer> onProgress) {
        return Single.fromCallable(() -> {
            onProgress.accept(0);
            String answer = editorBridge == null ? null
                    : editorBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.RESTORE_VERSION, json, 30000L);
            onProgress.accept(100);
            if (answer != null) {
                dirty = true;
            }
            return answer != null;
        });
    }

    /** Asks the editor to make a template of the note's content. */
    public void createTemplate() {
        exec(CeJavascriptCommand.CeCommand.CREATE_TEMPLATE, null);
    }

    public void createSummary(String summary) {
        lastSummary = summary;
        exec(CeJavascriptCommand.CeCommand.INSERT_HTML,
                "<div>" + NoteHtmlWriter.escapeHtmlString(summary) + "</div>");
        dirty = true;
    }

    /** Asks the editor whether the content is valid ENML; the callback gets the answer. */
    public void requestValidation(Consumer<Boolean> callback) {
        if (editorBridge == null) {
            callback.accept(true);
            return;
        }
        editorBridge.queryCommandString(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.ENML), true,
                new Consumer<String>() {
                    @Override
                    public void accept(String enml) {
                        callback.accept(enml != null);
                    }
                });
    }

    /** The attachment opened for editing is back: it is no longer awaited. */
    public void clearAttachmentEditRef() {
        attachmentEditRef = null;
    }

    /** After another screen returned, the editor takes its state back. */
    public void refreshAfterResult() {
        if (isContentLoaded()) {
            setEditable(editable && !readOnlyMode);
        }
    }

    /** Goes on with a content load that waited on the user's answer. */
    public void resumeLoading(LoadAction action) {
        if (action == LoadAction.CONTINUE_AFTER_INTEMEDIATE_DIALOG) {
            contentLoadState = ContentLoadState.COMPLETED;
        } else {
            contentLoadState = ContentLoadState.NOT_STARTED;
        }
    }

    /** Hands an event for the page (a dialog's answer, an app to activate) to the editor. */
    public void postCeEvent(Object event) {
        if (event != null) {
            exec(CeJavascriptCommand.CeCommand.ACTIVATE_APP, event.toString());
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && findOption) {
            clearFind();
            setFindOption(false);
            return true;
        }
        return false;
    }

    // In-note search

    public void setFindListener(FindListener listener) {
        findListener = listener;
        if (listener != null && findResultListener != null) {
            listener.setFindResultListener(findResultListener);
        }
    }

    /** Told each result of a find in the note (the match shown and how many there are). */
    protected FindListener.FindResultListener findResultListener;

    public void setFindListener(FindListener.FindResultListener listener) {
        findResultListener = listener;
        if (findListener != null) {
            findListener.setFindResultListener(listener);
        }
    }

    public void setFindOption(boolean on) {
        findOption = on;
        if (findListener != null) {
            findListener.setSearchVisible(on);
        }
    }

    public void findText(String text) {
        if (findListener != null) {
            findListener.search(text);
        } else {
            exec(CeJavascriptCommand.CeCommand.FIND, text);
        }
    }

    public void clearFind() {
        if (findListener != null) {
            findListener.clearSearch();
        }
        exec(CeJavascriptCommand.CeCommand.FIND, "");
    }

    // What the page tells the composer through the editor bridge (NoteEditorBridge)

    /** The editor version that the page reported once it loaded. */
    protected String ceVersion;
    /** The style at the cursor, as the page last reported it (bold, list, ...). */
    protected JSONObject currentStyle;
    /** The encrypted text that the user tapped, waiting for its passphrase. */
    protected JSONObject pendingCipherText;
    /** Takes the events that the page sends (dialogs, menus, content changes); none while null. */
    public Consumer<CeEvent> ceEventConsumer;
    /** Asked first when the user taps the note to edit it. */
    protected CeNoteRichTextListener ceNoteRichTextListener;

    @Override
    public void setCEVersion(String version) {
        ceVersion = version;
        CE_LOGGER.info("editor version " + version, null);
    }

    /** Called from the page's thread when it set up: the margins follow the page's width. */
    public void updateMargin() {
        uiHandler.post(this::scheduleMarginUpdate);
    }

    /** The script that sets the editor up for this note (EN.setup with its options). */
    public String getCeInit(boolean useCommonEditor, boolean containerEditable, boolean richTextOnly) {
        JsonBuilder options = JsonBuilder.create()
                .put("commonEditor", useCommonEditor)
                .put("containerEditable", containerEditable)
                .put("richTextOnly", richTextOnly)
                .put("editable", editable && !readOnlyMode)
                .put("uno", unoEditor);
        if (selection != null) {
            options.put("selection", selection);
        }
        return "EN.setup(" + options.getJson() + ");";
    }

    /** The page changed its size: with the search on, the in-page find works on the web view. */
    public void checkFindController() {
        uiHandler.post(() -> {
            if (findOption && findListener == null && webView != null) {
                setFindListener(new WebViewFindController(webView));
                findListener.setSearchVisible(true);
            }
        });
    }

    /** Hands an event of the page to its consumer on the UI thread. */
    public void sendCeEvent(CeEvent event) {
        uiHandler.post(() -> {
            if (ceEventConsumer != null) {
                ceEventConsumer.accept(event);
            } else {
                CE_LOGGER.debug("sendCeEvent(): nobody takes " + event, null);
            }
        });
    }

    /** The page changed the note's content: the note has changes to save. */
    public void onContentChanged(com.evernote.android.ce.event.ContentChangedCeEvent event) {
        setDirty(true);
    }

    /** Opens a link (of a mind map node) in the app that handles it; newTask starts it in a task of its own. */
    public void openLink(Uri uri, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startView(intent);
    }

    public void onStyleChange(JSONObject style) {
        currentStyle = style;
    }

    /** More style options asked for: the style at the cursor is what they start from. */
    public void onMoreOptions(JSONObject style) {
        currentStyle = style;
    }

    /** Opens the attachment that the user tapped in the page (by its hash) in a viewer. */
    public void onOpenAttachment(JSONObject data) {
        String hash = data.optString("hash");
        for (Attachment attachment : attachments) {
            if (hash.equals(attachment.getHashHex()) && attachment.getUri() != null) {
                attachmentEditRef = attachment;
                startView(new Intent(Intent.ACTION_VIEW).setDataAndType(attachment.getUri(), attachment.mime)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                return;
            }
        }
        CE_LOGGER.warn("onOpenAttachment(): no attachment with hash " + hash, null);
    }

    /** Opens a link of the note in the app that handles it. */
    public void onOpenLink(JSONObject data) {
        String href = data.optString("href");
        if (!TextUtils.isEmpty(href)) {
            startView(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
        }
    }

    private void startView(Intent intent) {
        uiHandler.post(() -> {
            try {
                if (!(getContext() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CE_LOGGER.warn("no app opens " + intent, e);
            }
        });
    }

    /** The page took or lost the focus; with showInput the keyboard comes up. */
    public void handleFocusChange(boolean focused, boolean showInput) {
        uiHandler.post(() -> {
            if (focused && showInput) {
                scheduleShowKeyboard();
            } else if (!focused) {
                stopShowKeyboard();
            }
        });
    }

    /** Attachments were added or removed in the page: the note has changes to save. */
    public void onResourcesChanged(JSONObject data) {
        dirty = true;
    }

    public void onCipherTextReceived(JSONObject data) {
        pendingCipherText = data;
    }

    /** A document that the page created (e.g. in a linked service) is part of the note now. */
    public void onCreateDocResult(JSONObject data) {
        if (data.optBoolean("success", true)) {
            dirty = true;
        }
    }

    public void trackNoteAction(String category, String action, String label) {
        EventTracker2.trackEvent(category, action, label);
    }

    /** The page asked to paste: the clipboard's first item goes in, as HTML unless plainText. */
    @Override
    public void paste(boolean plainText, PasteListener listener) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        ClipData.Item item = clip.getItemAt(0);
        if (!plainText && item.getHtmlText() != null) {
            exec(CeJavascriptCommand.CeCommand.INSERT_HTML, item.getHtmlText());
        } else {
            CharSequence text = item.coerceToText(getContext());
            if (TextUtils.isEmpty(text)) {
                return;
            }
            exec(CeJavascriptCommand.CeCommand.RTE_INSERT_TEXT, text.toString());
        }
        dirty = true;
    }

    /**
     * Saves the note of the fragment that shows this composer (NewNoteFragment.saveNote): done
     * closes the draft, keepDraft leaves its folder.
     */
    public void saveNote(boolean done, boolean keepDraft) {
        try {
            androidx.fragment.app.Fragment host = androidx.fragment.app.FragmentManager.findFragment(this);
            if (host instanceof com.evernote.ui.NewNoteFragment) {
                ((com.evernote.ui.NewNoteFragment<?>) host).saveNote(done, keepDraft, null);
            }
        } catch (IllegalStateException e) {
            LOGGER.warn("saveNote - not shown in a note fragment", e);
        }
    }

    public void setiCeNoteRichTextListener(CeNoteRichTextListener listener) {
        ceNoteRichTextListener = listener;
        webView.setOnClickListener(v -> {
            // A tap on a note that is not being edited opens it for editing here, unless the
            // listener opened the editor elsewhere.
            if (!editable && !readOnlyMode && !ceNoteRichTextListener.handleEditClick()) {
                setEditable(true);
            }
        });
    }

    // The attachment handlers' lookup and replace (AttachmentCreator, AttachmentAddRunnable, DriveFileCallback)

    @Override
    public Attachment getAttachmentByHash(String fileName) {
        for (Attachment held : attachments) {
            if (TextUtils.equals(fileName, held.filename)) {
                return held;
            }
        }
        return null;
    }

    /** The page shows the replacement (with its record marks) under the editor id of the attachment it replaces. */
    @Override
    public boolean replaceAttachment(Attachment existing, Attachment replacement) {
        String group = noteGuid != null ? noteGuid : "";
        String ceGuid = null;
        if (existing != null) {
            for (Attachment held : attachments) {
                if (held == existing || java.util.Arrays.equals(held.hash, existing.hash)) {
                    ceGuid = ((com.evernote.note.composer.richtext.script.AttachmentCe) held).ceGuid;
                    break;
                }
            }
            if (ceGuid == null) {
                return false;
            }
        }
        com.evernote.note.composer.richtext.script.AttachmentCe shown;
        try {
            shown = new com.evernote.note.composer.richtext.script.AttachmentCe(getContext(), replacement.getUri(), replacement.filename, replacement.mime,
                    replacement.length, replacement.hash, ceGuid);
            shown.setRecordMarks(replacement.getRecordMarks());
        } catch (java.io.IOException e) {
            LOGGER.error("replaceAttachment(): " + replacement.getUri(), e);
            return false;
        }
        if (ceGuid != null) {
            attachments.removeAttachment(group, ceGuid);
        }
        attachments.addAttachment(shown, group);
        app.note.wave.RichTextBridge bridge = getRichTextBridge();
        if (bridge != null) {
            bridge.sendAttachments(java.util.Collections.singletonList(shown), false, false, false);
        }
        dirty = true;
        return true;
    }

    @Override
    public void insertDriveFile(String link) {
        app.note.wave.RichTextBridge bridge = getRichTextBridge();
        if (bridge != null && !TextUtils.isEmpty(link)) {
            bridge.createLink(link, link);
            dirty = true;
        }
    }
}

/*
 * Loads note snippets and thumbnail bitmaps off the UI thread and reports each loaded item to a
 * listener through a caller-supplied handler. enqueueMessage puts each request at the front of a
 * bounded pending list and schedules a delayed wake-up on the shared background looper. Each
 * wake-up takes the newest request and runs processMessage, which fills the snippet LRU cache and
 * the bitmap cache, then posts a CallbackRunnable. activeCount rises for each posted result and
 * falls as each is delivered, and the background handler sleeps while the count exceeds
 * delayThreshold. Static helpers decode one thumbnail directly, falling back to shared type icons.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import app.text.TextHelpers;
import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.ui.helper.cache.LruBitmapCache;
import com.evernote.ui.helper.cache.SnippetThumbnailCache;
import com.evernote.util.AppLocator;
import com.evernote.util.NoteThumbnails;
import com.evernote.util.TabletDetector;
import com.obnevio.voicenote.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ThumbnailHelper {
    protected static final TaggedLogger log;
    /**
     * The icons are loaded once per process from the first caller's resources and shared by every
     * instance; each is read and set under the ThumbnailHelper class lock.
     */
    protected static BitmapDrawable audioIcon = null;
    protected static BitmapDrawable pdfIcon = null;
    protected static BitmapDrawable videoIcon = null;
    protected static BitmapDrawable fileIcon = null;
    protected Activity activity = null;
    private SnippetThumbnailCache thumbnailManager = null;
    /**
     * Snippet text keyed by note guid, capped at 100 entries; release() and clearAll() null it,
     * and the getter recreates it empty.
     */
    private LruCache<String, String> cache = null;
    /**
     * Held while release(), setDataSource() and clearAll() change the cache, activity,
     * callbackHandler and uri references.
     */
    protected final Object lock = new Object();
    /**
     * Pixel size passed to NoteThumbnails.getThumbnail by processMessage; -1 until changed.
     */
    protected int thumbWidth = -1;
    protected int thumbHeight = -1;
    protected ThumbnailHelper.ResultListener listener = null;
    /**
     * Newest request first. It holds at most maxQueueSize - 1 entries because enqueueMessage trims
     * once the size reaches maxQueueSize. These Messages only carry data and are never sent
     * themselves.
     */
    protected LinkedList<Message> pendingMessages = new LinkedList();
    protected final Object queueLock = new Object();
    protected final Object countLock = new Object();
    /**
     * Results posted to callbackHandler but not yet delivered; raised in the background handler
     * and lowered by CallbackRunnable, both under countLock.
     */
    protected int activeCount = 0;
    /**
     * Queue bound; it and delayThreshold are set in the constructor by device type.
     */
    private int maxQueueSize = 0;
    protected int delayThreshold = 0;
    /**
     * Each wake-up handles exactly one pending request, whatever its what value, so N enqueues
     * give N delayed wake-ups for up to N requests.
     */
    protected Handler handler = new Handler(BackgroundLooper.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message next = null;
            try {
                int active = 0;
                synchronized (ThumbnailHelper.this.queueLock) {
                    if (ThumbnailHelper.this.pendingMessages != null && !ThumbnailHelper.this.pendingMessages.isEmpty()) {
                        next = ThumbnailHelper.this.pendingMessages.removeFirst();
                    } else {
                        // The list is empty, so the remaining queued wake-ups (what 10) are
                        // dropped because they would find nothing to do.
                        this.removeMessages(10);
                    }
                }

                if (next != null) {
                    // A result counts as active only when it was loaded and a listener exists,
                    // which matches the cases where processMessage posted a CallbackRunnable.
                    boolean processed = ThumbnailHelper.this.processMessage(next);
                    synchronized (ThumbnailHelper.this.countLock) {
                        if (processed && ThumbnailHelper.this.listener != null) {
                            ThumbnailHelper.this.activeCount++;
                        }

                        active = ThumbnailHelper.this.activeCount;
                    }
                }

                // Slow down while too many results are still waiting to be delivered
                if (active > ThumbnailHelper.this.delayThreshold) {
                    // This blocks the shared background looper for 200 ms; e.g. with threshold 10,
                    // an eleventh undelivered result slows every later request until deliveries
                    // catch up. Exceptions from processing are dropped so the looper keeps
                    // running.
                    Thread.sleep(200L);
                }
            } catch (Exception e) {
            }

        }
    };
    /**
     * The current list URI; processMessage compares it with the linked-notes URI to decide whether
     * lookups treat notes as linked.
     */
    private Uri uri = null;
    protected final AbstractAccount account;
    /**
     * Receives results: a CallbackRunnable when a listener exists, otherwise a delayed what 100
     * message.
     */
    protected Handler callbackHandler;

    static {
        String simpleName = ThumbnailHelper.class.getSimpleName();
        log = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * Takes the bitmap cache and creates the snippet cache up front. Tablets get a queue bound of
     * 15 and other devices 7; both start throttling above 10 undelivered results.
     */
    public ThumbnailHelper(final Activity parentActivity, AbstractAccount account, ThumbnailHelper.ResultListener resultListener, Handler callbackHandler, Uri noteUri) {
        this.account = account;
        this.activity = parentActivity;
        this.listener = resultListener;
        Evernote.getAppContext();
        this.thumbnailManager = SnippetThumbnailCache.getInstance();

        this.getLruCache();
        this.uri = noteUri;
        this.callbackHandler = callbackHandler;
        if(TabletDetector.isTablet2()) {
            this.maxQueueSize = 15;
            this.delayThreshold = 10;
        } else {
            this.maxQueueSize = 7;
            this.delayThreshold = 10;
        }

    }

    /**
     * Static synchronized, so it shares the class lock with the other icon getters and the video
     * block in decodeThumbnail.
     */
    private static synchronized Bitmap getAudioIcon(Context context) {
        if (audioIcon == null) {
            audioIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_audio);
        }
        return audioIcon.getBitmap();
    }

    private SnippetThumbnailCache getThumbnailManager() {
        if (this.thumbnailManager == null) {
            this.thumbnailManager = SnippetThumbnailCache.getInstance();
        }

        return this.thumbnailManager;
    }
    
    private static synchronized Bitmap getFileIcon(Context context) {
        if(fileIcon == null) {
            fileIcon = (BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_attach_file);
        }

        return fileIcon.getBitmap();
    }

    private static synchronized Bitmap getPdfIcon(Context context) {
        if(pdfIcon == null) {
            pdfIcon = (BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_attach_skitch_pdf);
        }

        return pdfIcon.getBitmap();
    }

    /**
     * With no sizeOf override, the limit of 100 counts entries, not bytes.
     */
    private LruCache<String, String> getLruCache() {
        if (this.cache == null) {
            this.cache = new LruCache(100);
        }

        return this.cache;
    }

    /**
     * Reads one row's guid, mime, resource guid and usn from the helper, converts the dp size to
     * pixels, and decodes on the calling thread.
     */
    public static Bitmap getThumbnailBitmap(Context context, NoteListHelper helper, int position, boolean isLinked, int widthDp, int heightDp, AbstractAccount acct) {
        String guid = helper.getString(position, 0);
        String thumbnailMime = helper.getString(position, 26);
        String thumbnailResGuid = helper.getString(position, 31);
        helper.getInt3(position, 32);
        int usn = helper.getInt3(position, 7);
        return decodeThumbnail(context, guid, isLinked, thumbnailMime, thumbnailResGuid, usn, DeviceHelper.toPixels(widthDp), DeviceHelper.toPixels(heightDp), acct);
    }

    protected static Bitmap decodeThumbnail(Context context, String guid, boolean isLinked, String thumbnailMime, String thumbnailResGuid, int usn, int width, int height, AbstractAccount acct) {
        Bitmap thumbnail = null;
        // An empty or null mime returns null before any icon fallback is tried.
        if (TextUtils.isEmpty(thumbnailMime)) {
            return null;
        } else {
            // Only a thumbnail mime type with a guid tries the real thumbnail; a null result from
            // that still falls through to an icon.
            if (NoteThumbnails.isThumbnailMimeType(thumbnailMime) && guid != null) {
                thumbnail = NoteThumbnails.getThumbnail(context, guid, isLinked, width, height, thumbnailMime, thumbnailResGuid, usn, false, acct);
            }

            if (thumbnail == null) {
                // The icon is chosen by mime prefix, checked in the order audio, skitch/pdf,
                // video, and otherwise the generic file icon.
                if (thumbnailMime != null && thumbnailMime.startsWith("audio")) {
                    thumbnail = getAudioIcon(context);
                } else if (thumbnailMime != null && thumbnailMime.startsWith("skitch/pdf")) {
                    thumbnail = getPdfIcon(context);
                } else if (thumbnailMime != null && thumbnailMime.startsWith("video")) {
                    synchronized(ThumbnailHelper.class) {
                        if(videoIcon == null) {
                            videoIcon = (BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_attach_video_snippet);
                        }

                        thumbnail = videoIcon.getBitmap();
                    }
                } else {
                    thumbnail = getFileIcon(context);
                }
            }

            // Scaling happens only when both sizes are positive and differ from the bitmap's, e.g.
            // a width of -1 skips it; the returned bitmap may then be the shared static icon
            // itself.
            if (thumbnail != null && width > 0 && height > 0 && (width != thumbnail.getWidth() || height != thumbnail.getHeight())) {
                Bitmap scaled = Bitmap.createScaledBitmap(thumbnail, width, height, false);
                if (scaled != null) {
                    thumbnail = scaled;
                }
            }

            return thumbnail;
        }
    }


    /**
     * Always reads row 0 of the helper; the dp size is passed through unchanged and converted in
     * the async call.
     */
    public static void fetchThumbnail(final Context context, final NoteListHelper noteListHelper, final boolean isLinked, final int widthDp, final int heightDp, final ThumbnailHelper.BitmapCallback callback) {
        fetchThumbnailAsync(context,
                noteListHelper.getGuid(0),
                isLinked,
                noteListHelper.getThumbnailMime(0),
                noteListHelper.getResGuid(0),
                noteListHelper.getBitMask(0),
                noteListHelper.getUsn(0),
                widthDp,
                heightDp,
                callback);
    }

    public static void fetchThumbnailAsync(final Context context,
                                           final String guid,
                                           final boolean isLinked,
                                           final String thumbnailMime,
                                           final String thumbnailResGuid,
                                           final int flags,
                                           final int usn,
                                           final int widthDp,
                                           final int heightDp,
                                           final ThumbnailHelper.BitmapCallback callback) {
        if (callback == null) {
            log.warn("getSnippetThumbnailAsync - callback interface is null; aborting", null);
        } else {
            // A weak reference, so the worker does not keep an otherwise unreachable callback
            // alive and skips it once it is cleared.
            final WeakReference callbackRef = new WeakReference(callback);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each call starts a new thread and decodes with the account active at that
                    // moment; onBitmapReady runs on this worker thread, not the UI thread.
                    Bitmap bitmap = ThumbnailHelper.decodeThumbnail(context, guid, isLinked, thumbnailMime, thumbnailResGuid, usn, DeviceHelper.toPixels(widthDp), DeviceHelper.toPixels(heightDp), AppLocator.accountManager().getActiveAccount());
                    ThumbnailHelper.BitmapCallback callback = (ThumbnailHelper.BitmapCallback)callbackRef.get();
                    if (callback == null) {
                        ThumbnailHelper.log.debug("getSnippetThumbnailAsync - weak reference to callback contains nothing; aborting", null);
                    } else {
                        callback.onBitmapReady(bitmap);
                    }

                }
            })).start();
        }
    }

    /**
     * After this, processMessage returns false for every request because activity and
     * callbackHandler are null. The snippet cache comes back empty on next use, and the bitmap
     * cache is fetched again from getInstance().
     */
    public void release() {
        synchronized(this.lock) {
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
            this.handler.removeMessages(3);
            this.thumbnailManager = null;
            this.cache = null;
            this.activity = null;
            this.callbackHandler = null;
        }
    }

    /**
     * Returns only what is already cached and queues no load.
     */
    public Bitmap getThumbnail(String guid) {
        return this.getThumbnailManager().get(guid);
    }

    /**
     * Audio and skitch/pdf get icons before the thumbnail-type check. A thumbnail type returns
     * only an already cached bitmap, and any other type returns the file icon.
     */
    public Bitmap getBitmapForType(String guid, String type) {
        if(type.startsWith("audio")) {
            return getAudioIcon(this.activity);
        } else if(type.startsWith("skitch/pdf")) {
            return getPdfIcon(this.activity);
        } else if(NoteThumbnails.isThumbnailMimeType(type)) {
            return guid != null ? this.getThumbnailManager().get(guid) : null;
        } else {
            return getFileIcon(this.activity);
        }
    }

    /**
     * A miss queues a snippet load (what 2) and returns null now; the listener is told later
     * through onResult with this guid.
     */
    public String getSnippet(String guid) {
        if(guid != null) {
            String snippet = this.getLruCache().get(guid);
            if(snippet == null) {
                this.enqueueMessage(2, guid, null, null, 0, -1, null);
            }

            return snippet;
        } else {
            return null;
        }
    }

    /**
     * Returns true for an empty guid and for the thumbnail-done action, and false for every other
     * action. Thumbnail done evicts the bitmap and queues what 3, which sets both the snippet and
     * the thumbnail bit. The content, save and snippet-updated actions evict the snippet and queue
     * what 2.
     */
    public boolean onBroadcast(String guid, String action) {
        boolean handled = true;
        if(TextUtils.isEmpty(guid)) {
            return true;
        } else {
            if("com.obnevio.voicenote.action.THUMBNAIL_DONE".equals(action)) {
                log.debug("mSyncBroadcastReceiver= removing thumbnail", null);
                this.getThumbnailManager().remove(guid);
                this.enqueueMessage(3, guid, null, null, 0, -1, null);
            } else {
                if("com.obnevio.voicenote.action.CONTENT_DONE".equals(action) || "com.obnevio.voicenote.action.SAVE_NOTE_DONE".equals(action) || "com.obnevio.voicenote.action.ACTION_SNIPPET_UPDATED".equals(action)) {
                    this.getLruCache().remove(guid);
                    this.enqueueMessage(2, guid, null, null, 0, -1, null);
                }
                handled = false;
            }

            return handled;
        }
    }

    public boolean hasThumbnail(String noteGuid) {
        return this.getThumbnailManager().containsKey(noteGuid);
    }

    /**
     * Drops every queued request and any pending what 100 notification before switching URI;
     * dataSource must be a NoteListHelper or null.
     */
    public void setDataSource(CursorListBase dataSource) {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        synchronized(this.queueLock) {
            this.pendingMessages.clear();
        }
        this.callbackHandler.removeMessages(100);
        synchronized(this.lock) {
            if(dataSource != null) {
                this.uri = ((NoteListHelper)dataSource).noteUri;
            }

        }
    }

    /**
     * what selects the work by bits: 1 for a thumbnail, 2 for a snippet, 3 for both. mime,
     * resourceGuid and usn are forwarded to NoteThumbnails.getThumbnail.
     */
    public void enqueueMessage(int what, String guid, String mime, String resourceGuid, int usn, int thumbnailSize, Object payload) {
        ThumbnailHelper.MessageData data = new ThumbnailHelper.MessageData();
        data.key = guid;
        data.payload = payload;
        data.text = mime;
        data.extra = resourceGuid;
        data.size = thumbnailSize;
        data.usn = usn;
        Message message = this.handler.obtainMessage(what, data);
        synchronized(this.queueLock) {
            // E.g. with maxQueueSize 7, the seventh pending request makes the list drop its oldest
            // entry, leaving 6.
            this.pendingMessages.addFirst(message);
            // Drop the oldest request once the queue is full
            if (this.pendingMessages.size() >= this.maxQueueSize) {
                this.pendingMessages.removeLast();
            }
        }

        // One delayed wake-up per request, so several enqueues within 50 ms each still get their
        // own wake-up.
        this.handler.sendEmptyMessageDelayed(10, 50L);
    }

    /**
     * Recreates either cache if its reference was nulled; it removes no entries.
     */
    public void clearCaches() {
        synchronized(this.lock) {
            this.getThumbnailManager();
            this.getLruCache();
        }
    }

    /**
     * Unlike release(), this keeps activity, callbackHandler and listener, so later requests still
     * load, into fresh caches.
     */
    public void clearAll() {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        synchronized(this.lock) {
            this.thumbnailManager = null;
            this.cache = null;
        }
        synchronized(this.queueLock) {
            this.pendingMessages.clear();
        }

        System.gc();
    }

    public boolean processMessage(Message message) {
        // If any of these is missing, e.g. after release(), the request is dropped and false is
        // returned.
        if (message != null && this.activity != null && this.callbackHandler != null) {
            LruBitmapCache targetCache = this.getThumbnailManager();
            String key = null;
            int size = -1;
            int usn = 0;
            String thumbnailResGuid = null;
            Object payload = null;
            String thumbnailMime = null;
            // A plain String obj is also accepted as the key; mime, resource guid and payload then
            // stay null.
            if (message.obj instanceof ThumbnailHelper.MessageData) {
                ThumbnailHelper.MessageData data = (ThumbnailHelper.MessageData) message.obj;
                key = data.key;
                thumbnailMime = data.text;
                thumbnailResGuid = data.extra;
                payload = data.payload;
                size = data.size;
                usn = data.usn;
            } else {
                key = (String) message.obj;
            }

            if (TextUtils.isEmpty(key)) {
                return false;
            } else {
                // This goes through the getter, which recreates the cache if release() or
                // clearAll() has nulled it.
                String snippet = this.getLruCache().get(key);
                boolean loaded = false;
                // uri must be non-null here, since equals is called on it.
                boolean isLinked = this.uri.equals(NoteProviderUris.LinkedNotes.linkedNotes);
                // what 2 and what 3 both carry the snippet bit; a snippet already in the cache
                // skips the store lookup.
                if ((message.what == 2 || (message.what & 2) == 2) && snippet == null) {
                    boolean isMindMapping;
                    // Mind-map notes, found by content class compared without case, get no
                    // snippet; a failed lookup counts as not a mind map.
                    if (this.account != null && (key != null && key.length() != 0)) {
                        try {
                            String contentClass = this.account.getHelperStore().getContentClass(key, isLinked);
                            if (contentClass != null && contentClass.length() != 0) {
                                isMindMapping = kotlin.text.StringsKt.equals(ContentClass.MIND_MAPPING.toString(), contentClass, true);
                            } else {
                                isMindMapping = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isMindMapping = false;
                        }
                    } else {
                        isMindMapping = false;
                    }

                    // For a mind map the snippet stays null and nothing is cached, so every later
                    // request repeats this lookup.
                    if (!isMindMapping) {
                        snippet = this.account.getHelperStore().getSnippet(key);
                    }

                    if (snippet != null) {
                        this.getLruCache().put(key, snippet);
                        loaded = true;
                    }
                }

                // what 1 and what 3 carry the thumbnail bit; a bitmap already in the cache counts
                // as loaded without decoding.
                if ((message.what == 1 || (message.what & 1) == 1) && NoteThumbnails.isThumbnailMimeType(thumbnailMime)) {
                    if (!targetCache.containsKey(key)) {
                        // usn from MessageData is passed in the usn argument position.
                        Bitmap bitmap = NoteThumbnails.getThumbnail(this.activity, key, isLinked, this.thumbWidth, this.thumbHeight, thumbnailMime, thumbnailResGuid, usn, false, this.account);
                        if (bitmap != null) {
                            targetCache.put(key, bitmap);
                            loaded = true;
                        }
                    } else {
                        loaded = true;
                    }
                }

                if (loaded) {
                    // With a listener, one CallbackRunnable per result carries the original what
                    // and payload to callbackHandler. Without one, a what 100 message is sent
                    // after 50 ms unless requests with what 1, 2 and 3 are all queued on the
                    // background handler.
                    if (this.listener != null) {
                        this.callbackHandler.post(new CallbackRunnable(this, key, message.what, payload));
                    } else if (!this.handler.hasMessages(1) || !this.handler.hasMessages(3) || !this.handler.hasMessages(2)) {
                        this.callbackHandler.sendEmptyMessageDelayed(100, 50L);
                    }

                    // true even without a listener, but the background handler counts the result
                    // as active only when a listener exists.
                    return true;
                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Called on callbackHandler's thread with the note guid, the request's what bits and the
     * payload given to enqueueMessage.
     */
    public interface ResultListener {
        void onResult(String key, int what, Object payload);
    }

    /**
     * Called on fetchThumbnailAsync's worker thread; the bitmap is null when the mime is empty.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Carries one request from enqueueMessage to processMessage: key is the note guid, text the
     * mime type and extra the resource guid.
     */
    public class MessageData {
        public String key;
        public String text;
        public String extra;
        public Object payload;
        public int size;
        public int usn;

        public MessageData() {
        }
    }

}

/*
 * Buffers "critical" breadcrumbs in memory per key and appends them to text files in a "crumbs"
 * folder under the app's files directory. The shown callers use the current year-day as the key.
 * recordBreadcrumb stamps each crumb, mirrors non-sensitive ones to BreadcrumbLog.logError, starts
 * a 10-second periodic flush on first use, and asks for a flush when forced or when a key's
 * pending count hits a multiple of 100. prepareFlush lets a flush start only while the
 * flushInProgress flag is clear, running it on a background thread or inline. flushAllToDisk picks
 * a file suffix per key. writeBreadcrumbFile appends the crumbs, rolls over past 50 KB, drops the
 * written crumbs from the buffer and prunes the folder to 10 files. init lets a caller supply the
 * context; without it, the first path lookup falls back to getAppContext.
 */
package com.evernote.breadcrumbs;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.TextHelpers;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.DateFormatUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.AppLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ThreadHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BreadcrumbStore
{
    protected static final TaggedLogger LOG;
    protected static String directoryPath;
    /**
     * Maps each key to the crumbs not yet written. Keys are never removed here; their lists are
     * drained after each write. The lists are raw LinkedLists cast to LinkedList<String> when
     * read.
     */
    protected static LinkedHashMap<String, LinkedList> breadcrumbsByKey;
    /**
     * Remembers the last suffix written for each key. Later flushes reuse it instead of scanning
     * the folder again.
     */
    protected static LinkedHashMap<String, Integer> overflowSuffixByKey;
    protected static AtomicBoolean flushInProgress;
    /**
     * Created on the first recordBreadcrumb call and stays non-null afterwards, so only one
     * interval timer is started.
     */
    private static Disposable flushSubscription;
    
    static {
        LOG = TaggedLogger.forClass(BreadcrumbStore.class);
        BreadcrumbStore.breadcrumbsByKey = new LinkedHashMap<String, LinkedList>();
        BreadcrumbStore.overflowSuffixByKey = new LinkedHashMap<String, Integer>();
        BreadcrumbStore.flushInProgress = new AtomicBoolean(false);
    }
    
    /**
     * Returns "filename/mime". If a field is missing or jsonObject is null, the exception is
     * caught and the placeholder is kept. For example, a "filename" of "a.png" with no "mime"
     * gives "a.png/MIME", and a null object gives "FILENAME/MIME".
     */
    private static synchronized String describeResource(@Nullable final JSONObject jsonObject) {
        String filename = "FILENAME";
        String mime = "MIME";
        try {
            filename = jsonObject.getString("filename");
            mime = jsonObject.getString("mime");
        }
        catch (Exception ex) {
            BreadcrumbStore.LOG.error("recordResourceDelete - exception thrown: ", ex);
        }
        return filename + "/" + mime;
    }
    
    /**
     * Asynchronous variant: the write happens on a background thread, so the call returns before
     * the crumbs reach disk.
     */
    public static synchronized void flush() {
        prepareFlush(false);
    }
    
    /**
     * The suffix is zero-padded to three digits: 7 becomes "007", 42 becomes "042" and 123 stays
     * "123". For key "k" and suffix 7, the file is "k_007.txt" in the crumbs folder.
     */
    private static void writeBreadcrumbFile(final String key, final int intValue, final LinkedList<String> list) {
        String filePath;
        if (intValue < 10) {
            filePath = filePathFor(key, TextHelpers.concatInt("00", intValue));
        }
        else if (intValue < 100) {
            filePath = filePathFor(key, TextHelpers.concatInt("0", intValue));
        }
        else {
            filePath = filePathFor(key, TextHelpers.concatInt("", intValue));
        }
        // files over 50 KB roll over to the next suffix
        if (FileUtils2.getFileSize(filePath) > 51200L) {
            BreadcrumbStore.LOG.debug("flushBreadcrumbsToDisk - for filePath at " + filePath + " file is too big; bumping overflowSuffix and trying again", null);
            // Recurses with the next suffix until a file passes the size check. That suffix is
            // then remembered, so later flushes start from it.
            writeBreadcrumbFile(key, intValue + 1, list);
            return;
        }
        BreadcrumbStore.overflowSuffixByKey.put(key, intValue);
        final StringBuilder sb = new StringBuilder();
        final int written;
        // Snapshots the text and the count under the class lock. Crumbs added while the file
        // append runs stay in the list, past index written.
        synchronized (BreadcrumbStore.class) {
            final Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                sb.append("\n");
            }
            written = list.size();
        }
        BreadcrumbStore.LOG.debug(TextHelpers.newBuilderWith("flushBreadcrumbsToDisk - breadcrumbsForDay size = ").append(list.size()).toString(), null);
        try {
            FileUtils2.appendStringToFile(filePath, sb.toString());
        }
        catch (Exception ex) {
            BreadcrumbStore.LOG.error("flushBreadcrumbsToDisk - exception thrown: ", ex);
        }
        // The written crumbs are removed from the buffer even if the append failed, so those crumbs
        // are dropped rather than retried.
        synchronized (BreadcrumbStore.class) {
            // Clears only the first written entries, which are the ones just snapshotted. Crumbs
            // appended at the tail during the write remain for the next flush.
            list.subList(0, written).clear();
        }
        BreadcrumbStore.LOG.debug(TextHelpers.newBuilderWith("flushBreadcrumbsToDisk - file size = ").append(SystemUtils.formatBytes(FileUtils2.getFileSize(filePath))).toString(), null);
        pruneStaleFiles();
    }
    
    /**
     * Never returns null: a null listing or any exception gives an empty list.
     */
    public static synchronized List<File> getCriticalBreadcrumbFiles() {
        try {
            final List<File> listFilesByPath = FileUtils2.listFilesByPath(getDirectoryPath(), true);
            if (listFilesByPath == null) {
                return new ArrayList<File>();
            }
            return listFilesByPath;
        }
        catch (Exception ex) {
            BreadcrumbStore.LOG.error("getCriticalBreadcrumbFiles - exception thrown: ", ex);
            return new ArrayList<File>();
        }
    }
    
    private static synchronized String getDirectoryPath() {
        return initDirectoryPath(null);
    }
    
    /**
     * The path is resolved once and cached. Later calls ignore the context argument. The path ends
     * with a separator, so filePathFor can append the file name directly.
     */
    private static synchronized String initDirectoryPath(@Nullable Context appContext) {
        if (BreadcrumbStore.directoryPath == null) {
            if (appContext == null) {
                BreadcrumbStore.LOG.warn("getDirectoryPathForBreadcrumbFiles - sDirectoryForBreadcrumbFiles and passed context was null; falling back to getApplicationContext()", null);
                appContext = Evernote.getAppContext();
            }
            BreadcrumbStore.directoryPath = appContext.getFilesDir() + File.separator + "crumbs" + File.separator;
        }
        return BreadcrumbStore.directoryPath;
    }
    
    private static synchronized String filePathFor(final String key, final String suffix) {
        return getDirectoryPath() + key + "_" + suffix + ".txt";
    }
    
    public static synchronized void init(final Context context) {
        initDirectoryPath(context);
    }
    
    /**
     * Copies the entry set under the lock so that recordBreadcrumb can add new keys while this
     * loop runs. The lists themselves are still shared with recorders.
     */
    protected static void flushAllToDisk() {
        final List<Map.Entry<String, LinkedList>> entries;
        synchronized (BreadcrumbStore.class) {
            entries = new ArrayList<Map.Entry<String, LinkedList>>(BreadcrumbStore.breadcrumbsByKey.entrySet());
        }
        for (final Map.Entry<String, LinkedList> entry : entries) {
            final String key = entry.getKey();
            final LinkedList linkedList = entry.getValue();
            if (linkedList == null || linkedList.isEmpty()) {
                continue;
            }
            int intValue = 0;
            synchronized (BreadcrumbStore.class) {
                if (BreadcrumbStore.overflowSuffixByKey.containsKey(key)) {
                    intValue = BreadcrumbStore.overflowSuffixByKey.get(key);
                }
                else {
                    try {
                        // With no remembered suffix, the last file in the listing that contains
                        // the key is parsed. For example, "k_004.txt" loses ".txt", splits on "_"
                        // and gives 4. A parse or listing failure is logged and leaves the suffix
                        // at 0.
                        final List<File> listFilesContaining = FileUtils2.listFilesContaining(getDirectoryPath(), key, true);
                        if (listFilesContaining.size() > 0) {
                            final File file = listFilesContaining.get(listFilesContaining.size() - 1);
                            BreadcrumbStore.LOG.debug("getBestFileSuffix - most recent file = " + file.getName(), null);
                            final String[] split = file.getName().replace(".txt", "").split("_");
                            intValue = Integer.parseInt(split[split.length - 1]);
                            BreadcrumbStore.LOG.debug("getBestFileSuffix - after calculation, best overflowSuffix = " + intValue, null);
                        }
                    }
                    catch (Exception ex) {
                        BreadcrumbStore.LOG.error("getBestFileSuffix - exception thrown determining filename suffix: ", ex);
                    }
                }
            }
            writeBreadcrumbFile(key, intValue, linkedList);
        }
    }
    
    /**
     * When a flush is already marked as running, the request is dropped rather than queued. In
     * both branches the flag is cleared in finally, so an exception cannot leave flushing blocked.
     */
    private static void prepareFlush(final boolean synchronous) {
        if (BreadcrumbStore.flushInProgress.get()) {
            BreadcrumbStore.LOG.warn("prepareFlushToDisk - flush already in progress; aborting", null);
            return;
        }
        BreadcrumbStore.flushInProgress.set(true);
        if (synchronous) {
            try {
                flushAllToDisk();
            }
            catch (Exception ex) {
                BreadcrumbStore.LOG.error("prepareFlushToDisk - exception thrown: ", ex);
            }
            finally {
                BreadcrumbStore.flushInProgress.set(false);
            }
        }
        else {
            ThreadHelper.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        flushAllToDisk();
                    }
                    catch (Exception ex) {
                        BreadcrumbStore.LOG.error("prepareFlushToDisk - exception thrown: ", ex);
                    }
                    finally {
                        BreadcrumbStore.flushInProgress.set(false);
                    }
                }
            });
        }
    }
    
    // keeps only the 10 oldest-sorted-last files in the breadcrumb directory
    private static synchronized void pruneStaleFiles() {
        try {
            final List<File> listFilesByPath = FileUtils2.listFilesByPath(getDirectoryPath(), true);
            if (listFilesByPath == null) {
                BreadcrumbStore.LOG.warn("pruneStaleBreadcrumbFiles - filesInDirectory is null; aborting", null);
                return;
            }
            if (listFilesByPath.size() <= 10) {
                return;
            }
            if (AppLocator.features().isVerboseLoggingEnabled()) {
                final StringBuilder sb = new StringBuilder("pruneStaleBreadcrumbFiles - file names in directory = ");
                for (final File file : listFilesByPath) {
                    sb.append(file.getName());
                    sb.append(", ");
                }
                // Cuts the trailing ", " left by the loop.
                BreadcrumbStore.LOG.debug(sb.toString().substring(0, sb.length() - 2), null);
            }
            // Deletes from the front of the listing. For example, with 13 files the first 3 in
            // listing order are deleted and 10 remain.
            final int filesToRemove = listFilesByPath.size() - 10;
            final Iterator<File> iterator = listFilesByPath.iterator();
            int filesRemoved = 0;
            while (iterator.hasNext() && filesRemoved < filesToRemove) {
                final File staleFile = iterator.next();
                BreadcrumbStore.LOG.debug("pruneStaleBreadcrumbFiles - removing file at path = " + staleFile.getAbsolutePath(), null);
                FileUtils2.deleteFileByPath(staleFile.getPath());
                ++filesRemoved;
            }
            BreadcrumbStore.LOG.debug("pruneStaleBreadcrumbFiles - filesToRemove = " + filesToRemove + "; filesRemoved = " + filesRemoved, null);
        }
        catch (Exception ex) {
            BreadcrumbStore.LOG.error("pruneStaleBreadcrumbFiles - exception thrown on pruning: ", ex);
        }
    }
    
    /**
     * Uses today's year-day as the key, no forced flush, and not sensitive, so the crumb is also
     * mirrored to BreadcrumbLog.
     */
    public static void recordCriticalCrumb(@NonNull final String crumb) {
        synchronized (BreadcrumbStore.class) {
            recordBreadcrumb(crumb, DateFormatUtils.getYearDay(), false, false);
        }
    }
    
    private static synchronized void recordEvent(@Nullable final String objectType, @Nullable final String contextLabel, @Nullable final String detail) {
        // Every event routed through here gets the "DELETE - " prefix. For example, emptyTrash
        // stores "DELETE - trash - emptying trash".
        recordTagged("DELETE - ", objectType, contextLabel, detail);
    }
    
    public static synchronized void emptyTrash() {
        recordEvent("trash", "emptying trash", null);
    }
    
    /**
     * forceFlush requests an asynchronous flush at once. sensitive=true keeps the crumb out of
     * BreadcrumbLog, so only the file gets it.
     */
    public static void recordBreadcrumb(@NonNull final String crumb, final String key, final boolean forceFlush, final boolean sensitive) {
        synchronized (BreadcrumbStore.class) {
            // flush pending breadcrumbs to disk every 10 seconds
            if (BreadcrumbStore.flushSubscription == null) {
                BreadcrumbStore.flushSubscription = Observable.interval(10L, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(final Long n) throws Exception {
                        BreadcrumbStore.flush();
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            }
            if (!sensitive) {
                BreadcrumbLog.logError(crumb);
            }
            final String stampedCrumb = crumb + " @ " + DateFormatUtils.getTimestamp();
            if (AppLocator.features().isVerboseLoggingEnabled()) {
                BreadcrumbStore.LOG.debug("record -  key = " + key + "; critical breadcrumb = " + stampedCrumb + "; sensitiveCrumb = " + sensitive, null);
            }
            LinkedList<String> breadcrumbsForDay = (LinkedList<String>)BreadcrumbStore.breadcrumbsByKey.get(key);
            // A new key has its list created and prunes the folder, so old files are trimmed when
            // the key first appears.
            if (breadcrumbsForDay == null) {
                breadcrumbsForDay = new LinkedList<String>();
                BreadcrumbStore.breadcrumbsByKey.put(key, breadcrumbsForDay);
                pruneStaleFiles();
            }
            breadcrumbsForDay.add(stampedCrumb);
            // The count is of pending crumbs, which drops after each write. So the 100th, 200th
            // and later crumbs buffered between writes trigger a flush.
            if (forceFlush || breadcrumbsForDay.size() % 100 == 0) {
                synchronized (BreadcrumbStore.class) {
                    prepareFlush(false);
                }
            }
        }
    }
    
    public static synchronized void recordNote(@NonNull final String contextLabel, @Nullable final String detail) {
        recordEvent("note", contextLabel, detail);
    }
    
    public static synchronized void recordNotebook(@NonNull final String contextLabel, @Nullable final String detail) {
        recordEvent("notebook", contextLabel, detail);
    }
    
    /**
     * Stores "DATA - resource - text composer - " followed by the filename/mime description, and
     * always forces a flush.
     */
    public static void recordResource(@Nullable final JSONObject jsonObject) {
        synchronized (BreadcrumbStore.class) {
            final String describeResource = describeResource(jsonObject);
            synchronized (BreadcrumbStore.class) {
                recordTagged("DATA - ", "resource", "text composer", describeResource);
            }
        }
    }
    
    /**
     * Empty type or context is replaced by a placeholder. When detail is present, BreadcrumbLog
     * gets only the part without the detail, and the stored crumb is marked sensitive, so the
     * detail reaches only the file. For example, recordNote("editor", "x") logs "!!! - DELETE -
     * note - editor" and stores "DELETE - note - editor - x".
     */
    private static void recordTagged(@NonNull final String prefix, @Nullable final String objectType, @Nullable final String contextLabel, @Nullable final String detail) {
        synchronized (BreadcrumbStore.class) {
            String typeText = objectType;
            String contextText = contextLabel;
            boolean suppressErrorLogging = false;
            if (TextUtils.isEmpty(objectType)) {
                typeText = "EMPTY_OBJECT_TYPE";
            }
            if (TextUtils.isEmpty(contextLabel)) {
                contextText = "EMPTY_CONTEXT";
            }
            String detailText;
            if (TextUtils.isEmpty(detail)) {
                detailText = "";
            }
            else {
                detailText = " - " + detail;
                BreadcrumbLog.logError(prefix + typeText + " - " + contextText);
                suppressErrorLogging = true;
            }
            final String crumb = prefix + typeText + " - " + contextText + detailText;
            synchronized (BreadcrumbStore.class) {
                recordBreadcrumb(crumb, DateFormatUtils.getYearDay(), true, suppressErrorLogging);
            }
        }
    }
    
    /**
     * Same description as recordResource, but recorded under the "DELETE - " prefix through
     * recordEvent.
     */
    public static synchronized void recordResourceText(@Nullable final JSONObject jsonObject) {
        recordEvent("resource", "text composer", describeResource(jsonObject));
    }
    
    /**
     * Runs the write on the calling thread while holding the class lock, so other recorders wait
     * until the files are written.
     */
    public static synchronized void flushSync() {
        prepareFlush(true);
    }
}

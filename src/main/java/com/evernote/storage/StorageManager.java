/*
 * Chooses whether an account's data lives in internal or external app storage, and reports storage
 * statistics as analytics events. prepareStorage turns an account's last database path, its
 * sibling accounts and the storage migration setting into one boolean, which it passes to
 * AppLocator.file().setEvernoteDataPath. The static helpers compare the free and total space of
 * the two storages, estimate the size of an account from its note counts on the note store, and
 * sum directory sizes rounded to the file system block size. logStorageStats runs these helpers on
 * a new thread and records, in app preferences, the last user it reported.
 */
package com.evernote.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.provider.ThumbnailStores;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Decides whether user data is stored in internal or external memory and tracks storage statistics.
 */
public final class StorageManager {

    protected static final TaggedLogger LOG;

    static {
        LOG = TaggedLogger.forClass(StorageManager.class);
    }

    /**
     * True for an in-memory database path or for any path outside the app's external directories;
     * prepareStorage uses the result as the internal-storage choice. A null path throws
     * NullPointerException here, because equals is called on it.
     */
    private boolean isExcludedPath(String lastDBPath, Context context) {
        return lastDBPath.equals(":memory:") || isOutsideAppCache(context, lastDBPath);
    }

    // Guesses whether internal and external storage share the same space by comparing their total and available bytes
    public static boolean isInternalStorageShared() {

        // A removable card or non-emulated external storage is always a separate device, so no
        // size comparison is needed.
        if (Environment.isExternalStorageRemovable() || !Environment.isExternalStorageEmulated()) {
            return false;
        } else {

            final long internalTotalBytes = SystemUtils.getInternalTotalBytes();
            // Difference relative to the internal total: 64 GB internal against 60 GB external
            // gives 4/64 = 0.0625, which is within 10%, so the check goes on to free space.
            final double percentageDiffTotalBytes = (Math.abs(internalTotalBytes - SystemUtils.getExternalTotalBytes()) / (double) internalTotalBytes);
            if (percentageDiffTotalBytes > 0.1) {
                return false;
            }

            final long internalAvailableBytes = SystemUtils.getInternalAvailableBytes();
            // Same relative test on free bytes but tighter: 20 GB internal free against 19.5 GB
            // external free gives 0.5/20 = 0.025, below 0.05, so the storages count as shared.
            final double percentageDiffAvailableBytes = (Math.abs(internalAvailableBytes - SystemUtils.getExternalAvailableBytes()) / (double) internalAvailableBytes);

            return percentageDiffAvailableBytes < 0.05;
        }
    }

    /**
     * Determines if user data can be stored in internal memory:
     * <ul> 
     * <li>If internal and external memory share the same space, internal memory is used.</li>
     * <li>If the amount of free space on internal memory is higher than 90% of the free space on external memory, internal memory is used.</li>
     * <li>Otherwise internal memory is used if the approximate size of the user data (13336 bytes per personal and business note)
     * plus 100 MB is less than the free space on internal memory.</li>
     * </ul> 
     * 
     * @param skipAccountCount
     *            <code>true</code> to not count the notes of the account, e.g. when there is no
     *            logged in user; the size of the user data is then taken as zero.
     * 
     * @return <code>true</code> if user internal memory should be used for data storage on logged in, <code> false </code> otherwise.
     */
    @SuppressWarnings("deprecation")
    public static boolean canUseInternalStorage(Context context, AbstractAccount account, boolean skipAccountCount) throws Exception {

        // The first rule that holds returns true; only the note-count rule can return false.
        if (isInternalStorageShared()) {
            TaggedLogger.verbose("canUseInternalStorageForLoginUser: InternalAndExternalStoragesShareSameSpace=true => use internal storage");
            return true;
        } else {

            // Free bytes of the app's private files dir and of its external files dir stand for
            // the free space of each storage.
            long freeSpaceInternal = new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
            long freeSpaceExternal = new File(context.getExternalFilesDir(null).toString()).getFreeSpace();

            // Example: 9.5 GB internal free against 10 GB external free passes, since 9.5 > 10 *
            // 0.9 = 9.
            if (freeSpaceInternal > freeSpaceExternal * 0.9) {
                TaggedLogger.verbose("canUseInternalStorageForLoginUser: freeBytesInternal>freeBytesExternal*0.9 => use internal storage");
                return true;
            } else {
                // Stays zero when skipAccountCount is set or the account has no session info, so
                // then internal storage is chosen whenever more than 100 MB is free internally.
                long requiredMemory = 0L;
                AppAccountInfo info = account.getSessionInfo();
                if (!skipAccountCount && info != null) {
                    //check user storage size
                    final long sizePerNote = 13336L;

                    // fetching personal notes count
                    {
                        long personalNotesCount = 0;
                        File dir = new File(AppLocator.file().getAccountDirPath(info.getAccountId()));
                        NoteStoreClient noteStore = null;
                        String sAT = null;
                        // Any failure while counting, such as a network or auth error from
                        // findNoteCounts, propagates out of this method; the finally block still
                        // closes the client.
                        try {
                            sAT = info.getAuthToken();
                            noteStore = EvernoteStoreUtils.createDefaultStoreClient(info.getNoteStoreUrl(), dir);
                            NoteFilter filter = new NoteFilter();
                            // Sums the per-notebook counts for an empty NoteFilter, which gives
                            // the number of notes across all personal notebooks.
                            for (Map.Entry<String, Integer> cnts : noteStore.findNoteCounts(sAT, filter, false).getNotebookCounts().entrySet()) {
                                personalNotesCount += cnts.getValue();
                            }
                        } finally {
                            if (noteStore != null) {
                                EvernoteStoreUtils.closeQuietly(noteStore);
                            }
                        }
                        requiredMemory += personalNotesCount * sizePerNote;
                        TaggedLogger.verbose("getApproximatePersonalStorage: count=" + personalNotesCount + " count*SIZE_MULTIPLICATION_FACTOR=" + (personalNotesCount * sizePerNote));
                    }

                    // fetching business notes count
                    {
                        long businessNotesCount = 0;
                        File dir = new File(AppLocator.file().getAccountDirPath(info.getAccountId()));
                        NoteStoreClient businessNoteStore = null;
                        Context appContext = Evernote.getAppContext();
                        // A null business session means the account has no business part, and the
                        // business count stays zero.
                        BaseSession businessSession = EvernoteService.getSession2(appContext, info).getBusinessSession(appContext);

                        if (businessSession != null) {
                            try {
                                String sAT2 = businessSession.getAuthenticationToken();
                                businessNoteStore = EvernoteStoreUtils.createDefaultStoreClient(businessSession.getNoteStoreUrl(), dir);
                                NoteFilter filter = new NoteFilter();
                                for (Map.Entry<String, Integer> cnts : businessNoteStore.findNoteCounts(sAT2, filter, false).getNotebookCounts().entrySet()) {
                                    businessNotesCount += cnts.getValue();
                                }
                            } finally {
                                if (businessNoteStore != null) {
                                    EvernoteStoreUtils.closeQuietly(businessNoteStore);
                                }
                            }
                            TaggedLogger.verbose("getApproximateBusinessStorage: count=" + businessNotesCount + " count*SIZE_MULTIPLICATION_FACTOR=" + (businessNotesCount * sizePerNote));
                        }
                        // Added outside the null check, so with no business session this adds 0.
                        requiredMemory += businessNotesCount * sizePerNote;
                    }
                }

                // 100 * 1048576 is 100 MB of headroom. Example: 200 personal and 50 business notes
                // give 250 * 13336 = 3,334,000 bytes, so internal free space must exceed
                // 108,191,600 bytes.
                if (requiredMemory + 100 * 1048576L < freeSpaceInternal) {
                    TaggedLogger.verbose("canUseInternalStorageForLoginUser: required+BASE_MEMORY_SIZE<freeBytesInternal => use internal storage");
                } else {
                    TaggedLogger.verbose("canUseInternalStorageForLoginUser: use external storage");
                    return false;
                }
            }
        }
        // Reached from the shared-space check? No: that returns early; this return is for the two
        // later rules that choose internal storage.
        return true;
    }

    /**
     * Sums all files in a directory and all sub-directories in this file
     * 
     * @param dir
     *            the directory path to compute the size on disk.
     * @param blockSize
     *            the block size to round up the result, pass -1 to do not round
     *            up the result.
     * @return the directory size in bytes.
     */
    public static long getDirectorySize(File dir, long blockSize) {
        // Counts only regular files; directories add only the sizes of their contents.
        long size = 0;
        // listFiles returns null for a non-directory or on an I/O error, and such a dir
        // contributes 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += getDirectorySize(file, blockSize);
                } else {
                    long fileSize = file.length();
                    // empty files are not counted
                    if (fileSize <= 0) {
                        continue;
                    }
                    // Rounds up to whole blocks: a 5000-byte file with 4096-byte blocks counts as
                    // (5000 + 4095) / 4096 * 4096 = 8192. A blockSize of -1, 0 or 1 leaves sizes
                    // unrounded.
                    if (blockSize > 1) {
                        fileSize = (fileSize + blockSize - 1) / blockSize * (blockSize);
                    }
                    size += fileSize;
                }
            }
        }
        return size;
    }

    /**
     * Decides whether the storage of the account is set up in internal memory, based on its last database path,
     * the other accounts and the storage migration state, and sets the data path accordingly.
     * @param myAccount current user state
     * @param siblingsAccounts other users
     */
    public void prepareStorage(final AbstractAccount myAccount, Iterable<AbstractAccount> siblingsAccounts) {
        LOG.debug("prepareStorage:: " + myAccount, null);
        // The database path used the last time this account was opened; it may be null or empty
        // for an account that was never set up.
        String lastDBPath = myAccount.getSessionInfo().getLastDbPath();
        Context appContext = Evernote.getAppContext();
        boolean canUseInternalStorage = false;
        LOG.debug("prepareStorage:: lastDBPath = " + lastDBPath, null);
        // An account that already has a database keeps the storage of that path, so its data is
        // not looked for elsewhere.
        if (myAccount.isOpen() && !StringUtils.isNullOrEmpty(lastDBPath)) {
            LOG.debug("prepareStorage: switch to previously instantiated account (no switch storage space) (DRDNOTE-25667)", null);
            canUseInternalStorage = isExcludedPath(lastDBPath, appContext);
        } else {
            LOG.debug("prepareStorage: new account => create storage in internal", null);

            // Defaults to internal; it stays true if there is no other account or if the lookup
            // throws before the assignment below.
            boolean canUseInternal = true;
            try {
                AbstractAccount otherAccount = null;
                for (AbstractAccount sibling : siblingsAccounts) {
                    // Picks the first sibling with a different account key; siblingsAccounts may
                    // include myAccount itself.
                    if (AccountUtils.getAccountKey(sibling) != AccountUtils.getAccountKey(myAccount)) {
                        otherAccount = sibling;
                        break;
                    }
                }
                // only the first other account decides
                if (otherAccount != null) {
                    // A new account follows the storage decision of the existing account, and
                    // pending storage migration is prepared.
                    canUseInternal = isExcludedPath(otherAccount.getSessionInfo().getLastDbPath(), appContext);
                    StorageMigrationJob.prepareMigration();
                }
                LOG.debug("prepareStorage: canUseInternalStorageForLoginUser is " + canUseInternal, null);
            } catch (Exception e) {
                LOG.debug("prepareStorage: canUseInternalStorageForLoginUser exception", e);
            }
            // With both storage choice and migration enabled, a login storage action of 1 leaves
            // canUseInternalStorage at its initial false, so the account goes to external storage.
            if (!AppLocator.features().isStorageChoiceDisabled() && !AppLocator.features().isStorageMigrationDisabled()) {
                int migrateToExternal = StorageMigrationJob.getLoginStorageAction();
                LOG.debug("prepareStorage: useExternalMemoryOnLogin = " + (migrateToExternal == 1), null);
                if (migrateToExternal != 1) {
                    canUseInternalStorage = canUseInternal;
                }
            } else {
                canUseInternalStorage = canUseInternal;
            }
        }
        // decide if using internal memory for data storage
        try {
            // Applies the decision in every branch; a FileNotFoundException is only logged and
            // leaves the data path as the callee left it.
            AppLocator.file().setEvernoteDataPath(canUseInternalStorage, myAccount);

        } catch (FileNotFoundException e) {
            LOG.error("setActiveUser:setEvernoteDataPath: exception", e);
        }
    }

    public static boolean isRemovableStorage(Context appContext, String dbpath) {
        // Returns false for a null path, for paths outside the app's external dirs, for missing
        // files and when no storage volume holds the file.
        if (null == dbpath) {
            return false;
        }
        File file = new File(dbpath);
        String absolutePath = file.getAbsolutePath();
        if (isOutsideAppCache(appContext, absolutePath))
            return false;
        try {
            if(!file.exists()) {
                TaggedLogger.verbose("File does not exist: "+absolutePath);
                return false;
            } else {
                // Environment.isExternalStorageRemovable(File) throws IllegalArgumentException
                // when the path is not on a known storage volume; that case falls through to
                // false.
                return Environment.isExternalStorageRemovable(file);
            }

        } catch (IllegalArgumentException e) {
            TaggedLogger.logThrowable(e, "Failed to find storage device");
        }

        return false;
    }

    public static boolean isOutsideAppCache(Context appContext, String path) {
        boolean inside = false;
        // A null or empty path never counts as inside, so it is reported as outside.
        if (!TextUtils.isEmpty(path)) {
            File applicationCache = com.evernote.util.media.ExternalStorageHelper.getInstance().getAppExternalDir(appContext);
            // Both absolute and raw paths are tried as prefixes, so a relative spelling of the
            // same dir also matches.
            if (null != applicationCache && (path.startsWith(applicationCache.getAbsolutePath()) || path.startsWith(applicationCache.getPath()))) {
                inside = true;
            } else {
                // The legacy external dir is checked second, so data left there still counts as
                // inside the app's dirs.
                File legacy = com.evernote.util.media.ExternalStorageHelper.getInstance().getLegacyExternalDir(appContext);
                if (path.startsWith(legacy.getAbsolutePath()) || path.startsWith(legacy.getPath())) {
                    inside = true;
                }
            }
        }

        // Inverted: true means the path is in neither the app's external dir nor its legacy dir.
        return !inside;
    }

    public static void logStorageStats(final Context appContext, final AbstractAccount accountArg) {
        // own thread, as collecting the stats may take time
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Stops with no account, no session info or user ID 0, since nothing can be
                // attributed then.
                AppAccountInfo info = accountArg == null ? null : accountArg.getSessionInfo();
                if (info == null || accountArg.getUserId() == 0) {
                    return;
                }

                try {
                    // only data stored in the app's external directories is tracked
                    if (isOutsideAppCache(appContext, AppLocator.file().getDataPath())) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                
                SharedPreferences prefs = Prefs.getAppPrefs(appContext);
                // Stores the user ID before the stats are collected, so a user is reported once
                // until another user is reported; a failure later in run still counts as reported.
                if(prefs.getInt("PREF_STORAGETRACK_LAST_USER_ID_V770", 0) != accountArg.getUserId()) {
                    prefs.edit().putInt("PREF_STORAGETRACK_LAST_USER_ID_V770", accountArg.getUserId()).apply();
                } else {
                    return; // check only once !
                }

                try {
                    boolean bInternalSharedWithExternal = StorageManager.isInternalStorageShared();
                    boolean bInternalIsRemovable = Environment.isExternalStorageRemovable();
                    boolean bInternalIsEmulated = Environment.isExternalStorageEmulated();
                    long freeBytesInternal = new File(appContext.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
                    long freeBytesExternal = new File(appContext.getExternalFilesDir(null).toString()).getFreeSpace();

                    long maxBytesInternal = new File(appContext.getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
                    long maxBytesExternal = new File(appContext.getExternalFilesDir(null).toString()).getTotalSpace();
                    long timeBegin = SystemClock.uptimeMillis();

                    // Size of everything under the app's external files dir, rounded to the
                    // external block size.
                    long occupied = getDirectorySize(appContext.getExternalFilesDir(null), SystemUtils.getExternalBlockSize());

                    long thumbstoresize;
                    try {

                        // Any exception while locating or measuring the thumbnail dir makes its
                        // size 0, which the floor below raises to 20 MB.
                        File thumdbDir = ThumbnailStores.getThumbnailDir(accountArg.getUserId());
                        // Thumbnails inside the app's external dirs use the external block size;
                        // elsewhere the block size of the internal files dir is used.
                        if( ! isOutsideAppCache(appContext, thumdbDir.getPath())) {
                            thumbstoresize = getDirectorySize(thumdbDir, SystemUtils.getExternalBlockSize());
                        } else {
                            // Stays -1, meaning no rounding, if StatFs fails.
                            long blockSize = -1; //use block size of data file system
                            try {
                                blockSize = new StatFs(appContext.getFilesDir().getPath()).getBlockSize();
                            } catch (Exception ee) {
                            }
                            try {
                                thumbstoresize = getDirectorySize(thumdbDir, blockSize);
                            } catch (Exception ex) {
                                thumbstoresize = 0;
                            }
                        }

                    } catch (Exception e) {
                        thumbstoresize = 0;
                    }

                    // 20971520 is 20 MB; smaller thumbnail stores count as 20 MB, which also keeps
                    // the per-note factor below from counting thumbnails under that size.
                    thumbstoresize = thumbstoresize < 20971520L ? 20971520L : thumbstoresize;
                    long timeEnd = SystemClock.uptimeMillis();
                    TaggedLogger.verbose(String.format(
                            "\nlogExistingUserStorageStats:\n"
                            + "   internalTotal=%d internalAvailable=%d\n"
                            + "   externalTotal=%d externalAvailable=%d\n"
                            + "   occupied=%d thumbdbTotal=%d timeToCountDirSize=%d\n"
                            + "   externalRemovable=%b, externalEmulated=%b, bSameSpace=%b",
                            maxBytesInternal,
                            freeBytesInternal,
                            maxBytesExternal,
                            freeBytesExternal,
                            occupied,
                            thumbstoresize,
                            (timeEnd - timeBegin),
                            bInternalIsRemovable,
                            bInternalIsEmulated,
                            bInternalSharedWithExternal
                    ));
                    // Reached only when the data path is inside the app's external dirs, so every
                    // report marks external memory use.
                    EventTracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "using_external_memory", null);
                    EventTracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3",
                            (bInternalSharedWithExternal ? "storages_share_space_YES" : "storages_share_space_NO"), 0);
                    // Moving to internal counts as possible if internal free space exceeds twice
                    // the occupied bytes and at least 50 MB: with 300 MB occupied, over 600 MB
                    // free is YES, 300 to 600 MB is RISKY, and under 300 MB is NO.
                    boolean isInternalFile = freeBytesInternal > Math.max(2 * occupied, 50L * 1024 * 1024);
                    EventTracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3",
                            ( isInternalFile
                                    ? "can_moveto_internal_storage_YES"
                                    : (freeBytesInternal > occupied ? "can_moveto_internal_storage_RISKY" : "can_moveto_internal_storage_NO") ),
                            0);

                    // Integer division plus one reports sizes in whole MB rounded up, so anything
                    // under 1 MB reports 1.
                    EventTracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "occupied_mem_mb", occupied / 1024 / 1024 + 1);
                    EventTracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "thumbstore_mem_mb", thumbstoresize / 1024 / 1024 + 1);

                    long nbCount   = info.getNotebookCount();
                    long lnbCount  = info.getLinkedNotebookCount();
                    long nc        = info.getNoteCountStored();
                    // Negative note counts are clamped to 0 so they do not skew the sums below.
                    nc             = nc <= 0 ? 0 : nc;
                    long bnc       = info.getNoteCount("NUMBER_OF_BUSINESS_NOTES");
                    bnc            = bnc <= 0 ? 0 : bnc;
                    
                    TaggedLogger.verbose(String.format("logExistingUserStorageStats: nbCount=%d lnbCount=%d noteCount=%d businessNoteCount=%d",
                                                       nbCount, lnbCount, nc, bnc));
                    
                    EventTracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "personal_notes_count", nc);
                    EventTracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "business_notes_count", bnc);
                    // Example: 500 MB occupied, 20 MB thumbnails and 1000 notes give 480 * 1048576
                    // / 1000 = 503,316 bytes per note; the guards avoid dividing by zero and a
                    // negative result.
                    if(nc + bnc > 0 && occupied > thumbstoresize) {
                        EventTracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "mem_per_note_factor", (occupied - thumbstoresize) / (nc + bnc) );
                    }
                    
                    // what the current user would get on login
                    boolean isExternalFile = !canUseInternalStorage(appContext, accountArg, false);

                    // Computed with note counting enabled, so it queries the note store and may
                    // throw; that, like any other failure, is caught below.
                    if( isExternalFile ){
                        EventTracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "will_choose_external_on_login", null);
                    }

                    // The note-count buckets and the mismatch event are sent only for accounts
                    // that could move to internal storage.
                    if(isInternalFile){
                        if( ( nc + bnc) < 100){
                            EventTracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "can_moveto_internal_less_100", null);
                        }
                        else if(( nc + bnc ) > 1000){
                            EventTracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "can_moveto_internal_over_1000", null);
                        }
                        
                        if (isExternalFile) {
                            EventTracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "moveable_but_will_choose_external_on_login", null);
                        }
                    }
                } catch (Throwable t) { // anything wrong - let it go
                    // Catching Throwable keeps any error in stats collection inside this
                    // background thread.
                    TaggedLogger.verboseWithThrowable("trackExistingUserStorageStatsSynch::", t );
                }
            }

        }).start();

    }

    
}

/*
 * Measures free and total storage, reacts to low storage by clearing account caches, logs
 * per-process memory in development builds, and formats byte counts with localized unit names. Low
 * storage means fewer than 104857600 bytes (100 MB) free, while -1 means unknown and is never
 * treated as low. clearCacheIfNeeded clears other accounts' caches first and the active account's
 * only if space is still low, recording a LowDeviceMemory preference; throwIfLowMemory and
 * hasEnoughMemory call it and recheck space to notify the user and then throw or return false.
 */
package com.evernote.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.android.permission.Permission;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.provider.ProviderUtils;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Iterator;
import java.util.StringTokenizer;

import app.text.TextHelpers;

public class SystemUtils {

    /**
     * Matched against the last token of each top line, ignoring case; dumpMemoryInfo stops reading
     * once as many matches as names are found.
     */
    private static final String[] PROCESS_NAMES = new String[]{
            "com.evernote",
            "com.evernote:camera"
    };

    protected static final TaggedLogger LOG = TaggedLogger.forClass(SystemUtils.class);
    /**
     * Unit names from bytes to TB; an index n here means a size divided n times by 1024.
     */
    static final int[] SIZE_UNIT_RES = {
        R.string.size_unit_bytes, R.string.size_unit_kb, R.string.size_unit_mb, R.string.size_unit_gb, R.string.size_unit_tb
    };

    /**
     * Clears the account caches if the available storage is low.
     *
     * @return true if the storage was low and the caches were cleared, false otherwise.
     */
    public static boolean clearCacheIfNeeded(Context context) {

        // Without an active account nothing is measured or cleared.
        if (!AppLocator.accountManager().hasActiveAccount()) {
            return false;
        }
        long space_left = getAvailableStorage();
        // Below 100 MB counts as low; -1 from a failed measurement fails the >= 0 test and returns
        // false.
        if (space_left >= 0 && space_left < 104857600L) {
            AbstractAccount activeAccInfo = AppLocator.accountManager().getActiveAccount();
            boolean cacheCleared = false;

            Iterator accounts = TextHelpers.accountIterator();
            while (accounts.hasNext()) {
                AbstractAccount c = (AbstractAccount) accounts.next();
                // Every account except the active one, matched by user id, is cleared first.
                if (activeAccInfo.getUserId() == c.getUserId()) {
                    continue;
                }
                ProviderUtils.clearCacheQuietly(context, c, false);
                cacheCleared = true;
            }

            boolean stillLowMemory = true;
            // Space is measured again only if some cache was cleared; with no other accounts
            // stillLowMemory stays true and the active cache is cleared next. For example, 80 MB
            // free rising to 120 MB after clearing the other accounts leaves the active one
            // untouched.
            if (cacheCleared) {
                space_left = getAvailableStorage();
                stillLowMemory = space_left >= 0 && space_left < 104857600L;
            }

            if (stillLowMemory) {
                LOG.debug("clearCacheIfNeeded()::cleaning activeAccInfo" + activeAccInfo.getSessionInfo().toDebugString(), null);
                ProviderUtils.clearCacheQuietly(context, activeAccInfo, false);
                cacheCleared = true;
            }

            // if we end up here, seems like we might be running on a low memory devices.
            if (cacheCleared) {
                SharedPreferences prefs = Prefs.getDefaultPrefs();
                // The flag is set once and never cleared here; isLowDeviceMemory reads it.
                if (!prefs.getBoolean("LowDeviceMemory", false)) {
                    TextHelpers.putBooleanPref(prefs, "LowDeviceMemory", true);
                }
            }
            // Space was low on entry, and at least one account cache has been cleared by now,
            // whether or not enough space was freed.
            return true;

        } else {
            return false;
        }
    }

    /** Logs memory information. */
    public static void dumpMemoryInfo() {
        try {
            // Only continuous-integration and development builds run top; every other build does
            // nothing here.
            if (ReleaseProperties.getInstance(Evernote.getAppContext()).isContinuousIntegration() || ReleaseProperties.getInstance(Evernote.getAppContext()).isDevelopment()) {
                Process ps = Runtime.getRuntime().exec("top -m 100 -n 1 -d 0 -s rss");
                BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
                try {
                String line;
                int linesSkipped = 0;
                int[] pid = new int[1];
                int matches = 0;
                while ((line = br.readLine()) != null && matches < PROCESS_NAMES.length) {
                    if (line.length() == 0) continue;
                    // skip the header lines of the top output
                    if (linesSkipped < 3) {
                        ++linesSkipped;
                        continue;
                    }
                    for (String PROCESS_NAME : PROCESS_NAMES) {
                        int k = line.indexOf(PROCESS_NAME);
                        if (k != -1) {
                            // The first token is taken as the PID and the last as the process
                            // name; a line for com.evernote:camera also contains com.evernote, but
                            // its last token fails that equality check, so the loop moves on and
                            // the next name matches it.
                            StringTokenizer st = new StringTokenizer(line, " ");
                            String PID = st.nextToken();
                            String process = "";
                            while (st.hasMoreTokens()) {
                                process = st.nextToken();
                            }
                            if (PROCESS_NAME.equalsIgnoreCase(process)) {
                                // getProcessMemoryInfo takes an array of pids; this one-element
                                // array asks for a single process.
                                pid[0] = Integer.parseInt(PID);
                                ActivityManager am = (ActivityManager) Evernote.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                                if (am != null) {
                                    Debug.MemoryInfo[] minfoArray = am.getProcessMemoryInfo(pid);
                                    if (minfoArray.length > 0) {
                                        LOG.info("Process [ " + PROCESS_NAME + " ] ******************\n" +
                                                "  Dalvik Private Memory  = " + minfoArray[0].dalvikPrivateDirty + " KB\n" +
                                                "  Dalvik PSS(Proportional)  Memory     = " + minfoArray[0].dalvikPss + " KB\n" +

                                                "  Native Private  Memory = " + minfoArray[0].nativePrivateDirty + " KB\n" +
                                                "  Native PSS(Proportional)  Memory     = " + minfoArray[0].nativePss + " KB\n" +

                                                "  Total Private  Memory  = " + minfoArray[0].getTotalPrivateDirty() + " KB\n" +
                                                "  Total PSS(Proportional)  Memory      = " + minfoArray[0].getTotalPss() + " KB\n"
                                                , null);
                                    }
                                }
                                ++matches;
                                // Each line is counted for at most one process name.
                                break;
                            }
                        }
                    }

                }
                } finally {
                    // The top process is destroyed and the reader closed even when parsing throws;
                    // the outer catch logs any Throwable so the caller never sees one.
                    ps.destroy();
                    br.close();
                }
            }
        } catch (Throwable e) {
            LOG.error("SystemUtils:dumpMemoryInfo", e);
        }
    }

    /**
     * Throws if no memory. Updates low memory flag
     */
    public static void throwIfLowMemory(Context context)
            throws LowMemoryException {

        // Nothing is thrown unless space was low and caches were just cleared; space is then
        // rechecked, and if it is still under 100 MB the user is notified, an event is sent and
        // the exception carries the bytes left.
        if (SystemUtils.clearCacheIfNeeded(context)) {
            long spaceLeft = getAvailableStorage();
            if (spaceLeft >= 0 && spaceLeft < 104857600L) {
                context.getApplicationContext();
                NotificationHelper.notifyInsufficientStorage();
                LOG.error("enoughMemoryOrThrow()::false", null);
                EventTracker2.sendEvent("internal_android_exception", "MemmoryStatus", "LowCacheMemory", 0L);
                throw new LowMemoryException(spaceLeft);
            }
        }
    }

    /**
     * Logs and sends a notification in case of low memory, reporting it to the user, if the phone/sdcard memory is indeed at low levels.
     */
    public static boolean hasEnoughMemory(Context context) {
        // Returns false only when caches were cleared and space is still under 100 MB; if space
        // was never low or is unknown (-1) it returns true.
        if (clearCacheIfNeeded(context)) {
            long spaceLeft = getAvailableStorage();
            if (spaceLeft >= 0 && spaceLeft < 104857600L) {
                context.getApplicationContext();
                NotificationHelper.notifyInsufficientStorage();
                LOG.error("enoughMemoryToContinue()::false", null);
                return false;
            } else{
                return true;
            }
        } else{
            return true;
        }
    }

    /** Whether the app may read and write the shared storage: every storage permission is granted. */
    public static boolean hasStorageAccess(Context context) {
        // A permission list with no entries yields true.
        for (String permission : Permission.STORAGE.getManifestPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isExternalStorageMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String formatSize(int startIndex, long size) {
        long shift = 1024;
        int index;
        // Integer division by 1024 while a larger unit exists and size is at least 1024; for
        // example 5,000,000 bytes from startIndex 0 gives 4882 then 4, printed with grouping as 4
        // and the MB unit name.
        for (index = startIndex; index < SystemUtils.SIZE_UNIT_RES.length && size >= shift; index++) {
            size /= shift;
        }
        return new Formatter().format("%,d %s", size, Evernote.getAppContext().getString(SIZE_UNIT_RES[index])).toString();
    }

    public static String formatBytes(long size) {
        return formatSize(0, size);
    }

    /**
     * @param size in bytes
     * @return  String representation
     */
    public static String formatSizeDecimal(final long size) {
        int prefs = SIZE_UNIT_RES[0];
        float result = size;
        // The first unit whose value is under 1024 is used, dividing by 1024 otherwise; for
        // example 1536 bytes gives 1.5 with the KB unit name, and two fraction digits are kept,
        // rounded down.
        for (final int unitId : SIZE_UNIT_RES) {
            prefs = unitId;
            if (result < 1024) {
                break;
            }
            result = result / 1024;
        }

        final DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String formattedSize = decimalFormat.format(result);

        return new Formatter().format("%s %s", formattedSize, Evernote.getAppContext().getString(prefs)).toString();
    }

    public static String formatKilobytes(long size) {
        // Size is in bytes: negative gives an empty string, zero gives 0 KB, and any positive size
        // under 1024 bytes is shown as 1 KB through Math.max; for example 3,145,728 bytes is 3072
        // KB, then 3 MB.
        if(size < 0) {
            return "";
        } else if (size == 0) {
            return new Formatter().format("%,d %s", size, Evernote.getAppContext().getString(SIZE_UNIT_RES[1])).toString();
        } else {
            return formatSize(1, ( Math.max(1, size/1024) ) );
        }
    }

    /**
     * @return approximate space left (in either internal or external) in bytes
     * while -1 represent "unlimited" or "error"
     */
    public static long getAvailableStorage() {
        // Never forced, so the test-preference value below may be returned instead of a
        // measurement.
        return getAvailableSpace(false);
    }

    /**
     * @return approximate space left (in either internal or external) in bytes
     * while -1 represent "unlimited" or "error"
     */
    public static long getAvailableSpace(boolean force) {
        try {
            if (!force) {
                // When neither flag is set and force is false, a positive number in the
                // availableDataSize test preference is returned as is; a missing, non-numeric or
                // non-positive value falls through to a real measurement.
                if (!AppLocator.features().isAvailable() && !AppLocator.features().isBetaBuild()) {
                    final String availableData = AppPrefs.TestPrefs.availableDataSize.get();
                    if (availableData != null) {
                        try {
                            long availableDataLong = Long.parseLong(availableData);
                            if (availableDataLong > 0) {
                                return availableDataLong;
                            }
                        } catch(Exception e) {
                        }
                    }
                }
            }

            // A true readiness flag selects the internal data directory, false the external
            // storage; any exception from either, such as one from StatFs, becomes -1.
            if (AppLocator.file().isExternalStorageReady()) {
                return getInternalAvailableBytes();
            } else {
                return getExternalAvailableBytes();
            }
        } catch (Exception e) {
            return -1L;
        }
    }

    public static long getExternalAvailableBytes() {
        long availableBytes = -1L;
        try {
            if (isExternalStorageMounted()) {
                // path will be something like /storage/emulated/0
                final File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                // blockSize is a long, so the product is computed in 64 bits: 1,000,000 blocks of
                // 4096 bytes give 4,096,000,000, which would overflow an int.
                availableBytes = stat.getAvailableBlocks() * blockSize;
            }
        } catch (Exception e) {/*ignore*/}
        return availableBytes;
    }

    public static long getInternalAvailableBytes() {
        // path will be something like /data
        final File path = Environment.getDataDirectory();
        // Unlike the external variant this one does not catch; getAvailableSpace and
        // getTotalStorage turn its exceptions into -1.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        return stat.getAvailableBlocks() * blockSize;
    }

    /**
     * @return block size of external storage in bytes,
     * while -1 represent "unlimited" or "error"
     */
    public static long getExternalBlockSize() {
        // Stays -1 when external storage is not mounted or StatFs fails.
        long blockSize = -1;
        try {
            if (isExternalStorageMounted()) {
                // path will be something like /storage/emulated/0
                final File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
            }
        } catch (Exception e) {/*ignore*/}
        return blockSize;
    }

    public static String getLowStorageTitle(Context context) {
        // Removable external storage picks the generic insufficient-storage title; otherwise the
        // phone-specific title is used.
        if (Environment.isExternalStorageRemovable()) {
            return context.getString(R.string.notification_insufficient_storage_title);
        } else {
            return context.getString(R.string.notification_insufficient_storage_phone_title);
        }
    }

    /**
     * @return total internal or external storage in bytes
     * while -1 represent "unlimited" or "error"
     */
    public static long getTotalStorage() {
        try {
            // Same routing as getAvailableSpace, without the test-preference override.
            if (AppLocator.file().isExternalStorageReady()) {
                return getInternalTotalBytes();
            } else {
                return getExternalTotalBytes();
            }
        } catch (Exception e) {
            return -1L;
        }
    }

    public static long getExternalTotalBytes() {
        long totalBytes = -1L;
        try {
            if (isExternalStorageMounted()) {
                // path will be something like /storage/emulated/0
                final File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                // Total bytes use the block count instead of the available-block count, again
                // multiplied in 64 bits.
                totalBytes = stat.getBlockCount() * blockSize;
            }
        } catch (Exception e) {/*ignore*/}
        return totalBytes;
    }

    public static long getInternalTotalBytes() {
        // path will be something like /data
        final File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        return stat.getBlockCount() * blockSize;
    }

    /**
     * Carries the free bytes measured when the exception was thrown; toString appends them right
     * after the default text, with no separator.
     */
    public static class LowMemoryException extends Exception {
        private long mSpaceLeft = 0L;

        public LowMemoryException(long spaceLeft) {
            this.mSpaceLeft = spaceLeft;
        }

        public long getSpaceLeft() {
            return mSpaceLeft;
        }

        @Override
        public String toString() {
            return super.toString() + "free Memory=" + mSpaceLeft;
        }
    }

    /**
     * Reads the flag clearCacheIfNeeded sets after clearing a cache; false when it was never set.
     */
    public static boolean isLowDeviceMemory() {
        return Prefs.getDefaultPrefs().getBoolean("LowDeviceMemory", false);
    }
}

package com.evernote.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Moves an account's files from external storage (the session's last file path) to internal
 * storage. The status lives in its own preferences file so that screens show the matching banner
 * or dialog; the move itself runs as a job while the app is in the background.
 */
public class StorageMigrationJob extends Job {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(StorageMigrationJob.class);

    public static final String TAG = "StorageMigrationJob";

    /** Version of the move; the database helper treats a set file path as migrating at version 12. */
    public static final int MIGRATION_VERSION = 12;

    /** Login action that keeps the data on external storage. */
    public static final int LOGIN_ACTION_EXTERNAL = 1;

    private static final String PREFS_FILE = "storage_migration";
    private static final String KEY_STATUS = "status";
    private static final String KEY_LOGIN_ACTION = "login_storage_action";

    /** Ordinals matter: the banner switches on them. */
    public enum MigrationStatus {
        MIGRATION_STATUS_NONE,
        MIGRATION_STATUS_NOT_NEEDED,
        MIGRATION_STATUS_CHECKING,
        MIGRATION_STATUS_DISABLED,
        MIGRATION_STATUS_REJECTED_NO_SPACE,
        MIGRATION_STATUS_ASK_TO_MOVE,
        MIGRATION_STATUS_DIRTY_NOTES,
        MIGRATION_STATUS_ASK_AGAIN,
        MIGRATION_STATUS_CALCULATING,
        MIGRATION_STATUS_MOVE_FAILED_ASK,
        MIGRATION_STATUS_ACCEPTED,
        MIGRATION_STATUS_FAILED_RESYNCING,
        MIGRATION_STATUS_MOVING,
        MIGRATION_STATUS_SUCCESS,
        MIGRATION_STATUS_DONE
    }

    public interface MigrationStatusListener {
        void onStatusChanged(MigrationStatus oldStatus, MigrationStatus newStatus);
    }

    private static final List<MigrationStatusListener> sListeners = new CopyOnWriteArrayList<>();

    /** Set while another app works on a file of ours; cleared when the app comes back. */
    private static volatile boolean sPostponed;

    private static boolean sForeground;

    /** Set while this process is copying files in {@link #move}. */
    private static volatile boolean sMoving;

    /** Test scenario in force (the test settings screen compares a newly chosen one with it). */
    public static volatile int currentScenario;

    private static SharedPreferences prefs() {
        return Evernote.getAppContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static MigrationStatus getMigrationStatus() {
        String name = prefs().getString(KEY_STATUS, null);
        if (name == null) {
            return MigrationStatus.MIGRATION_STATUS_NONE;
        }
        try {
            return MigrationStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return MigrationStatus.MIGRATION_STATUS_NONE;
        }
    }

    /**
     * Moves the status from oldStatus to newStatus, only if the status is still oldStatus, and tells
     * the listeners. Returns whether it changed.
     */
    public static synchronized boolean updateStatus(MigrationStatus oldStatus, MigrationStatus newStatus) {
        MigrationStatus current = getMigrationStatus();
        if (current != oldStatus || current == newStatus) {
            return false;
        }
        prefs().edit().putString(KEY_STATUS, newStatus.name()).apply();
        for (MigrationStatusListener listener : sListeners) {
            listener.onStatusChanged(oldStatus, newStatus);
        }
        return true;
    }

    private static void setStatus(MigrationStatus newStatus) {
        updateStatus(getMigrationStatus(), newStatus);
    }

    public static void addStatusListener(MigrationStatusListener listener) {
        sListeners.add(listener);
    }

    public static void removeStatusListener(MigrationStatusListener listener) {
        sListeners.remove(listener);
    }

    public static int getLoginStorageAction() {
        return prefs().getInt(KEY_LOGIN_ACTION, 0);
    }

    @NonNull
    public static String getHelpUrl() {
        return AppLocator.accountManager().getAccount().getSessionInfo().getServiceUrl() + "/storage-migration";
    }

    public static void logBannerEvent(String action) {
        EventTracker2.trackEvent("storage_migration", action, "");
    }

    /** Another account already lives on a storage place: the next run checks again. */
    public static void prepareMigration() {
        setStatus(MigrationStatus.MIGRATION_STATUS_NONE);
    }

    public static void postponeMigration() {
        sPostponed = true;
    }

    public static void startResync() {
        SyncService.scheduleSync(AppLocator.accountManager().getAccount(), true);
    }

    /** Checks the account again on a worker thread; the banner shows "calculating" meanwhile. */
    public static void recheck(final AbstractAccount account, final boolean userInitiated) {
        setStatus(MigrationStatus.MIGRATION_STATUS_CALCULATING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                check(account, userInitiated);
            }
        }, TAG).start();
    }

    static void check(AbstractAccount account, boolean userInitiated) {
        if (account == null || !account.isLoggedIn()) {
            setStatus(MigrationStatus.MIGRATION_STATUS_NONE);
            return;
        }
        if (AppLocator.features().isStorageMigrationDisabled()) {
            setStatus(MigrationStatus.MIGRATION_STATUS_DISABLED);
            return;
        }
        String path = account.getSessionInfo().getLastFilePath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            setStatus(MigrationStatus.MIGRATION_STATUS_NOT_NEEDED);
            return;
        }
        long needed = sizeOf(new File(path));
        long free = Environment.getDataDirectory().getUsableSpace();
        LOG.debug("check: needed=" + needed + " free=" + free + " userInitiated=" + userInitiated);
        if (needed >= free) {
            setStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NO_SPACE);
        } else {
            setStatus(userInitiated ? MigrationStatus.MIGRATION_STATUS_ASK_AGAIN
                    : MigrationStatus.MIGRATION_STATUS_ASK_TO_MOVE);
        }
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public static void onActivityStarted(Activity activity) {
        LOG.debug("onActivityStarted: status=" + getMigrationStatus());
    }

    /** A move that was cut short (the process died while moving) is reported as failed. */
    public static void onAppForegrounded() {
        sForeground = true;
        sPostponed = false;
        if (!sMoving) {
            updateStatus(MigrationStatus.MIGRATION_STATUS_MOVING, MigrationStatus.MIGRATION_STATUS_FAILED_RESYNCING);
        }
    }

    public static void onAppBackgrounded() {
        sForeground = false;
        scheduleIfNeeded();
    }

    private static boolean moveWanted() {
        return !sPostponed && getMigrationStatus() == MigrationStatus.MIGRATION_STATUS_ACCEPTED;
    }

    public static void scheduleIfNeeded() {
        if (moveWanted()) {
            new JobRequest.Builder(TAG).setExact(1000L).setUpdateCurrent(true).build().schedule();
        }
    }

    /** Called on the background task pass: checks an unchecked account, or moves once accepted. */
    public static void runIfNeeded(Context context) {
        MigrationStatus status = getMigrationStatus();
        if (status == MigrationStatus.MIGRATION_STATUS_NONE) {
            check(AppLocator.accountManager().getAccount(), false);
        } else if (!sForeground && moveWanted()) {
            move(context, AppLocator.accountManager().getAccount());
        }
    }

    static void move(Context context, AbstractAccount account) {
        sMoving = true;
        if (!updateStatus(MigrationStatus.MIGRATION_STATUS_ACCEPTED, MigrationStatus.MIGRATION_STATUS_MOVING)) {
            sMoving = false;
            return;
        }
        File source = new File(account.getSessionInfo().getLastFilePath());
        File target = new File(context.getFilesDir(), source.getName());
        try {
            copy(source, target);
            AppLocator.file().setEvernoteDataPath(true, account);
            updateStatus(MigrationStatus.MIGRATION_STATUS_MOVING, MigrationStatus.MIGRATION_STATUS_SUCCESS);
        } catch (Exception e) {
            LOG.error("move failed", e);
            updateStatus(MigrationStatus.MIGRATION_STATUS_MOVING, MigrationStatus.MIGRATION_STATUS_MOVE_FAILED_ASK);
        } finally {
            sMoving = false;
        }
    }

    private static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("cannot create " + target);
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(target, child.getName()));
                }
            }
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** Looks for a su binary in the usual places. */
    public static boolean isDeviceRooted() {
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    @NonNull
    protected Job.Result onRunJob(@NonNull Job.Params params) {
        runIfNeeded(getContext());
        return Job.Result.SUCCESS;
    }
}

/*
 * Moves data from the old "<external storage>/Evernote" directory into the app's own external
 * files directory, then rewrites each account's stored database path to match. Migration runs only
 * when the first account's last database path lies under the old directory and external storage is
 * mounted. The old tree is deleted on a separate thread after the paths are updated. Every
 * exception thrown inside the migration is logged and swallowed.
 */
package com.evernote.util.media;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.FileUtils2;

import app.text.TextHelpers;

import java.io.File;
import java.util.List;

public class ExternalStorageHelper {

    protected static final TaggedLogger log = TextHelpers.createWithMarker(ExternalStorageHelper.class.getSimpleName(), "tag", ExternalStorageHelper.class.getSimpleName(), null);

    private static ExternalStorageHelper instance;

    /**
     * Created lazily on the first call; synchronized on the class so that concurrent first calls
     * share one instance.
     */
    public static synchronized ExternalStorageHelper getInstance() {
        if(instance == null) {
            instance = new ExternalStorageHelper();
        }
        return instance;
    }

    public File getAppExternalDir(Context context) {
        // Context.getExternalFilesDir returns null when shared storage is unavailable, and the
        // migration checks for that.
        return context.getExternalFilesDir(null);
    }

    public File getLegacyExternalDir(Context context) {
        // Builds the app-specific layout by hand from the storage root, for example
        // "<root>/Android/data/<package>/files".
        StringBuilder sb = new StringBuilder(200);
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append("/Android/data/");
        sb.append(context.getPackageName());
        sb.append("/files");
        return new File(sb.toString());
    }

    public void migrateToExternalStorage(final Context context, Iterable<? extends AbstractAccount> accounts) {
        final long start;
        try {
            start = System.nanoTime();
            // If the last DbFilePath was on the external drive, then we need to migrate the entire evernote directory

            String oldStorePath = Environment.getExternalStorageDirectory() + "/Evernote";

            List<AppAccountInfo> accountInfoList = AccountUtils.getAccountInfos(accounts);
            // Only the first account's path decides whether any migration happens at all.
            if(accountInfoList.isEmpty()) {
                return;
            }

            AppAccountInfo firstAccountInfo = accountInfoList.get(0);
            if(firstAccountInfo == null) {
                return;
            }

            String lastDbFilePath = firstAccountInfo.getLastDbFilePath();
            // Example: a path "<root>/Evernote/user/db" passes, while an empty path or one already
            // under Android/data returns early.
            if(TextUtils.isEmpty(lastDbFilePath) || !lastDbFilePath.startsWith(oldStorePath)) {
                return;
            }


            log.debug("MOVING FILES", null);

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                final File evernoteDir = new File(oldStorePath);
                final File externalFilesDir = getAppExternalDir(context);
                // Without an app-specific external directory there is nowhere to move the files.
                if (externalFilesDir == null) {
                    return;
                }
                // Files are copied before any path changes, so if the copy throws (caught below),
                // every account still points at the old location.
                FileUtils2.copyDirContents(evernoteDir, externalFilesDir);
                // Logged times are nanoseconds measured from start, so each one is cumulative.
                log.debug("MOVING FILES:: moveAllFiles took=" + (System.nanoTime() - start), null);

                for(AppAccountInfo accountInfo : accountInfoList) {
                    String oldDbPath = accountInfo.getLastDbFilePath();
                    // Accounts without a stored DB path have nothing to rewrite.
                    if (TextUtils.isEmpty(oldDbPath)) {
                        continue;
                    }
                    // String.replace swaps every occurrence of the old root; for example
                    // "<root>/Evernote/user/db" becomes "<app dir>/user/db".
                    String newDbPath = oldDbPath.replace(oldStorePath, externalFilesDir.getPath());
                    accountInfo.setLastDbFilePath(newDbPath);
                }
                log.debug("MOVING FILES:: setLastDbFilePath took=" + (System.nanoTime() - start), null);

                // Deletion starts only after all paths point at the new directory and runs off the
                // caller's thread, so the timing logged next does not include the deletion itself.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils2.deleteFileTree(evernoteDir);
                    }
                }).start();
                log.debug("MOVING FILES:: delete took=" + (System.nanoTime() - start), null);
            }
        } catch (Exception ex) {
            log.error("migrateToExternalStorePath()", ex);
        }
    }
}

package com.evernote.util;

import android.content.Context;

import com.evernote.client.AbstractAccount;

import java.io.File;
import java.io.FileNotFoundException;

public abstract interface StoragePaths {

    public abstract void setSyncDir(
        boolean bRemovePreviousDir, AbstractAccount pu)
        throws FileNotFoundException;

    public abstract String getUpdateDir() throws FileNotFoundException;

    boolean isExternalStorageReady() throws FileNotFoundException;

    String getNamedDir(String filename, boolean create) throws FileNotFoundException;

    public abstract String getSharedDir() throws FileNotFoundException;

    public abstract String getExportDir();

    public abstract String getDatabaseDir() throws FileNotFoundException;

    public abstract String getTempDir(int uid) throws FileNotFoundException;

    public abstract String getNoteDir(int uid, boolean create)
        throws FileNotFoundException;

    public abstract String getResourceDir(int uid, boolean create)
        throws FileNotFoundException;

    public abstract String getLogDir(boolean create) throws FileNotFoundException;

    public abstract String getDirForAccount(int uid)
            throws FileNotFoundException;

    public abstract String getAppDir(Context context);

    public abstract String getCacheDir(boolean create) throws FileNotFoundException;

    public abstract String getFilesDir(Context context) throws FileNotFoundException;

    public void clearCache(Context context);

    public boolean isDirCreated(int uid) throws FileNotFoundException;

    public abstract String getBaseDir() throws FileNotFoundException;

    /*
     * Other names that callers use for the same folders: the base folder (root, data, sd card,
     * external, path), each account's folder (user, files, storage, directory), its temporary
     * folder, the cache, the trash, and the app's own folders. A folder asked "create" is made when
     * missing, and FileNotFoundException tells that it can't be.
     */

    default String getRootDir() throws FileNotFoundException {
        return getBaseDir();
    }

    /** The base folder with a trailing separator; unchecked failure, for callers that catch none. */
    default String getRootPath() {
        try {
            return getBaseDir() + File.separator;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    default String getBasePath() throws FileNotFoundException {
        return getBaseDir();
    }

    default String getDataPath() throws FileNotFoundException {
        return getBaseDir();
    }

    default String getPath() throws FileNotFoundException {
        return getBaseDir();
    }

    default String getDirectory() throws FileNotFoundException {
        return getBaseDir();
    }

    default String getSdCardPath() throws FileNotFoundException {
        return getBaseDir();
    }

    default String getExternalPath() throws FileNotFoundException {
        return getBaseDir();
    }

    default String getPrimaryRootPath() throws FileNotFoundException {
        return getBaseDir();
    }

    default String getFilesPath() throws FileNotFoundException {
        return getFilesDir(com.evernote.Evernote.getAppContext());
    }

    default String getAppDataDir() {
        return getAppDir(com.evernote.Evernote.getAppContext());
    }

    default String getFilesPath(int uid) throws FileNotFoundException {
        return getDirForAccount(uid);
    }

    default String getUserFilesPath(int uid) throws FileNotFoundException {
        return getDirForAccount(uid);
    }

    default String getAccountDirPath(int uid) throws FileNotFoundException {
        return getDirForAccount(uid);
    }

    default String getAccountFile(int uid) throws FileNotFoundException {
        return getDirForAccount(uid);
    }

    default String getBaseDirectory(int uid) throws FileNotFoundException {
        return getDirForAccount(uid);
    }

    default String getDirectoryPath(int uid) throws FileNotFoundException {
        return getDirForAccount(uid);
    }

    default File getDirectory(int uid) throws FileNotFoundException {
        return new File(getDirectory(uid, true));
    }

    default String getDirectory(int uid, boolean create) throws FileNotFoundException {
        String path = getDirForAccount(uid);
        File dir = new File(path);
        if (create && !dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException("cannot create " + path);
        }
        return path;
    }

    default String getUserDirectory(int uid, boolean create) throws FileNotFoundException {
        return getDirectory(uid, create);
    }

    default String getUserPath(int uid, boolean create) throws FileNotFoundException {
        return getDirectory(uid, create);
    }

    default String getUserFilesDir(int uid, boolean create) throws FileNotFoundException {
        return getDirectory(uid, create);
    }

    default String getStorageDirectory(int uid, boolean create) throws FileNotFoundException {
        return getDirectory(uid, create);
    }

    default String getFilePath(int uid, boolean create) throws FileNotFoundException {
        return getDirectory(uid, create);
    }

    default String getTempDirectory(int uid) throws FileNotFoundException {
        return getTempDir(uid);
    }

    /** The account's temporary folder; it is always made when missing, as getTempDir does. */
    default String getTempPath(int uid, boolean create) throws FileNotFoundException {
        return getTempDir(uid);
    }

    default String getSharedTempPath() throws FileNotFoundException {
        return getSharedDir();
    }

    default String getCacheDirPath() throws FileNotFoundException {
        return getCacheDir(true);
    }

    /** Files moved out of the way before they are deleted: the base folder's trash. */
    default String getPrimaryTrashPath(boolean create) throws FileNotFoundException {
        return getNamedDir("trash", create);
    }

    /** The trash of the internal files folder, for files kept there while the base is external. */
    default String getSecondaryTrashPath(boolean create) throws FileNotFoundException {
        File trash = new File(getFilesDir(com.evernote.Evernote.getAppContext()), "trash");
        if (create && !trash.isDirectory() && !trash.mkdirs()) {
            throw new FileNotFoundException("cannot create " + trash);
        }
        return trash.getAbsolutePath();
    }

    /** Where notes that were never saved used to be kept (the base folder's unsaved_notes). */
    default String getUnsavedNotesDir() throws FileNotFoundException {
        return getNamedDir("unsaved_notes", false);
    }

    /** The downloaded ad and splash media, in the app's internal files folder. */
    default String getMediaResDir() {
        File dir = new File(com.evernote.Evernote.getAppContext().getFilesDir(), "media_res");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Makes sure that the account's folder exists under the current base folder. */
    default void setEvernoteDataPath(boolean canUseInternalStorage, AbstractAccount account)
            throws FileNotFoundException {
        setSyncDir(false, account);
    }

    /**
     * Moves the files left in the shared directory of older versions into the app's own folders
     * (the same move that the account manager runs at start; it does nothing once done).
     */
    default void migrateFiles(Context context) {
        com.evernote.util.media.ExternalStorageHelper.getInstance()
                .migrateToExternalStorage(context, AppLocator.accountManager().getAccounts());
    }
}

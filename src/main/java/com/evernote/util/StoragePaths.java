package com.evernote.util;

import android.content.Context;

import com.evernote.client.AbstractAccount;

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
}

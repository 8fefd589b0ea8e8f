/*
 * Every named folder and every account folder hangs off getBaseDir, which is worked out afresh on
 * each call, so these paths follow the storage state of that moment. The export, cache, database
 * and app folders come straight from the Context instead. Folders pass through dir, which creates
 * them when asked and throws FileNotFoundException when it cannot.
 */
package com.evernote.util

import android.content.Context
import android.os.Environment
import com.evernote.client.AbstractAccount
import java.io.File
import java.io.FileNotFoundException

/**
 * The app's folders: the base folder is the app's external files folder while external storage is
 * mounted, else its internal files folder; each account has a folder named by its user id, with
 * its notes, resources and temporary files beneath.
 */
class DefaultStoragePaths(private val context: Context) : StoragePaths {

    /**
     * Returns the absolute path. With create set, a missing folder is made with its parents, and a
     * plain file in the way makes mkdirs fail and throws.
     */
    private fun dir(file: File, create: Boolean): String {
        if (create && !file.isDirectory && !file.mkdirs()) {
            throw FileNotFoundException("cannot create " + file.absolutePath)
        }
        return file.absolutePath
    }

    /**
     * Removing deletes the whole account folder, with its notes, resources and temp folders,
     * before it is made again empty.
     */
    override fun setSyncDir(bRemovePreviousDir: Boolean, pu: AbstractAccount) {
        val accountDir = File(getDirForAccount(pu.userId))
        if (bRemovePreviousDir && accountDir.exists()) {
            accountDir.deleteRecursively()
        }
        dir(accountDir, true)
    }

    override fun getUpdateDir(): String = getNamedDir("update", true)

    override fun isExternalStorageReady(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    override fun getNamedDir(filename: String, create: Boolean): String = dir(File(getBaseDir(), filename), create)

    override fun getSharedDir(): String = getNamedDir("shared", true)

    override fun getExportDir(): String =
        dir(File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir, "export"), true)

    /**
     * Only the parent of the returned path is used, so the name "x" never becomes a file.
     */
    override fun getDatabaseDir(): String = context.getDatabasePath("x").parentFile!!.absolutePath

    override fun getTempDir(uid: Int): String = dir(File(getDirForAccount(uid), "temp"), true)

    override fun getNoteDir(uid: Int, create: Boolean): String = dir(File(getDirForAccount(uid), "notes"), create)

    override fun getResourceDir(uid: Int, create: Boolean): String = dir(File(getDirForAccount(uid), "resources"), create)

    override fun getLogDir(create: Boolean): String = getNamedDir("logs", create)

    /**
     * Only builds the path and creates nothing: user 42 gives <base>/user-42, and its notes go to
     * <base>/user-42/notes.
     */
    override fun getDirForAccount(uid: Int): String = File(getBaseDir(), "user-$uid").absolutePath

    override fun getAppDir(context: Context): String = context.applicationInfo.dataDir

    override fun getCacheDir(create: Boolean): String = dir(context.externalCacheDir ?: context.cacheDir, create)

    override fun getFilesDir(context: Context): String = context.filesDir.absolutePath

    /**
     * Deletes what the cache folder holds but keeps the folder itself. A missing folder lists as
     * null, and then nothing happens.
     */
    override fun clearCache(context: Context) {
        (context.externalCacheDir ?: context.cacheDir).listFiles()?.forEach { it.deleteRecursively() }
    }

    override fun isDirCreated(uid: Int): Boolean = File(getDirForAccount(uid)).isDirectory

    override fun getBaseDir(): String {
        // getExternalFilesDir may return null even while storage is mounted, so the internal files
        // folder is the fallback in both cases.
        val external = if (isExternalStorageReady()) context.getExternalFilesDir(null) else null
        return dir(external ?: context.filesDir, true)
    }
}

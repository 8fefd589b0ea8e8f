/*
 * Shares a file or content URI with other apps through an ACTION_SEND share. shareFile and
 * shareUri each build a ShareFile (URI, MIME type, name) inside an Observable on the io scheduler.
 * On Android N and later they copy the file into the external cache so a FileProvider URI can be
 * handed out. On the main thread, sendShareIntent builds and starts the intent, grants read access
 * and logs an analytics event. Errors that reach the observable's error path are only logged, and
 * callers get no result.
 */
package com.obnevio.mine.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import androidx.core.content.FileProvider
import com.evernote.AppComponent
import com.evernote.android.permission.sharing.SharingUriResolver.AccessMode
import com.evernote.bezier.ClientUtils
import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker2
import com.evernote.analytics2.AnalyticsKey
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.AppLocator
import com.evernote.util.FileUtils2
import com.evernote.util.MimeTypes
import com.evernote.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.File

object ShareFileHelper {

    /**
     * Returns at once. fileName becomes the intent title and may differ from the file's name,
     * while noteId only feeds analytics.
     */
    @JvmStatic
    fun shareFile(activity: Activity, file: File, fileName: String?, noteId: String?) {
        Observable.create<ShareFile> { it ->
            var uri = ComponentResolver.getComponent(activity, AppComponent::class.java)
                .sharingComponent
                .buildUri(file, AccessMode.READ)
            // Exactly text/plain is sent as application/octet-stream. Any other value, including
            // null, passes through unchanged.
            val mime = MimeTypes.getMimeTypeForFile(file.absolutePath).let { m ->
                if ("text/plain".equals(m)) "application/octet-stream" else m
            }
            try {
                var cacheFile = file
                // On API 24 and later the file is copied into externalCacheDir under the same name
                // and shared through FileProvider. Below 24 the sharing component's URI is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cacheFile = File(activity.externalCacheDir, file.name)
                    FileUtils2.copyFile(file, cacheFile)
                    uri = FileProvider.getUriForFile(
                        activity,
                        "com.obnevio.voicenote",
                        cacheFile
                    )
                }
            } catch (e: Exception) {
                // A failed copy or lookup is only printed. uri keeps the sharing component's
                // value, so the share still goes ahead.
                e.printStackTrace()
            }
            val shareFile = ShareFile()
            shareFile.uri = uri
            shareFile.mime = mime
            shareFile.name = fileName
            it.onNext(shareFile)
            it.onComplete()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                Consumer<ShareFile> { shareFile ->

                    if (shareFile != null) {
                        sendShareIntent(activity, shareFile.uri, shareFile.name, shareFile.mime, noteId)
                    } else {
                        TaggedLogger.error("share file failed : shareFile is null")
                    }

                },
                Consumer<Throwable> { throwable ->
                    TaggedLogger.error("share file failed :" + throwable.message)
                })
    }

    /**
     * A null URI shows a toast on the calling thread and returns. Unlike shareFile, copy and
     * resolution errors here are not caught, so they end the stream and are only logged.
     */
    @JvmStatic
    fun shareUri(activity: Activity, account: AbstractAccount, uri: Uri?, noteId: String?) {
        if (uri == null) {
            ToastUtils.show("文件不存在", Toast.LENGTH_LONG)
            return
        }
        Observable.create<ShareFile> {
            // Replaced by the stripped note URI, and on API 24 and later by the FileProvider URI
            // of the cached copy.
            var myUri: Uri? = uri
            MimeTypes.getMimeType(myUri, activity)
            var file: File
            var title: String? = null
            // Note content URIs have the user id stripped and are resolved to a local path through
            // the account's note provider. If that fails, the error reaches the error consumer.
            if (DeviceHelper.isNoteContentUri(uri)) {
                try {
                    myUri = NoteProviderUris.stripUserId(uri)
                    val localUri = account.linkedNoteProvider.getFileForUri(myUri, "r")
                    title = ClientUtils.getFileName(account, uri)
                    file = File(localUri)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw e
                }
            } else {
                // Other URIs are read as file paths, using the URI's path or the whole URI string
                // when there is no path.
                file = File(uri.path ?: uri.toString())
            }
            // Note URIs take their title from ClientUtils. A null title falls back to the local
            // file's name.
            if (title == null) {
                title = file.name
            }
            val mime = MimeTypes.getMimeTypeForFile(file.absolutePath)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The cache copy is named after title rather than the local file, so two shares
                // with the same title use the same cache path.
                val cacheFile = File(activity.externalCacheDir, title)
                FileUtils2.copyFile(file, cacheFile)
                myUri = FileProvider.getUriForFile(
                    activity,
                    "com.obnevio.voicenote",
                    cacheFile
                )
            }
            val shareFile = ShareFile()
            shareFile.uri = myUri
            shareFile.mime = mime
            shareFile.name = title
            it.onNext(shareFile)
            it.onComplete()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                Consumer<ShareFile> { shareFile ->

                    if (shareFile != null) {
                        sendShareIntent(activity, shareFile.uri, shareFile.name, shareFile.mime, noteId)
                    } else {
                        TaggedLogger.error("share file failed : shareFile is null")
                    }

                },
                Consumer<Throwable> { throwable ->
                    TaggedLogger.error("share file failed :" + throwable.message)
                })
    }

    private fun sendShareIntent(
        activity: Activity,
        uri: Uri?,
        title: String?,
        mime: String?,
        noteId: String?
    ) {
        try {
            if (uri != null) {
                val sendIntent: Intent =
                    Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                sendIntent.putExtra(Intent.EXTRA_TITLE, title)
                sendIntent.type = mime
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)

                // Read access is also granted directly to one fixed package, whichever target the
                // user picks.
                activity.grantUriPermission(
                    "com.tencent.mm",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                // On API 24 and later, ShareUtils starts the share with the MIME type and URI.
                // Older versions start the intent directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    ShareUtils(
                        activity,
                        AppLocator.accountManager().activeOrDefaultAccount
                    ).startShare(
                        sendIntent,
                        true,
                        null,
                        null,
                        mime,
                        uri
                    )
                else
                    activity.startActivity(sendIntent)
                // Tracked right after the share starts, not when it finishes. An empty or null
                // noteId is recorded as a single space.
                val exportLabel = "export_success"
                val map: MutableMap<AnalyticsKey, String?> = HashMap()
                if (TextUtils.isEmpty(noteId)) {
                    map[AnalyticsKey.NOTE_ID] = " "
                } else {
                    map[AnalyticsKey.NOTE_ID] = noteId
                }
                EventTracker2.trackEvent(
                    "audionote",
                    "share",
                    if (TextUtils.isEmpty(exportLabel)) " " else exportLabel,
                    map
                )
            } else {
                ToastUtils.show("文件不存在", Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            // Any exception from building, granting or starting the share is logged with the title
            // and not rethrown.
            TaggedLogger.error("share file:" + title + " error:" + e.message)
        }
    }
}

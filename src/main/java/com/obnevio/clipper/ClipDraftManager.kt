/*
 * Turns a clipped web page kept as a local draft into a saved note, in two phases that share state
 * through AppPrefs and through files in the note's directory. saveIntermediates, which
 * saveFailedClip also uses to write an error placeholder, stores the raw ENML, a list of source
 * texts, a ClipState under the note GUID and the note's USN under a derived key. finalizeClip
 * later sanitizes and validates that ENML, stops if the stored USN no longer matches, then hands a
 * DraftSaveTask to DraftNote for saving. The task's update callback clears both AppPrefs keys and
 * the draft image folder before reporting to ClipCallback.
 */
package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import android.util.Log
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker2
import com.evernote.clipper.ClipIllustration
import com.evernote.clipper.ClipRecord
import com.evernote.clipper.ClipIcons
import com.evernote.clipper.WebClipUtils
import com.evernote.account.Note
import com.evernote.note.composer.draft.DefaultDraftHandler
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftNote
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.EditingSessionManager
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.NoteHtmlWriter
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.publicinterface.broadcast.ContentClassUtil
import com.evernote.enml.validator.EnmlValidator
import com.evernote.util.FileUtils2
import com.evernote.util.UriFileUtils
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.security.MessageDigest

/**
 * One instance serves one ClipRecord; every path and AppPrefs key is derived from
 * clipInfo.noteGuid, so instances for the same note share the same files and stored state.
 */
class ClipDraftManager(private val mAccount: AbstractAccount, private val mContext: Context,
                       val clipInfo: ClipRecord) : AnkoLogger {

    /**
     * Stored in AppPrefs by name and read back with valueOf, so renaming a constant makes earlier
     * stored states read as null. Only POST_CLIP leads finalizeClip to request an auto abstract,
     * and FAILED makes finalization skip sanitizing.
     */
    enum class ClipState {
        POST_CLIP, POST_CLIP_ABSTRACT_DISABLED, FAILED
    }

    /**
     * Receives a null message when finalization stops early. Otherwise it receives the exception
     * text when save setup throws, or the error string passed to DraftSaveTask.update.
     */
    interface ClipCallback {
        fun onClipFinished(noteGuid: String, errorMessage: String?)
    }

    /**
     * Created on first use and reused for every key hashed by toDraftKey.
     */
    private val msgDigest: MessageDigest by lazy { MessageDigest.getInstance("MD5") }

    /**
     * Removes the files directly inside the clipDraft folder and then the folder itself. Any
     * exception is logged and swallowed, so callers never see a cleanup failure. The call to
     * getDraftFolder creates the folder first if it was missing.
     */
    private fun cleanupDraftImageFolder() {
        val folder = getDraftFolder() ?: return

        try {
            val imageFolder = File(folder)
            if (imageFolder.isDirectory && imageFolder.exists()) {
                for (child in imageFolder.list()) {
                    val file = File(imageFolder, child)
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "deleting $file")
                    }

                    file.delete()
                }
                imageFolder.delete()
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "draft image folder $imageFolder gets cleaned successfully.")
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.ERROR)) {
                Log.e(loggerTag, "failed to cleanup draft image folder, reason = $e")
            }
        }
    }

    /**
     * Returns the note directory plus /clipDraft and creates that folder when absent. Returns null
     * only when getNoteDirectory throws FileNotFoundException; if mkdirs fails, the path is still
     * returned.
     */
    private fun getDraftFolder(): String? {
        var folder: String? = null

        try {
            folder = mAccount.linkedNoteProvider.getNoteDirectory(clipInfo.noteGuid, false, true) + "/" + "clipDraft"
            val imageFolder = File(folder)

            if (!imageFolder.isDirectory) {
                imageFolder.mkdirs()
            }
        } catch (notFoundException: FileNotFoundException) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "Failed to get note draft folder")
            }
        }

        return folder
    }

    /**
     * The ENML draft sits directly in the note directory as clip_content.enml, beside the
     * clipDraft folder rather than inside it.
     */
    private fun buildEnmlFilePath(): String? {
        var draftPath: String? = null

        try {
            draftPath = mAccount.linkedNoteProvider.getNoteDirectory(clipInfo.noteGuid, false, true)
        } catch (notFoundException: FileNotFoundException) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "Failed to get note draft folder")
            }
        }

        return "$draftPath/clip_content.enml"
    }

    /**
     * The file name is hashed the same way getImageFilePath hashes image URLs. The list therefore
     * lives in the clipDraft folder under a hash name and is removed by cleanupDraftImageFolder.
     */
    private fun buildImageUrlsFilePath(): String? {
        return getImageFilePath("clip_image_urls.data")
    }

    /**
     * Key under which saveIntermediates stores the note USN. It differs from the ClipState key,
     * which is the bare note GUID.
     */
    private fun buildUsnKey(): String {
        return clipInfo.noteGuid + "_usn_key"
    }

    /**
     * Recomputed on each read rather than cached, so every access calls getNoteDirectory again.
     */
    private val enmlFilePath: String?
        get() = buildEnmlFilePath()
    /**
     * Each read goes through getDraftFolder and so creates the clipDraft folder when it is absent.
     */
    private val imageUrlsFilePath: String?
        get() = buildImageUrlsFilePath()
    private val usnKey: String
        get() = buildUsnKey()

    /**
     * Sanitizes the stored ENML unless the clip is marked FAILED, checks the stored USN and
     * content class, then starts an asynchronous save through DraftNote. A non-failed clip whose
     * ENML cannot be made valid is rewritten as a failed clip instead. imageResourceMap goes to
     * EnmlConverter for cleaning, and its values go to the save as resources.
     */
    fun finalizeClip(imageResourceMap: Map<String, DraftResource>?, callback: ClipCallback) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "finalizing clip, failed status: ${isFailedClip()}")
        }

        if (!isFailedClip()) {
            val imageResourceMap = imageResourceMap ?: emptyMap()
            var isEnmlValidated = false

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "start sanitizerIntermediateArticleContent")
            }

            if (enmlFilePath != null) {
                try {
                    // The lock is held for the whole rewrite of the draft files and released in
                    // the finally block on every path, including exceptions.
                    EditingSessionManager.getInstance().lockEditing(clipInfo.noteGuid)
                    val draftFile = File(enmlFilePath)
                    val tempFilePath = "$enmlFilePath.temp"
                    val tempFile = File(tempFilePath)

                    val enmlString = FileUtils2.readFileText(draftFile).toString()

                    // Builds a complete ENML document around the cleaned body: an XML declaration,
                    // the ENML DOCTYPE and an en-note root with word-wrap styles.
                    val newEnmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                            "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                            "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
                            EnmlConverter(imageResourceMap).clean(enmlString) +
                            "</en-note>"
                    // Written to a .temp sibling first, so the original draft survives until the
                    // new content has passed validation.
                    FileUtils2.writeStringToFile(tempFilePath, newEnmlString)

                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "validate sanitized enml.")
                    }

                    var isValid = EnmlValidator.isValidEnmlFile(tempFile, false)

                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "the sanitized enml validation status is $isValid.")
                    }

                    // A valid result replaces the draft: the old file is deleted, then the temp
                    // file is renamed onto its path.
                    if (isValid) {
                        isEnmlValidated = true
                        if (draftFile.exists()) {
                            draftFile.delete()
                        }
                        tempFile.renameTo(draftFile)
                    } else {
                        // Second attempt: repairEnml streams the .temp file into .temp2 with
                        // default options, and only a repaired file that validates replaces the
                        // draft.
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "sanitized html content does not pass enml validation, try repairing it using EnmlValidator...")
                        }

                        val repairedFile = File("$enmlFilePath.temp2")
                        val fileInputStream = FileInputStream(tempFile)
                        val fileOutputStream = FileOutputStream(repairedFile)

                        // The use blocks close both file streams on exit. The BufferedOutputStream
                        // is flushed explicitly because it is never closed itself, so its buffered
                        // bytes must reach the file first.
                        fileInputStream.use {
                            fileOutputStream.use {
                                val fileWriter = BufferedOutputStream(fileOutputStream, 8192)
                                val reader = BufferedInputStream(fileInputStream, 8192)
                                EnmlValidator.repairEnml(reader, fileWriter, EnmlValidator.createDefaultOptions())
                                fileWriter.flush()
                            }
                        }

                        isValid = EnmlValidator.isValidEnmlFile(repairedFile, true)

                        // isEnmlValidated stays false here, which sends the clip to saveFailedClip
                        // below.
                        if (!isValid) {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "enml validation failed after repair..")
                            }

                        } else {
                            isEnmlValidated = true

                            if (draftFile.exists()) {
                                draftFile.delete()
                            }

                            if (tempFile.exists()) {
                                tempFile.delete()
                            }

                            repairedFile.renameTo(draftFile)
                        }
                    }

                } catch (e: Exception) {
                    error("sanitizerIntermediateArticleContent failed", e)
                    isEnmlValidated = false
                } finally {
                    EditingSessionManager.getInstance().unlockEditing(clipInfo.noteGuid)
                }
            }

            // Replaces the draft with the failure placeholder and stops. The Boolean result is
            // ignored, and the callback reports no error message.
            if (!isEnmlValidated) {
                saveFailedClip {
                    callback.onClipFinished(clipInfo.noteGuid, null)
                }
                return
            }

            val tag = loggerTag

            // The missing file is only logged; finalization continues.
            if (!File(enmlFilePath).exists()) {
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "file got deleted after sanitized")
                }
            }
        }

        // Linked clips carry their notebook GUID; other clips look it up from the local note.
        val linkedNotebookGuid = if (clipInfo.isLinked) {
            clipInfo.linkedNBGuid
        } else {
            mAccount.notes().getNotebookGuid(clipInfo.noteGuid, false)
        }

        // savedUsn defaults to currentUsn, so a note with no stored USN passes the change check
        // below. Example: stored 41 and current 42 means the note was updated after
        // saveIntermediates, and finalization ends with a null error.
        var currentUsn = mAccount.notes().getUsn(clipInfo.noteGuid)
        val savedUsn = AppPrefs.getInt(mContext, usnKey, currentUsn)

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "current usn is $currentUsn, saved usn is $savedUsn")
        }

        val queryHelper = ClipNoteQuery.instance
        // The content-class comparisons below ignore case, unlike the ones in saveIntermediates.
        val recognitionInfo = queryHelper.queryContentClassOfNote(mAccount, clipInfo.noteGuid)

        // Stop when the note changed since the intermediates were saved, or when it is a WeChat clip
        if (currentUsn != savedUsn
                || (recognitionInfo != null
                        && (recognitionInfo.compareTo(ContentClassUtil.WECHAT_WEB_CLIP, true) == 0
                        || recognitionInfo.compareTo(ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED, true) == 0))) {

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "the note ${clipInfo.noteGuid} has been refreshed, quit finalization!!!")
            }
            callback.onClipFinished(clipInfo.noteGuid, null)
            return
        }

        // Local copy read once from AppPrefs; the log line below reads the property again.
        val clipState = clipState

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "current state is ${this.clipState?.name}")
        }

        // Only POST_CLIP asks for an auto abstract. POST_CLIP_ABSTRACT_DISABLED, FAILED and a
        // missing state do not.
        val needGenNoteAbstract = clipState != null
                && clipState == ClipState.POST_CLIP

        val notebookName = linkedNotebookGuid?.let { mAccount.notebooks().getNotebookNameOrShareName(it, clipInfo.isLinked) }
        try {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "the usn of note ${clipInfo.noteGuid} is $currentUsn")
            }

            // Uses the parameter, not the defaulted map above. A null map therefore gives the task
            // null resources, which getDraftResources turns into an empty list.
            val saveTask = DraftSaveTask(notebookName, enmlFilePath
                    ?: throw NullPointerException(), imageResourceMap?.values?.toMutableList(),
                    needGenNoteAbstract, callback)

            // DraftNote receives currentUsn, the value just compared with the stored USN.
            val note = DraftNote(mContext, clipInfo.noteGuid, linkedNotebookGuid, false,
                    saveTask, mAccount, currentUsn)

            // Every non-failed clip gets the two ClipIcons resources. A failed clip gets them only
            // when images were supplied; for example, a failed clip with a null or empty map adds
            // none.
            val appendSourceTextFile = !isFailedClip() || (imageResourceMap != null && !imageResourceMap.isEmpty())

            if (appendSourceTextFile) {
                val srcRsrcNote = ClipIcons.createDraftResource(mContext, 0)
                val srcRsrcSnippet = ClipIcons.createDraftResource(mContext, 1)

                note.addResource(srcRsrcNote, true, false)
                note.addResource(srcRsrcSnippet, true, false)
            }

            // Only requests the save; the callback is called later by DraftSaveTask.update, not
            // here.
            note.requestSave(true, false, null, false)

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "draft.saveAndExit is called")
            }
        } catch (e: Exception) {
            // Any setup failure reports the exception text as the error message.
            error("finalize", e)
            callback.onClipFinished(clipInfo.noteGuid, e.toString())
        }
        // Sent for every non-failed clip, including when the save setup above threw.
        if (!isFailedClip()) {
            var map = HashMap<String, String>()
            map["clipper_note_guid"] = clipInfo.noteGuid
            EventTracker2.trackEvent("app_clipper", "save_urlclipper_sucess", " ", null, map)
        }
    }

    val isStale: Boolean
        get() = clipInfo.clipAttempts < clipInfo.retryLimit

    val clipInfo2: ClipRecord
        get() = this.clipInfo

    /**
     * Reads the state string stored under the bare note GUID. It is null when nothing is stored or
     * when the string names no ClipState constant.
     */
    val clipState: ClipState?
        get() = AppPrefs.getStringOrDefault(
                mContext, clipInfo.noteGuid, null)?.let {
            try {
                ClipState.valueOf(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    /**
     * The URL is hashed by DraftEditHelper.computeHash with MD5 and placed at the note directory
     * plus /clipDraft/ plus the hash. Returns null when the folder cannot be resolved.
     */
    fun getImageFilePath(imageUrl: String): String? {
        val key = toDraftKey(imageUrl)
        return getDraftFolder()?.let {
            "$it/$key"
        }
    }

    /**
     * Reads the list written by saveIntermediates, one entry per line, skipping blank lines.
     * Entries pass through a HashSet, so duplicates collapse and the file's order is lost. A
     * missing file or unresolvable path gives an empty list; a read error keeps whatever lines
     * were read before it.
     */
    fun readImageUrls(): List<String> {
        val urlPath = imageUrlsFilePath
        if (imageUrlsFilePath == null) {
            return ArrayList<String>()
        }
        var urls = HashSet<String>()
        val urlFile = File(urlPath)

        if (!urlFile.exists()) {
            return ArrayList(urls)
        }

        try {
            FileInputStream(urlFile).use { fis ->
                val reader = BufferedReader(InputStreamReader(fis))
                while (true) {
                    val line = reader.readLine() ?: break

                    if (line.isEmpty()) {
                        continue
                    }

                    urls.add(line)
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }

        return ArrayList(urls)
    }

    /**
     * The same input always gives the same key, so a URL maps to one file name across calls.
     */
    fun toDraftKey(url: String): String {
        return DraftEditHelper.computeHash(url, msgDigest)
    }

    /**
     * Each call raises the recorded attempts by one, whereas saveFailedClip jumps straight to
     * retryLimit.
     */
    fun incrementRetryCount() {
        clipInfo.recordClipAttempt(clipInfo.clipAttempts + 1)
    }

    /**
     * False when no state is stored or the stored state cannot be parsed.
     */
    fun isFailedClip(): Boolean {
        return clipState?.let {
            it == ClipState.FAILED
        } ?: false
    }

    /**
     * True only for an existing regular file at the ENML path.
     */
    fun hasDraftFile(): Boolean {
        val enmlFile = File(enmlFilePath)
        return enmlFile.exists() && !enmlFile.isDirectory
    }

    /**
     * Writes a placeholder note through saveIntermediates with saveFailed set: an error
     * illustration, the failure text and a link to the source. It then marks the record as having
     * used all its attempts. The callback gets the asynchronous save result. It gets false from
     * here only if an exception happens before the hand-off; a later exception is just logged,
     * because the save will still invoke the callback. The failure event is sent in every case.
     */
    fun saveFailedClip(callback: ((Boolean) -> Unit)?) {
        var resultHandedOff = false
        try {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "saveFailedClip")
            }

            val href = NoteHtmlWriter.getHref(clipInfo.sourceUrl)
            val t = href.indexOf("://")
            val urlTitle = if (t < 0) href else href.substring(t + 3)
            val illustration = ClipIllustration
                    .createIllustration(mContext, R.raw.ic_clip_error)
            val error = Evernote.getAppContext().getString(R.string.clip_failed)
            val content = WebClipUtils.buildImageClipNote(
                    illustration, error, href, urlTitle)

            saveIntermediates(content, null, null, true, callback)
            resultHandedOff = true
            clipInfo.recordClipAttempt(clipInfo.retryLimit)
            clipInfo.prepare()
        } catch (e: Exception) {
            error("Failed to saveFailedClip: $clipInfo", e)
            if (!resultHandedOff) {
                callback?.invoke(false)
            }
        }

        EventTracker2.sendEvent("app_clipper", "save_urlclipper_fail", " ", null)
    }

    /**
     * Runs the writes on the io scheduler and delivers true or false to onResult on the main
     * thread through ClipResultConsumer. The USN is read after setClipTitle and setContentClass,
     * so the stored value is taken after this method's own note updates.
     */
    fun saveIntermediates(content: String?, title: String?,
                          sourceTexts: List<String>?, saveFailed: Boolean, onResult: ((Boolean) -> Unit)?) {
        Observable.create<Boolean> { observableEmitter ->
            val noteGuid = clipInfo.noteGuid
            val enmlFilePath = enmlFilePath

            // An unresolved path emits false without taking the lock.
            if (enmlFilePath == null) {
                observableEmitter.onNext(false)
                observableEmitter.onComplete()
                return@create
            }

            try {
                EditingSessionManager.getInstance().lockEditing(clipInfo.noteGuid)
                val imageUrlsFilePath = imageUrlsFilePath

                UriFileUtils.writeStringToFile(noteGuid, enmlFilePath, content)
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "Clipped ENML saved to: $enmlFilePath")
                }

                if (!title.isNullOrEmpty()) {
                    WebClipUtils.setClipTitle(mAccount, clipInfo, title)
                }

                // Non-empty entries are written one per line. When sourceTexts is null or empty,
                // nothing is written and any older list stays in place.
                if (imageUrlsFilePath != null && sourceTexts != null && sourceTexts.isNotEmpty()) {
                    val textSb = StringBuilder()
                    for (text in sourceTexts) {
                        if (text.isEmpty()) {
                            continue
                        }
                        textSb.appendLine(text)
                    }
                    UriFileUtils.writeStringToFile(noteGuid, imageUrlsFilePath, textSb.toString())
                }

                // The default is POST_CLIP with POST_WECHAT_WEB_CLIP. Either the abstract-disabled
                // WeChat class or the generic web-clip class switches both values to the
                // abstract-disabled pair. These comparisons are case-sensitive.
                var state = ClipState.POST_CLIP
                var appDataValue = ContentClassUtil.POST_WECHAT_WEB_CLIP
                val queryhelper = ClipNoteQuery.instance
                val recognitionInfo = queryhelper.queryContentClassOfNote(mAccount, clipInfo.noteGuid)
                if (recognitionInfo != null && recognitionInfo.compareTo(ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED) == 0) {
                    appDataValue = ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                    state = ClipState.POST_CLIP_ABSTRACT_DISABLED
                } else if (recognitionInfo != null && recognitionInfo.compareTo(ContentClassUtil.WEB_CLIP_CONTENT_CLASS) == 0) {
                    appDataValue = ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                    state = ClipState.POST_CLIP_ABSTRACT_DISABLED
                }

                // A failed save overrides only the state; the content class chosen above is still
                // written.
                if (saveFailed) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "set failed clip flag.")
                    }

                    state = ClipState.FAILED
                }

                AppPrefs.putString(mContext, noteGuid, state.name)
                WebClipUtils.setContentClass(mAccount, clipInfo, appDataValue)
                val currentUsn = mAccount.notes().getUsn(clipInfo.noteGuid)
                AppPrefs.putInt(mContext, usnKey, currentUsn)

                observableEmitter.onNext(true)
            } catch (ex: Exception) {
                error("saveIntermediates failed", ex)
                // Any failure after the lock emits false; the finally block then unlocks and
                // completes.
                observableEmitter.onNext(false)
            } finally {
                EditingSessionManager.getInstance().unlockEditing(clipInfo.noteGuid)
                observableEmitter.onComplete()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ClipResultConsumer<Boolean>(onResult))
    }

    /**
     * Handler given to DraftNote. It supplies the ENML file URI, the resources and the metadata
     * for the save. In update, it clears the per-note AppPrefs keys and the draft folder before
     * reporting the result.
     */
    inner class DraftSaveTask(private val notebookName: String?, private val mEnmlFilePath: String,
                              private val resources: List<DraftResource>?, private val needGenNoteAbstract: Boolean,
                              private val mCallback: ClipCallback) : DefaultDraftHandler(), AnkoLogger {

        /**
         * Timestamps used only to log how long the draft took to reach isComplete.
         */
        private val createdTime: Long = System.currentTimeMillis()
        private var saveStartTime: Long? = null

        /**
         * The callback sits in finally, so it runs even when clearing the prefs or the folder
         * throws.
         */
        override fun update(error: String?, noteguid: String, notebookChanged: Boolean) {
            try {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    var message = "onSaveFinish: error = $error, "
                    message += ": GUID: $noteguid, notebook name is $notebookName"
                    Log.i(loggerTag, message)
                }

                AppPrefs.remove(mContext, noteguid)
                AppPrefs.remove(mContext, usnKey)
                cleanupDraftImageFolder()
            } catch (e: Exception) {
                error("onSaveFinish error", e)
            } finally {
                mCallback.onClipFinished(noteguid, error)
            }
        }

        override fun resolveConflict(note: Note?): Draft.ConflictResponse? {
            return Draft.ConflictResponse.NO_RESPONSE
        }

        /**
         * A failed clip saves only the ClipIcons resource at index 1 and ignores the resources
         * passed in.
         */
        override fun getDraftResources(): List<DraftResource> {
            return if (isFailedClip()) {
                mutableListOf(
                        ClipIcons.createDraftResource(mContext, 1))
            } else {
                this.resources ?: ArrayList<DraftResource>()
            }
        }

        /**
         * Records the time and logs it. Always returns true, even if the logging throws.
         */
        override fun isComplete(): Boolean {
            try {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onSaveStart")
                }
                val finishedTime = System.currentTimeMillis()

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, " took " + (finishedTime - createdTime) + " ms to prep draft for save")
                }
                this.saveStartTime = finishedTime
            } catch (e: Exception) {
                error("onSaveStart failed", e)
            }
            return true
        }

        /**
         * Sets the auto-abstract class only when requested and the clip is not failed. Removes
         * three clip-tracking app data keys, then adds the source URL and a true/false success
         * flag.
         */
        override fun attach(metainfo: MetaInfo) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                var message = "getMetaInfo: needGenNoteAbstract = $needGenNoteAbstract, "
                message += "isFailedClip = ${isFailedClip()}"
                Log.i(loggerTag, message)
            }

            var typedMetaInfo = metainfo.setContentClass(if (needGenNoteAbstract && !isFailedClip()) {
                ContentClass.AUTO_ABSTRACT
            } else {
                ContentClass.EMPTY
            })
            typedMetaInfo.removeAppData("ANDROID_CLIP_ATTEMPT")
            typedMetaInfo.removeAppData("ANDROID_CLIP_DEVICE_ID")
            typedMetaInfo.removeAppData("APP_DATA_ANDROID_CLIP_LOCAL_UUID")
            typedMetaInfo.putAppData("comObnevioClipboardWebclipUrl", clipInfo.sourceUrl)
            typedMetaInfo.putAppData("comObnevioClipSuccess", if (isFailedClip()) "false" else "true")

            val appDataMap = metainfo.appData

            // Checked on the metainfo passed in: when it has app data but no
            // comObnevioClipboardWebclip key, that key is set to false, and existing values are
            // kept.
            if (appDataMap != null && !appDataMap.isEmpty() && !appDataMap.containsKey("comObnevioClipboardWebclip")) {
                metainfo.putAppData("comObnevioClipboardWebclip", "false")
            }

            return
        }

        override fun getDraftUri(): Uri {
            return Uri.fromFile(File(mEnmlFilePath))
        }

        override fun isSyncable(): Boolean {
            return true
        }

        /**
         * Nothing to release when the handler is detached.
         */
        override fun detach(metainfo: MetaInfo) {
        }
    }
}

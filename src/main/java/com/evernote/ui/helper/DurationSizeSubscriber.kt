/*
 * Finds the first audio attachment in a note's ENML and emits one bean with its formatted duration
 * and size. It parses the media list, then builds the resource URI from the account id, the cache
 * flag, the note guid and the media hash. It plays that URI through a MediaPlayer only to read its
 * length, then queries the provider's _size column at the same URI. The cursor lives in the
 * caller's Ref so the finally block can close it after completion.
 */
package com.evernote.ui.helper

import android.database.Cursor
import android.media.MediaPlayer
import android.net.Uri
import com.evernote.Evernote
import com.evernote.audio.DurationFormat
import com.evernote.client.AbstractAccount
import com.evernote.eninkcontrol.EInkGlHelper
import com.evernote.util.SystemUtils as StorageUtil
import kotlin.jvm.internal.Ref

internal class DurationSizeSubscriber<T>(private val enml: String,
    private val account: AbstractAccount,
    private val allowCache: Boolean,
    private val noteGuid: String?,
    private val cursorRef: Ref.ObjectRef<Cursor?>) : io.reactivex.ObservableOnSubscribe<NoteDurationAndSizeBean> {
    override fun subscribe(emitter: io.reactivex.ObservableEmitter<NoteDurationAndSizeBean>) {
        try {
            var list: List<NoteMetaHolder?>
            try {
                list = EnmlMediaParser.parseMediaList(enml, account)
            } catch (parseError: Exception) {
                parseError.printStackTrace()
                // A parse failure counts as having no media, so the stream only completes.
                list = emptyList()
            }
            try {
                if (list.size == 0) {
                    // With no audio media nothing is emitted; the finally block still signals
                    // completion.
                    return
                }
                val noteMeta = list[0]
                val noteDurationAndSize = NoteDurationAndSizeBean()
                val sessionInfo = account.info()
                var duration  = 0L

                // A null guid or media entry throws here, and the catch below reports it through
                // onError.
                val startForUri = EInkGlHelper.noteResourceUri(sessionInfo.accountId, allowCache, noteGuid!!, noteMeta!!.value)

                val url = startForUri.toString()
                val mediaPlayer = MediaPlayer()
                try {
                    mediaPlayer.setDataSource(Evernote.getAppContext(), Uri.parse(url))
                    mediaPlayer.prepare()
                     // If preparing the player fails, duration stays 0 and is formatted as zero
                     // time.
                     duration = mediaPlayer.duration.toLong()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    if (logging.core.Logger.isLoggable(6, null)) {
                        logging.core.Logger.log(6, null, null, "getAudioDuration error:$e")
                    }
                } finally {
                    mediaPlayer.release()
                }

                // The player reports milliseconds, so integer division gives whole seconds; for
                // example, 125400 ms becomes 125 s.
                noteDurationAndSize.duration = DurationFormat.WITH_HOURS.getTimeString(duration / 1000)
                cursorRef.element = account.notebookProvider.query(startForUri, arrayOf("_size"), null, null as Array<String>?, null)
                // If the query finds no row, size is left unset but the bean is still emitted.
                if (cursorRef.element != null && (cursorRef.element as Cursor?)!!.moveToFirst()) {
                    noteDurationAndSize.size = StorageUtil.formatKilobytes(if (cursorRef.element != null) (cursorRef.element as Cursor?)!!.getLong(0) else 0L)
                }
                emitter.onNext(noteDurationAndSize)
            } catch (readError: Exception) {
                readError.printStackTrace()
                emitter.onError(readError)
            }
        } finally {
            // Completion is signalled on every path, including early return, before the cursor is
            // closed; after an error has been signalled it has no effect.
            emitter.onComplete()
            if (cursorRef.element != null) {
                (cursorRef.element as Cursor?)!!.close()
            }
        }
    }
}

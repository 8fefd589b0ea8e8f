/*
 * Copies notes from a shared space into the current account, but only when that account is not the
 * space owner. Both entry points build an Observable that emits a single true and completes. It is
 * subscribed and observed on the Android main thread, and the copy action runs in doOnNext, so
 * nothing happens until a caller subscribes. duplicateSpaceNotes checks one note's active state,
 * while copyToAccount lists space members and hands them to NoteDuplicateConsumer. Both paths
 * share pendingKeys to avoid copying a note revision twice.
 */
package app.velvitra.share

import android.os.AsyncTask
import app.db.repo.VelviTraNoteRepository
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.util.AccountUpdateGuids
import com.evernote.util.AppLocator as Global
import com.obnevio.velvitra.bean.SpaceProto
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

object SpaceShareManager {

    /**
     * 简述: 在非空间拥有者的账号中复制协作空间笔记
     *
     * 细述: 当前账号不是空间拥有者, 且笔记状态为 1 或 [duplicate] 为 true 时,
     * 若笔记有改动且同一 guid 与 usn 尚未处理过, 则复制该笔记.
     */
    fun duplicateSpaceNotes(
        sharedSpace: SpaceProto,
        noteGuid: String?,
        duplicate: Boolean
    ): Observable<Boolean> {
        // Subscription and emission both happen on the main thread, so the action below, including
        // its blocking repository read, runs there.
        return Observable.create(TrueEmitter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext(DuplicateNotesAction(sharedSpace, duplicate, noteGuid))
    }

    /**
     * Each entry is a note guid with its usn appended. The copy paths add a key before starting a
     * copy and skip any revision whose key is already present.
     */
    val pendingKeys: ArrayList<String> = ArrayList()

    /**
     * 当前账号不是空间拥有者时, 查询笔记列表并复制其中有改动的笔记.
     */
    fun copyToAccount(sharedSpace: SpaceProto, noteGuid: String?): Observable<Boolean> {
        // TrueEmitterAlt emits exactly as TrueEmitter does: one true, then completion.
        return Observable.create(TrueEmitterAlt)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext(ShareNoteFromSpace(sharedSpace, noteGuid))
    }

    /**
     * Ignores the emitted value. For a non-owner it subscribes NoteDuplicateConsumer to the member
     * list for noteGuid, so copying happens each time the repository emits a list.
     */
    private class ShareNoteFromSpace(
        private val sharedSpace: SpaceProto,
        private val noteGuid: String?,
    ) : Consumer<Boolean?> {
        override fun accept(t: Boolean?) {
            val activeAccount = Global.accountManager().account
            // The owner id is compared as text with the numeric user id, e.g. "42" matches user 42
            // but "042" does not.
            if (sharedSpace.ownerId != activeAccount.userId.toString()) {
                VelviTraNoteRepository().listActiveSpaceMembers(noteGuid)
                    .subscribe(NoteDuplicateConsumer(activeAccount))
            }
        }
    }

    /**
     * 简述: 拷贝协作笔记到当前用户的动作
     *
     * 细述: 当前账号不是空间拥有者时, 对有改动的笔记复制一份.
     */
    private class DuplicateNotesAction(
        private val sharedSpace: SpaceProto,
        private val duplicate: Boolean,
        private val noteGuid: String?,
    ) : Consumer<Boolean?> {
        override fun accept(t: Boolean?) {
            val activeAccount = Global.accountManager().account

            if (sharedSpace.ownerId != activeAccount.userId.toString()) {
                // blockingFirst waits on the calling thread for the repository's first emission
                // and throws if it completes without one.
                val noteStatus = VelviTraNoteRepository().getNoteActiveState(noteGuid).blockingFirst()
                // Status 1 or the duplicate flag lets the note through; any other status with
                // duplicate false ends the action here.
                if (noteStatus == 1 || duplicate) {

                    activeAccount.notes().apply {
                        // The usn read here forms the key with the guid, e.g. guid "n1" and usn 3
                        // give "n13".
                        val remainUsn = getUsn(noteGuid)
                        if (isNoteDirty(noteGuid, isLinkedNote(noteGuid))) {
                            var alreadyExist = false
                            pendingKeys.forEach {
                                if (it == noteGuid + remainUsn) {
                                    alreadyExist = true
                                }
                            }
                            if (!alreadyExist) {
                                // Adding the key before the task starts means a repeat call for
                                // the same revision finds it and stops.
                                pendingKeys.add(noteGuid + remainUsn)
                                val uid = activeAccount.info().username
                                val updatedGuid = AccountUpdateGuids.getInstance().getUpdateGuid(activeAccount, noteGuid)
                                DuplicateNoteAsyncTask(
                                    Global.visibility().currentActivity,
                                    updatedGuid,
                                    getNotebookGuid(noteGuid, isLinkedNote(noteGuid)),
                                    isLinkedNote(noteGuid),
                                    uid,
                                    false,
                                    "",
                                    "",
                                    null
                                ).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR
                                )
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Emits one true and completes, so each subscription runs the downstream doOnNext exactly
     * once.
     */
    private object TrueEmitter : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    private object TrueEmitterAlt : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }
}

package app.shared.velvitra.data

import app.db.repo.VelviTraNoteRepository
import com.evernote.ui.cooperation.model.CoSpaceMember
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The people who share a note: the active members of the co-space that holds it (none for a note
 * outside the spaces). Read off the main thread, delivered on it.
 */
class NoteMemberRepository private constructor() {

    fun loadMembers(noteGuid: String?): Observable<List<CoSpaceMember>> {
        val notes = VelviTraNoteRepository()
        return notes.getSpaceIdByNote(noteGuid)
            .flatMap { spaceId ->
                if (spaceId.isEmpty()) Observable.just(emptyList()) else notes.listActiveSpaceMembers(spaceId)
            }
            .onErrorReturnItem(emptyList())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        @JvmStatic
        val instance = NoteMemberRepository()
    }
}

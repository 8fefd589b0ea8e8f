/*
 * Ignores the emitted value and trashes the notebook locally through SpaceNotebookDao, running on
 * the io scheduler and observing on the main thread.
 */
package app.velvitra.update

import app.db.repo.SpaceNotebookDao
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class TrashLocalNotebookConsumer<T>(private val notebookId: String) : Consumer<T> {

    override fun accept(dataBean: T) {
        var observable = SpaceNotebookDao().trashNotebook(notebookId)
        observable = observable.subscribeOn(Schedulers.io())
        observable = observable.observeOn(AndroidSchedulers.mainThread())
        // A failure becomes false, so the bare subscribe receives no error.
        val result = observable.onErrorReturnItem(false)
        result.subscribe()
    }
}

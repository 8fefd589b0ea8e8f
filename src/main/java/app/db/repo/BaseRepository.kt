package app.db.repo

import android.content.ContentValues
import android.net.Uri
import app.velvitra.model.VelviTraRecord
import app.text.getAccountSession
import com.evernote.client.AbstractAccount
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function

/**
 * Base repository for the VelviTra tables: inserts models, updates their `is_active`
 * column and deletes them through the account's providers.
 */
abstract class BaseRepository<M : VelviTraRecord>
constructor(
    /** The content URI handled by this repository.  */
    val contentUri: Uri,
    /** The currently signed-in Evernote session. */
    internal val account: AbstractAccount = getAccountSession("Global.accountManager()",
            "Global.accountManager().account")
) {
    /** The primary/foreign key column for 'parent' resources.  */
    abstract val parentKeyColumn: String

    /** The where clause used to match a single row by its keys.  */
    abstract val keyClause: String

    /**
     * Model validator function, allows repositories to decide which items can be persisted
     * or saved and define the logic to do so.
     *
     * @param model The model to verify.
     * @return Whether the model is valid for this repository.
     */
    open fun isValid(model: M): Observable<Boolean> {
        return Observable.just(true)
    }

    /**
     * Some items in VelviTra have an owner; inactive items not owned by the current user
     * are deleted on save.
     *
     * @param guid The item's guid.
     * @return Whether this item is owned by the currently logged-in user.
     */
    abstract fun isOwner(guid: String?): Observable<Boolean>

    /**
     * @param columnName The column compared with [value] in the where clause.
     * @param active The value written to the `is_active` column.
     * @param value The value mapped to the [columnName] and used by the clause filter.
     * @return True if any row was updated.
     */
    private fun setFieldWhere(value: String?, columnName: String, active: Int): Observable<Boolean> {
        // A null value emits false without running an update.
        return if (value != null) {
            Observable.create(FieldValueUpdater(value, this, active, columnName))
        } else {
            Observable.just(false)
        }
    }

    /**
     * Validates that a model is applicable for saving in the local database.
     * @see [isValid]
     */
    fun validate(item: M?): Observable<Boolean> {
        return if (item != null)
            isValid(item)
        else
            Observable.just(false)
    }

    /**
     * Runs the `DELETE` statement for this repository.
     *
     * @param item The model to delete.
     * @return True if the model was successfully deleted.
     */
    open fun deleteItem(item: M?): Observable<Boolean> {
        return Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                try {
                    if (item != null) {
                        val rowsDeleted = account.noteProvider.delete(contentUri, keyClause, item.getKeys())
                        emitter.onNext(rowsDeleted > 0)
                    } else {
                        emitter.onNext(false)
                    }
                } catch (e: Exception) {
                    emitter.onNext(false)
                }
                emitter.onComplete()
            }
        })
    }

    /**
     * Runs the `DELETE` statement for this repository.
     *
     * @param list The models to delete.
     * @return One result per deleted model, false on error.
     */
    fun deleteAll(list: List<M>): Observable<Boolean> {
        // Nulls are dropped before deletion, so a null entry yields no result rather than false;
        // results may arrive in any order.
        return Observable.fromIterable(list.filterNotNull())
                .flatMap(object : Function<M, Observable<Boolean>> {
                    override fun apply(m: M): Observable<Boolean> {
                        return deleteItem(m)
                    }
                }, false, Integer.MAX_VALUE)
                .defaultIfEmpty(true)
                .onErrorReturnItem(false)
    }

    /**
     * Runs multiple `DELETE` statements for this repository, one per
     * provided guid.
     *
     * @param guids The guids of the models to delete.
     * @return One result per provided guid, false on error.
     */
    open fun deleteByGuids(guids: List<String>?): Observable<Boolean> {
        return if (guids != null) {
            // Null guids are skipped; an empty or all-null list emits a single true.
            Observable.fromIterable(guids.filterNotNull())
                    .flatMap(object : Function<String, Observable<Boolean>> {
                        override fun apply(guid: String): Observable<Boolean> {
                            return Observable.create(DeleteByGuid(this@BaseRepository, guid))
                        }
                    }, false, Integer.MAX_VALUE)
                    .defaultIfEmpty(true)
                    .onErrorReturn(ErrorToFalse)
        } else {
            Observable.just(false)
        }
    }

    /**
     * Runs the `DELETE` statement for this repository.
     *
     * @param value The key value used on the delete clause.
     * @return True if the model was successfully deleted.
     */
    fun deleteByKey(value: String?): Observable<Boolean> {

        return if (value != null)
            Observable.create(KeyValueDeleter(value, this))
        else
            Observable.just(false)
    }

    /**
     * This can be used by extended classes that want to append additional values
     * before the `is_active` update is run.
     *
     * @param values Content values of the update.
     */
    open fun onPrepareValues(values: ContentValues) {
        // Override if needed.
    }

    /**
     * Runs the `INSERT` statement for this repository, or deletes the model if it is a tombstone.
     *
     * @param item The model to create.
     * @return True if the model was successfully inserted.
     */
    fun saveItem(item: M?): Observable<Boolean> {
        if (item != null) {

            // Tombstones are deleted instead of inserted, so the insert and owner checks below
            // never run for them.
            return if (item.tombstone == true) {
                deleteItem(item)
            } else {
                // For an inactive item, the insert runs first and the owner check runs after it; a
                // non-owned inactive item is inserted and then deleted.
                Observable.create(ExistenceCheck(item, this))
                        .flatMap(object : Function<Boolean, Observable<Boolean>> {
                            override fun apply(b: Boolean): Observable<Boolean> {
                                // Only an explicit false counts as inactive; a null active keeps
                                // the insert result as it is.
                                return if (item.active == false)
                                    isOwner(item.getId())
                                            .flatMap(OwnerFallback(this@BaseRepository, item, b),
                                                    false, Integer.MAX_VALUE)
                                else
                                    Observable.just(b)
                            }
                        }, false, Integer.MAX_VALUE)
            }
        }
        // A null item emits false without touching the provider.
        return Observable.just(false)
    }

    /**
     * Runs the `INSERT` statement for this repository on a list.
     *
     * @param list The models to create.
     * @return One result per provided model, false on error.
     */
    fun saveAll(list: List<M>?): Observable<Boolean> {
        return if (list != null) {
            // Null models are skipped; an empty list emits a single true, and any error becomes
            // one false.
            Observable.fromIterable(list.filterNotNull())
                    .flatMap(object : Function<M, Observable<Boolean>> {
                        override fun apply(m: M): Observable<Boolean> {
                            return saveItem(m)
                        }
                    }, false, Integer.MAX_VALUE)
                    .defaultIfEmpty(true)
                    .onErrorReturn(ErrorMapToFalse)
        } else {
            Observable.just(false)
        }
    }

    /**
     * Toggle the `active` column on a set of guids.
     *
     * @param guids The keys of the rows to mark inactive.
     * @return One result per provided guid.
     */
    fun deactivateByGuids(guids: List<String>?): Observable<Boolean> {
        return if (guids != null) {
            // Unlike the delete lists, an empty list emits nothing at all, and a null list emits
            // true.
            Observable.fromIterable(guids)
                    .flatMap(object : Function<String, Observable<Boolean>> {
                        override fun apply(guid: String): Observable<Boolean> {
                            return Observable.create(ActiveStateWriter(this@BaseRepository, false, guid))
                        }
                    }, false, Integer.MAX_VALUE)
        } else {
            Observable.just(true)
        }
    }

    /**
     * Toggle the `active` column to true on a single item.
     *
     * @param value The key of the record.
     * @return True if the operation was successful.
     */
    open fun setActiveByGuid(value: String?): Observable<Boolean> {
        // Matching on parentKeyColumn can activate several rows, for example every member of a
        // space when the column is space_id.
        return setFieldWhere(value, parentKeyColumn, 1)
    }

    /**
     * Toggle the `active` column to false on a single item.
     *
     * @param value The key of the record.
     * @return True if the operation was successful.
     */
    fun setActiveByKey(value: String?, column: String): Observable<Boolean> {
        // The caller chooses the column here, while setActiveByGuid always uses parentKeyColumn.
        return setFieldWhere(value, column, 0)
    }

    private class KeyValueDeleter internal constructor(
            private val value: String,
            private val repository: BaseRepository<*>) : ObservableOnSubscribe<Boolean> {

        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            try {
                // The delete matches only parentKeyColumn, so it can remove several rows, where
                // deleteItem needs the full keyClause.
                val rowsDeleted = repository.account.noteProvider.delete(repository.contentUri,
                        repository.parentKeyColumn + "=?", arrayOf(value))
                emitter.onNext(rowsDeleted > 0)
            } catch (e: Exception) {
                emitter.onNext(false)
            }

            emitter.onComplete()
        }
    }

    // Sets the `is_active` flag on the rows whose `key` column equals `value`.
    // Used by `setActiveByGuid` (1) and `setActiveByKey` (0).
    private class FieldValueUpdater internal constructor(
            private val value: String,
            private val repository: BaseRepository<*>,
            private val active: Int,
            private val key: String
    ) : ObservableOnSubscribe<Boolean> {

        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            try {
                val values = ContentValues()
                values.put("is_active", active)
                // Subclasses may add columns, but this runs after is_active is set, so an override
                // can replace that value.
                repository.onPrepareValues(values)
                val count = repository.account.syncStateProvider.update(repository.contentUri,
                        values, "$key=?", arrayOf(value))
                emitter.onNext(count > 0)
            } catch (e: Exception) {
                emitter.onNext(false)
            }

            emitter.onComplete()
        }
    }

    /**
     * This and ErrorMapToFalse behave the same; each maps any error to one false item.
     */
    private object ErrorToFalse : Function<Throwable, Boolean> {
        override fun apply(t: Throwable): Boolean {
            return false
        }
    }

    private object ErrorMapToFalse : Function<Throwable, Boolean> {
        override fun apply(t: Throwable): Boolean {
            return false
        }
    }
}

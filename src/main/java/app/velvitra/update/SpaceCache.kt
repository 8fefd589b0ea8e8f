/*
 * Keeps per-space update counters in app preferences as one JSON document, and also offers helpers
 * for JSON request bodies, auth-token fetching and a precondition check before space calls. Every
 * read goes through loadSpaceList, which decodes the whole stored list. Every write decodes the
 * list, edits one or more entries and re-encodes the whole list under spaceUpdateCountKey. Getters
 * scan for the entry whose spaceId matches and return -1 when none does. The set* methods only
 * move a counter up, while syncSpaceAsync and mergeSpaceBean overwrite counts taken from server
 * objects, each load-edit-store sequence holding a lock on the SpaceCache class object.
 */
package app.velvitra.update

import android.text.TextUtils
import android.util.Log
import e.s.q.listener.ResultListener
import e.s.q.error.ErrorHandler.ApiException
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountManager
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.internal.Primitives
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import java.io.Serializable

/**
 * Open so it can be subclassed; AnkoLogger supplies the loggerTag used by every log call below.
 */
open class SpaceCache : AnkoLogger {

    /**
     * space update-counts cache
     */
    private val spacePrefix: String? = "sp_co_space"

    /**
     * Preference key holding the JSON of the whole SpaceList; with the prefix above it reads
     * sp_co_space_space_update_count, and every getter and writer in this class uses it.
     */
    internal val spaceUpdateCountKey = spacePrefix + "_space_update_count"

    /**
     * Root object that Gson writes and reads; its spaces list holds entries keyed by spaceId,
     * searched linearly, with new entries appended at the end.
     */
    class SpaceList : java.io.Serializable {
        val spaces: ArrayList<SpaceState> = ArrayList()

        /**
         * Counters for one space; each starts at 0, so an entry created by a single-counter setter
         * keeps the other four at 0 until they are set.
         */
        class SpaceState : java.io.Serializable {
            var spaceId: String? = null
            var spaceUpdateCount = 0
            var noteBookUpdateCount = 0
            var notesMetaUpdateCount = 0
            var memberUpdateCount = 0
            var tombstoneUpdateCount = 0
        }
    }

    /**
     * Reads the stored JSON afresh on each call and keeps nothing in memory, so each caller gets
     * its own objects to edit before writing them back.
     */
    fun loadSpaceList(): SpaceList {
        val listJson: String = AppPrefs.getStringOrDefault(Evernote.getAppContext(), spaceUpdateCountKey, "")
        var list: SpaceList? = null
        try {
            // Primitives.wrap returns a non-primitive class unchanged, so this is a checked cast
            // of Gson's result to SpaceList.
            list = Primitives.wrap(SpaceList::class.java).cast(
                    Gson().fromJson(listJson, SpaceList::class.java))
        } catch (e: Exception) {
            // an unreadable cache falls back to an empty list
        }
        // A null result from Gson and a caught parse failure both end here as a new empty list, so
        // callers always get a non-null SpaceList.
        return list ?: SpaceList()
    }

    /**
     * Field names used as keys in JSON request bodies built with buildJsonBody; this class only
     * defines them.
     */
    val spaceIdKey: String = "spaceId"
    val timestampKey: String = "timestamp"
    val keyName: String = "key"
    val requestUserIdKey: String = "requestUserId"
    val phoneKey: String = "phone"
    val emailKey: String = "email"
    val roleKey: String = "role"
    val updateCountKey: String = "updateCount"
    val clientSpaceIdsKey: String = "clientSpaceIds"
    private val offsetKey: String? = "offset"
    val entityListDataKey: String = "entityListData"
    val targetNotebookGuidKey: String = "targetNotebookGuid"
    val noteGuidKey: String = "noteGuid"

    /**
     * Builds a flat JSON object from the pairs in argument order. Only String, Boolean, Int, Long,
     * JsonObject and JsonArray values are added; a value of any other type, such as a Double or a
     * List, adds no property. A repeated key keeps the last value, since add and addProperty
     * replace an existing member.
     */
    fun buildJsonBody(vararg bodyPairs: Pair<String, Any>): JsonObject {
        val jsonObject = JsonObject()
        for (pair in bodyPairs) {
            val key: String = pair.first
            val value: Any? = pair.second
            when (value) {
                is String -> {
                    jsonObject.addProperty(key, value as String)
                }
                is Boolean -> {
                    jsonObject.addProperty(key, value)
                }
                is Int -> {
                    jsonObject.addProperty(key, value)
                }
                is Long -> {
                    jsonObject.addProperty(key, value)
                }
                is JsonObject -> {
                    jsonObject.add(key, value)
                }
                is JsonArray -> {
                    jsonObject.add(key, value)
                }
            }
        }
        return jsonObject
    }

    /**
     * Emits the active or default account's auth token once and completes; if getAuthTokenOrThrow
     * throws, Observable.create passes the exception downstream as an error.
     */
    private class AuthTokenSubscriber : ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            val accountManager: AccountManager = AppLocator.accountManager()
            // The token lookup runs on the subscribing thread, which getAuthTokenObservable places
            // on the io scheduler.
            emitter.onNext(accountManager.activeOrDefaultAccount.getAuthTokenOrThrow())
            emitter.onComplete()
        }

        companion object {
            /**
             * One shared instance; the class holds no fields, so reusing it across subscriptions
             * carries nothing from one to the next.
             */
            val INSTANCE = AuthTokenSubscriber()
        }
    }

    /**
     * Both subscription and delivery happen on the io scheduler, so a caller that updates UI needs
     * its own observeOn. On error the token is fetched a second time inside onErrorReturn; if that
     * call throws too, the new exception reaches the subscriber.
     */
    fun getAuthTokenObservable(): Observable<String> {
        return Observable.create(AuthTokenSubscriber.INSTANCE)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { AppLocator.accountManager()
                        .activeOrDefaultAccount.getAuthTokenOrThrow() }
    }

    /**
     * Encodes any Serializable through Gson reflection; on failure it logs at INFO and returns an
     * empty string, which the writers then store as the whole list.
     */
    fun toJson(value: Serializable): String {
        try {
            return Gson().toJson(value)
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
        return ""
    }

    /**
     * Reloads the whole list and returns the counter of the first entry whose spaceId equals the
     * argument; -1 means no entry, which lets callers tell a missing space from a stored 0. A null
     * spaceId matches an entry stored with a null id.
     */
    fun getSpaceUpdateCount(spaceId: String?): Int {
        try {
            val spaces: SpaceList = loadSpaceList()
            for (i in spaces.spaces.indices) {
                if (spaces.spaces[i].spaceId == spaceId) {
                    return spaces.spaces[i].spaceUpdateCount
                }
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
        return -1
    }

    /**
     * Same lookup as getSpaceUpdateCount, returning memberUpdateCount.
     */
    fun getMemberUpdateCount(spaceId: String?): Int {
        try {
            val spaces: SpaceList = loadSpaceList()
            for (i in spaces.spaces.indices) {
                if (spaces.spaces[i].spaceId == spaceId) {
                    return spaces.spaces[i].memberUpdateCount
                }
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
        return -1
    }

    /**
     * Same lookup, returning noteBookUpdateCount.
     */
    fun getNoteBookUpdateCount(spaceId: String?): Int {
        try {
            val spaces: SpaceList = loadSpaceList()
            for (i in spaces.spaces.indices) {
                if (spaces.spaces[i].spaceId == spaceId) {
                    return spaces.spaces[i].noteBookUpdateCount
                }
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
        return -1
    }

    /**
     * Same lookup, returning notesMetaUpdateCount.
     */
    fun getNotesMetaUpdateCount(spaceId: String?): Int {
        try {
            val spaces: SpaceList = loadSpaceList()
            for (i in spaces.spaces.indices) {
                if (spaces.spaces[i].spaceId == spaceId) {
                    return spaces.spaces[i].notesMetaUpdateCount
                }
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
        return -1
    }

    /**
     * Same lookup; tombstoneUpdateCount is written only by setTombstoneUpdateCount, since
     * syncSpaceAsync and mergeSpaceBean leave it as it is.
     */
    fun getTombstoneUpdateCount(spaceId: String?): Int {
        try {
            val spaces: SpaceList = loadSpaceList()
            for (i in spaces.spaces.indices) {
                if (spaces.spaces[i].spaceId == spaceId) {
                    return spaces.spaces[i].tombstoneUpdateCount
                }
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
        return -1
    }

    /**
     * Stores the update counts of the given space in the background.
     */
    fun syncSpaceAsync(proto: SpaceProto?) {
        // A null proto returns at once without touching storage.
        if (proto == null) return
        try {
            // doAsync runs the block on a background executor and returns immediately, so the
            // stored list may still hold the old counts when this method returns.
            doAsync {
                synchronized(SpaceCache::class.java) {
                val spaces: SpaceList = loadSpaceList()
                // TextUtils.equals treats two nulls as equal, so a proto with a null guid updates
                // an entry stored with a null id.
                val space: SpaceList.SpaceState? = spaces.spaces.firstOrNull {
                    TextUtils.equals(proto.guid, it.spaceId)
                }
                if (space != null) {
                    // Unlike the set* methods, these four counters are overwritten even when the
                    // stored value is higher, and the tombstone counter keeps its stored value.
                    space.spaceUpdateCount = proto.spaceUpdateCount
                    space.noteBookUpdateCount = proto.notebooksUpdateCount
                    space.notesMetaUpdateCount = proto.notesUpdateCount
                    space.memberUpdateCount = proto.membersUpdateCount
                } else {
                    spaces.spaces.add(SpaceList.SpaceState().also {
                        it.spaceId = proto.guid
                        it.spaceUpdateCount = proto.spaceUpdateCount
                        it.noteBookUpdateCount = proto.notebooksUpdateCount
                        it.notesMetaUpdateCount = proto.notesUpdateCount
                        it.memberUpdateCount = proto.membersUpdateCount
                    })
                }
                // The whole list is rewritten as one JSON string under a single key, so writers
                // hold one lock, shared by every SpaceCache, from their load to their put.
                AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
                }
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
            AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, "")
        }
    }

    /** Stores the space's own update count, under the same only-forward rule as the others. */
    fun setSpaceUpdateCount(spaceId: String?, updateCount: Int): Unit = synchronized(SpaceCache::class.java) {
        try {
            val spaces: SpaceList = loadSpaceList()
            val space: SpaceList.SpaceState? = spaces.spaces.firstOrNull { TextUtils.equals(spaceId, it.spaceId) }
            if (space != null) {
                // Forward only: with 5 stored, an updateCount of 3 leaves 5 and skips the write,
                // while 7 stores 7 and rewrites the whole list.
                if (space.spaceUpdateCount < updateCount) {
                    space.spaceUpdateCount = updateCount
                    AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
                }
            } else {
                // A space with no entry gets a new one holding updateCount whatever its value,
                // even 0 or negative, with the other counters at 0.
                spaces.spaces.add(SpaceList.SpaceState().also {
                    it.spaceId = spaceId
                    it.spaceUpdateCount = updateCount
                })
                AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
    }

    /**
     * Same load, compare and store as setSpaceUpdateCount, applied to memberUpdateCount under the
     * same class-wide lock; any exception is logged and swallowed.
     */
    fun setMemberUpdateCount(spaceId: String?, updateCount: Int): Unit = synchronized(SpaceCache::class.java) {
        try {
            val spaces: SpaceList = loadSpaceList()
            val space: SpaceList.SpaceState? = spaces.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }
            if (space != null) {
                if (space.memberUpdateCount < updateCount) {
                    space.memberUpdateCount = updateCount
                    AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
                }
            } else {
                spaces.spaces.add(SpaceList.SpaceState().also {
                    it.spaceId = spaceId
                    it.memberUpdateCount = updateCount
                })
                AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
    }

    /**
     * Same forward-only update, applied to noteBookUpdateCount.
     */
    fun setNoteBookUpdateCount(spaceId: String?, updateCount: Int): Unit = synchronized(SpaceCache::class.java) {
        try {
            val spaces: SpaceList = loadSpaceList()
            val space: SpaceList.SpaceState? = spaces.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }
            if (space != null) {
                if (space.noteBookUpdateCount < updateCount) {
                    space.noteBookUpdateCount = updateCount
                    AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
                }
            } else {
                spaces.spaces.add(SpaceList.SpaceState().also {
                    it.spaceId = spaceId
                    it.noteBookUpdateCount = updateCount
                })
                AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
    }

    /**
     * Same forward-only update, applied to notesMetaUpdateCount.
     */
    fun setNotesMetaUpdateCount(spaceId: String?, updateCount: Int): Unit = synchronized(SpaceCache::class.java) {
        try {
            val spaces: SpaceList = loadSpaceList()
            val space: SpaceList.SpaceState? = spaces.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }
            if (space != null) {
                if (space.notesMetaUpdateCount < updateCount) {
                    space.notesMetaUpdateCount = updateCount
                    AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
                }
            } else {
                spaces.spaces.add(SpaceList.SpaceState().also {
                    it.spaceId = spaceId
                    it.notesMetaUpdateCount = updateCount
                })
                AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
    }

    /**
     * Same forward-only update, applied to tombstoneUpdateCount.
     */
    fun setTombstoneUpdateCount(spaceId: String?, updateCount: Int): Unit = synchronized(SpaceCache::class.java) {
        try {
            val spaces: SpaceList = loadSpaceList()
            val space: SpaceList.SpaceState? = spaces.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }
            if (space != null) {
                if (space.tombstoneUpdateCount < updateCount) {
                    space.tombstoneUpdateCount = updateCount
                    AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
                }
            } else {
                spaces.spaces.add(SpaceList.SpaceState().also {
                    it.spaceId = spaceId
                    it.tombstoneUpdateCount = updateCount
                })
                AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
        }
    }

    /**
     * Copies spaceUpdateCount from every space in spaceBean.space into the list with one load and
     * one write; matching entries are overwritten whether the new value is higher or lower, and
     * new spaces are appended with their other counters at 0.
     */
    fun mergeSpaceBean(spaceBean: SpaceBean): Unit = synchronized(SpaceCache::class.java) {
        try {
            val spaces: SpaceList = loadSpaceList()
            spaceBean.space.forEach { s ->
                val space: SpaceList.SpaceState? = spaces.spaces.firstOrNull {
                    TextUtils.equals(s.guid, it.spaceId)
                }
                if (space != null) {
                    space.spaceUpdateCount = s.spaceUpdateCount
                } else {
                    spaces.spaces.add(SpaceList.SpaceState().also {
                        it.spaceId = s.guid
                        it.spaceUpdateCount = s.spaceUpdateCount
                    })
                }
            }
            AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, toJson(spaces))
        } catch (ex: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, ex.toString())
            // Any failure, including one raised while reading the bean, replaces the whole stored
            // list, dropping the counters of every space.
            AppPrefs.putString(Evernote.getAppContext(), spaceUpdateCountKey, "")
        }
    }

    /**
     * Gate before space requests: returns true only when the account is logged in, spaces are
     * opened and the network is reachable. Each failed check reports to the optional listener and
     * returns false; the first two pass a null error, and the network check passes an ApiException
     * with code 1002.
     */
    fun checkSpaceAvailable(listener: ResultListener?): Boolean {
        val accountManager: AccountManager = AppLocator.accountManager()
        val account: AbstractAccount = accountManager.activeOrDefaultAccount
        if (!account.isLoggedIn()) {
            listener?.onError(null)
            return false
        }
        val spaceOpened = CooperationSpaceListFragment.isSpaceOpened()
        if (!spaceOpened) {
            listener?.onError(null)
            return false
        }
        // The order of the checks decides which error the listener gets: a logged-out user who is
        // also offline receives null, not the network error.
        val forceOpenedSpace = DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())
        if (forceOpenedSpace) {
            listener?.onError(ApiException("", 1002))
            return false
        }
        val netOK = !forceOpenedSpace
        if (!netOK) {
            listener?.onError(ApiException("", 1002))
            return false
        }
        return true
    }

}

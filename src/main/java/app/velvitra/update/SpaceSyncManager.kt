/*
 * Keeps local space data in step with the server. The space list request (getSpaceList, sent with
 * the guids already stored locally) feeds loadFromSpaceBean, which reactivates local spaces the
 * server reports active, saves the list and stores the paywall limits. syncSpace then pages
 * through one space at a time with getSingleSpaceData, writing notes, notebooks, members and
 * tombstones through their repositories, and calls itself until every section of every space in
 * the bean is done. UsnCounters carries per-section item totals across the pages of one space, and
 * the update counts read and written through the inherited getters and setters decide whether a
 * section needs another page.
 */
package app.velvitra.update

import android.os.AsyncTask
import app.db.repo.VelviTraDao
import app.db.repo.VelviTraNoteRepository
import app.db.repo.SpaceMemberRepository
import app.db.repo.SpaceNotebookDao
import app.velvitra.model.VelviTra
import app.velvitra.model.VelviTraMember as CoSpaceMember
import app.velvitra.model.VelviTraNote
import app.velvitra.model.VelviTraNotebook
import app.velvitra.share.PayWallConfig
import app.velvitra.share.SpaceShareManager
import e.s.q.listener.ResultListener
import e.s.q.client.RetrofitClient
import e.s.q.error.ErrorHandler.ApiException
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.util.AccountUpdateGuids
import com.evernote.util.AppLocator as GlobalServices
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Shared through the companion's instance, which fetchSpace creates on demand; the other entry
 * points run on whatever instance they are called on.
 */
class SpaceSyncManager : SpaceCache() {

    /**
     * Syncs a single space by wrapping it in a one-item SpaceBean that carries the locally stored
     * spaceUpdateCount. It then runs syncSpace on the shared instance from index 0 with fresh
     * counters and no pending pages, so every section is requested from offset 0. Only the guid
     * and spaceUpdateCount are set on the proto here.
     */
    fun fetchSpace(spaceId: String, listener: ResultListener?) {
        val space = SpaceBean()
        val spaceProto = SpaceProto()
        spaceProto.guid = spaceId
        spaceProto.spaceUpdateCount = getSpaceUpdateCount(spaceId)
        space.space.add(spaceProto)
        // Lazily creates the shared instance. The null check is repeated inside the lock, so two
        // racing callers create only one.
        if (instance == null) {
            synchronized(SpaceSyncManager::class.java) {
                if (instance == null) instance = SpaceSyncManager()
            }
        }
        instance!!.syncSpace(space, 0, listener, UsnCounters(), null, ArrayList<String>())
    }

    /**
     * Fetches the space list, starts a duplicate of each dirty note in qualifying spaces, then
     * saves the list and fully syncs every space. When checkSpaceAvailable rejects, it returns
     * without any callback. The listener only ever hears errors, because success goes to a
     * ResultListenerWrapper.
     */
    fun syncDirtySpaces(listener: ResultListener?) {
        if (!checkSpaceAvailable(null)) {
            return
        }

        // The auth token and the guids of all locally stored spaces are zipped, so both are ready
        // before the list request is built; the guids go in the body under clientSpaceIdsKey.
        getAuthTokenObservable().zipWith(
            VelviTraDao().listAllSpaceGuids()
        ) { session, guids -> Pair(session, guids) }.flatMap { sessionAndGuids ->
            val requestBody = JsonObject()
            val jsonParams = JsonArray()
            for (space in sessionAndGuids.second) {
                jsonParams.add(space)
            }
            requestBody.add(clientSpaceIdsKey, jsonParams)
            RetrofitClient.getInstance().apiService.getSpaceList(sessionAndGuids.first, requestBody)
        }.observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // This stage runs on the io scheduler because of the observeOn above, so the
                // blockingFirst lookups below do not block the main thread.
                val space: SpaceBean = it
                val account = GlobalServices.accountManager().account
                val noteHelper = account.notes()
                (0 until space.space.size).forEach { index ->
                    info(space.space[index].guid + space.space[index].name)
                    // The local active state is read here, before loadFromSpaceBean in a later
                    // stage saves the server's list. A null isActive from the server also skips
                    // the space.
                    val spaceId = space.space[index].guid
                    // Only spaces not owned by this user that the server reports inactive while still active locally
                    if (space.space[index].ownerId == account.userId.toString()
                        || space.space[index].isActive != false
                        || VelviTraDao().getActiveState(space.space[index].guid).blockingFirst() != 1
                    ) {
                        return@forEach
                    }
                    info("不是空间owner，接口返回的isActive == false，本地数据库的isActive == true")
                    val spaceNotes = VelviTraNoteRepository().listBySpace(spaceId).blockingFirst()
                    for (note in spaceNotes) {
                        val guid = note.guid
                        if (noteHelper.isNoteDirty(guid, noteHelper.isLinkedNote(guid))) {
                            info("空间中的笔记是Dirty:$guid")
                            val accountInfo = account.info()
                            val userName = accountInfo.userName
                            // The duplicate is made from the guid that AccountUpdateGuids maps
                            // this note to, not from the note's own guid.
                            val noteGuid = AccountUpdateGuids.getInstance().getUpdateGuid(account, guid)
                            val activity = GlobalServices.visibility().currentActivity
                            val title = noteHelper.getTitle(guid, noteHelper.isLinkedNote(guid))
                            val linked = noteHelper.isLinkedNote(guid)
                            val duplicateAsyncTask = DuplicateNoteAsyncTask(
                                activity,
                                noteGuid,
                                title,
                                linked,
                                userName,
                                false,
                                "",
                                "",
                                null
                            )
                            // The duplication is started on the main thread and runs on the
                            // shared AsyncTask pool.
                            AndroidSchedulers.mainThread().scheduleDirect {
                                // AsyncTask requires its execute call on the main thread, which is
                                // why this io-thread block only schedules it.
                                duplicateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                            }
                        }
                    }
                }
            }
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Runs before syncSpace, so the space rows from the list are saved before any of
                // their children are written.
                loadFromSpaceBean(it)
            }
            .doOnNext {
                // Pages through every space in the bean, starting at index 0. The wrapper saves
                // the same bean again once the last space finishes, and syncSpace's own errors go
                // to the wrapper, whose onError does nothing. An empty space list makes syncSpace
                // throw on its index lookup, and that error reaches the doOnError below.
                syncSpace(it, 0, ResultListenerWrapper(this, it), UsnCounters(), null, ArrayList<String>())
            }
            .doOnError {
                // Errors that are not ApiException reach the listener as null. The empty error
                // consumer in subscribe keeps RxJava from treating the error as unhandled.
                listener?.onError(it as? ApiException)
            }
            .subscribe(
                {
                }, {
                }, {
                }
            )
    }

    /**
     * Refreshes and saves the space list without syncing any space contents, then hands the
     * SpaceBean to listener.onSuccess. When spaces are unavailable, the listener gets an
     * ApiException with code 1002 here, after checkSpaceAvailable has also been given the
     * listener.
     */
    fun syncSpaceList(listener: ResultListener?) {
        if (!checkSpaceAvailable(listener)) {
            listener?.onError(ApiException("", 1002))
            return
        }

        // Unlike syncDirtySpaces, this chain sets no schedulers, so loadFromSpaceBean's blocking
        // saves run on whatever thread the response arrives on.
        getAuthTokenObservable().zipWith(
            VelviTraDao().listAllSpaceGuids()
        ) { session, guids -> Pair(session, guids) }.flatMap { sessionAndGuids ->
            val requestBody = JsonObject()
            val guidArray = JsonArray()
            for (guid in sessionAndGuids.second) {
                guidArray.add(guid)
            }

            requestBody.add(clientSpaceIdsKey, guidArray)
            RetrofitClient.getInstance().apiService.getSpaceList(sessionAndGuids.first, requestBody)
        }.doOnNext {
            loadFromSpaceBean(it)
        }.doOnNext {
            if (listener != null) {
                // Called only after loadFromSpaceBean has finished its blocking writes, so the
                // listener sees the list already stored.
                listener.onSuccess(it)
            }
        }.doOnError {
            listener?.onError(it as? ApiException)
        }.subscribe({
        }, {
        }, {
        })
    }

    /**
     * Sends the list request with an empty guid array and passes only the response's monolithUsn
     * to the listener. Nothing reports errors: failures, including a null monolithUsn thrown by
     * the !! in doOnNext, end in the empty handlers, and the listener is not called.
     */
    fun fetchMonolithUsn(function: ResultListener?) {
        getAuthTokenObservable().flatMap { session ->
            val spaceRequest = JsonObject()
            spaceRequest.add(clientSpaceIdsKey, JsonArray())
            RetrofitClient.getInstance().apiService.getSpaceList(session, spaceRequest)
        }.doOnNext {

            function?.onSuccess(it.monolithUsn!!)

        }.doOnError {

        }.subscribe({
        }, {
        }, {
        })
    }

    /**
     * Applies a space list to the database in three blocking steps. First, spaces stored inactive
     * that the server reports active are reactivated by guid. Next, the whole converted list is
     * saved. Last, the bean's payWalls and notebookLimit go to the shared PayWallConfig, which is
     * created under a double-checked lock if missing.
     */
    private fun loadFromSpaceBean(spaceBean: SpaceBean) {
        val currentSpaceDBList = VelviTraDao().loadCoSpaces().blockingFirst()
        for (space in currentSpaceDBList) {
            val spaceDB = space
            for (spaceFromSync in spaceBean.space) {
                if (spaceFromSync.guid == spaceDB.getGuid()) {
                    // Only the change from locally inactive to server active is written here. Both
                    // active flags must be non-null for every guid that appears in both lists, or
                    // the !! throws.
                    if (!spaceDB.active!! && spaceFromSync.isActive!!) {
                        val spaceId = spaceFromSync.guid
                        // onErrorReturnItem turns a failed reactivation into a false item instead
                        // of an error, so the blocking wait returns and the loop goes on to the
                        // save.
                        VelviTraDao().setActiveByGuid(spaceId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturnItem(false)
                            .blockingSubscribe()
                    }
                }
            }
        }
        // Saves every space from the bean, whether or not it matched a local one.
        VelviTraDao().saveAll(SpaceBean.toVelviTraList(spaceBean)).blockingSubscribe()
        if (PayWallConfig.instance == null) {
            synchronized(PayWallConfig::class.java) {
                if (PayWallConfig.instance == null) {
                    PayWallConfig.instance = PayWallConfig()
                }
            }
        }
        PayWallConfig.instance!!.saveNotebookLimit(spaceBean.payWalls, spaceBean.notebookLimit)
    }

    /**
     * Requests one page of the space at index and writes what comes back, then calls itself. With
     * sections still incomplete, it repeats the same space with the pending pages; otherwise it
     * moves to index + 1 with fresh counters, until syncedSpaceIds holds as many guids as the bean
     * has spaces. Each call is a new subscription started from the previous response's doOnNext,
     * so pages and spaces go strictly one after another, and an error on any page stops the chain
     * after it is reported. spaceBean and index must be non-null, and index must be within the
     * space list.
     */
    fun syncSpace(
        spaceBean: SpaceBean?,
        index: Int?,
        listener: ResultListener?,
        spaceChildDataSize: UsnCounters,
        pendingPages: ArrayList<Pair<Int, Int>>?,
        syncedSpaceIds: ArrayList<String>?
    ) {
        val space: SpaceProto? = spaceBean!!.space[index!!]
        val spaceId = space!!.guid
        // The body is built inside Observable.create, so the stored update counts are read when
        // this chain is subscribed.
        getAuthTokenObservable().zipWith(
            Observable.create<JsonObject> { emitter ->
                emitter.onNext(buildSpaceRequest(spaceId, spaceChildDataSize, pendingPages))
                emitter.onComplete()
            }
        ) { session, body -> Pair(session, body) }
            .flatMap { auth ->
                RetrofitClient.getInstance().apiService.getSingleSpaceData(
                    auth.first,
                    auth.second
                )
            }.doOnNext {
                // list collects (type, offset) pairs for sections that need another page and
                // becomes the next call's pendingPages; continueSync is set to 1 whenever a pair
                // is added. The list declared inside the notes block below is a separate,
                // shadowing variable.
                val list: ArrayList<Pair<Int, Int>> = ArrayList()
                var continueSync = 0

                // This first tombstone pass handles only type 2 (copyToAccount) and type 3
                // (duplicateSpaceNotes with true). These calls are started before the deletion
                // pass further down issues deletes for the same guids, and neither is waited for.
                if (it.tombstoneList != null && it.tombstoneList!!.tombstones!!.isNotEmpty()) {
                    for (item in it.tombstoneList!!.tombstones!!) {
                        item.type?.let { type ->
                            when (type) {
                                2 -> {
                                    SpaceShareManager.copyToAccount(
                                        space,
                                        item.guid
                                    ).subscribe()
                                }
                                3 -> {
                                    SpaceShareManager.duplicateSpaceNotes(
                                        space,
                                        item.guid,
                                        true
                                    ).subscribe()
                                }
                                else -> {

                                }
                            }
                        }
                    }
                }

                it.noteList?.let { noteWrapper ->
                    if (noteWrapper.noteMetadata.isNotEmpty()) {
                        // Adds this page's item count to the running total that the paging check
                        // below compares with the section's total.
                        spaceChildDataSize.setNoteCount(spaceChildDataSize.getNoteCount() + it.noteList!!.noteMetadata.size)
                        for (i in 0 until it.noteList!!.noteMetadata.size) {
                            // Inactive notes are duplicated one at a time, each blocking until
                            // done, before the page is saved.
                            if (it.noteList!!.noteMetadata[i].isActive == false) {
                                SpaceShareManager.duplicateSpaceNotes(
                                    space,
                                    it.noteList!!.noteMetadata[i].guid,
                                    false
                                )
                                    .blockingSubscribe()
                            }
                        }

                        val list = NotesMetadataListBean.toVelviTraNote(
                            it.noteList!!.noteMetadata
                        )

                        // The save blocks, so the notes handed to VelviTraSyncManager are already
                        // stored.
                        VelviTraNoteRepository().saveAll(list).blockingSubscribe()
                        VelviTraSyncManager.getInstance().enqueueNotes(list)
                    }
                }
                it.notebookList?.let { noteWrapper ->
                    if (noteWrapper.notebooks.isNotEmpty()) {
                        spaceChildDataSize.setNotebookCount(spaceChildDataSize.getNotebookCount() + it.notebookList!!.notebooks.size)
                        // Unlike notes, notebook and member saves are only subscribed, not
                        // awaited, so the paging decisions below can run before they finish.
                        SpaceNotebookDao().saveAll(
                            NoteBookListBean
                                .toVelviTraNoteBookList(it.notebookList!!.notebooks)
                        ).subscribe()
                    }
                }
                it.memberList?.let { noteWrapper ->
                    if (noteWrapper.members.isNotEmpty()) {
                        spaceChildDataSize.setMemberCount(spaceChildDataSize.getMemberCount() + it.memberList!!.members.size)
                        SpaceMemberRepository().saveAll(
                            MemberListBean.toCoSpacceMember(it.memberList!!.members)
                        ).subscribe()
                    }
                }
                it.tombstoneList?.let { noteWrapper ->
                    if (noteWrapper.tombstones!!.isNotEmpty()) {
                        spaceChildDataSize.setTombstoneCount(spaceChildDataSize.getTombstoneCount() + it.tombstoneList!!.tombstones!!.size)

                        // Second tombstone pass: types 1 to 4 delete the local space, notebook,
                        // note or member with that guid, and other types are ignored. The deletes
                        // are not awaited.
                        for (item in it.tombstoneList!!.tombstones!!) {
                            item.type?.let { type ->
                                when (type) {
                                    1 -> {
                                        VelviTraDao().deleteItem(
                                            VelviTra(
                                                item.guid
                                            )
                                        )
                                            .subscribe()
                                    }
                                    2 -> {
                                        SpaceNotebookDao().deleteItem(
                                            VelviTraNotebook(
                                                item.guid
                                            )
                                        )
                                            .subscribe()
                                    }
                                    3 -> {

                                        VelviTraNoteRepository().deleteItem(
                                            VelviTraNote(
                                                item.guid,
                                                item.spaceId, true
                                            )
                                        )
                                            .subscribe()
                                    }
                                    4 -> {
                                        SpaceMemberRepository().deleteItem(
                                            CoSpaceMember(
                                                item.guid,
                                                item.spaceId
                                            )
                                        )
                                            .subscribe()
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                }

                // A section asks for another page only when four things hold: this response had
                // items for it, the running total is positive but still below the section's total,
                // and the space's update count for it is above the stored one. Example with total
                // 250 and pages of 100: totals of 100 and 200 queue (3, offset), and at 250 the
                // else branch resets the total to 0 and stores notesUpdateCount. A section missing
                // from the response also takes the else branch.
                if (it.noteList != null
                    && it.noteList!!.noteMetadata != null
                    && it.noteList!!.noteMetadata.size > 0
                    && spaceChildDataSize.getNoteCount() > 0
                    && spaceChildDataSize.getNoteCount() < it.noteList?.total!!
                ) {
                    // The stored count is raised only when a section finishes, so it stays below
                    // the space's count on every page of that section.
                    if (space.notesUpdateCount > getNotesMetaUpdateCount(space.guid)) {
                        // The queued offset is the one this response reports for the section.
                        list!!.add(Pair(3, it.noteList!!.offset))
                        continueSync = 1
                    } else {
                        spaceChildDataSize.setNoteCount(0)
                        setNotesMetaUpdateCount(space.guid, space.notesUpdateCount)
                    }
                } else {
                    spaceChildDataSize.setNoteCount(0)
                    setNotesMetaUpdateCount(space.guid, space.notesUpdateCount)
                }

                // Same paging rule as for notes, applied to notebooks (type 2), members (type 4)
                // and tombstones (type 5).
                if (it.notebookList != null
                    && it.notebookList!!.notebooks != null
                    && it.notebookList!!.notebooks.size > 0
                    && spaceChildDataSize.getNotebookCount() > 0
                    && spaceChildDataSize.getNotebookCount() < it.notebookList?.total!!
                ) {
                    if (space.notebooksUpdateCount > getNoteBookUpdateCount(space.guid)) {
                        list!!.add(Pair(2, it.notebookList!!.offset))
                        continueSync = 1
                    } else {
                        spaceChildDataSize.setNotebookCount(0)
                        setNoteBookUpdateCount(space.guid, space.notebooksUpdateCount)
                    }
                } else {
                    spaceChildDataSize.setNotebookCount(0)
                    setNoteBookUpdateCount(space.guid, space.notebooksUpdateCount)
                }

                if (it.memberList != null
                    && it.memberList!!.members != null
                    && it.memberList!!.members.size > 0
                    && spaceChildDataSize.getMemberCount() > 0
                    && spaceChildDataSize.getMemberCount() < it.memberList?.total!!
                ) {
                    if (space.membersUpdateCount > getMemberUpdateCount(space.guid)) {
                        list!!.add(Pair(4, it.memberList!!.offset))
                        continueSync = 1
                    } else {
                        spaceChildDataSize.setMemberCount(0)
                        setMemberUpdateCount(space.guid, space.membersUpdateCount)
                    }
                } else {
                    spaceChildDataSize.setMemberCount(0)
                    setMemberUpdateCount(space.guid, space.membersUpdateCount)
                }

                if (it.tombstoneList != null
                    && it.tombstoneList!!.tombstones != null
                    && it.tombstoneList!!.tombstones!!.size > 0
                    && spaceChildDataSize.getTombstoneCount() > 0
                    && spaceChildDataSize.getTombstoneCount() < it.tombstoneList?.total!!
                ) {
                    if (space.tombstoneUpdateCount > getTombstoneUpdateCount(space.guid)) {
                        list!!.add(Pair(5, it.tombstoneList!!.offset))
                        continueSync = 1
                    } else {
                        spaceChildDataSize.setTombstoneCount(0)
                        setTombstoneUpdateCount(space.guid, space.tombstoneUpdateCount)
                    }
                } else {
                    spaceChildDataSize.setTombstoneCount(0)
                    setTombstoneUpdateCount(space.guid, space.tombstoneUpdateCount)
                }

                // With pages pending, the same space is requested again with the same counters, so
                // the running totals keep growing across pages.
                if (continueSync != 0) {
                    this.syncSpace(spaceBean, index, listener, spaceChildDataSize, list, syncedSpaceIds)
                } else {
                    val spaceId = space.guid
                    val spaceUpdateCount = space.spaceUpdateCount
                    // The space's own update count is stored only once all of its sections are
                    // done.
                    setSpaceUpdateCount(spaceId, spaceUpdateCount)
                    syncedSpaceIds!!.add(space.guid!!)
                    // Completion is counted by guids added, so the sync ends when the bean's last
                    // space finishes. At that point the listener is told of success,
                    // VelviTraRequestAllData is posted on RxBus, and the notes are reloaded.
                    if (syncedSpaceIds.size >= spaceBean.space.size) {
                        info("getSpaceList success")
                        listener?.onSuccess()
                        RxBus.getDefault().post(VelviTraRequestAllData())

                        VelviTraSyncManager.getInstance().reloadNotes()
                    } else {
                        // The next space starts with new counters and no pending pages, so all
                        // four sections are requested from offset 0.
                        this.syncSpace(spaceBean, index?.plus(1), listener, UsnCounters(), null, syncedSpaceIds)
                    }
                }
            }.doOnError {
                // Errors that are not ApiException reach the listener as null. The empty error
                // consumer below keeps RxJava from treating the error as unhandled.
                listener?.onError(it as? ApiException)
            }.subscribe({
            }, {
            }, {
            })
    }

    /**
     * Body of one getSingleSpaceData page: the space id and, per child section (2 notebooks,
     * 3 notes, 4 members, 5 tombstones), its stored update count and offset. The first request
     * asks for every section from offset 0; later ones only for the pending pages.
     */
    private fun buildSpaceRequest(
        spaceId: String?,
        counters: UsnCounters,
        pendingPages: ArrayList<Pair<Int, Int>>?
    ): JsonObject {
        val sections = JsonArray()
        for ((type, offset) in pendingPages ?: arrayListOf(Pair(2, 0), Pair(3, 0), Pair(4, 0), Pair(5, 0))) {
            val section = JsonObject()
            section.addProperty("type", type)
            // Each section sends the update count stored for its type; any type other than 2, 3 or
            // 4 uses the tombstone count.
            section.addProperty(updateCountKey, when (type) {
                2 -> getNoteBookUpdateCount(spaceId)
                3 -> getNotesMetaUpdateCount(spaceId)
                4 -> getMemberUpdateCount(spaceId)
                else -> getTombstoneUpdateCount(spaceId)
            })
            section.addProperty("offset", offset)
            sections.add(section)
        }
        return buildJsonBody(Pair(spaceIdKey, spaceId ?: ""), Pair(entityListDataKey, sections))
    }

    /**
     * Listener used by syncDirtySpaces. Once every space is synced, it saves the same space list
     * again through loadFromSpaceBean; errors are dropped.
     */
    private class ResultListenerWrapper(
        private val spaceSyncManager: SpaceSyncManager,
        private val spaceBean: SpaceBean
    ) : ResultListener {

        override fun onSuccess(vararg data: Any?) {
            spaceSyncManager.loadFromSpaceBean(spaceBean)
        }

        override fun onError(error: ApiException?) {
        }
    }

    companion object : AnkoLogger {
        @JvmField
        var instance: SpaceSyncManager? = null

        @JvmStatic
        fun getInstance(): SpaceSyncManager? = instance

        @JvmStatic
        fun setInstance(manager: SpaceSyncManager?) {
            instance = manager
        }
    }

    // Running totals of the items received per child type while paging through one space.
    class UsnCounters {

        /**
         * All counts start at 0, and syncSpace resets a section's count to 0 once that section
         * needs no more pages.
         */
        private var notebooks: Int = 0
        private var notes: Int = 0
        private var members: Int = 0
        private var tombstones: Int = 0

        fun setMemberCount(count: Int) {
            this.members = count
        }

        fun getMemberCount(): Int {
            return this.members
        }

        fun setNotebookCount(count: Int) {
            this.notebooks = count
        }

        fun getNotebookCount(): Int {
            return this.notebooks
        }

        fun setNoteCount(count: Int) {
            this.notes = count
        }

        fun getNoteCount(): Int {
            return this.notes
        }

        fun setTombstoneCount(count: Int) {
            this.tombstones = count
        }

        fun getTombstoneCount(): Int {
            return this.tombstones
        }
    }
}

/*
 * Keeps shared spaces in step between a remote service and local storage. Most requests start from
 * getSessionObservable, which emits the account auth token once, flatMap it into one
 * RetrofitClient call, and treat a commonResponse.status of 0 as success; results go to DAOs and
 * repositories and to a listener's onStart, onSuccess or onError. The member, notebook and
 * notes-metadata fetches compare a server update count with a stored one, recurse on offset while
 * it is below total, and store the new count only after the last page. requestSpaceDetail chains
 * notebooks, notes metadata and tombstones through nested listeners, and syncTombstoneAt applies
 * tombstones one entry at a time.
 */
package app.velvitra.update

import android.annotation.SuppressLint
import android.text.TextUtils
import app.db.repo.VelviTraDao as CoSpaceHelper
import app.velvitra.model.VelviTra
import app.velvitra.share.ProgressHelper
import e.s.q.client.RetrofitClient
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponseBean as TombstoneListResponse
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import java.util.Arrays
import android.util.Log
import com.evernote.AppPrefs
import app.velvitra.model.VelviTraMember
import app.velvitra.model.VelviTraNote
import app.velvitra.model.VelviTraNotebook
import app.velvitra.share.PayWallConfig
import app.db.repo.VelviTraDao
import app.db.repo.VelviTraNoteRepository
import app.db.repo.SpaceMemberRepository
import app.db.repo.SpaceNotebookDao
import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.ResultListener
import app.space.search.checkSpaces
import com.evernote.Evernote
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as Global
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponseBean
import com.obnevio.retrofit.bean.velvitra.TombstoneProto
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.BiFunction
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Declares no fields of its own. Per-space counters and the cached space list are reached through
 * unqualified calls such as getTombstoneUpdateCount, setNoteBookUpdateCount, loadSpaceList and
 * toJson, so every method here reads and writes that shared state rather than anything held in an
 * instance.
 */
class VelviTraRepository : SpaceCache() {
    /**
     * Sends the name, keeps the single response in ref during onNext, and decides only in the
     * completion action. An error skips completion and goes straight to the listener. No observeOn
     * follows the session observable, so these callbacks run on an io thread. On success the
     * caller's onStart comes from retryMemberList, not from here.
     */
    fun createSpace(spaceName: String, listener: RequestListener?) {
        // A mutable holder shared by the onNext and completion lambdas. It stays null if the
        // stream completes without emitting, and the else branch below handles that case.
        val ref = Ref.ObjectRef<CreateSpaceBean>()
        getSessionObservable().flatMap {
            val param = JsonObject()
            param.addProperty("spaceName", spaceName)
            // The flatMap receives the auth token as it and passes it as the session argument of
            // the call.
            RetrofitClient.getInstance().apiService.createSpace(it, param)
        }.subscribe({ ref.element = it }, { e -> listener?.onError(ErrorHandler.toApiException(e)) }, Action {
            // Success requires a response, a commonResponse and status 0. Anything else goes to
            // the else branch, which reports a missing body to the listener with code 1000.
            if (ref.element != null && ref.element!!.commonResponse != null
                    && ref.element!!.commonResponse!!.status == 0) {
                //保存到本地
                val spaceDao = CoSpaceHelper()
                // The response is converted to a local VelviTra and saved. The Boolean that
                // saveItem emits selects between starting the follow-up work and reporting an
                // insert error.
                spaceDao.saveItem(CreateSpaceBean.toVelviTra(ref.element!!))
                        .subscribe {
                            // Both follow-ups read space.guid with !!, so a successful response is
                            // expected to carry a space with a guid.
                            if (it) {
                                //保存成功
                                doAsync(task = VelviTraShareUpdater(
                                        this, ref.element!!.space!!.guid!!,
                                        ref.element!!.space!!.spaceUpdateCount))

                                // Passes the space's membersUpdateCount and the caller's listener,
                                // so the caller hears onStart or onError only once the member list
                                // request has answered.
                                retryMemberList(ref.element!!.space!!.guid!!, ref.element!!.space!!.membersUpdateCount, listener)
                            } else {
                                //保存失败
                                listener?.apply {
                                    // The local insert failed even though the server accepted the
                                    // space. The listener gets message DATABASE_INSERT_ERROR with
                                    // code 1008.
                                    onError(ErrorHandler.ApiException("DATABASE_INSERT_ERROR", 1008))
                                }
                            }
                        }
            } else {
                val commonResponse = ref.element?.commonResponse
                if (commonResponse != null) {
                    // The server answered with a non-zero status, and its own msg and status are
                    // passed on unchanged.
                    listener?.onError(ErrorHandler.ApiException(commonResponse.msg, commonResponse.status))
                } else {
                    listener?.onError(ErrorHandler.ApiException("", 1000))
                }
            }
        })
    }

    /**
     * Fetches data for one space. Locally it only marks that space active by guid and then posts
     * VelviTraRequestAllData on RxBus. The response body itself is not saved here.
     */
    fun updateSpace(spaceId: String, listener: RequestListener?) {
        val ref = Ref.ObjectRef<UpdateDataBean>()
        getSessionObservable().flatMap {
            val param = JsonObject()
            param.addProperty("spaceId", spaceId)
            RetrofitClient.getInstance().apiService.getSpaceData(it, param)
        }.subscribe({
            ref.element = it
        }, {
            listener?.onError(ErrorHandler.toApiException(it))
        }, Action {
            // Runs after the single response has been stored in ref by the onNext lambda.
            val commonResponse = ref.element!!.commonResponse
            if (commonResponse.status != 0) {
                listener?.apply { onError(ErrorHandler.ApiException(commonResponse.msg, commonResponse.status)) }
            } else {
                val velviTraDao = CoSpaceHelper()
                // onErrorReturnItem(false) turns a DAO failure into a normal value. The completion
                // action therefore always runs, so listener.onStart and the RxBus post happen
                // whether or not the active flag was written.
                velviTraDao.setActiveByGuid(spaceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(false)
                        .subscribe({}, {}, Action {
                            listener?.onStart()
                            // Posting VelviTraRequestAllData lets subscribers start a full reload
                            // after the active space changes.
                            RxBus.getDefault().post(VelviTraRequestAllData())
                        })
            }
            // Runs on both status branches right after the DAO call is scheduled, without waiting
            // for it. The onError lambda above does not reach this line.
            ProgressHelper.dismissProgress()
        })
    }


    /**
     * Sends the space name plus notebook names to createSpaceAndNotebooks and discards both the
     * response and any error. The caller learns nothing about the outcome.
     */
    fun retryNotebookList(spaceName: String, notebookNames: List<String>) {
        getSessionObservable().flatMap {
            val param = JsonObject()
            param.addProperty("spaceName", spaceName)
            val names = JsonArray()
            // Names are added in list order. An empty list sends an empty notebookNames array.
            notebookNames.forEach { notebookName -> names.add(notebookName) }
            param.add("notebookNames", names)
            RetrofitClient.getInstance().apiService.createSpaceAndNotebooks(it, param)
        }.subscribe({}, {})
    }

    /**
     * Requests one page of tombstones from the stored tombstone count and the space's current
     * offset. It records the returned offset on the passed-in space object and applies the page
     * with no listener. Errors are ignored.
     */
    fun nextTombstoneList(space: VelviTra) {
        val updateCount = getTombstoneUpdateCount(space.getGuid())
        getSessionObservable()
                .flatMap {
                    val apiRequest = JsonObject()
                    apiRequest.addProperty("spaceId", space.getGuid())
                    apiRequest.addProperty("updateCount", Integer.valueOf(updateCount))
                    val offset = space.spaceOffset
                    // The offset is sent only when it is positive, so the first page, with offset
                    // 0, omits it.
                    if (offset > 0) {
                        apiRequest.addProperty("offset", Integer.valueOf(offset))
                    }
                    RetrofitClient.getInstance().apiService.getTombstoneList(it, apiRequest)
                }
                .subscribe({
                    space.spaceOffset = it.offset
                    // With a null listener, an empty or missing list just returns and nothing is
                    // reported.
                    processTombstones(it.tombstones, null)
                }, {
                })
    }

    /**
     * CheckResult is suppressed because the Disposables returned by subscribe are dropped
     * throughout.
     */
    @SuppressLint("CheckResult")
    fun retryTombstoneList(spaceId: String, updateCount: Int, offset: Int, listener: RequestListener?) {
        // Sets spaceOffset on the loaded space object. This lookup runs independently of the
        // request below, and neither waits for the other.
        CoSpaceHelper().getSpace(spaceId).configDefault().subscribe({
            it.spaceOffset = offset
        }, {})
        // Holds the page between onNext and completion. The completion action reads its offset and
        // total with !!.
        val ref = Ref.ObjectRef<TombstoneListResponse>()
        getSessionObservable().flatMap {
            val param = JsonObject()
            // updateCount and offset are each sent only when positive. For example, updateCount 0
            // and offset 0 send a body with spaceId alone.
            if (updateCount > 0) {
                param.addProperty("updateCount", Integer.valueOf(updateCount))
            }
            param.addProperty("spaceId", spaceId)
            if (offset > 0) {
                param.addProperty("offset", Integer.valueOf(offset))
            }
            RetrofitClient.getInstance().apiService.getTombstoneList(it, param)
        }.subscribe({ ref.element = it }, { e -> listener?.onError(ErrorHandler.ApiException(e!!, 1000)) }, Action {
            // processTombstones calls the inner listener's onStart once it has started syncing the
            // page. For a null or empty page it calls onError with TOMBSTONE_LIST_EMPTY instead,
            // which ends the paging with an error.
            processTombstones(ref.element?.tombstones, object : RequestListener {
                override fun onStart() {
                    // Pages continue while offset is below total, with the same updateCount and
                    // the new offset. For example, with total 250 and 100 per page, calls run at
                    // offsets 0, 100 and 200. The third returns offset 250, which is not below
                    // 250, so paging stops.
                    if (ref.element!!.offset < ref.element!!.total) {
                        info("递归 --- getTombstoneListRequest")
                        retryTombstoneList(spaceId, updateCount, ref.element!!.offset, listener)
                        return
                    }
                    // Only the last page reaches this line. updateTombstoneUpdateCount stores
                    // updateCount + 1, and only then is the caller told onStart.
                    updateTombstoneUpdateCount(spaceId, updateCount)
                    listener?.onStart()
                }

                override fun onError(e: ErrorHandler.ApiException) {
                    listener?.onError(e)
                }
            })
        })
    }

    /**
     * Fetches a space's member list in one request, saves it, and notifies EventBus subscribers.
     * The caller's listener gets onStart once these writes have been started, or onError for a
     * missing body, a non-zero status or a failed call.
     */
    fun retryMemberList(spaceId: String, updatedMemberCount: Int, listener: RequestListener?) {
        // Resets spaceMemberOffset to 0 on the loaded space object. This runs independently of the
        // request below.
        CoSpaceHelper().getSpace(spaceId)
                .configDefault()
                .subscribe({
                    it.spaceMemberOffset = 0
                }, { })

        getSessionObservable()
                .flatMap {
                    info("重试单个共享空间成员列表")
                    val param = JsonObject()
                    param.addProperty("spaceId", spaceId)
                    // A count of 0 or less leaves updateCount out of the request.
                    if (updatedMemberCount > 0) {
                        param.addProperty("updateCount", Integer.valueOf(updatedMemberCount))
                    }
                    RetrofitClient.getInstance().apiService.getMemberList(it, param)
                }
                .subscribe({
                    // A null bean or a missing commonResponse is reported as
                    // SPACE_MEMBER_LIST_EMPTY, and nothing is saved.
                    if (it == null || it.commonResponse == null) {
                        listener?.onError(ErrorHandler.ApiException(ErrorHandler.SPACE_MEMBER_LIST_EMPTY))
                        return@subscribe
                    }
                    if (it.commonResponse!!.status != 0) {
                        // Forwards the server's msg and status. msg is read with !!, so a non-zero
                        // status is expected to come with a message.
                        listener?.onError(ErrorHandler.ApiException(it.commonResponse!!.msg!!, it.commonResponse!!.status))
                        return@subscribe
                    }
                    // Clears spaceUnprocess on the stored space and writes it back.
                    CoSpaceHelper().getSpace(spaceId)
                            .configDefault()
                            .subscribe({ velviTra ->
                                velviTra.spaceUnprocess = false
                                CoSpaceHelper().saveItem(velviTra)
                            }, {})

                    // The member save is started and not awaited, and it has no error handler.
                    SpaceMemberRepository().saveAll(MemberListBean.toCoSpacceMember(it.members)).subscribe()
                    // The EventBus event for this spaceId is posted right after the save starts,
                    // not after it finishes.
                    org.greenrobot.eventbus.EventBus.getDefault().post(SpaceMemberListUpdateEvent(spaceId))
                    // Wall-clock milliseconds as a decimal string, captured once and written as
                    // lastMembersUpdateTime by the lookup below.
                    val currentTime = System.currentTimeMillis().toString()
                    CoSpaceHelper().getSpace(spaceId)
                            .configDefault()
                            .subscribe({
                                it.lastMembersUpdateTime = currentTime
                                CoSpaceHelper().saveItem(it)
                            }, { })


                    // onStart is called as soon as the three local writes above have been started,
                    // without waiting for any of them.
                    listener?.onStart()

                }, {
                    listener?.onError(ErrorHandler.toApiException(it))
                })
    }

    /**
     * Writes updateCount + 1 as the stored tombstone count and posts
     * SpaceTombstoneUpdateCountUpdatedEvent, but only when the space lookup emits. For example,
     * updateCount 5 stores 6. If the lookup errors, the error is swallowed and nothing is written.
     */
    private fun updateTombstoneUpdateCount(spaceId: String, updateCount: Int) {
        CoSpaceHelper()
                .getSpace(spaceId)
                .configDefault()
                .subscribe({
                    setTombstoneUpdateCount(spaceId, updateCount + 1)
                    RxBus.getDefault().post(SpaceTombstoneUpdateCountUpdatedEvent(spaceId))
                },
                        { })
    }

    /**
     * Applies a page of tombstones, then lowers the cached tombstone count to the highest sequence
     * number in the page if the cached value is above it.
     */
    private fun processTombstones(tombstones: List<TombstoneProto?>?, listener: RequestListener?) {
        // A null or empty list reports TOMBSTONE_LIST_EMPTY when a listener is given, and returns
        // without touching the cache.
        if (null == tombstones || tombstones.isEmpty()) {
            listener?.onError(ErrorHandler.ApiException(ErrorHandler.TOMBSTONE_LIST_EMPTY))
            return
        }
        // Null entries are dropped before syncing. The sync gets no listener, so this method does
        // not wait for it to finish.
        syncTombstoneAt(ArrayList(tombstones.filterNotNull()), null)
        // Finds the highest updateSequenceNum in the page. For example, numbers 3, 7 and 5 give 7.
        var lastHandledUsn = 0
        tombstones.forEach {
            if (lastHandledUsn < it!!.updateSequenceNum) {
                lastHandledUsn = it.updateSequenceNum
            }
        }
        // The cached space entry is chosen by the spaceId of the first tombstone, so the whole
        // page is treated as belonging to that one space.
        val shareSetting = loadSpaceList().spaces.firstOrNull { it.spaceId == tombstones[0]?.spaceId }
        // The count can only go down. If the cache holds 10 and the page's highest number is 7,
        // the cache becomes 7. If the cache holds 5, it stays 5.
        if (shareSetting != null && lastHandledUsn < shareSetting.tombstoneUpdateCount) {
            setTombstoneUpdateCount(shareSetting.spaceId!!, lastHandledUsn)
        }
        listener?.onStart()
    }

    /**
     * Asks the server for the space-creation limit and stores the returned level for the current
     * user. Every failure path, including a null body, a non-zero status or a failed call, posts
     * GetCreateSpaceLimitFailEvent on EventBus; success posts no event.
     */
    fun getCreateSpaceLimit(clearTimes: Int, status: Int) {
        getSessionObservable()
                .flatMap {
                    val apiRequest = JsonObject()
                    apiRequest.addProperty("clearTimes", Integer.valueOf(clearTimes))
                    apiRequest.addProperty("status", Integer.valueOf(status))
                    RetrofitClient.getInstance().apiService.getSpaceLimits(it, apiRequest)
                }
                .subscribe({
                    if (it == null || it.commonResponse == null) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(GetCreateSpaceLimitFailEvent())
                        return@subscribe
                    }
                    if (it.commonResponse!!.status != 0) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(GetCreateSpaceLimitFailEvent())
                        return@subscribe
                    }

                    // The limit record is keyed by the current account's userId as a string.
                    val velviTraLimit = VelviTraLimit()
                    velviTraLimit
                            .createSpaceLimitId = Global.accountManager().account.userId.toString()
                    velviTraLimit.level = it.level

                    // The single record is wrapped in a list for updateSpaceCountLimit.
                    VelviTraLimitDaoUtils.updateSpaceCountLimit(ArrayList<VelviTraLimit>(Arrays.asList<VelviTraLimit>(velviTraLimit)))
                }, {
                    org.greenrobot.eventbus.EventBus.getDefault().post(GetCreateSpaceLimitFailEvent())
                })
    }

    /**
     * Sends the non-empty ids to getSpaceData. Errors are swallowed.
     */
    fun loadUpdates(spaceIds: Array<String?>) {
        val ref = Ref.ObjectRef<UpdateDataBean>()
        getSessionObservable()
                .flatMap { session ->
                    val param = JsonObject()
                    val ids = JsonArray()
                    var i = 0
                    while (i < spaceIds.size) {
                        // TextUtils.isEmpty is true for both null and the empty string. For
                        // example, ids a, null, blank and b send only a and b.
                        if (!TextUtils.isEmpty(spaceIds[i])) {
                            ids.add(spaceIds[i])
                        }
                        ++i
                    }
                    param.add("spaceIds", ids)
                    RetrofitClient.getInstance().apiService.getSpaceData(session, param)
                }.subscribe({ ref.element = it }, { })
    }


    /**
     * Recursive paged tombstone fetch used by the detail chain. Unlike retryTombstoneList, it
     * writes no stored tombstone count.
     */
    private fun getTombstoneList(spaceId: String?, serverUpdateCount: Int, offset: Int?, listener: RequestListener?) {
        // Nothing is requested when the stored count already matches or exceeds the server's. For
        // example, server 12 and stored 12 go straight to onStart.
        if (serverUpdateCount <= getTombstoneUpdateCount(spaceId)) {
            listener?.onStart()
            return
        }
        info("调用 --- getTombstoneListRequest")
        var tombstoneListResponseBean: TombstoneListResponseBean? = null
        getSessionObservable().flatMap {
            val body = JsonObject()
            body.addProperty("spaceId", spaceId)
            // A null offset is added through Gson's addProperty and is written as a JSON null.
            body.addProperty("offset", offset)
            // The stored count is read again when the request is built, not when the method was
            // entered.
            body.addProperty("updateCount", getTombstoneUpdateCount(spaceId))
            RetrofitClient.getInstance().apiService.getTombstoneList(it, body)
        }
                .doOnNext { tombstoneListResponseBean = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { listener?.onError(ApiException(it.toString(), 1000)) }
                .doOnComplete {
                    val response = tombstoneListResponseBean
                    if (response != null && response.commonResponse.status == 0) {
                        // While more pages remain, this page is synced with no listener and the
                        // next page is requested at once. The caller's listener is passed only
                        // with the last page.
                        if (response.offset < response.total) {
                            syncTombstoneAt(response.tombstones, null)
                            getTombstoneList(spaceId, serverUpdateCount, response.offset, listener)
                        } else {
                            // The listener fires when syncTombstoneAt has finished the last
                            // tombstone of the final page.
                            syncTombstoneAt(response.tombstones, listener)
                        }
                    } else if (response != null) {
                        // A non-zero status is reported with its code only. If the stream
                        // completes without any response, neither callback is made.
                        listener?.onError(ApiException(response.commonResponse.status))
                    }
                }
                .subscribe({ }, { })
    }

    /**
     * 结构 tombstone 接口同步删除内容
     */
    private fun syncTombstoneAt(tombstones: ArrayList<TombstoneProto>?, listener: RequestListener?, position: Int? = 0) {
        // A null or empty list, or a null position, counts as done. Progress is dismissed and
        // onStart fires at once.
        if (tombstones == null || tombstones.isEmpty() || position == null) {
            ProgressHelper.dismissProgress()
            listener?.onStart()
            return
        }
        // position is the index of the entry to apply. It starts at 0 and advances by one per
        // recursive call.
        val tombstoneBean = tombstones[position]
        // Each entry sets at most one of these four values, according to its type. Every other
        // value keeps its initial value.
        var spaceGuid = ""
        var notesGuid = ""
        var notebooksGuid = ""
        var membersGuid = ""
        // Type 1 fills spaceGuid, 2 fills notebooksGuid, 3 fills notesGuid and 4 fills
        // membersGuid. Any other type fills none of them.
        when (tombstoneBean.type) {
            1 -> spaceGuid = tombstoneBean.guid!!
            2 -> notebooksGuid = tombstoneBean.guid!!
            3 -> notesGuid = tombstoneBean.guid!!
            4 -> membersGuid = tombstoneBean.guid!!
        }
        // All four saves run for every entry, one after another, because concat subscribes each
        // only after the previous one completes. The note save also carries the tombstone's
        // spaceId.
        Observable.concat(
                VelviTraDao().saveItem(VelviTra(spaceGuid)),
                SpaceNotebookDao().saveItem(VelviTraNotebook(notebooksGuid)),
                VelviTraNoteRepository().saveItem(VelviTraNote(notesGuid, tombstoneBean.spaceId, true)),
                SpaceMemberRepository().saveItem(VelviTraMember(membersGuid, spaceGuid))
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Moves to the next index only after all four saves finish, so entries are
                    // applied strictly in order. For example, with 3 entries, index 2 satisfies 2
                    // >= 2 and ends the sync. A failed save swallows the error, and neither the
                    // next entry nor the listener is reached.
                    if (position >= tombstones.size - 1) {
                        ProgressHelper.dismissProgress()
                        listener?.onStart()
                    } else {
                        syncTombstoneAt(tombstones, listener, position + 1)
                    }
                }.subscribe({ }, { })
    }

    /**
     * Recursive paged member fetch. It stores the server count and calls result.onStart only from
     * the call that handles the last page without error.
     */
    private fun getMemberList(spaceId: String?, serverUpdateCount: Int, offset: Int? = 0, result: RequestListener? = null) {
        // The request is skipped when the stored member count is already at or above the server's.
        if (serverUpdateCount <= getMemberUpdateCount(spaceId)) {
            result?.onStart()
            return
        }
        // 分页未结束或出错时置空，完成时不再回调
        var pendingListener: RequestListener? = result
        getSessionObservable().flatMap { session: String ->
            val parameterMap = JsonObject()
            parameterMap.addProperty("spaceId", spaceId)
            parameterMap.addProperty("offset", offset)
            parameterMap.addProperty("updateCount", getMemberUpdateCount(spaceId))
            RetrofitClient.getInstance().apiService.getMemberList(session, parameterMap)
        }.flatMap { bean: MemberListBean ->
            if (bean.commonResponse.status != 0) {
                result?.onError(ApiException(bean.commonResponse.status))
                Observable.just(false)
            } else if (bean.offset < bean.total) {
                getMemberList(spaceId, serverUpdateCount, bean.offset, result)
                SpaceMemberRepository().saveAll(MemberListBean.toCoSpacceMember(bean.members)).subscribe()
                Observable.just(false)
            } else {
                // On the last page, the save's emitted Boolean flows on and decides whether
                // completion reports. An empty page emits true.
                if (bean.members.size > 0) {
                    SpaceMemberRepository().saveAll(MemberListBean.toCoSpacceMember(bean.members))
                } else {
                    Observable.just(true)
                }
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    // Any error becomes false after being logged, so completion still runs but
                    // finds pendingListener cleared.
                    info(it.toString())
                    false
                }
                .subscribe({ if (!it) pendingListener = null }, { }, {
                    if (pendingListener != null) {
                        // The stored member count jumps straight to serverUpdateCount. spaceId is
                        // read with !!, so it must be non-null once this point is reached.
                        setMemberUpdateCount(spaceId!!, serverUpdateCount)
                        pendingListener?.onStart()
                    }
                })
    }

    /**
     * Recursive paged notebook fetch with the same paging and reporting rules as getMemberList.
     */
    private fun getNoteBookList(spaceId: String?, serverUpdateCount: Int, offset: Int?, listener: RequestListener?) {
        if (serverUpdateCount <= getNoteBookUpdateCount(spaceId)) {
            listener?.onStart()
            return
        }
        // 分页未结束或出错时置空，完成时不再回调
        var pendingListener: RequestListener? = listener
        getSessionObservable().flatMap { session: String ->
            val parameterMap = JsonObject()
            parameterMap.addProperty("spaceId", spaceId)
            parameterMap.addProperty("offset", offset)
            // The stored notebook count is sent as updateCount, so the server is asked for changes
            // since that count.
            parameterMap.addProperty("updateCount", getNoteBookUpdateCount(spaceId))
            RetrofitClient.getInstance().apiService.getNotebookList(session, parameterMap)
        }
                .flatMap { bean: NoteBookListBean ->
                    if (bean.commonResponse.status != 0) {
                        listener?.onError(ApiException(bean.commonResponse.status))
                        Observable.just(false)
                    } else if (bean.offset < bean.total) {
                        // The next page is requested first, and this page's save is fired and not
                        // awaited.
                        getNoteBookList(spaceId, serverUpdateCount, bean.offset, listener)
                        SpaceNotebookDao().saveAll(NoteBookListBean.toVelviTraNoteBookList(bean.notebooks)).subscribe()
                        Observable.just(false)
                    } else {
                        if (bean.notebooks.size > 0) {
                            SpaceNotebookDao().saveAll(NoteBookListBean.toVelviTraNoteBookList(bean.notebooks))
                        } else {
                            Observable.just(true)
                        }
                    }
                }
                .doOnNext { if (!it) pendingListener = null }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    if (pendingListener != null) {
                        setNoteBookUpdateCount(spaceId, serverUpdateCount)
                        // Reports to listener directly once pendingListener shows that no false
                        // was emitted for this call.
                        listener?.onStart()
                    }
                }
                .onErrorReturn {
                    // onErrorReturn sits below doOnComplete, so an upstream error skips
                    // doOnComplete. Such an error is only logged, and the listener gets neither
                    // callback.
                    info(it.toString())
                    false
                }
                .subscribe({ }, { })
    }

    /**
     * Recursive paged notes-metadata fetch with the same paging rules as getNoteBookList.
     */
    private fun getNotesMetadataList(spaceId: String?, serverUpdateCount: Int, offset: Int?, listener: RequestListener?) {
        if (serverUpdateCount <= getNotesMetaUpdateCount(spaceId)) {
            listener?.onStart()
            return
        }
        // 分页未结束或出错时置空，完成时不再回调
        var pendingListener: RequestListener? = listener
        getSessionObservable().flatMap { session: String ->
            val parameterMap = JsonObject()
            parameterMap.addProperty("spaceId", spaceId)
            parameterMap.addProperty("offset", offset)
            parameterMap.addProperty("updateCount", getNotesMetaUpdateCount(spaceId))
            RetrofitClient.getInstance().apiService.getNoteList(session, parameterMap)
        }
                .flatMap { bean: NotesMetadataListBean ->
                    if (bean.commonResponse.status != 0) {
                        listener?.onError(ApiException(bean.commonResponse.status))
                        Observable.just(false)
                    } else if (bean.offset < bean.total) {
                        // The next page is requested before this page's save starts, and the
                        // emitted false silences this call's completion.
                        getNotesMetadataList(spaceId, serverUpdateCount, bean.offset, listener)
                        VelviTraNoteRepository().saveAll(NotesMetadataListBean.toVelviTraNote(bean.noteMetadata)).subscribe()
                        Observable.just(false)
                    } else if (bean.noteMetadata.size > 0) {
                        info("获取笔记列表插入数据库成功 $spaceId")
                        // On the last page, the save's Boolean decides whether completion reports
                        // success.
                        VelviTraNoteRepository().saveAll(NotesMetadataListBean.toVelviTraNote(bean.noteMetadata))
                    } else {
                        Observable.just(true)
                    }
                }
                .doOnNext { if (!it) pendingListener = null }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    info(it.toString())
                    // Here onErrorReturn sits above doOnComplete and clears pendingListener
                    // itself. The completion that follows a recovered error therefore runs but
                    // reports nothing.
                    pendingListener = null
                    false
                }
                .doOnComplete {
                    if (pendingListener != null) {
                        // Stores serverUpdateCount as the notes-metadata count. spaceId is read
                        // with !!, so it must be non-null.
                        setNotesMetaUpdateCount(spaceId!!, serverUpdateCount)
                        listener?.onStart()
                    }
                }
                .subscribe({ }, { })
    }

    /**
     * 创建空间
     *
     * @param name     空间名称
     * @param listener 创建空间的回调
     */
    fun requestSpaceCreate(name: String, listener: RequestListener?) {
        // Offline callers get code 1002. listener is dereferenced with !! here, so it must be
        // non-null when there is no network.
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            listener!!.onError(ApiException("", 1002))
            return
        }
        var updateDataBean: UpdateDataBean? = null
        getSessionObservable()
                .flatMap { session: String ->
                    val body = JsonObject()
                    body.addProperty("name", name)
                    // The body carries only the name, with no notebookNames array.
                    RetrofitClient.getInstance().apiService.createSpaceAndNotebooks(session, body)
                }
                .doOnNext { updateDataBean = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    val response = updateDataBean
                    if (response != null && response.commonResponse.status == 0) {
                        // applySpaceUpdate saves every part of the response and syncs its
                        // tombstones. It calls the caller's onStart only after that finishes.
                        applySpaceUpdate(response, listener)
                    } else if (response != null) {
                        listener?.onError(ApiException(response.commonResponse.msg, response.commonResponse.status))
                    }
                }
                .doOnError { listener?.onError(ApiException(it.toString(), 1000)) }
                .subscribe({ }, { })
    }

    /**
     * Returns the request without subscribing. Nothing is sent until the caller subscribes,
     * because the session observable reads the token only on subscription.
     */
    fun getSpaceNotebookNames(spaceName: String, notebookNames: List<String>): Observable<UpdateDataBean> {
        return getSessionObservable().flatMap { session: String ->
            val body = JsonObject()
            body.addProperty("name", spaceName)
            val names = JsonArray()
            notebookNames.forEach { names.add(it) }
            body.add("notebookNames", names)
            RetrofitClient.getInstance().apiService.createSpaceAndNotebooks(session, body)
        }
    }

    /**
     * 删除本地缓存中对应空间id的数据
     */
    fun removeLocalSpace(spaceId: String) {
        try {
            // Loads the cached space list, drops the matching entry, and writes the whole list
            // back.
            val velviTraList = loadSpaceList()
            val size = velviTraList.spaces.size
            // Removes only the first entry whose spaceId matches. The break also ensures the loop
            // stops before removal shifts any indices.
            for (i in 0 until size) {
                if (spaceId == velviTraList.spaces[i].spaceId) {
                    velviTraList.spaces.removeAt(i)
                    break
                }
            }
            // The updated list is serialized by toJson and stored under the same key that the
            // cache is read from.
            AppPrefs.putString(Evernote.getAppContext(), "sp_co_space_space_update_count", toJson(velviTraList))
        } catch (e: Exception) {
            // A failure while loading, editing or saving is logged, and the cache keeps its
            // previous value.
            info(e.toString())
        }
    }

    /**
     * 删除空间
     *
     * @param spaceId  空间id
     * @param listener 删除空间回调
     */
    fun requestSpaceDelete(spaceId: String, listener: RequestListener?) {
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            listener?.onError(ApiException("", 1002))
            return
        }
        // From here on, every path dismisses progress. The offline return above exits before
        // progress is shown.
        ProgressHelper.showProgress()
        var updateDataBean: UpdateDataBean? = null
        getSessionObservable().flatMap { session: String ->
            val requestMap = JsonObject()
            requestMap.addProperty("spaceId", spaceId)
            // The stored tombstone count is sent along with the delete request.
            requestMap.addProperty("updateCount", getTombstoneUpdateCount(spaceId))
            RetrofitClient.getInstance().apiService.deleteSpace(session, requestMap)
        }
                .doOnNext { updateDataBean = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    val response = updateDataBean
                    if (response != null && response.commonResponse.status == 0) {
                        // On success, the local space is deleted. The value deleteAll emits is not
                        // checked, and each emission dismisses progress and calls onStart.
                        VelviTraDao().deleteAll(arrayListOf(VelviTra(spaceId))).subscribe {
                            ProgressHelper.dismissProgress()
                            listener?.onStart()
                        }
                    } else {
                        ProgressHelper.dismissProgress()
                        // A completion without any response only dismisses progress, and no
                        // callback reaches the listener.
                        if (response != null) {
                            listener?.onError(ApiException(response.commonResponse.msg, response.commonResponse.status))
                        }
                    }
                }
                .doOnError {
                    ProgressHelper.dismissProgress()
                    listener?.onError(ApiException(it.toString(), 1000))
                }
                .subscribe({ }, { })
    }

    /**
     * Sends the guids as spaceIds to expungeSpace. On success, it removes them from the cached
     * list and the local database, then reports.
     */
    fun requestNoteDelete(guids: Array<String>, listener: RequestListener?) {
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            listener!!.onError(ApiException("", 1002))
            return
        }
        ProgressHelper.showProgress()
        var commonResponseBean: CommonResponseBean? = null
        getSessionObservable().flatMap { session: String ->
            val requestMap = JsonObject()
            val spaceIds = JsonArray()
            guids.forEach { spaceIds.add(it) }
            requestMap.add("spaceIds", spaceIds)
            RetrofitClient.getInstance().apiService.expungeSpace(session, requestMap)
        }
                .doOnNext { commonResponseBean = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // The completion action reads the stored response with !!.
                    if (commonResponseBean!!.commonResponse.status != 0) {
                        ProgressHelper.dismissProgress()
                        listener?.onError(ApiException(commonResponseBean!!.commonResponse.msg, commonResponseBean!!.commonResponse.status))
                    } else {
                        // Builds a stub VelviTra for each guid for the batch delete, and drops
                        // each guid from the cached list one by one.
                        val spaceList = ArrayList<VelviTra>()
                        for (guid in guids) {
                            spaceList.add(VelviTra(guid))
                            removeLocalSpace(guid)
                        }
                        VelviTraDao().deleteAll(spaceList)
                                .filter { it }
                                .defaultIfEmpty(false)
                                .subscribe {
                                    ProgressHelper.dismissProgress()
                                    if (it) {
                                        listener?.onStart()
                                    } else {
                                        listener?.onError(ApiException("", 1000))
                                    }
                                }
                    }
                }
                .doOnError {
                    ProgressHelper.dismissProgress()
                    listener?.onError(ApiException(it.toString(), 1000))
                }
                .subscribe({ }, { })
    }

    /**
     * Fetches the space list for one spaceId and passes the whole SpaceBean to onSuccess when the
     * status is 0.
     */
    fun requestSpaceInfo(spaceId: String, listener: ResultListener?) {
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            listener?.onError(ApiException("", 1002))
            return
        }
        var spaceInfo: SpaceBean? = null
        getSessionObservable().flatMap { session: String ->
            val body = JsonObject()
            body.addProperty("spaceId", spaceId)
            RetrofitClient.getInstance().apiService.getSpaceList(session, body)
        }
                .doOnNext { spaceInfo = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    val response = spaceInfo
                    if (response != null && response.commonResponse.status == 0) {
                        listener?.onSuccess(response)
                    } else if (response != null) {
                        listener?.onError(ApiException(response.commonResponse.msg, response.commonResponse.status))
                    }
                }
                .doOnError { listener?.onError(ApiException(it.toString(), 1000)) }
                .subscribe({ }, { })
    }

    /**
     * Emits the session token on an io thread. Later subscribeOn(mainThread) calls in the callers
     * do not change this, because the subscribeOn nearest the source wins; their
     * observeOn(mainThread) brings the callbacks back to the main thread.
     */
    fun getSessionObservable(): Observable<String> {
        return getSessionObservableCleared().observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
    }

    /**
     * Emits the current auth token once and completes, so each flatMap on it issues exactly one
     * request. No scheduler is applied here.
     */
    fun getSessionObservableCleared(): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> { emitter ->
            info("获取session onNext")
            // authToken is read with !! at subscription time.
            emitter.onNext(Global.accountManager().account.authToken!!)
            emitter.onComplete()
        }).onErrorReturnItem(Global.accountManager().account.authToken)
    }

    /**
     * 更改空间邀请权限
     *
     * @param spaceId        空间id
     * @param joinPermission 邀请权限
     * @param listener       回调函数
     */
    fun requestJoinPermissionUpdate(spaceId: String, joinPermission: Int, listener: RequestListener?) {
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            listener?.onError(ApiException("", 1002))
            return
        }
        var updateDataBean: UpdateDataBean? = null
        getSessionObservable().flatMap { session: String ->
            val parameterMap = JsonObject()
            parameterMap.addProperty("spaceId", spaceId)
            parameterMap.addProperty("joinPermission", joinPermission)
            // The notebook update count is sent as updateCount for this permission change.
            parameterMap.addProperty("updateCount", getNoteBookUpdateCount(spaceId))
            RetrofitClient.getInstance().apiService.modifySpaceJoinPermission(session, parameterMap)
        }
                .doOnNext { updateDataBean = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    if (updateDataBean != null && updateDataBean!!.commonResponse.status == 0) {
                        // Local saves start here without a listener, and onStart follows at once
                        // without waiting for them.
                        applySpaceUpdate(updateDataBean)
                        listener?.onStart()
                    } else {
                        listener?.onError(ApiException(updateDataBean?.commonResponse!!.msg, updateDataBean?.commonResponse!!.status))
                    }
                }
                .doOnError { listener?.onError(ApiException(it.toString(), 1000)) }
                .subscribe({ }, { })
    }

    /**
     * 更改空间的名称
     *
     * @param spaceId   空间id
     * @param spaceName 工作空间名称
     * @param listener  回调
     */
    fun requestSpaceRename(spaceId: String, spaceName: String, listener: RequestListener?) {
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            listener?.onError(ApiException("", 1002))
            return
        }
        ProgressHelper.showProgress()
        var updateDataBean: UpdateDataBean? = null
        getSessionObservable().flatMap { session: String ->
            val parameterMap = JsonObject()
            parameterMap.addProperty("name", spaceName)
            parameterMap.addProperty("spaceId", spaceId)
            parameterMap.addProperty("updateCount", getTombstoneUpdateCount(spaceId))
            RetrofitClient.getInstance().apiService.modifySpaceName(session, parameterMap)
        }
                .doOnNext { updateDataBean = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    if (updateDataBean!!.commonResponse.status == 0) {
                        // The wrapper dismisses progress before forwarding either outcome, and
                        // re-wraps errors with code 1000.
                        applySpaceUpdate(updateDataBean, object : RequestListener {
                            override fun onStart() {
                                ProgressHelper.dismissProgress()
                                listener?.onStart()
                            }

                            override fun onError(e: ApiException) {
                                ProgressHelper.dismissProgress()
                                listener?.onError(ApiException(e, 1000))
                            }
                        })
                    } else {
                        ProgressHelper.dismissProgress()
                        listener?.onError(ApiException(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                    }
                }
                .doOnError {
                    ProgressHelper.dismissProgress()
                    listener?.onError(ApiException(it.toString(), 1000))
                }
                .subscribe({ }, { })
    }

    /**
     * Sends the guids as spaceIds to restoreSpace. Whatever the status, it first drops them from
     * the cached space list, then on status 0 refreshes the restored spaces.
     */
    fun requestSpaceGuidsDelete(guids: Array<String>, listener: RequestListener?) {
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            listener!!.onError(ApiException("", 1002))
            return
        }
        ProgressHelper.showProgress()
        var spaceBean: SpaceBean? = null
        getSessionObservable().flatMap { session: String ->
            val requestMap = JsonObject()
            val spaceIds = JsonArray()
            guids.forEach { spaceIds.add(it) }
            requestMap.add("spaceIds", spaceIds)
            RetrofitClient.getInstance().apiService.restoreSpace(session, requestMap)
        }
                .doOnNext { spaceBean = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // 从本地缓存中移除这些空间的更新计数
                    try {
                        val velviTraList = loadSpaceList()
                        // Removes every cached entry whose spaceId is in guids, not just the first
                        // one.
                        velviTraList.spaces.removeAll { guids.contains(it.spaceId) }
                        AppPrefs.putString(Evernote.getAppContext(), "sp_co_space_space_update_count", toJson(velviTraList))
                    } catch (e: Exception) {
                        info(e.toString())
                    }
                    if (spaceBean!!.commonResponse.status == 0) {
                        // After the server accepts, the spaces are checked and each one's member
                        // list is requested with a server count of 0. Completion then posts
                        // VelviTraRequestAllData so that listeners reload everything.
                        checkSpaces(guids.toMutableList())
                                .doOnNext {
                                    for (id in guids) {
                                        // No listener is passed. With a server count of 0, the
                                        // early return in getMemberList fires whenever the stored
                                        // member count is 0 or more, and then no request is made.
                                        getMemberList(id, 0)
                                    }
                                }
                                .subscribe({ }, { }, {
                                    // Progress is dismissed, onStart fires, and the reload
                                    // broadcast is posted only after checkSpaces completes.
                                    ProgressHelper.dismissProgress()
                                    listener?.onStart()
                                    // 发送通知 访问所有接口
                                    RxBus.getDefault().post(VelviTraRequestAllData())
                                })
                    } else {
                        ProgressHelper.dismissProgress()
                        listener?.onError(ApiException(spaceBean!!.commonResponse.msg, spaceBean!!.commonResponse.status))
                    }
                }
                .doOnError {
                    ProgressHelper.dismissProgress()
                    listener?.onError(ApiException(it.toString(), 1000))
                }
                .subscribe({ }, { })
    }

    fun requestSpaceData(spaceId: String, listener: RequestListener?) {
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            listener?.onError(ApiException("", 1002))
            return
        }
        var updateDataBean: UpdateDataBean? = null
        getSessionObservable().flatMap { session: String ->
            val parameterMap = JsonObject()
            parameterMap.addProperty("spaceId", spaceId)
            // The notebook update count is sent as updateCount.
            parameterMap.addProperty("updateCount", getNoteBookUpdateCount(spaceId))
            RetrofitClient.getInstance().apiService.getSpaceData(session, parameterMap)
        }
                .doOnNext { updateDataBean = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    if (updateDataBean!!.commonResponse.status == 0) {
                        // Saving starts without a listener, and the caller's onStart fires without
                        // waiting for it.
                        applySpaceUpdate(updateDataBean)
                        listener?.onStart()
                    } else {
                        listener?.onError(ApiException(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                    }
                }
                .doOnError { listener?.onError(ApiException(it.toString(), 1000)) }
                .subscribe({ }, { })
    }

    /**
     * 结构 Space
     */
    fun applySpaceUpdate(serverUpdateBean: UpdateDataBean?, listener: RequestListener? = null) {
        // A null response is treated as nothing to apply: progress is dismissed and onStart fires.
        if (serverUpdateBean == null) {
            ProgressHelper.dismissProgress()
            listener?.onStart()
            return
        }

        // The response must carry a space, because it is read with !! before any save starts.
        syncSpaceAsync(serverUpdateBean.space!!)

        // A missing part contributes Observable.just(true), so the concat below always has four
        // sources.
        val spaceObservable = serverUpdateBean.space?.let { VelviTraDao().saveItem(SpaceBean.toVelviTra(it)) }
                ?: Observable.just(true)
        val notebooks = serverUpdateBean.notebooks
        val notebooksObservable = if (notebooks != null) {
            SpaceNotebookDao().saveAll(NoteBookListBean.toVelviTraNoteBookList(notebooks))
        } else {
            Observable.just(true)
        }
        val notes = serverUpdateBean.notes
        val notesObservable = if (notes != null) {
            VelviTraNoteRepository().saveAll(NotesMetadataListBean.toVelviTraNote(notes))
        } else {
            Observable.just(true)
        }
        val members = serverUpdateBean.members
        // concat saves the space, then notebooks, then notes, then members, each after the
        // previous one completes. Only after all four does the tombstone sync run with the
        // listener. An error skips the tombstone sync and reports code 1000.
        Observable.concat(
                spaceObservable,
                notebooksObservable,
                notesObservable,
                if (members != null) {
                    SpaceMemberRepository().saveAll(MemberListBean.toCoSpacceMember(members))
                } else {
                    Observable.just(true)
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { syncTombstoneAt(serverUpdateBean.tombstones, listener) }
                .doOnError { listener?.onError(ApiException(it.toString(), 1000)) }
                .subscribe({ }, { })
    }

    /**
     * Starts the detail chain for one space: notebooks first, then notes metadata, then
     * tombstones. An error at any step goes to the listener and stops the chain.
     */
    fun requestNoteBooksForAllData(spaceProto: SpaceProto, listener: RequestListener?, offset: Int? = 0) {
        info("requestNoteBooksForAllData --- ${spaceProto.guid}")
        // The space's notebooksUpdateCount is passed as the server count, so the fetch is skipped
        // when the stored notebook count is already at or above it.
        getNoteBookList(spaceProto.guid, spaceProto.notebooksUpdateCount, offset, object : RequestListener {
            override fun onStart() {
                // The notes step starts only after the notebook step has reported onStart.
                syncNotesMetaAsync(spaceProto, listener)
            }

            override fun onError(e: ApiException) {
                listener?.onError(e)
            }
        })
    }

    private fun syncNotesMetaAsync(bean: SpaceProto, listener: RequestListener?) {
        info("requestNotesMetaForAllData --- ${bean.guid}")
        val spaceId = bean.guid
        // The notes fetch starts at offset 0 and uses the proto's notesUpdateCount as the server
        // count.
        val serverCount = bean.notesUpdateCount
        getNotesMetadataList(spaceId, serverCount, 0, object : RequestListener {
            override fun onStart() {
                syncTombstoneAsync(bean, listener)
            }

            override fun onError(e: ApiException) {
                listener?.onError(e)
            }
        })
    }

    private fun syncTombstoneAsync(bean: SpaceProto, listener: RequestListener?) {
        info("requestTombstoneListForAllData --- ${bean.guid}")
        // The last step of the chain. Its result goes straight to the caller's listener.
        getTombstoneList(bean.guid, bean.tombstoneUpdateCount, 0, object : RequestListener {
            override fun onStart() {
                listener?.onStart()
            }

            override fun onError(e: ApiException) {
                listener?.onError(e)
            }
        })
    }

    /**
     * Loads the full space list, saves the paywall limits, and runs the detail chain for the space
     * whose guid matches spaceId.
     */
    fun requestSpaceDetail(spaceId: String, listener: RequestListener?) {
        info("getSpaceDetailData --- $spaceId")
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            // listener is dereferenced with !! when offline, so it must be non-null in that case.
            listener!!.onError(ApiException("", 1002))
            return
        }
        // This listener only logs errors. Failures of the space-list request are passed to the
        // caller's listener further down.
        val spaceRequestListener = object : ResultListener {
            override fun onError(error: ApiException?) {
                info(error)
            }

            override fun onSuccess(vararg anys: Any?) {
                val spaceBean = anys[0] as SpaceBean
                // Double-checked creation of the shared PayWallConfig, so that at most one
                // instance is created when threads race here.
                if (PayWallConfig.instance == null) {
                    synchronized(PayWallConfig::class.java) {
                        if (PayWallConfig.instance == null) {
                            PayWallConfig.instance = PayWallConfig()
                        }
                    }
                }
                // The paywall and notebook limits from the list response are saved before any
                // per-space work starts.
                PayWallConfig.instance!!.saveNotebookLimit(spaceBean.payWalls, spaceBean.notebookLimit)
                for (space in spaceBean.space) {
                    // The chain starts once for each space with a matching guid. If no space
                    // matches, the caller's listener gets no callback.
                    if (space.guid == spaceId) {
                        requestNoteBooksForAllData(space, object : RequestListener {
                            override fun onStart() {
                                info("getSpaceDetailData --- success $spaceId")
                                listener?.onStart()
                            }

                            override fun onError(e: ApiException) {
                                info("getSpaceDetailData --- failed $spaceId")
                                listener?.onError(e)
                            }
                        })
                    }
                }
            }
        }
        info("进入requestSpaceWithData方法")
        // Set when the list request fails, so the doOnNext below ignores the placeholder SpaceBean
        // emitted in place of a response.
        var spaceListFailed = false
        // zipWith waits until both the token and the local space list have emitted, and passes on
        // only the token. The request therefore does not start before the DAO emits.
        getSessionObservable()
                .zipWith(VelviTraDao().loadCoSpaces(), BiFunction<String, List<VelviTra>, String> { session, _ -> session })
                .observeOn(Schedulers.io())
                .flatMap { session: String ->
                    val body = JsonObject()
                    // An empty body asks for the whole space list.
                    RetrofitClient.getInstance().apiService.getSpaceList(session, body)
                }
                .onErrorReturn {
                    info(it.toString())
                    spaceListFailed = true
                    listener?.onError(ApiException(it.toString(), 1000))
                    // A default SpaceBean keeps the stream alive after the error has been
                    // reported. Because of the flag, it is not treated as a response.
                    SpaceBean()
                }
                .doOnNext {
                    // A status of 0 starts the paywall save and the detail chain. Any other status
                    // reports the server's msg and status.
                    if (!spaceListFailed && it.commonResponse.status == 0) {
                        spaceRequestListener.onSuccess(it)
                    } else if (!spaceListFailed) {
                        listener?.onError(ApiException(it.commonResponse.msg, it.commonResponse.status))
                    }
                }
                .doOnNext { }
                .flatMap { Observable.just(it.commonResponse.status == 0) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { listener?.onError(ApiException(it.toString(), 1000)) }, { })
    }

    /**
     * 获取空间的容量限制
     */
    fun getSpaceLimit(spaceId: String): Observable<SpaceLimitBean> {
        // Offline callers get a default SpaceLimitBean and no request is made. The same default
        // replaces any failure below.
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            return Observable.just(SpaceLimitBean())
        }
        // Uses the unscheduled session source, so the token read and the request run wherever the
        // caller subscribes.
        return getSessionObservableCleared()
                .flatMap { session: String ->
                    val body = JsonObject()
                    body.addProperty("spaceId", spaceId)
                    RetrofitClient.getInstance().apiService.getSpaceLimits(session, body)
                }
                .onErrorReturnItem(SpaceLimitBean())
    }

    /**
     * Because the companion implements AnkoLogger, the unqualified info calls in this class log
     * through it.
     */
    companion object : AnkoLogger {
        /**
         * Exposes instance as a static field to Java callers.
         */
        @JvmField
        var instance: VelviTraRepository? = null

        /**
         * Returns the shared repository, creating it under a class lock if none is set yet.
         */
        @JvmStatic
        fun getInstance(): VelviTraRepository = instance
                ?: synchronized(VelviTraRepository::class.java) { instance ?: VelviTraRepository().also { instance = it } }

        /**
         * Replaces the shared instance. Passing null makes the next getInstance create a fresh
         * repository.
         */
        @JvmStatic
        fun setInstance(repository: VelviTraRepository?) {
            instance = repository
        }
    }
}

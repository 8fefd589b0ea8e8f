package app.velvitra.update

import android.annotation.SuppressLint
import android.text.TextUtils
import app.core.cospace.db.CoSpaceHelper
import app.velvitra.model.VelviTra
import app.velvitra.share.ProgressHelper
import e.s.q.client.RetrofitClient
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import java.util.Arrays

/**
 * Wraps the space REST calls (create, update, members, tombstones, limits) in RxJava chains. Each
 * call reports back through an optional RequestListener or an event bus.
 */
class VelviTraRepository {
    fun createSpace(spaceName: String, listener: RequestListener<CreateSpaceBean>?) {
        // The onNext value is held here so that onComplete can check it. onComplete then reads
        // only the last emitted item.
        val ref = Ref.ObjectRef<CreateSpaceBean>()
        Observable.just(ApiUtils.getSessionPath()).map {
            val param = JsonObject()
            param.addProperty("spaceName", spaceName)
            RetrofitClient.getInstance().apiService.createSpace(it, param)
        }.subscribe({ ref.element = it }, { e -> listener?.onError(ErrorHandler.toApiException(e)) }, Action {
            // Success requires a response, a commonResponse and status 0. Anything else goes to
            // the else branch. That branch dereferences element and commonResponse with !!, so a
            // missing body throws there instead of reaching the listener.
            if (ref.element != null && ref.element!!.commonResponse != null
                    && ref.element!!.commonResponse!!.status == 0) {
                //保存到本地
                val spaceDao = CoSpaceHelper()
                // The space is saved locally before the share update and member fetch run. Both of
                // those read the saved row by guid.
                spaceDao.saveItem(CreateSpaceBean.toVelviTra(ref.element!!))
                        .subscribe {
                            // A false result means the local insert failed. The server-side space
                            // still exists, but its members are not fetched.
                            if (it) {
                                //保存成功
                                doAsync(task = VelviTraShareUpdater(
                                        this, ref.element!!.space!!.guid,
                                        ref.element!!.space!!.spaceUpdateCount))

                                // This fetches the new space's members. It passes the listener on,
                                // so the caller's onStart fires only after the member list is
                                // processed.
                                retryMemberList(ref.element!!.space!!.guid, ref.element!!.space!!.membersUpdateCount, listener)
                            } else {
                                //保存失败
                                listener?.apply {
                                    // The code 1008 pairs with the DATABASE_INSERT_ERROR key.
                                    // Callers can tell a local save failure apart from a server
                                    // status this way.
                                    onError(ErrorHandler.ApiException("DATABASE_INSERT_ERROR", 1008))
                                }
                            }
                        }
            } else {
                listener?.onError(ErrorHandler.ApiException(ref.element!!.commonResponse!!.msg, ref.element!!.commonResponse!!.status))
            }
        })
    }

    fun <T> updateSpace(spaceId: String, listener: RequestListener<T>?) {
        val ref = Ref.ObjectRef<UpdateDataBean>()
        Observable.just(ApiUtils.getSessionPath()).map {
            val param = JsonObject()
            param.addProperty("spaceId", spaceId)
            RetrofitClient.getInstance().apiService.updateSpace(it, param)
        }.subscribe({
            ref.element = it
        }, {
            listener?.onError(ErrorHandler.toApiException(it))
        }, Action {
            // This runs only on completion, and only after onNext has set element. A non-zero
            // status is reported as-is and skips the local update.
            val commonResponse = ref.element!!.commonResponse
            if (commonResponse.status != 0) {
                listener?.apply { onError(ErrorHandler.ApiException(commonResponse.msg, commonResponse.status)) }
            } else {
                val velviTraDao = CoSpaceHelper()
                velviTraDao.updateSpace(spaceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(false)
                        .subscribe({}, {}, Action {
                            // onStart is used here as the success callback, not as a start signal.
                            listener?.onStart()
                            RxBus.getDefault().post(VelviTraRequestAllData())
                        })
            }
            // The progress dialog is dismissed on both status paths of onComplete. The onError
            // path does not dismiss it.
            ProgressHelper.dismissProgress()
        })
    }


    fun retryNotebookList(spaceName: String, notebookNames: List<String>) {
        Observable.just(ApiUtils.getSessionPath()).map {
            val param = JsonObject()
            param.addProperty("spaceName", spaceName)
            val ir = JsonArray()
            // Names are sent in list order. Duplicates and empty strings are sent unchanged.
            notebookNames.forEach { notebookName -> ir.add(notebookName) }
            param.add("notebookNames", ir)
            RetrofitClient.getInstance().apiService.createSpaceWithNotebooks(it, param)
        }.subscribe({}, {})
    }

    fun nextTombstoneList(space: VelviTra) {
        val updateName = getTombstoneUpdateCount(space.guid)
        Observable.just(LoginUtils.getReloginTimes)
                .flatMap { ApiUtils.getSessionPath() }
                .map {
                    val apiRequest = JsonObject()
                    apiRequest.addProperty("spaceId", space.guid)
                    apiRequest.addProperty("updateCount", Integer.valueOf(updateName))
                    val offset = space.spaceOffset
                    // The offset is only sent when positive. A zero offset means the first page,
                    // which the server treats as the default.
                    if (offset > 0) {
                        apiRequest.addProperty("offset", Integer.valueOf(offset))
                    }
                    RetrofitClient.getInstance().apiService.getSpaceUpdates(it, apiRequest)
                }
                .subscribe({
                    // The stored offset is advanced before the tombstones are processed. The next
                    // call of this method then requests the following page.
                    ServiceUtils.updateSpaceOffset(space, it)
                    processTombstones(it.tombstones, null)
                }, {
                })
    }

    /**
     * The results of the local-space subscribe and the request subscribe are not kept. Neither
     * chain can be cancelled from here.
     */
    @SuppressLint("CheckResult")
    fun retryTombstoneList(spaceId: String, updateCount: Int, offset: Int, listener: RequestListener<String>?) {
        CoSpaceHelper().getSpace(spaceId).configDefault().subscribe({
            // The given offset is stored on the local space copy. Paging can then resume from the
            // same point.
            it.spaceOffset = offset
        }, {})
        val ref = Ref.ObjectRef<TombstoneListResponse>()
        Observable.just(ApiUtils.getSessionPath()).map {
            val param = JsonObject()
            // The update count is sent only when positive. Zero or less asks the server without a
            // baseline.
            if (updateCount > 0) {
                param.addProperty("updateCount", Integer.valueOf(updateCount))
            }
            param.addProperty("spaceId", spaceId)
            if (offset > 0) {
                param.addProperty("offset", Integer.valueOf(offset))
            }
            RetrofitClient.getInstance().apiService.getSpaceUpdates(it, param)
        }.subscribe({ ref.element = it }, { e -> listener?.onError(ErrorHandler.ApiException(e!!, 1000)) }, Action {
            processTombstones(ref.element?.tombstones, object : RequestListener<String> {
                override fun onStart() {
                    // Paging: while the server offset is below total, the method calls itself with
                    // the returned offset. For example, offset 50 with total 120 leads to calls at
                    // 50 and 100, then stops. The update count is saved only after the last page.
                    if (ref.element!!.offset < ref.element!!.total) {
                        logi("递归 --- getTombstoneListRequest")
                        retryTombstoneList(spaceId, updateCount, ref.element!!.offset, listener)
                        return
                    }
                    // The count is stored only once every page is handled, so an interrupted run
                    // repeats from the same baseline.
                    updateTombstoneUpdateCount(spaceId, updateCount)
                    listener?.onStart()
                }

                override fun onError(e: ErrorHandler.ApiException) {
                    listener?.onError(e)
                }
            })
        })
    }

    fun retryMemberList(spaceId: String, updatedMemberCount: Int, listener: RequestListener<String>?) {
        CoSpaceHelper().getSpace(spaceId)
                .configDefault()
                .subscribe({
                    // The member offset is reset so the member list is read from its start.
                    it.spaceMemberOffset = 0
                }, { })

        Observable.just(LoginUtils.getReloginTimes)
                .flatMap { ApiUtils.getSessionPath() }
                .map {
                    logi("重试单个共享空间成员列表")
                    val param = JsonObject()
                    param.addProperty("spaceId", spaceId)
                    if (updatedMemberCount > 0) {
                        param.addProperty("updateCount", Integer.valueOf(updatedMemberCount))
                    }
                    RetrofitClient.getInstance().apiService.getSpaceMembers(it, param)
                }
                .subscribe({
                    // A null response or commonResponse is reported as an empty member list, not
                    // as a server error.
                    if (it == null || it.commonResponse == null) {
                        listener?.onError(ErrorHandler.ApiException(ErrorHandler.SPACE_MEMBER_LIST_EMPTY))
                        return@subscribe
                    }
                    if (it.commonResponse!!.status != 0) {
                        listener?.onError(ErrorHandler.ApiException(it.commonResponse!!.msg!!, it.commonResponse!!.status))
                        return@subscribe
                    }
                    // spaceUnprocess is cleared before the members are processed. The space then
                    // counts as handled even if processMember fails later.
                    CoSpaceHelper().getSpace(spaceId)
                            .configDefault()
                            .subscribe({ velviTra ->
                                velviTra.spaceUnprocess = false
                                CoSpaceHelper().saveItem(velviTra)
                            }, {})

                    ServiceUtils.processMember(it)
                    org.greenrobot.eventbus.EventBus.getDefault().post(SpaceMemberListUpdateEvent(spaceId))
                    // The timestamp is taken once, after the members were processed, and stored as
                    // epoch milliseconds in text form.
                    val currentTime = System.currentTimeMillis().toString()
                    CoSpaceHelper().getSpace(spaceId)
                            .configDefault()
                            .subscribe({
                                it.lastMembersUpdateTime = currentTime
                                CoSpaceHelper().saveItem(it)
                            }, { })


                    listener?.onStart()

                }, {
                    listener?.onError(ErrorHandler.toApiException(it))
                })
    }

    private fun updateTombstoneUpdateCount(spaceId: String, updateCount: Int) {
        CoSpaceHelper()
                .getSpace(spaceId)
                .configDefault()
                .subscribe({
                    // The stored value is updateCount + 1. For example, 7 is stored as 8, so the
                    // next sync starts after the handled count.
                    it.setSpaceTombstoneUpdateCount(updateCount + 1)
                    RxBus.getDefault().post(SpaceTombstoneUpdateCountUpdatedEvent(spaceId))
                },
                        { })
    }

    private fun processTombstones(tombstones: List<Tombstone?>?, listener: RequestListener<String>?) {
        // A null or empty list is reported as TOMBSTONE_LIST_EMPTY through the listener. The
        // recursive paging in retryTombstoneList therefore stops on an empty page.
        if (null == tombstones || tombstones.isEmpty()) {
            listener?.onError(ErrorHandler.ApiException(ErrorHandler.TOMBSTONE_LIST_EMPTY))
            return
        }
        DatabaseUtils.updateTombstoneList(tombstones)
        // The highest updateSequenceNum in the batch is kept. For example, the sequence numbers 3,
        // 9 and 5 give 9. Null entries throw through !!.
        var lastHandledUsn = 0
        tombstones.forEach {
            if (lastHandledUsn < it!!.updateSequenceNum) {
                lastHandledUsn = it.updateSequenceNum
            }
        }
        val shareSetting = Settings.getShareSetting()
        // The last handled count is stored only when it stays below the share setting's
        // tombstoneUpdateCount.
        if (shareSetting != null && lastHandledUsn < shareSetting.tombstoneUpdateCount) {
            DSettings(ActivitiesManager.getEvernoteApplication()).setLastHandledTombstoneUpdateCount(lastHandledUsn)
        }
        listener?.onStart()
    }

    fun getCreateSpaceLimit(clearTimes: Int, status: Int) {
        Observable.just(LoginUtils.getReloginTimes)
                .flatMap { ApiUtils.getSessionPath() }
                .map {
                    val apiRequest = JsonObject()
                    apiRequest.addProperty("clearTimes", Integer.valueOf(clearTimes))
                    apiRequest.addProperty("status", Integer.valueOf(status))
                    RetrofitClient.getInstance().apiService.getCreateSpaceLimit(it, apiRequest)
                }
                .subscribe({
                    // Every failure, whether a missing body, a non-zero status or a network error,
                    // posts the same fail event.
                    if (it == null || it.commonResponse == null) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(GetCreateSpaceLimitFailEvent())
                        return@subscribe
                    }
                    if (it.commonResponse!!.status != 0) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(GetCreateSpaceLimitFailEvent())
                        return@subscribe
                    }

                    val velviTraLimit = VelviTraLimit()
                    velviTraLimit
                            .createSpaceLimitId = ApiUtils.getUserId()
                    velviTraLimit.level = it.level

                    // A single-element list holding this user's limit row is passed to
                    // updateSpaceCountLimit.
                    VelviTraLimitDaoUtils.updateSpaceCountLimit(ArrayList<VelviTraLimit>(Arrays.asList<VelviTraLimit>(velviTraLimit)))
                }, {
                    org.greenrobot.eventbus.EventBus.getDefault().post(GetCreateSpaceLimitFailEvent())
                })
    }

    fun loadUpdates(spaceIds: Array<String?>) {
        val ref = Ref.ObjectRef<UpdateDataBean>()
        Observable.just(LoginUtils.getReloginTimes)
                .flatMap { ApiUtils.getSessionPath() }
                .map { session ->
                    val param = JsonObject()
                    val ir = JsonArray()
                    var i = 0
                    while (i < spaceIds.size) {
                        // Null and empty ids are skipped, so the request holds only real ids. An
                        // array of only blanks sends an empty list.
                        if (!TextUtils.isEmpty(spaceIds[i])) {
                            ir.add(spaceIds[i])
                        }
                        ++i
                    }
                    param.add("spaceIds", ir)
                    RetrofitClient.getInstance().apiService.getSpaceUpdates(session, param)
                }.subscribe({ ref.element = it }, { })
    }
}

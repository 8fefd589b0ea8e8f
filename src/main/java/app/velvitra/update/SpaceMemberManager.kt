/*
 * Sends co-space membership requests (exit, owner handling of a join request, member removal,
 * join-permission query, role change, invitation and signed join) and reports each outcome to a
 * listener. Each public method first checks the network, then flatMaps an auth-token observable
 * into a Retrofit call whose JSON body a Function object builds from that token. The chain stores
 * the response in a Ref.ObjectRef holder in doOnNext and forwards stream errors to the listener in
 * doOnError. On completion an Action reads the holder, treats status 0 as success and any other
 * status as an ApiException carrying the server msg and status. Success reaches the listener as
 * onStart, or onSuccess for the join-permission query, and exit, remove, role and invite update
 * the repository or database first.
 */
package app.velvitra.update

import app.velvitra.model.VelviTra
import app.db.repo.VelviTraDao
import e.s.q.client.RetrofitClient
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import e.s.q.listener.ResultListener
import app.text.dispatchEvent
import app.text.newCheckedT
import app.text.putResolvedValue
import com.evernote.Evernote
import com.evernote.account.ServiceLevel
import com.evernote.bezier.ClientUtils
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as Global
import com.evernote.util.ToastUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.InviteUserInfoBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.voicenote.R
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoLogger
import share.dispatch.ShareManager

/**
 * 协空间成员管理
 * 1.增加用户 inviteUsers
 * 2.删除用户 removeUser
 * 3.更新用户状态 updateUserRole
 * 4.查询用户状态 queryUserStatus
 */
class SpaceMemberManager  : SpaceCache(), AnkoLogger {

    /**
     * Despite its name, this method posts the exitSpace request for requestUserId. On success it
     * drops the space locally. When offline, it reports code 1002 through dispatchEvent, only if a
     * listener was given, and sends nothing.
     */
    fun queryUserStatus(spaceId: String, requestUserId: String, listener: RequestListener?) {
        if (DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
            if (listener != null) {
                dispatchEvent("", 1002, listener)
            }
            return
        }
        // Mutable box shared by the doOnNext lambda and ExitSpaceResultAction, so the completion
        // action can read the last response without receiving it as an argument.
        val mResultBean = Ref.ObjectRef<CommonResponseBean>()
        // flatMap with delayErrors false and unbounded concurrency: each token the repository
        // emits starts one exitSpace call, and a failure ends the chain at once.
        var request = VelviTraRepository.getInstance().getAuthTokenObservable().flatMap(ExitSpaceFunc(spaceId,requestUserId),false, Int.MAX_VALUE)
        // The holder must be filled before completion runs; if the request completes without
        // emitting, the !! in ExitSpaceResultAction throws.
        request.doOnNext {response: Any ->
            mResultBean.element =  response as CommonResponseBean
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(ExitSpaceResultAction(mResultBean,listener,spaceId)).doOnError(ErrorForwardConsumer(listener)).subscribe(IgnoreResponseConsumer(),ExitSpaceErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Turns the session token emitted by the auth-token observable into the exitSpace call. The
     * token is used twice, as the request's session argument and as the authToken field of the
     * body.
     */
    class ExitSpaceFunc(private val spaceId: String,private val  requestUserId: String) : Function<Any, ObservableSource<out Any>> {
        override fun apply(session: Any): ObservableSource<out Any> {
            val sessionString = session as String
            val jsonBody = newCheckedT(sessionString, "session")
            jsonBody.addProperty("spaceId", spaceId)
            jsonBody.addProperty("authToken", sessionString)
            jsonBody.addProperty("requestUserId", requestUserId)
            // Called after the three plain fields so that the value it resolves for this spaceId
            // is added under the "updateCount" key of the same body. The same step appears in
            // removal, role change and invitation, but not in join handling or the permission
            // query.
            putResolvedValue(VelviTraRepository.getInstance(), spaceId, jsonBody, "updateCount")
            return RetrofitClient.getInstance().apiService.exitSpace(sessionString, jsonBody)
        }

    }

    /**
     * Runs on completion on the main thread. A nonzero commonResponse status becomes onError.
     * Status 0 removes the space from the repository, then deletes its database row.
     */
    class ExitSpaceResultAction(private val mResultBean: Ref.ObjectRef<CommonResponseBean>, private val listener: RequestListener?, private val spaceId: String) :
            Action {
        override fun run() {
            if (mResultBean.element!!.commonResponse.status != 0) {
                listener?.onError(ErrorHandler.ApiException(mResultBean.element!!.commonResponse.msg, mResultBean.element!!.commonResponse.status))
            } else {
                // The repository entry is removed before the database delete starts, so the space
                // is already gone from the repository even if the delete later fails.
                VelviTraRepository.getInstance().removeLocalSpace(spaceId)
                // The delete's onNext only casts the result. A delete error goes to onError, and
                // only its completion calls onStart, so the listener sees success after both local
                // removals.
                VelviTraDao().deleteItem(VelviTra(spaceId)).subscribe({deleted: Any ->
                    deleted as Boolean
                },{e: Throwable ->
                    listener?.onError(ErrorHandler.toApiException(e))
                }, Action {
                    listener?.onStart()
                }, Functions.emptyConsumer())

            }
        }

    }

    /**
     * doOnError hook for the exit chain. It converts the throwable with
     * ErrorHandler.toApiException, so network and parse failures reach the same onError as server
     * status errors.
     */
    class ErrorForwardConsumer(private val listener: RequestListener?) : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
            listener?.onError(ErrorHandler.toApiException(e))
        }

    }

    /**
     * Terminal onError for the join chain. doOnError has already told the listener, so this
     * consumer only absorbs the throwable, which keeps RxJava from treating the error as
     * unhandled.
     */
    internal class ErrorIgnoreConsumer : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
        }

    }

    /**
     * Terminal onNext for the exit chain. doOnNext has already stored the response, so nothing is
     * done with it here.
     */
    class IgnoreResponseConsumer : Consumer<Any> {
        override fun accept(response: Any) {
            response as CommonResponseBean
        }

    }

    /**
     * Terminal onError for the exit chain. It absorbs the throwable that ErrorForwardConsumer has
     * already reported.
     */
    internal class ExitSpaceErrorIgnorer : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
        }

    }

    /**
     * 由拥有者处理加入协空间请求
     * @param spaceId 协空间id
     * @param requestUserId 申请加入的用户id
     * @param agree 是否同意
     */
    fun handleJoinRequest(spaceId: String, requestUserId: String, agree: Boolean, listener: RequestListener?) {
        // Unlike the other methods, an offline call here returns without notifying the listener.
        if (DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
            return
        }
        // This holder takes the child bean directly, so JoinResultAction reads status and msg
        // without going through commonResponse.
        val mResultBean = Ref.ObjectRef<CommonResponseBean.CommonResponseChildBean>()
        var request = VelviTraRepository.getInstance().getAuthTokenObservable().flatMap(HandleJoinFunc(spaceId,requestUserId,agree),false, Int.MAX_VALUE)
        // the result is reported to the given listener
        request.doOnNext { response: Any ->
            mResultBean.element =  response as CommonResponseBean.CommonResponseChildBean
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(JoinResultAction(mResultBean,listener)).doOnError(ErrorCallbackConsumer(listener)).
        subscribe(
            IgnoreResponseChildConsumer(),ErrorIgnoreConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()
        )
    }

    /**
     * Builds the processJoinRequest body from the space, the applicant and the decision. The
     * acting user's id is read from the current account when apply runs, not when the object is
     * created.
     */
    class HandleJoinFunc (private val spaceId: String,private val  requestUserId: String,private val  agree: Boolean) : Function<Any, ObservableSource<out Any>> {
        override fun apply(session: Any): ObservableSource<out Any> {
            val sessionString = session as String
            val jsonBody = newCheckedT(sessionString, "session")
            jsonBody.addProperty("spaceId", spaceId)
            jsonBody.addProperty("userId", Global.accountManager().account.info().accountId)
            jsonBody.addProperty("requestUserId", requestUserId)
            // The Boolean goes into the JSON body as a boolean property. No updateCount is added
            // to this request.
            jsonBody.addProperty("agree", agree)
            return RetrofitClient.getInstance().apiService.processJoinRequest(sessionString, jsonBody)
        }

    }

    /**
     * Terminal onNext for the join chain. The value was already stored by doOnNext.
     */
    class IgnoreResponseChildConsumer : Consumer<Any> {
        override fun accept(response: Any) {
            response as CommonResponseBean.CommonResponseChildBean
        }

    }

    /**
     * doOnError hook for the join chain. It reports failures of the transport or the stream, not
     * nonzero statuses, which JoinResultAction handles.
     */
    class ErrorCallbackConsumer(private val listener: RequestListener?) : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
            listener?.onError(ErrorHandler.toApiException(e))
        }

    }

    /**
     * Maps the status of the owner's join decision to toasts and navigation, then to the listener.
     * Status 0 is the only path that calls onStart and skips onError.
     */
    class JoinResultAction (private val holder: Ref.ObjectRef<CommonResponseBean.CommonResponseChildBean>, private val listener: RequestListener?) :
            Action {
        override fun run() {
            if (holder.element!!.status == 0) {
                listener?.onStart()
                return
            }
            when (holder.element!!.status) {
                // Five statuses share a branch. Each of them gets exactly one of two toasts, and
                // then the tier carousel is opened.
                11035, 11036, 11038, 11037, 11000 -> {
                    // For example, status 11037 shows the member-limit toast here, skips the next
                    // check, opens the carousel for ServiceLevel.PRO, then falls through to
                    // onError(ApiException(msg, 11037)).
                    if (holder.element!!.status == 11038 || holder.element!!.status == 11037) {
                        ToastUtils.show(R.string.co_space_member_reached_limit_owner)
                    }
                    if (holder.element!!.status == 11035 || holder.element!!.status == 11036 || holder.element!!.status == 11000) {
                        ToastUtils.show(R.string.co_space_reached_maximum_number_owner)
                    }
                    // Uses the visible activity as both launcher and intent context. If no
                    // activity is visible, the safe call skips the launch, but onError still runs
                    // below.
                    Global.visibility().activity?.startActivity(TierCarouselActivity.buildCarouselIntent(Global.accountManager().account, Global.visibility().activity, true, ServiceLevel.PRO, ""))

                }
                // no toast for these statuses
                11021, 11020 -> {

                }
                else -> if (ClientUtils.showErrorToast(holder.element!!.status)) {

                } else {
                    // Reached only for statuses outside the listed groups for which
                    // ClientUtils.showErrorToast returns false.
                    ToastUtils.show(R.string.failed_to_restore);
                }
            }

            // Every nonzero status reaches onError, including the ones that got no toast;
            // with a null listener nothing is called.
            listener?.onError(ErrorHandler.ApiException(holder.element!!.msg, holder.element!!.status))
        }

    }

    /**
     * 删除用户
     */
    fun removeUser(spaceId: String, targetUserId: Int, listener: RequestListener?) {
        // Same offline rule as queryUserStatus: code 1002 goes to the listener when one is given,
        // and no request is made.
        if (DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
            if (listener != null) {
                dispatchEvent("", 1002, listener)
            }
            return
        }
        val mResultBean =Ref.ObjectRef<UpdateDataBean>()
        // Each emitted token becomes one removeMember call. The response is parsed as
        // UpdateDataBean, which UpdateResultAction applies to the repository.
        var request = VelviTraRepository.getInstance().getAuthTokenObservable().flatMap(RemoveUserFunc(spaceId,targetUserId),false, Int.MAX_VALUE)
        request.doOnNext { response: Any ->
            mResultBean.element =  response as UpdateDataBean
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(UpdateResultAction(mResultBean,listener)).doOnError(RemoveUserErrorConsumer(listener)).
        subscribe(
            UpdateIgnoreConsumer(),ErrorSilentConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()
        )
    }


    /**
     * Terminal onError for the removal chain. It absorbs the throwable that
     * RemoveUserErrorConsumer has already reported.
     */
    class ErrorSilentConsumer : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
        }

    }

    /**
     * Terminal onNext for the removal chain. Its only work is the cast.
     */
    class UpdateIgnoreConsumer : Consumer<Any> {
        override fun accept(response: Any) {
            response as UpdateDataBean
        }

    }

    internal class RemoveUserErrorConsumer(private val listener: RequestListener?) : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
            listener?.onError(ErrorHandler.toApiException(e))
        }

    }

    /**
     * Completion action for removal. Status 0 passes the whole response bean to applySpaceUpdate
     * and then calls onStart. Any other status calls only onError.
     */
    class UpdateResultAction (private val holder: Ref.ObjectRef<UpdateDataBean>, private val listener: RequestListener?) :
            Action {
        override fun run() {
            if (holder.element!!.commonResponse.status != 0) {
                listener?.onError(ErrorHandler.ApiException(holder.element!!.commonResponse.msg, holder.element!!.commonResponse.status))
            } else {
                VelviTraRepository.getInstance().applySpaceUpdate(holder.element as UpdateDataBean)
                listener?.onStart()
            }
        }

    }

    /**
     * Body for removeMember: the space, the target user as an Int, and the resolved updateCount,
     * built in that order.
     */
    class RemoveUserFunc (private val spaceId: String,private val  targetUserId: Int) : Function<Any, ObservableSource<out Any>> {
        override fun apply(session: Any): ObservableSource<out Any> {
            val sessionString = session as String
            val jsonBody = newCheckedT(sessionString, "session")
            jsonBody.addProperty("spaceId", spaceId)
            jsonBody.addProperty("targetUserId", targetUserId)
            putResolvedValue(VelviTraRepository.getInstance(), spaceId, jsonBody, "updateCount")
            return RetrofitClient.getInstance().apiService.removeMember(sessionString, jsonBody)
        }

    }

    /**
     * Uses a ResultListener, so the permission value can be returned through onSuccess.
     */
    fun getJoinPermission(spaceId: String, listener: ResultListener?) {
        if (DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
            // The offline case builds the 1002 ApiException here instead of going through
            // dispatchEvent.
            listener?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        val mResultBean =Ref.ObjectRef<JoinPermissionResponseBean>()
        var request = VelviTraRepository.getInstance().getAuthTokenObservable().flatMap(JoinPermissionFunc(spaceId),false, Int.MAX_VALUE)
        request.doOnNext { response: Any ->
            mResultBean.element =  response as JoinPermissionResponseBean
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(JoinPermissionResultAction(mResultBean,listener)).doOnError(JoinPermissionErrorConsumer(listener)).
        subscribe(
            JoinPermissionIgnoreConsumer(),ErrorSinkConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()
        )
    }

    /**
     * doOnError hook for the permission chain. It reports converted stream errors through the
     * ResultListener.
     */
    internal class JoinPermissionErrorConsumer(private val listener: ResultListener?) : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
            listener?.onError(ErrorHandler.toApiException(e))
        }

    }

    /**
     * Terminal onNext for the permission chain. The holder already has the value.
     */
    internal class JoinPermissionIgnoreConsumer : Consumer<Any> {
        override fun accept(response: Any) {
            response as JoinPermissionResponseBean
        }

    }

    /**
     * Terminal onError for the permission chain. It only absorbs the throwable.
     */
    internal class ErrorSinkConsumer : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
        }

    }

    /**
     * The smallest body in the file: only the spaceId, with no updateCount or user fields.
     */
    class JoinPermissionFunc (private val spaceId: String) : Function<Any, ObservableSource<out Any>> {
        override fun apply(session: Any): ObservableSource<out Any> {
            val sessionString = session as String
            val jsonBody = newCheckedT(sessionString, "session")
            jsonBody.addProperty("spaceId", spaceId)
            return RetrofitClient.getInstance().apiService.getJoinPermission(sessionString, jsonBody)
        }

    }

    class JoinPermissionResultAction (private val holder: Ref.ObjectRef<JoinPermissionResponseBean>, private val listener: ResultListener?) :
            Action {
        override fun run() {
            if (holder.element!!.commonResponse.status != 0) {
                listener?.onError(ErrorHandler.ApiException(holder.element!!.commonResponse.msg, holder.element!!.commonResponse.status))
            } else {
                // Passes just the joinPermission field of the response. Nothing local is updated.
                listener?.onSuccess(holder.element!!.joinPermission)
            }
        }

    }

    /**
     * Changes a member's role. The offline handling and the shape of the chain match removeUser,
     * and only the request and its body differ.
     */
    fun updateUserRole(spaceId: String, targetUserId: Int, role: Int, listener: RequestListener?) {
        if (DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
            if (listener != null) {
                dispatchEvent("", 1002, listener)
            }
            return
        }
        val mResultBean =Ref.ObjectRef<UpdateDataBean>()
        var request = VelviTraRepository.getInstance().getAuthTokenObservable().flatMap(UpdateRoleFunc(spaceId,targetUserId,role),false, Int.MAX_VALUE)
        request.doOnNext { response: Any ->
            mResultBean.element =  response as UpdateDataBean
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(UpdateRoleResultAction(mResultBean,listener)).doOnError(UpdateRoleErrorCallbackConsumer(listener)).
        subscribe(
            UpdateRoleIgnoreConsumer(),UpdateRoleErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()
        )

    }

    /**
     * Terminal onError for the role chain. The listener was already called in doOnError.
     */
    internal class UpdateRoleErrorIgnorer : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
        }

    }

    /**
     * Terminal onNext for the role chain. It only casts the value.
     */
    internal class UpdateRoleIgnoreConsumer : Consumer<Any> {
        override fun accept(response: Any) {
            response as UpdateDataBean
        }

    }

    /**
     * doOnError hook for the role chain. It converts the throwable before passing it to onError.
     */
    internal class UpdateRoleErrorCallbackConsumer(private val listener: RequestListener?) : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
            listener?.onError(ErrorHandler.toApiException(e))
        }

    }

    /**
     * Same logic as UpdateResultAction: status 0 applies the returned update to the repository
     * before onStart, and any other status goes to onError.
     */
    internal class UpdateRoleResultAction (private val holder: Ref.ObjectRef<UpdateDataBean>, private val listener: RequestListener?) :
            Action {
        override fun run() {
            if (holder.element!!.commonResponse.status != 0) {
                listener?.onError(ErrorHandler.ApiException(holder.element!!.commonResponse.msg, holder.element!!.commonResponse.status))
            } else {
                VelviTraRepository.getInstance().applySpaceUpdate(holder.element as UpdateDataBean)
                listener?.onStart()
            }
        }

    }

    /**
     * The body for modifySpaceRole carries the target and the new role as Int properties, plus the
     * resolved updateCount.
     */
    internal class UpdateRoleFunc (private val spaceId: String,private val  targetUserId: Int,private val  role: Int) : Function<Any, ObservableSource<out Any>> {
        override fun apply(session: Any): ObservableSource<out Any> {
            val sessionString = session as String
            val jsonBody = newCheckedT(sessionString, "session")
            jsonBody.addProperty("spaceId", spaceId)
            jsonBody.addProperty("targetUserId", targetUserId)
            jsonBody.addProperty("role", role)
            putResolvedValue(VelviTraRepository.getInstance(), spaceId, jsonBody, "updateCount")

            return RetrofitClient.getInstance().apiService.modifySpaceRole(sessionString, jsonBody)
        }
    }

    /**
     * Sends one invite request for all users in the list, and an empty list sends an empty array.
     */
    fun inviteUsers(spaceId: String, userInfos: ArrayList<InviteUserInfoBean>, listener: RequestListener?) {
        if (DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
            // Unlike removeUser, the listener is passed to dispatchEvent without a null check.
            dispatchEvent("", 1002, listener)
            return
        }
        val mResultBean =Ref.ObjectRef<UpdateDataBean>()
        // An anonymous Function that captures the spaceId and userInfos of this call. Its field
        // names come from key properties of this SpaceMemberManager, not from literals.
        var request = VelviTraRepository.getInstance().getAuthTokenObservable().flatMap( object : Function<Any, ObservableSource<out Any>> {
            override fun apply(session: Any): ObservableSource<out Any> {
                            val sessionString = session as String
                            val jsonBody = newCheckedT(sessionString, "session")
                            jsonBody.addProperty(this@SpaceMemberManager.spaceIdKey, spaceId)
                            val invite = JsonArray()
                            // Wraps the whole loop. If building one entry throws, the stack trace
                            // is printed, entries already added stay in the array, and the request
                            // is still sent.
                            try {
                                // Adds one JSON object per invitee, in list order, each with four
                                // fields: the requestUserId, phone, email and role of that entry.
                                for (i in userInfos.indices) {
                                    val param = JsonObject().apply {
                                        this.addProperty(this@SpaceMemberManager.requestUserIdKey, userInfos[i].requestUserId)
                                        this.addProperty(this@SpaceMemberManager.phoneKey, userInfos[i].phone)
                                        this.addProperty(this@SpaceMemberManager.emailKey, userInfos[i].email)
                                        this.addProperty(this@SpaceMemberManager.roleKey, userInfos[i].role)
                                    }
                                    invite.add(param)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // This field name is a literal, while the other keys in this body come
                            // from properties.
                            jsonBody.add("inviteUserInfo", invite)
                            putResolvedValue(VelviTraRepository.getInstance(), spaceId, jsonBody,this@SpaceMemberManager.updateCountKey)
                            return RetrofitClient.getInstance().apiService.invite(sessionString,  jsonBody)
                        }

        },false, Int.MAX_VALUE)
        // Same stream shape as the other methods. InviteUsersResultAction reads the stored
        // UpdateDataBean after completion.
        request.doOnNext { response: Any ->
            mResultBean.element =  response as UpdateDataBean
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(InviteUsersResultAction(mResultBean,listener)).doOnError(ErrorCallbackForwarder(listener)).
        subscribe(
            UpdateDropConsumer(), ErrorSwallowConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()
        )


    }

    /**
     * Terminal onError for the invite chain. ErrorCallbackForwarder has already reported the
     * error.
     */
    class ErrorSwallowConsumer : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
        }

    }

    /**
     * Terminal onNext for the invite chain. It does nothing beyond the cast.
     */
    class UpdateDropConsumer : Consumer<Any> {
        override fun accept(response: Any) {
            response as UpdateDataBean
        }

    }

    /**
     * doOnError hook for the invite chain. It sends the converted throwable to onError.
     */
    class ErrorCallbackForwarder(private val listener: RequestListener?) : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
            listener?.onError(ErrorHandler.toApiException(e))
        }

    }

    /**
     * The success branch is tested first here, but the result matches UpdateResultAction: on
     * status 0 the repository is updated before onStart.
     */
    class InviteUsersResultAction(private val holder: Ref.ObjectRef<UpdateDataBean>, private val listener: RequestListener?) : Action {
        override fun run() {
            if (holder.element!!.commonResponse.status == 0) {
                VelviTraRepository.getInstance().applySpaceUpdate(holder.element as UpdateDataBean)
                listener?.onStart()
            } else {
                listener?.onError(ErrorHandler.ApiException(holder.element!!.commonResponse.msg, holder.element!!.commonResponse.status))
            }
        }

    }


    /**
     * 校验能否加入协空间
     */
    fun verifyInviteSignature(spaceId: String, timestamp: String, key: String, listener: RequestListener?) {
        // Asks to join a space from a timestamp and key. The same listener and offline rules apply
        // as in inviteUsers.
        if (DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
            dispatchEvent("", 1002, listener)
            return
        }
        val mResultBean =Ref.ObjectRef<CommonResponseBean.CommonResponseChildBean>()
        // Calls the getAuthTokenObservable this object has through SpaceCache, whereas the other
        // methods go through VelviTraRepository.getInstance().
        var request = getAuthTokenObservable().flatMap( object : Function<Any, ObservableSource<out Any>> {
            override fun apply(session: Any): ObservableSource<out Any> {
                val sessionString = session as String
                // The key itself is not sent. Only md5Hex of spaceId, timestamp and key joined in
                // that order is sent. For example, spaceId "s1", timestamp "100" and key "k" hash
                // the string "s1100k".
                return RetrofitClient.getInstance().apiService
                    .requestJoinSpace(sessionString, buildJsonBody(
                        Pair(this@SpaceMemberManager.spaceIdKey, spaceId),
                        Pair(this@SpaceMemberManager.timestampKey, timestamp),
                        Pair(this@SpaceMemberManager.keyName, ShareManager.getInstance().md5Hex(spaceId + timestamp + key)),
                    ))
            }
        },false, Int.MAX_VALUE)
        // The response is read as the child bean, so ResponseChildResultAction checks its status
        // directly.
        request.doOnNext { response: Any ->
            mResultBean.element =  response as CommonResponseBean.CommonResponseChildBean
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(ResponseChildResultAction(mResultBean,listener)).doOnError(RequestJoinSpaceErrorConsumer(listener)).
        subscribe(
           ResponseChildIgnoreConsumer(),ErrorDropConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()
        )
    }

    /**
     * Terminal onError for the join-by-signature chain. It only absorbs the throwable.
     */
    class ErrorDropConsumer : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
        }

    }

    /**
     * Terminal onNext for the join-by-signature chain. The holder was filled in doOnNext.
     */
    internal class ResponseChildIgnoreConsumer : Consumer<Any> {
        override fun accept(response: Any) {
            response as CommonResponseBean.CommonResponseChildBean
        }

    }

    /**
     * doOnError hook for requestJoinSpace. It converts stream failures for the listener.
     */
    internal class RequestJoinSpaceErrorConsumer(private val listener: RequestListener?) : Consumer<Any> {
        override fun accept(e: Any) {
            e as Throwable
            listener?.onError(ErrorHandler.toApiException(e))
        }


    }

    /**
     * Status 0 calls onStart and any other status calls onError with the server msg. Nothing local
     * is changed either way.
     */
    internal class ResponseChildResultAction (private val holder: Ref.ObjectRef<CommonResponseBean.CommonResponseChildBean>, private val listener: RequestListener?) :
            Action {
        override fun run() {
            if (holder.element!!.status != 0) {
                listener?.onError(ErrorHandler.ApiException(holder.element!!.msg, holder.element!!.status))
            } else {
                listener?.onStart()
            }
        }

    }

    companion object {
        /**
         * Starts as null and is never created here. Callers must use setInstance before
         * getInstance returns a manager.
         */
        private  var  instance : SpaceMemberManager?=null
        @JvmStatic
        fun getInstance() : SpaceMemberManager? {
            return instance
        }
        @JvmStatic
        fun setInstance(spaceMemberManager: SpaceMemberManager?) {
            // Replaces any earlier instance. Passing null clears it.
            instance = spaceMemberManager
        }
    }

}

/*
 * Declares the HTTP calls to the cooperation-space service as a Retrofit interface, which
 * RetrofitClient.apiService turns into a live proxy bound to its current base URL. Each call sends
 * the caller's JsonObject as the request body through the Gson converter. Each returns an RxJava
 * Observable from the RxJava2 call adapter, so no request goes out until something subscribes. A
 * non-2xx response reaches onError as a retrofit2 HttpException, which ErrorHandler.toApiException
 * maps to an ApiException with code 1006.
 */
package com.velvitra.network.api

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SingleSpaceDataBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponseBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Every path shares the "third/cooperation-space/velvitra/" prefix and is relative, so it resolves
 * against the base URL chosen in RetrofitClient. Each call takes the same access token string
 * under the "auth" name, plus one param object.
 */
interface RetrofitApiService {

    /**
     * The reply arrives as the nested CommonResponseChildBean, the same type processJoinRequest
     * returns, not the outer CommonResponseBean that exitSpace and expungeSpace use.
     */
    @POST("third/cooperation-space/velvitra/requestJoinSpace")
    fun requestJoinSpace(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<CommonResponseBean.CommonResponseChildBean>

    /**
     * Like most write calls in this interface, the reply is parsed into the shared UpdateDataBean,
     * so callers read the outcome from that one type whatever was changed.
     */
    @POST("third/cooperation-space/velvitra/expungeTrash")
    fun expungeTrash(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>

    /**
     * The JsonObject is sent exactly as built and no key is checked on this side, so a missing or
     * misspelled field only shows up in the server's reply.
     */
    @POST("third/cooperation-space/velvitra/getNotebookList")
    fun getNotebookList(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<NoteBookListBean>

    @POST("third/cooperation-space/velvitra/deleteSpace")
    fun deleteSpace(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/velvitra/restoreNote")
    fun restoreNote(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/velvitra/modifySpaceName")
    fun modifySpaceName(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>

    /**
     * Returns its own CreateSpaceBean, while createSpaceAndNotebooks, which also creates a space,
     * returns the generic UpdateDataBean.
     */
    @POST("third/cooperation-space/velvitra/createSpace")
    fun createSpace(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<CreateSpaceBean>

    /**
     * One page of a space's notes, notebooks, members and tombstones, for the sections and
     * offsets named in the request.
     */
    @POST("third/cooperation-space/velvitra/getSingleSpaceData")
    fun getSingleSpaceData(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<SingleSpaceDataBean>

    /**
     * Unlike getSingleSpaceData, whose reply is a SingleSpaceDataBean, this call is parsed into
     * UpdateDataBean.
     */
    @POST("third/cooperation-space/velvitra/getSpaceData")
    fun getSpaceData(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>

    /**
     * exitSpace and expungeSpace are the only calls here that return the outer CommonResponseBean.
     */
    @POST("third/cooperation-space/velvitra/exitSpace")
    fun exitSpace(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<CommonResponseBean>
    @POST("third/cooperation-space/velvitra/moveOutNotebook")
    fun moveOutNotebook(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    @POST("third/cooperation-space/velvitra/createNotebook")
    fun createNotebook(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    @POST("third/cooperation-space/velvitra/deleteNotebook")
    fun deleteNotebook(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    /**
     * The reply uses SpaceBean, the same type as getSpaceList, so both can go through the same
     * parsing path.
     */
    @POST("third/cooperation-space/velvitra/restoreSpace")
    fun restoreSpace(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<SpaceBean>
    @POST("third/cooperation-space/velvitra/stopSpaceShare")
    fun stopSpaceShare(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    /**
     * Returns a JoinPermissionResponseBean, a type no other call here uses, whereas
     * modifySpaceJoinPermission returns UpdateDataBean.
     */
    @POST("third/cooperation-space/velvitra/getJoinPermission")
    fun getJoinPermission(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<JoinPermissionResponseBean>
    @POST("third/cooperation-space/velvitra/processJoinRequest")
    fun processJoinRequest(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<CommonResponseBean.CommonResponseChildBean>
    @POST("third/cooperation-space/velvitra/moveNoteAtSpace")
    fun moveNoteAtSpace(@Header("auth") accessToken:String, @Body param: JsonObject): Observable<UpdateDataBean>
    /**
     * Only this call returns SpaceLimitBean.
     */
    @POST("third/cooperation-space/velvitra/getSpaceLimits")
    fun getSpaceLimits(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<SpaceLimitBean>
    @POST("third/cooperation-space/velvitra/moveInNote")
    fun moveInNote(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    @POST("third/cooperation-space/velvitra/createSpaceAndNotebooks")
    fun createSpaceAndNotebooks(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    @POST("third/cooperation-space/velvitra/deleteNote")
    fun deleteNote(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    @POST("third/cooperation-space/velvitra/modifyNotebookName")
    fun modifyNotebookName(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    /**
     * Members come back as a MemberListBean; any paging or filtering has to be expressed as keys
     * in the JsonObject, since the method takes no other parameters.
     */
    @POST("third/cooperation-space/velvitra/getMemberList")
    fun getMemberList(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<MemberListBean>
    @POST("third/cooperation-space/velvitra/modifySpaceJoinPermission")
    fun modifySpaceJoinPermission(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    @POST("third/cooperation-space/velvitra/modifySpaceRole")
    fun modifySpaceRole(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    /**
     * Returns a GenerateLinkResponseBean, a type no other call here uses.
     */
    @POST("third/cooperation-space/velvitra/generateLink")
    fun generateLink(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<GenerateLinkResponseBean>
    @POST("third/cooperation-space/velvitra/expungeNote")
    fun expungeNote(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    @POST("third/cooperation-space/velvitra/expungeSpace")
    fun expungeSpace(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<CommonResponseBean>
    @POST("third/cooperation-space/velvitra/expungeNotebook")
    fun expungeNotebook(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    /**
     * Note lists come back as NotesMetadataListBean, while notebook lists from getNotebookList
     * come back as NoteBookListBean.
     */
    @POST("third/cooperation-space/velvitra/getNoteList")
    fun getNoteList(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<NotesMetadataListBean>
    @POST("third/cooperation-space/velvitra/moveOutNote")
    fun moveOutNote(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    @POST("third/cooperation-space/velvitra/moveInNotebook")
    fun moveInNotebook(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    @POST("third/cooperation-space/velvitra/invite")
    fun invite(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    /**
     * With the RxJava2 adapter, one response yields one onNext carrying the SpaceBean, followed by
     * onComplete.
     */
    @POST("third/cooperation-space/velvitra/getSpaceList")
    fun getSpaceList(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<SpaceBean>
    @POST("third/cooperation-space/velvitra/removeMember")
    fun removeMember(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<UpdateDataBean>
    /**
     * Tombstones arrive as a TombstoneListResponseBean; as with every call here, a failing HTTP
     * status comes through onError, not as an empty bean.
     */
    @POST("third/cooperation-space/velvitra/getTombstoneList")
    fun getTombstoneList(@Header("auth") accessToken: String, @Body param: JsonObject): Observable<TombstoneListResponseBean>

}

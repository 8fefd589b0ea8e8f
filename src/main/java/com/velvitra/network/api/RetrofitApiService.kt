package com.velvitra.network.api

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceDataResponse
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import e.f.d.t
import i.a.u
import o.j0.a
import o.j0.h_2
import o.j0.l_2

/**
 * Every path shares the "third/cooperation-space/velvitra/" prefix and is relative, so it resolves
 * against the base URL chosen in RetrofitClient. Each call takes the same access token string
 * under the "auth" name, plus one param object.
 */
interface RetrofitApiService {

    /**
     * This returns the nested child bean, as does processJoinRequest, not the outer
     * CommonResponseBean.
     */
    @l_2("third/cooperation-space/velvitra/requestJoinSpace")
    fun requestJoinSpace(@h_2("auth") accessToken: String, @a param: t): u<CommonResponseBean.CommonResponseChildBean>

    /**
     * Most write operations, expungeTrash included, share UpdateDataBean as their response type.
     */
    @l_2("third/cooperation-space/velvitra/expungeTrash")
    fun expungeTrash(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>

    @l_2("third/cooperation-space/velvitra/getNotebookList")
    fun getNotebookList(@h_2("auth") accessToken: String, @a param: t): u<NoteBookListBean>

    @l_2("third/cooperation-space/velvitra/deleteSpace")
    fun deleteSpace(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>

    @l_2("third/cooperation-space/velvitra/restoreNote")
    fun restoreNote(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>

    @l_2("third/cooperation-space/velvitra/modifySpaceName")
    fun modifySpaceName(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>

    @l_2("third/cooperation-space/velvitra/createSpace")
    fun createSpace(@h_2("auth") accessToken: String, @a param: t): u<CreateSpaceBean>

    /**
     * The response type here is SpaceDataResponse, not SpaceBean.
     */
    @l_2("third/cooperation-space/velvitra/getSpaceData")
    fun getSpaceData(@h_2("auth") accessToken: String, @a param: t): u<SpaceDataResponse>

    /**
     * exitSpace and expungeSpace return the outer CommonResponseBean rather than UpdateDataBean.
     */
    @l_2("third/cooperation-space/velvitra/exitSpace")
    fun exitSpace(@h_2("auth") accessToken: String, @a param: t): u<CommonResponseBean>
    @l_2("third/cooperation-space/velvitra/moveOutNotebook")
    fun moveOutNotebook(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/createNotebook")
    fun createNotebook(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/deleteNotebook")
    fun deleteNotebook(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    /**
     * Restoring a space returns a SpaceBean, the same type getSpaceList returns.
     */
    @l_2("third/cooperation-space/velvitra/restoreSpace")
    fun restoreSpace(@h_2("auth") accessToken: String, @a param: t): u<SpaceBean>
    @l_2("third/cooperation-space/velvitra/stopSpaceShare")
    fun stopSpaceShare(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/getJoinPermission")
    fun getJoinPermission(@h_2("auth") accessToken: String, @a param: t): u<JoinPermissionResponseBean>
    @l_2("third/cooperation-space/velvitra/processJoinRequest")
    fun processJoinRequest(@h_2("auth") accessToken: String, @a param: t): u<CommonResponseBean.CommonResponseChildBean>
    @l_2("third/cooperation-space/velvitra/moveNoteAtSpace")
    fun moveNoteAtSpace(@h_2("auth") accessToken:String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/getSpaceLimits")
    fun getSpaceLimits(@h_2("auth") accessToken: String, @a param: t): u<SpaceLimitBean>
    @l_2("third/cooperation-space/velvitra/moveInNote")
    fun moveInNote(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    /**
     * Although this creates a space, it returns UpdateDataBean, while createSpace returns
     * CreateSpaceBean.
     */
    @l_2("third/cooperation-space/velvitra/createSpaceAndNotebooks")
    fun createSpaceAndNotebooks(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/deleteNote")
    fun deleteNote(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/modifyNotebookName")
    fun modifyNotebookName(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/getMemberList")
    fun getMemberList(@h_2("auth") accessToken: String, @a param: t): u<MemberListBean>
    @l_2("third/cooperation-space/velvitra/modifySpaceJoinPermission")
    fun modifySpaceJoinPermission(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/modifySpaceRole")
    fun modifySpaceRole(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/generateLink")
    fun generateLink(@h_2("auth") accessToken: String, @a param: t): u<GenerateLinkResponseBean>
    @l_2("third/cooperation-space/velvitra/expungeNote")
    fun expungeNote(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/expungeSpace")
    fun expungeSpace(@h_2("auth") accessToken: String, @a param: t): u<CommonResponseBean>
    @l_2("third/cooperation-space/velvitra/expungeNotebook")
    fun expungeNotebook(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/getNoteList")
    fun getNoteList(@h_2("auth") accessToken: String, @a param: t): u<NotesMetadataListBean>
    @l_2("third/cooperation-space/velvitra/moveOutNote")
    fun moveOutNote(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/moveInNotebook")
    fun moveInNotebook(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    @l_2("third/cooperation-space/velvitra/invite")
    fun invite(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    /**
     * The list endpoint returns a single SpaceBean, not a list type.
     */
    @l_2("third/cooperation-space/velvitra/getSpaceList")
    fun getSpaceList(@h_2("auth") accessToken: String, @a param: t): u<SpaceBean>
    @l_2("third/cooperation-space/velvitra/removeMember")
    fun removeMember(@h_2("auth") accessToken: String, @a param: t): u<UpdateDataBean>
    /**
     * Deleted items come back as TombstoneListResponse, separate from the note and notebook list
     * types.
     */
    @l_2("third/cooperation-space/velvitra/getTombstoneList")
    fun getTombstoneList(@h_2("auth") accessToken: String, @a param: t): u<TombstoneListResponse>

}

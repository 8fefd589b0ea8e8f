package com.obnevio.retrofit.bean.velvitra

/**
 * One page of a single space's child data: each section is present only when the request asked
 * for it, and carries its own total and offset for paging.
 */
class SingleSpaceDataBean : CommonResponseBean() {
    var noteList: NotesMetadataListBean? = null
    var notebookList: NoteBookListBean? = null
    var memberList: MemberListBean? = null
    var tombstoneList: TombstoneListResponseBean? = null
}

package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable

/** Where a note of a space stands, as the server sends it. */
class NoteProto : Serializable {
    var guid: String? = null
    var notebookId: String? = null
    var spaceId: String? = null
    var hasOuterUser: Boolean? = null
    var outerUserCount: Int? = null
    var isActive: Boolean? = null
}

package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable

/** A notebook of a space as the server sends it. */
class NoteBookBean : Serializable {
    var guid: String? = null
    var name: String? = null
    var spaceId: String? = null
    var createUserId: String? = null
    var updateUserId: String? = null
    var createTime: Long? = null
    var updateTime: Long? = null
    var hasOuter: Boolean? = null
    var isActive: Boolean? = null
}

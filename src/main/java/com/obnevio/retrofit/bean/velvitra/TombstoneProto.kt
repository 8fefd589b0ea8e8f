package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable

/** Something deleted in a space: type 1 a space, 2 a notebook, 3 a note, 4 a member. */
class TombstoneProto : Serializable {
    var guid: String? = null
    var spaceId: String? = null
    var type: Int = 0
    var updateSequenceNum: Int = 0
}

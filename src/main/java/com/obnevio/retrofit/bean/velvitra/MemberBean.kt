package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable

/** A member of a space as the server sends it. */
class MemberBean : Serializable {
    var userId: String? = null
    var spaceId: String? = null
    var profileInfo: ProfileInfo? = null
    var role: Int? = null
    var joinTime: Long? = null
    var isActive: Boolean? = null

    /** The name and picture a user shows. */
    class ProfileInfo : Serializable {
        var iconUrl: String? = null
        var nickName: String? = null
    }
}

package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable

/** One person invited to a space and the role offered. */
class InviteUserInfoBean : Serializable {
    var requestUserId: Int = 0
    var email: String? = null
    var phone: String? = null
    var role: Int = 0
}

package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable

/**
 * The envelope of every space response: its commonResponse says whether the call went through
 * (status 0) and why not.
 */
open class CommonResponseBean : Serializable {
    var commonResponse: CommonResponseChildBean = CommonResponseChildBean()

    class CommonResponseChildBean : Serializable {
        var status: Int = 0
        var msg: String = ""
        var commonCode: String? = null
    }
}

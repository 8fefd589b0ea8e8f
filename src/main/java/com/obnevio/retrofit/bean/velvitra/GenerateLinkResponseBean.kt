package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable

/** The link that invites someone to a space. */
class GenerateLinkResponseBean : CommonResponseBean(), Serializable {
    var url: String? = null
}

package com.obnevio.retrofit.bean.velvitra

/** The limits of one space; the defaults stand when the server can't be asked. */
class SpaceLimitBean : CommonResponseBean() {
    var level: Int = 0
}

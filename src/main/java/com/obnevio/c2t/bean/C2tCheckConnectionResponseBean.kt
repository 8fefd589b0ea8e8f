/*
 * Connection check response: common response fields plus a required data payload.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean

@Keep
data class C2tCheckConnectionResponseBean(
    val data: C2tCheckConnectionDataBean
): CommonResponseBean()

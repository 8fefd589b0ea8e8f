/*
 * Reply to a follow-status query, carrying both follow flags on top of the shared
 * CommonResponseBean fields.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean

@Keep
data class EverHubGetFollowStatusResponse(val isFollowed: Boolean, val isFollowing: Boolean) :CommonResponseBean(){
    override fun toString(): String {
        return "EverHubGetFollowStatusResponse(isFollowed=$isFollowed, isFollowing=$isFollowing)"
    }
}

/*
 * Gson-style payload for one page of follower entries, either part of which may be null.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverHubFollowListResponse(val follower: ArrayList<EverHubFollowUser>?, val pagination: NotePagination?){
    override fun toString(): String {
        return "EverHubFollowListResponse(follower=$follower, pagination=$pagination)"
    }
}

/*
 * One row in a follow list: an optional blog user plus three relationship flags relative to the
 * viewer.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverHubFollowUser(val  blogUser: BlogUser? = null, val isFollowed: Boolean, val isFollowing: Boolean, val isViewer: Boolean){
    override fun toString(): String {
        return "EverHubFollowUser(blogUser=$blogUser, isFollowed=$isFollowed, isFollowing=$isFollowing, isViewer=$isViewer)"
    }
}

/*
 * Serializable bundle of a user's profile and four counters, so it can be passed whole, for
 * example inside an Intent or Bundle.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class EverHubShareUserInfo(val userInfo: CommonUserInfo, val followedCount: Int, val followingCount: Int, val likeAndSaveCount: Int,
                                val publishNoteCount: Int): Serializable{
    override fun toString(): String {
        return "EverHubShareUserInfo(userInfo=$userInfo, followedCount=$followedCount, followingCount=$followingCount, likeAndSaveCount=$likeAndSaveCount, publishNoteCount=$publishNoteCount)"
    }
}

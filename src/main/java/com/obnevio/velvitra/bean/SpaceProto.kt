/*
 * Holds one space's fields as received. Every field except the five update counters is nullable
 * and starts null.
 */
package com.obnevio.velvitra.bean

import com.obnevio.retrofit.bean.velvitra.MemberBean
import java.io.Serializable

/** A space as the server sends it, with the update counts of its parts. */
class SpaceProto : Serializable {
    var guid: String? = null
    var name: String? = null
    var joinPermission: Int? = null
    var ownerId: String? = null
    var createUser: MemberBean.ProfileInfo? = null
    var updateUserId: Long? = null
    var updateUser: MemberBean.ProfileInfo? = null
    var createTs: Long? = null
    var updateTs: Long? = null
    var isSharing: Boolean? = null
    var noteCount: Int? = null
    var isActive: Boolean? = null
    var isTombstone: Boolean? = null
    var shardId: String? = null
    /**
     * Unlike the fields above, the counters are non-null Ints that start at 0, so reading one
     * never needs a null check.
     */
    var spaceUpdateCount: Int = 0
    var notebooksUpdateCount: Int = 0
    var notesUpdateCount: Int = 0
    var membersUpdateCount: Int = 0
    var tombstoneUpdateCount: Int = 0
}

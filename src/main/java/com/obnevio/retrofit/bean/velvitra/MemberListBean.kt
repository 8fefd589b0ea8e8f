/*
 * Holds one page of members with its total and offset, and converts member beans into
 * VelviTraMember objects.
 */
package com.obnevio.retrofit.bean.velvitra

import app.velvitra.model.VelviTraMember

import java.util.ArrayList

class MemberListBean : CommonResponseBean() {
    var total: Int = 0
    var offset: Int = 0
    var members: ArrayList<MemberBean> = ArrayList()

    companion object {
        // Produces one entry per member, in input order; profileInfo is read with !!, so every
        // member must carry one or the whole call throws NullPointerException.
        fun toCoSpacceMember(members: ArrayList<MemberBean>): ArrayList<VelviTraMember> {
            val userList = ArrayList<VelviTraMember>()
            for (i in members.indices) {
                userList.add(
                        VelviTraMember(
                                userId = members[i].userId,
                                spaceId = members[i].spaceId,
                                avatarUrl = members[i].profileInfo!!.iconUrl,
                                userName = members[i].profileInfo!!.nickName,
                                role = members[i].role,
                                joinTime = members[i].joinTime,
                                active = members[i].isActive
                        )
                )
            }
            return userList
        }
    }
}

/*
 * Wraps a space-creation response and converts its single SpaceProto into the app's VelviTra
 * model.
 */
package com.obnevio.retrofit.bean.velvitra

import app.velvitra.model.VelviTra
import com.obnevio.velvitra.bean.SpaceProto

import java.io.Serializable

class CreateSpaceBean : CommonResponseBean(), Serializable {
    /**
     * Starts as an empty SpaceProto rather than null.
     */
    var space: SpaceProto = SpaceProto()

    companion object {
        // A missing create or update user gives an empty name, updateUserId becomes its string
        // form, and the remaining fields are copied as they are.
        fun toVelviTra(bean: CreateSpaceBean): VelviTra {
            return VelviTra(
                    guid = bean.space.guid,
                    name = bean.space.name,
                    joinPermission = bean.space.joinPermission,
                    ownerUserId = bean.space.ownerId,
                    ownerUserName = bean.space.createUser?.nickName ?: "",
                    updateUserId = bean.space.updateUserId.toString(),
                    updateUserName = bean.space.updateUser?.nickName ?: "",
                    createTime = bean.space.createTs,
                    updateTime = bean.space.updateTs,
                    isSharing = bean.space.isSharing,
                    noteCount = bean.space.noteCount,
                    isActive = bean.space.isActive,
                    isTombstone = bean.space.isTombstone,
                    shardId = bean.space.shardId
            )
        }
    }
}

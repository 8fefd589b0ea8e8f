/*
 * Holds a response that lists spaces, together with a notebook limit, a monolithUsn value and
 * pay-wall data, and converts those spaces into VelviTra objects. toVelviTra maps one SpaceProto,
 * and toVelviTraList maps a whole bean's space list in order. Both follow the same rules: an
 * absent create or update user gives an empty name, and updateUserId is stored as text.
 */
package com.obnevio.retrofit.bean.velvitra

import app.velvitra.model.VelviTra
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.velvitra.bean.SpaceProto

import java.io.Serializable
import java.util.ArrayList

class SpaceBean : CommonResponseBean(), Serializable {
    /**
     * Initial value for notebookLimit, 250.
     */
    private val NOTEBOOK_LIMIT_DEFAULT = 250
    var space: ArrayList<SpaceProto> = ArrayList()
    var notebookLimit: Int = NOTEBOOK_LIMIT_DEFAULT
    /**
     * Nullable, and starts at -1 rather than null.
     */
    var monolithUsn: Int? = -1
    var payWalls: PayWalls? = null

    companion object {
        /**
         * Same field mapping as CreateSpaceBean.toVelviTra, but it takes a bare SpaceProto; a
         * change to one mapping has to be made in all three places.
         */
        fun toVelviTra(bean: SpaceProto): VelviTra {
            // An absent createUser or updateUser gives an empty string for the matching name.
            return VelviTra(
                    guid = bean.guid,
                    name = bean.name,
                    joinPermission = bean.joinPermission,
                    ownerUserId = bean.ownerId,
                    ownerUserName = bean.createUser?.nickName ?: "",
                    updateUserId = bean.updateUserId.toString(),
                    updateUserName = bean.updateUser?.nickName ?: "",
                    createTime = bean.createTs,
                    updateTime = bean.updateTs,
                    isSharing = bean.isSharing,
                    noteCount = bean.noteCount,
                    isActive = bean.isActive,
                    isTombstone = bean.isTombstone,
                    shardId = bean.shardId
            )
        }

        /**
         * Repeats the toVelviTra mapping for each entry instead of calling it, keeping the order of
         * bean.space; notebookLimit, monolithUsn and payWalls are not carried over.
         */
        fun toVelviTraList(bean: SpaceBean): ArrayList<VelviTra> {
            val spaceList = ArrayList<VelviTra>()
            // Walks bean.space by index; an empty space list returns an empty list.
            for(i in 0 until bean.space.size) {
                spaceList.add(
                        VelviTra(
                                guid = bean.space[i].guid,
                                name = bean.space[i].name,
                                joinPermission = bean.space[i].joinPermission,
                                ownerUserId = bean.space[i].ownerId,
                                ownerUserName = bean.space[i].createUser?.nickName ?: "",
                                updateUserId = bean.space[i].updateUserId.toString(),
                                updateUserName = bean.space[i].updateUser?.nickName ?: "",
                                createTime = bean.space[i].createTs,
                                updateTime = bean.space[i].updateTs,
                                isSharing = bean.space[i].isSharing,
                                noteCount = bean.space[i].noteCount,
                                isActive = bean.space[i].isActive,
                                isTombstone = bean.space[i].isTombstone,
                                shardId = bean.space[i].shardId
                        )
                )
            }

            return spaceList
        }
    }
}

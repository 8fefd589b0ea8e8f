/*
 * Holds one page of notebooks from a list response and maps its entries to VelviTraNotebook
 * objects.
 */
package com.obnevio.retrofit.bean.velvitra

import app.velvitra.model.VelviTraNotebook

import java.io.Serializable
import java.util.ArrayList

class NoteBookListBean : CommonResponseBean(), Serializable {
    /**
     * total and offset describe paging only; the conversion below does not read them.
     */
    var total: Int = 0
    var offset: Int = 0
    var notebooks: ArrayList<NoteBookBean> = ArrayList()

    companion object {
        // Builds a new list in input order, one VelviTraNotebook per entry; an empty input gives an
        // empty list.
        fun toVelviTraNoteBookList(notebooks: ArrayList<NoteBookBean>):ArrayList<VelviTraNotebook> {
            val array = ArrayList<VelviTraNotebook>()
            notebooks.forEach {
                // Only the named fields are carried over, and isActive is stored as active.
                array.add(VelviTraNotebook(
                        guid = it.guid,
                        name = it.name,
                        spaceId = it.spaceId,
                        createUserId = it.createUserId,
                        updateUserId = it.updateUserId,
                        createTime = it.createTime,
                        updateTime = it.updateTime,
                        hasOuter = it.hasOuter,
                        active = it.isActive
                ))
            }

            return array
        }

    }
}

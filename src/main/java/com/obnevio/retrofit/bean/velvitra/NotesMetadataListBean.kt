/*
 * Holds one page of note metadata and maps each NoteProto to a VelviTraNote.
 */
package com.obnevio.retrofit.bean.velvitra

import app.velvitra.model.VelviTraNote

import java.util.ArrayList

class NotesMetadataListBean : CommonResponseBean() {
    var total: Int = 0
    var offset: Int = 0
    var noteMetadata: ArrayList<NoteProto> = ArrayList()

    companion object {
        // Keeps input order; notebookId is stored as spaceNotebookGuid and isActive as active, and
        // total and offset are not used.
        fun toVelviTraNote(noteMetadata: ArrayList<NoteProto>): ArrayList<VelviTraNote> {
            val array = ArrayList<VelviTraNote>()
            noteMetadata.forEach {
                array.add(VelviTraNote(
                        guid = it.guid,
                        spaceNotebookGuid = it.notebookId,
                        spaceId = it.spaceId,
                        hasOuterUser = it.hasOuterUser,
                        outerUserCount = it.outerUserCount,
                        active = it.isActive
                ))
            }

            return array
        }

    }
}

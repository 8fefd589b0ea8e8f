package com.obnevio.retrofit.bean.velvitra

import com.obnevio.velvitra.bean.SpaceProto
import java.io.Serializable
import java.util.ArrayList

/**
 * The answer of a space write or of a space's data: the envelope and what changed in the space
 * (each part null when the answer holds none).
 */
class UpdateDataBean : CommonResponseBean(), Serializable {
    var space: SpaceProto? = null
    var notebooks: ArrayList<NoteBookBean>? = null
    var notes: ArrayList<NoteProto>? = null
    var members: ArrayList<MemberBean>? = null
    var tombstones: ArrayList<TombstoneProto>? = null
}

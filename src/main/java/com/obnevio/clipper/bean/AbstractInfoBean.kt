package com.obnevio.clipper.bean

/**
 * The page summary that the clipper's script returns as JSON, shown at the top of a clipped note.
 */
class AbstractInfoBean {
    var summary: String? = null
    var characterNumber: String? = null
    var imageNum: Int = 0
    var readTime: Int = 0
    var evaluationLink: String? = null
}

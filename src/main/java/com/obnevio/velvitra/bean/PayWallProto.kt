/*
 * Holds one plan's four space limits as mutable, Java-serializable fields. createPayWallProto is
 * static to Java callers through @JvmStatic, and builds a proto with all four limits set in one
 * call.
 */
package com.obnevio.velvitra.bean

import java.io.Serializable

/** The limits of one plan's spaces; -1 is no limit. */
class PayWallProto : Serializable {
    var memberCountLimit: Int = 0
    var spaceCountLimit: Int = 0
    var sharableCountLimit: Int = 0
    var notebookLimit: Int = 0

    companion object {
        @JvmStatic
        fun createPayWallProto(memberCountLimit: Int, spaceCountLimit: Int, sharableCountLimit: Int, notebookLimit: Int) =
            PayWallProto().also {
                it.memberCountLimit = memberCountLimit
                it.spaceCountLimit = spaceCountLimit
                it.sharableCountLimit = sharableCountLimit
                it.notebookLimit = notebookLimit
            }
    }
}

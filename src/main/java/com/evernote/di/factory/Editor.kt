/*
 * Lists the editors, each with a numeric id, a version string, Uno and CE flags, and a file URL
 * that starts as the Geometry value of the same name. fileUrl is mutable state shared by every
 * user of the entry: load callbacks overwrite it with a downloaded URL or restore it from
 * fileUrlOf. next() wraps around, so SUPERNOTE_TEMPLATE.next() is CE_UNO.
 */
package com.evernote.di.factory

/**
 * 编辑器类型与地址
 *
 * @see fileUrlOf
 */
enum class Editor(internal val id: Int, var fileUrl: String, val version: String, val isUno: Boolean, val isCe: Boolean) {
    CE_UNO(0, Geometry.CE_UNO.value, "1", true, true),
    CE_CLASSIC(1, Geometry.CE_CLASSIC.value, "1", false, true),
    NATIVE(2, Geometry.NATIVE.value, "NATIVE-1.0", false, false),
    CE_UNO_DOWNLOAD_LATEST(3, Geometry.CE_UNO_DOWNLOAD_LATEST.value, "latest", true, true),
    MIND_MAP(4, Geometry.MIND_MAP.value, "1", true, true),
    SUPERNOTE_TEMPLATE(5, Geometry.SUPERNOTE_TEMPLATE.value, "1", true, true);

    /** The editor after this one in declaration order, wrapping to the first: the next one to try. */
    fun next(): Editor = values()[(ordinal + 1) % values().size]

    companion object {
        private val lookup = values().associateBy(Editor::id)
        @JvmField
        val DEFAULT = CE_UNO

        /**
         * Returns the starting URL rather than the current fileUrl, so callers can restore a
         * default or tell a downloaded URL apart from it.
         */
        fun fileUrlOf(editor: Editor): String {
            return when (editor) {
                CE_UNO -> Geometry.CE_UNO.value
                CE_CLASSIC -> Geometry.CE_CLASSIC.value
                NATIVE -> Geometry.NATIVE.value
                CE_UNO_DOWNLOAD_LATEST -> Geometry.CE_UNO_DOWNLOAD_LATEST.value
                MIND_MAP -> Geometry.MIND_MAP.value
                SUPERNOTE_TEMPLATE -> Geometry.SUPERNOTE_TEMPLATE.value
            }
        }
    }
}

/*
 * Maps block type strings to enum constants, and falls back to UNKNOWN for any string no constant
 * carries.
 */
package note.blocks

import android.text.TextUtils

enum class BlockType(val type: String) {
    TABLE("table"),
    SMART_TABLE("smarttable"),
    BOOKMARK("bookmark"),
    CALLOUT("callout"),
    CODE_BLOCK("codeblock"),
    PARAGRAPH(""),
    BLOCK_QUOTE("blockquote"),
    HEADER1(""),
    HEADER2(""),
    HEADER3(""),
    TODOLIST("todolist"),
    OL(""),
    UL(""),
    ONLINE_VIDEO("onlinevideo"),
    /**
     * 未识别的block类型
     */
    UNKNOWN("unknown");

    companion object {
        /**
         * 根据[type]取出相应的[BlockType],如果没有,则返回[UNKNOWN]
         */
        fun fromType(type: String?): BlockType {
            // find returns the first match in declaration order, so an empty type resolves to
            // PARAGRAPH even though later constants share that string; null matches nothing and
            // gives UNKNOWN.
            return BlockType.values().find {
                TextUtils.equals(type, it.type)
            } ?: UNKNOWN
        }
    }
}

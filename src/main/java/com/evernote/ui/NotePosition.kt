/*
 * Value type for a note's group, its child index and its flat position in the expanded list. Two
 * instances are equal only when all three fields match.
 */
package com.evernote.ui

/**
 * 分组位置、子项位置及展开后的平铺位置
 */
internal class NotePosition(val group: Int, val child: Int, val flatPos: Int) {

    override fun equals(other: Any?) = this === other || (other is NotePosition && group == other.group && child == other.child && flatPos == other.flatPos)

    override fun hashCode(): Int {
        var result = group.hashCode()
        result = result * 31 + child.hashCode()
        // The hash mixes the same three fields that equals compares, so equal positions give equal
        // hashes.
        result = result * 31 + flatPos.hashCode()
        return result
    }

    override fun toString() = "Position(group=$group, child=$child, flatPos=$flatPos)"

    companion object {
        /**
         * Because comparison is by value, a new NotePosition(MIN_VALUE, MIN_VALUE, -1) equals
         * ORIGIN.
         */
        val ORIGIN = NotePosition(Integer.MIN_VALUE, Integer.MIN_VALUE, -1)
    }
}

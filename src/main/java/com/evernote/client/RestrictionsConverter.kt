/*
 * Packs a workspace's six restriction flags into one Int and unpacks them again; each flag owns a
 * distinct power-of-two bit, so the two functions invert each other for values 0 to 63.
 */
package com.evernote.client

import com.evernote.workspace2.WorkspaceRestrictions

/**
 * A workspace's restrictions as the bits of its workspace_restrictions column, and back: one bit
 * a restriction, in the order of the struct's fields.
 */
object RestrictionsConverter {
    /**
     * The masks are distinct powers of two, so OR-ing them never overlaps.
     */
    private const val NO_UPDATE_NAME = 1
    private const val NO_CREATE_NOTEBOOKS = 2
    private const val NO_MANAGE_SHARES = 4
    private const val NO_CAN_MOVE_NOTEBOOK = 8
    private const val NO_UPDATE_TYPE = 16
    private const val NO_UPDATE_DESCRIPTION = 32

    @JvmStatic
    fun toInt(restrictions: WorkspaceRestrictions): Int {
        // With only isNoUpdateName and isNoManageShares set, the result is 1 or 4 = 5.
        var bits = 0
        if (restrictions.isNoUpdateName) bits = bits or NO_UPDATE_NAME
        if (restrictions.isNoCreateNotebooks) bits = bits or NO_CREATE_NOTEBOOKS
        if (restrictions.isNoManageShares) bits = bits or NO_MANAGE_SHARES
        if (restrictions.isNoCanMoveNotebook) bits = bits or NO_CAN_MOVE_NOTEBOOK
        if (restrictions.isNoUpdateType) bits = bits or NO_UPDATE_TYPE
        if (restrictions.isNoUpdateDescription) bits = bits or NO_UPDATE_DESCRIPTION
        return bits
    }

    @JvmStatic
    fun toWorkspaceRestrictions(bits: Int): WorkspaceRestrictions {
        val restrictions = WorkspaceRestrictions()
        // The infix and binds tighter than !=, so this tests (bits and 1) != 0. Bits outside the
        // six masks are ignored: 64 decodes to all-false and encodes back to 0.
        restrictions.isNoUpdateName = bits and NO_UPDATE_NAME != 0
        restrictions.isNoCreateNotebooks = bits and NO_CREATE_NOTEBOOKS != 0
        restrictions.isNoManageShares = bits and NO_MANAGE_SHARES != 0
        restrictions.isNoCanMoveNotebook = bits and NO_CAN_MOVE_NOTEBOOK != 0
        restrictions.isNoUpdateType = bits and NO_UPDATE_TYPE != 0
        restrictions.isNoUpdateDescription = bits and NO_UPDATE_DESCRIPTION != 0
        return restrictions
    }
}

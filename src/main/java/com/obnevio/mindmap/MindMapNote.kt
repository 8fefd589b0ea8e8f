/*
 * Builds the JSON body of a new mind map note and wraps it in ENML, where it sits inside a hidden
 * center element. It also picks and stores the per-note view mode. The mode depends on
 * hasOutlinePermission, which reads the current account's plan, and on a stored integer keyed by
 * note guid. saveMode writes that same key, so both functions must keep the key prefix in step.
 */
package com.obnevio.mindmap

import android.content.Context
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.account.AccountPlan
import com.evernote.client.AbstractAccount
import com.evernote.util.AppLocator as Global
import com.obnevio.mindmap.permission.PermissionType
import com.obnevio.voicenote.R

/**
 * 新建脑图笔记 content
 */
internal fun defaultNoteContent(): String {
    // A single root node with id "1", named with the localized untitled string.
    val jsonData = """
        {"id":"1","name":"${Evernote.getAppContext().getString(R.string.untitled_mindmap)}"}
    """.trimIndent()
    return wrapInEnml(jsonData)
}

internal fun wrapInEnml(jsonData: String): String {
    val ENML_HEADER = """ 
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>"""
    val ENML_FOOTER = """</center>
             </en-note>
            """
    // trimIndent drops the whitespace-only first line and the common indent, which leaves the JSON
    // directly after the center tag.
    return (ENML_HEADER + jsonData + ENML_FOOTER).trimIndent()
}

internal fun currentMode(context: Context, account: AbstractAccount?, guid: String?): MindMapMode2 {
    return if (account == null) {
        MindMapMode2.MIND
    } else if (guid == null || !hasOutlinePermission()) {
        if (hasOutlinePermission()) MindMapMode2.OUTLINE else MindMapMode2.MIND
    } else {
        val saveValue = AppPrefs.getInt(
            context,
            "MindMapModeKey_" + guid,
            -1
        )
        if (saveValue == -1) {
            if (hasOutlinePermission()) MindMapMode2.OUTLINE else MindMapMode2.MIND
        } else {
            // A stored 0 maps to MIND, and any other stored value maps to OUTLINE.
            if (saveValue == 0) MindMapMode2.MIND else MindMapMode2.OUTLINE
        }
    }
}

internal fun saveMode(context: Context, account: AbstractAccount?, guid: String?, mode: MindMapMode2) {
    if (account == null || guid == null) return
    // Without permission, OUTLINE is not stored, so any earlier saved mode for the note stays.
    if(!hasOutlinePermission()&& mode == MindMapMode2.OUTLINE) return
    AppPrefs.putInt(context, "MindMapModeKey_" + guid, mode.value)
}

internal fun hasOutlinePermission(): Boolean {
    val permission = PermissionType.PERMISSION_OUTLINE
    val accountType = Global.accountManager().account.accountPlan
    var permissions = 0
    // The outline flag is added only for PRO, and the final check requires every bit of that flag
    // to be in the mask.
    if (accountType == AccountPlan.PRO) {
        permissions = PermissionType.PERMISSION_OUTLINE.value or permissions
    }
    if (accountType == AccountPlan.PREMIUM || accountType == AccountPlan.PRO) {
        permissions = PermissionType.PERMISSION_EXPORT_IMG.value or permissions
        permissions = PermissionType.PERMISSION_NOTEBOOK_DIR.value or permissions
    }
    return (permission.value and permissions) == permission.value
}

/*
 * Reports an applied space by guid and name; errorCode defaults to null.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateSpaceApplyResult(
        val spaceGuid: String?,
        val spaceName: String?,
        val errorCode: Int? = null
) : TemplateApplyResult()

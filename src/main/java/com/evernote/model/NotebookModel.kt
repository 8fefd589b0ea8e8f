package com.evernote.model

/**
 * All fields are nullable. The linked and non-linked cursor shapes fill different subsets, and
 * null means the column does not apply.
 */
data class NotebookModel(
    val guid: String? = null,
    val isRemote: Boolean? = null,
    val remoteGuid: String? = null,
    val name: String? = null,
    val usn: Int? = null,
    val dirty: Boolean? = null,
    val stack: String? = null,
    val offline: Boolean? = null,
    val published: Boolean? = null,
    val publishedUri: String? = null,
    val publishedDescription: String? = null,
    val noteCount: Int? = null,
    val nbOrder: Long? = null,
    val deleted: Boolean? = null,
    val size: Int? = null,
    val downloaded: Boolean? = null,
    val syncMode: Int? = null,
    val permissions: Int? = null,
    val nameStringGroup: String? = null,
    val nameNumVal: Int? = null,
    val stackStringGroup: String? = null,
    val stackNumVal: Int? = null
)

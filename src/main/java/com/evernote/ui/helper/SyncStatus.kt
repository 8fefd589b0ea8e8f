/*
 * Sync state of one account; progress defaults to -1, status to 0.
 */
package com.evernote.ui.helper

import com.evernote.client.AbstractAccount

data class SyncStatus(
    val account: AbstractAccount,
    val progress: Int = -1,
    val status: Int = 0,
    val lowMemory: Boolean = false,
    val statusMsg: String? = null,
    val notebookName: String? = null
)

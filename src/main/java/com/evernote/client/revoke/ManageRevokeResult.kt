package com.evernote.client.revoke

/**
 * @param remoteNbsToWipe those remote NBs that the user should be given the option of wiping off the device, or unlinking (or canceling).
 * @param nonLinkedNotebooks the notebooks that are not linked notebooks.
 */
data class ManageRevokeResult(val remoteNbsToWipe: MutableList<String>, val nonLinkedNotebooks: MutableList<String>)

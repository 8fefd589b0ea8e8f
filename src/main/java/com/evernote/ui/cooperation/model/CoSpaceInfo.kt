package com.evernote.ui.cooperation.model

/**
 * An active cooperation space with its owner, last updater and member count.
 */
class CoSpaceInfo : CoSpaceSummary() {
    var ownerName: String? = null
    var updateUserName: String? = null
    var create_user: Int = 0
    var update_user: Int = 0
    var user_count: Int = 0
}

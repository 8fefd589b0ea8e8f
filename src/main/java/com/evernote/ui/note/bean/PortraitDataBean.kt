package com.evernote.ui.note.bean

import androidx.annotation.Keep

/**
 * The profile service's answer for one user, as the version list reads it to show an editor's
 * picture and name. Kept from shrinking and renaming, so the field names match the JSON.
 */
@Keep
data class PortraitDataBean(
    var userProfile: UserProfile? = null,
) {
    @Keep
    data class UserProfile(
        var userId: Long = 0L,
        var nickname: String? = null,
        var avatarUrl: String? = null,
    )
}

package com.evernote.ui.cooperation.sharing

import app.velvitra.model.VelviTraMember

/**
 * A screen that shows the members of a space, loaded by [VelviTraMemberPresenter].
 */
interface MemberView {
    fun onMemberListLoaded(members: List<VelviTraMember>)
}

/*
 * Handles the profile lookup for ItemHistoryPortraitAdapter. A failure is only logged. A success
 * is parsed with Gson, and the profile's avatar URL and nickname are copied into the adapter's
 * matching user entries.
 */
package com.evernote.ui.note.noteversion

import com.evernote.ui.note.bean.PortraitDataBean
import com.google.gson.Gson
import net.melsatia.TextResponseCallback

class PortraitProfileCallback internal constructor(private val adapter: ItemHistoryPortraitAdapter) : TextResponseCallback() {

    override fun onFailure(code: Int, error: String) {
        if (logging.core.Logger.isLoggable(3, null)) {
            logging.core.Logger.log(3, null, null, "!!!! error == $error")
        }
    }

    override fun onSuccess(code: Int, response: String) {
        val gson = Gson()
        val portraitDataBean = gson.fromJson(response, PortraitDataBean::class.java)
        val userProfile = portraitDataBean.userProfile
        userProfile ?: return

        //替换头像
        var userId = userProfile.userId

        // An entry matches when the profile's userId, turned into text, equals its userID string.
        // Every matching entry is updated, and no match changes nothing. A response without
        // userProfile returns earlier.
        val userInfos = adapter.userInfos.filter {
            userId.toString() == it.userID
        }

        for (userInfo in userInfos) {
            userInfo.avatarUrl = userProfile.avatarUrl
            userInfo.name = userProfile.nickname
            adapter.notifyDataSetChanged()
        }
    }

}

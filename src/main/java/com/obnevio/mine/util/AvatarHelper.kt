/*
 * Picks the avatar URL to show and fills avatar and greeting views. The URL comes from the user
 * profile when logged in, otherwise from the active account's session. When the URL is empty, or
 * for loadUserInfo, personal info is requested and UserInfoViewCallback fills the views once it
 * arrives.
 */
package com.obnevio.mine.util

import android.text.TextUtils
import android.widget.TextView
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AppLocator
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.discoveryinxiang.pagemanager.UserInfoCallback
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager

object AvatarHelper {
    /**
     * 获取默认首选头像路径（不考虑商务账号）
     * */
    @JvmStatic
    fun getDisplayAvatar(): String? {
        // 这里没有考虑商务账号
        return if (UserProfileManager.isLoggedIn()) {
            UserProfileManager.getInstance().avatarUrl
        } else {
            AppLocator.accountManager().activeOrDefaultAccount.sessionInfo.photoUrl
        }
    }

    @JvmStatic
    fun loadUserInfo(iv: AvatarImageView?, tv: TextView?) {
        UserProfileManager.getInstance().requestPersonalInfo(UserInfoViewCallback(iv, tv))
    }

    @JvmStatic
    fun showAvatar(iv: AvatarImageView) {
        // An empty or null URL falls back to a profile request that updates only the avatar, since
        // no text view is passed.
        if (TextUtils.isEmpty(getDisplayAvatar())) {
            UserProfileManager.getInstance().requestPersonalInfo(UserInfoViewCallback(iv, null))
        } else {
            iv.loadAvatar(getDisplayAvatar())
        }
    }

    class UserInfoViewCallback(private val avatarView: AvatarImageView?, private val textView: TextView?) : UserInfoCallback {
        /**
         * Each view is set only if it exists and its field is non-empty, so a partial response
         * leaves the other view unchanged.
         */
        override fun onUserInfoReceived(userInfo: CommonUserInfo) {
            if (avatarView != null && userInfo.avatarUrl?.isNotEmpty() == true) {
                avatarView.loadAvatar(userInfo.avatarUrl)
            }
            if (textView != null && userInfo.nickname?.isNotEmpty() == true) {
                textView.text = "Hi " + userInfo.nickname
            }
        }
    }
}

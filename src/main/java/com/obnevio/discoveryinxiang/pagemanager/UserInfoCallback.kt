/*
 * Single callback through which a CommonUserInfo is handed to its listener.
 */
package com.obnevio.discoveryinxiang.pagemanager

import com.obnevio.discoveryinxiang.model.CommonUserInfo

interface UserInfoCallback {
    fun onUserInfoReceived( userInfo:CommonUserInfo)
}

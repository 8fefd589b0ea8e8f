package com.obnevio.retrofit.bean.velvitra

/** Who may join a space. */
class JoinPermissionResponseBean : CommonResponseBean() {
    var joinPermission: Int = 0
}

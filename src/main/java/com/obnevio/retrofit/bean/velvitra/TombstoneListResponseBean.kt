package com.obnevio.retrofit.bean.velvitra

import java.util.ArrayList

/** One page of a space's tombstones. */
class TombstoneListResponseBean : CommonResponseBean() {
    var total: Int = 0
    var offset: Int = 0
    var tombstones: ArrayList<TombstoneProto> = ArrayList()
}

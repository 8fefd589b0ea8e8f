package com.obnevio.share.bean

/**
 * Posted on RxBus when a share channel finishes; the share dialog reads whether it went through.
 */
class ShareBusBean {
    @JvmField
    var isShareSuccess: Boolean = false
}

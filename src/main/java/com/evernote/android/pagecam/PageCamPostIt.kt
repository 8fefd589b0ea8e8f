package com.evernote.android.pagecam

/** Whether a PageCam result is a sticky note, and which kind its sub type names. */
data class PageCamPostIt(val isPostIt: Boolean, val subType: String?) {
    companion object {
        @JvmStatic
        fun from(result: PageCamXmlResult): PageCamPostIt =
            PageCamPostIt(result.docType == PageCamDocType.POST_IT, result.processingSubType)
    }
}

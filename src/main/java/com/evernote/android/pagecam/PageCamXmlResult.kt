/*
 * Parsed page-processing result, with the raw XML kept alongside. postIt is built from this result
 * on first access, then cached; declared in the body, it stays out of equals, hashCode and
 * toString.
 */
package com.evernote.android.pagecam

data class PageCamXmlResult(val docType: PageCamDocType,
                            val processingType: ProcessingMode,
                            val processingSubType: String?,
                            val stickers: List<PageCamSmartTag>,
                            val documentArea: DocArea?,
                            val docFeatures: PageCamDocFeatures,
                            val processingUnit: ProcessingUnit,
                            val xml: String) {

    val postIt: PageCamPostIt by lazy {
        PageCamPostIt.from(this)
    }
}

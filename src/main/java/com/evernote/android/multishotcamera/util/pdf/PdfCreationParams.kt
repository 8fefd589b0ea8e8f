/*
 * Holds the PDF page format and starts creation through a new PdfHelper, which delivers the file
 * as a Single.
 */
package com.evernote.android.multishotcamera.util.pdf

import android.content.ContextWrapper
import io.reactivex.Single
import java.io.File

data class PdfCreationParams(val format: PdfFormat) {
    fun create(contextWrapper: ContextWrapper): Single<File> {
        return PdfHelper(contextWrapper).createPdf(this)
    }
}

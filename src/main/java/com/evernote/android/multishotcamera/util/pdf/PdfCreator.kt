package com.evernote.android.multishotcamera.util.pdf

import android.content.Context
import com.evernote.android.multishotcamera.magic.image.MagicImage
import java.io.File

/** Writes pages into a PDF file: one image a page, pages as wide as the widest image allows. */
internal interface PdfCreator {

    fun createDocument(images: List<MagicImage>, params: PdfCreationParams, output: File, maxPageSize: Int, bounds: IntArray)

    object Factory {
        fun create(context: Context): PdfCreator = PdfCreatorIText(context)
    }
}

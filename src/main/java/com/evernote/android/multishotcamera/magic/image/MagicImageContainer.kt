package com.evernote.android.multishotcamera.magic.image

import io.reactivex.Observable

/** The pages of the current multi-shot session, in the order they were taken. */
class MagicImageContainer private constructor() {

    private val images = ArrayList<MagicImage>()
    private val deleted = HashSet<Int>()

    val pdfFileHelper = MagicImageFileHelper()

    /** The pages, with or without the ones the user deleted. */
    fun iterate(includeDeleted: Boolean): Observable<MagicImage> = Observable.defer {
        val snapshot = synchronized(images) { images.filter { includeDeleted || it.id !in deleted } }
        Observable.fromIterable(snapshot)
    }

    companion object {
        private val INSTANCE = MagicImageContainer()

        @JvmStatic
        fun instance(): MagicImageContainer = INSTANCE
    }
}

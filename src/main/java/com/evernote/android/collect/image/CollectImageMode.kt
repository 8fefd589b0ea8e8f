package com.evernote.android.collect.image

import com.evernote.android.media.processor.UriSuffix

/** How a collected image is shown and saved: the cleaned-up document, or the photo as taken. */
enum class CollectImageMode(val suffix: UriSuffix) {
    DOCUMENT(UriSuffix.NEW),
    PHOTO(UriSuffix.ORIGINAL),
}

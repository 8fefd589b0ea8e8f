/*
 * Applies the processor's processorFilter to each built item. Invalid items pass on untouched. A
 * valid item the filter rejects has its file for every UriSuffix deleted and is dropped by
 * emitting nothing.
 */
package com.evernote.android.media.processor

import android.net.Uri
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class InvalidItemCleaner(
    private val processor: MediaProcessor,
    private val uri: Uri
) : Function<MediaProcessorItem, Observable<MediaProcessorItem>> {
    override fun apply(it: MediaProcessorItem): Observable<MediaProcessorItem> = if (!it.isValid) Observable.just(it)
    else if (!processor.processorFilter(uri, it)) UriSuffix.values().forEach { type ->
        processor.getImageFile(it, type).delete()
    }.let { Observable.empty<MediaProcessorItem>() }
    else Observable.just(it)
}

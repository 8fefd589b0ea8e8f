/*
 * Records each finished image download into counters and a MIME map it shares with the download
 * manager, all changed under one lock, then wakes every thread waiting on that lock.
 */
package com.obnevio.clipper

import com.obnevio.clipper.bean.ClipImageBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.info

internal class ImageDownloadConsumer<T>(private val outer: WebClipImageDownloadManager, private val mCompleteLock: Any,
                                        private val mMimeTypesByUrl: MutableMap<String, String>, private val mCompleteNum: Ref.IntRef,
                                        private val mCurrentTasksNum: Ref.IntRef) : Consumer<T> {
    override fun accept(t: T) {
        // Items that are not a ClipImageBean make this cast throw.
        with(t as ClipImageBean) {
            synchronized(mCompleteLock) {
                if (mimeType != null) {
                    mMimeTypesByUrl.put(url, mimeType)
                }
                outer.info { "image [${url}] download successfully " }
                mCompleteNum.element = mCompleteNum.element + 1
                mCurrentTasksNum.element = mCurrentTasksNum.element - 1
                (mCompleteLock as java.lang.Object).notifyAll()
            }
        }
    }

}

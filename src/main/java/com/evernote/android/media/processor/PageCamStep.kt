/*
 * Third step of each uri's chain. It hands the bytes, which may be downscaled, to PageCamRunner in
 * AUTO mode, lets InstructorAnalyzer do the work, and returns its triple as a Single. The uri is
 * used only for logging.
 */
package com.evernote.android.media.processor

import android.net.Uri
import com.evernote.android.pagecam.PageCamMode
import com.evernote.android.pagecam.PageCamRunner
import com.evernote.android.pagecam.PageCamXmlResult
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class PageCamStep(
    internal val uri: Uri
) : Function<ByteArray, SingleSource<Triple<PageCamXmlResult, ByteArray?, ByteArray?>>> {
    override fun apply(data: ByteArray): SingleSource<Triple<PageCamXmlResult, ByteArray?, ByteArray?>> =
        PageCamRunner.runSingle(PageCamMode.AUTO, true, InstructorAnalyzer(this, data))
}

/*
 * Rx consumer that receives a saved image, shows a short toast and tracks a save_item event. The
 * event label is screenshot for screenshots; otherwise it is original for PHOTO mode and cleaned
 * for DOCUMENT mode. The value arrives as Any, so the cast throws ClassCastException for anything
 * that is not a CollectImage.
 */
package com.evernote.android.collect.gallery

import android.widget.Toast
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.analytics.CollectAnalyticsEvent
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.collect.image.CollectImageMode
import com.obnevio.voicenote.R
import io.reactivex.functions.Consumer

internal class ImageSaveConsumer(val fragment: CollectGalleryFragment) : Consumer<Any> {

    override fun accept(image: Any) {
        image as CollectImage

        Toast.makeText(fragment.mActivity, R.string.collect_image_saved_text, Toast.LENGTH_SHORT).show()

        CollectManager.getInstance().trackEvent(
            CollectAnalyticsEvent(
                action = "save_item",
                label = when {
                    !image.isScreenshot() -> when (image.getMode()) {
                        CollectImageMode.PHOTO -> "original"
                        CollectImageMode.DOCUMENT -> "cleaned"
                        else -> error("not implemented")
                    }
                    else -> "screenshot"
                }
            )
        )
    }
}

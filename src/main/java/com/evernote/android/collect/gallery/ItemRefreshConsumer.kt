/*
 * When a bitmap arrives, rebinds the holder's current adapter position with the payload, so the
 * adapter can do a partial update. Any exception from that call is logged at WARN and not
 * rethrown.
 */
package com.evernote.android.collect.gallery

import android.graphics.Bitmap
import android.util.Log
import logging.core.Logger
import io.reactivex.functions.Consumer

internal class ItemRefreshConsumer(
    private val adapter: CollectGalleryFragment.GalleryAdapter,
    private val holder: CollectGalleryFragment.GalleryItemViewHolder,
    private val payload: CollectGalleryFragment.GalleryItemPayload,
) : Consumer<Bitmap> {

    override fun accept(bitmap: Bitmap) {
        try {
            adapter.notifyItemChanged(holder.adapterPosition, payload)
        } catch (ex: Exception) {
            Logger.log(Log.WARN, null, ex, null)
        }
    }
}

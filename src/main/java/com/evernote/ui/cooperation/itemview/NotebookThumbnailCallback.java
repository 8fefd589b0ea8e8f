/*
 * Receives a fetched note thumbnail and, on the main thread, caches it on the item. It shows the
 * image in the row only if that row still shows the same item. A null bitmap is ignored, so the
 * placeholder and the empty tag stay and the next bind fetches again.
 */
package com.evernote.ui.cooperation.itemview;

import android.graphics.Bitmap;

import app.market.CursorUtils;
import com.evernote.ui.cooperation.itemview.NotebookDetailBinder.NotebookDetailViewHolder;
import com.evernote.ui.cooperation.model.CoSpaceMember;
import com.evernote.ui.helper.ThumbnailHelper;
import com.evernote.util.ThreadHelper;

import app.util.BroadcastUtils;

class NotebookThumbnailCallback implements ThumbnailHelper.BitmapCallback {
    final CoSpaceMember item;
    final NotebookDetailViewHolder holder;

    NotebookThumbnailCallback(final NotebookDetailBinder binder,
                              final CoSpaceMember item,
                              final NotebookDetailViewHolder holder) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null) {
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Cached before the check, so even when the row has moved on, the next bind of
                    // this item shows the image without fetching.
                    item.thumbnail = bitmap;
                    // A row rebound to another item meanwhile keeps that item's image.
                    if (holder.boundItem != item) {
                        return;
                    }
                    holder.thumbnail.setImageBitmap(CursorUtils.concatTwo(bitmap,
                            BroadcastUtils.dpToPx(holder.thumbnail.getContext(), 24)));
                    // Marks the image as current, so later binds with the same key skip reloading.
                    holder.thumbnail.setTag(item.thumbnailKey);
                }
            });
        }
    }
}

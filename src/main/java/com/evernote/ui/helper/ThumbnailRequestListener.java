/*
 * A Glide load listener for Drawable thumbnails that takes no action on success or failure.
 */
package com.evernote.ui.helper;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

// Returning false lets Glide handle both outcomes itself.
class ThumbnailRequestListener implements RequestListener<Drawable> {
    /**
     * The adapter argument is neither stored nor used, so instances hold no state.
     */
    ThumbnailRequestListener(PromotionAdapter adapter) {}

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }
}

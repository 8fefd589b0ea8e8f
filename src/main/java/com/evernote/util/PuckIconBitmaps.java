package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.NoteType;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.font.FontFace;
import com.obnevio.voicenote.R;

/**
 * Provides bitmaps of Puck's font-based icons.
 *
 * The bitmaps are rendered into TextViews and cached in an LRU-cache with a max size of 2MB.
 *
 */
@Deprecated
public class PuckIconBitmaps {

    protected static final TaggedLogger log = TaggedLogger.forClass(PuckIconBitmaps.class);

    /* Puck icons: */
    private static LruCache<String, Bitmap> iconCache = null;

    /**
     * Whether the icon cache is empty.
     *
     * @return  Whether the icon cache is empty.
     */
    public static boolean isCacheEmpty(){

        // The cache is created lazily, so asking whether it is empty also creates it.
        if(iconCache == null){
            initCache();
        }

        return iconCache.size() == 0;

    }

    /**
     * Takes a NoteType and returns the corresponding short form icon bitmap.
     *
     * The icons are cached in an LRU-cache.
     *
     * @param   context     The application's context.
     * @param   type        The {@link NoteType} to get a short form icon for.
     * @param   textColor   The color to render the icon in. Note icons are drawn with the light
     *                      font face, the others are not.
     * @return              The icon bitmap, or null if it can't be rendered.
     */
    @Nullable
    public static Bitmap getPuckIconBitmap(@Nullable final Context context,
                                           @Nullable final NoteType type,
                                           final int textColor) {

        if (type == null) {
            log.error("getIconBitmap - type is null; returning null", null);
            return null;
        }

        if (context == null) {
            log.error("getIconBitmap - context is null; returning null", null);
            return null;
        }

        String puckString = null;
        boolean music = false;


        // Any type not listed leaves puckString null, and renderPuckBitmap then returns null for
        // it.
        switch (type) {
            case NOTE:
                puckString = context.getString(R.string.puck_widget_shortcut_note);
                // The music flag is set only for NOTE, and it selects the PUCK_LIGHT face below.
                music = true;
                break;
            case NOTEBOOK:
                puckString = context.getString(R.string.puck_widget_shortcut_notebook);
                break;
            case STACK:
                puckString = context.getString(R.string.puck_widget_shortcut_stack);
                break;
            case TAG:
                puckString = context.getString(R.string.puck_widget_shortcut_tag);
                break;
            case SAVED_SEARCH:
                puckString = context.getString(R.string.puck_widget_shortcut_saved_search);
                break;
            case TRASH:
                puckString = context.getString(R.string.puck_widget_shortcut_trash);
                break;
        }

        // Every icon is rendered at 22 dip.
        float size = 22.0f;

        return renderPuckBitmap(context, puckString, music ? FontFace.PUCK_LIGHT : FontFace.PUCK, size, textColor);
    }

    /**
     * Renders the string into a bitmap, memoized in a small cache.
     *
     * @return Returns a cached, possibly newly constructed Bitmap
     */
    @Nullable
    public static Bitmap renderPuckBitmap(final Context context,
                                     @Nullable final String sPuckString,
                                     final FontFace fontFace,
                                     final float textSize,
                                     final int textColor) {

        if (sPuckString == null) {
            log.error("getIconBitmap - puckString is null; returning null", null);
            return null;
        }

        if (context == null) {
            log.error("getIconBitmap - context is null; returning null", null);
            return null;
        }

        /* Initialize the cache if needed */
        if (iconCache == null) {
            initCache();
        }

        /* Check if it exists in the cache: */
        String cacheKey = sPuckString + fontFace
                + Integer.toString(textColor) + textSize;
        Bitmap image = iconCache.get(cacheKey);

        if (image == null) {

            // A new TextView is laid out by hand and never attached to a window. Its drawing cache
            // supplies the bitmap.
            final TextView textView = new TextView(context);

            /* Set the text and apply styling: */
            textView.setText(sPuckString);
            textView.setTypeface(fontFace.getTypeface(context));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            // The view is laid out as a square whose side in pixels equals the text size. At
            // density 2.0, 22 dip gives 44 px.
            int pxSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics()));
            textView.layout(0, 0, pxSize, pxSize);
            textView.setTextColor(textColor);

            /* Create the bitmap from the text view: */
            textView.setDrawingCacheEnabled(true);
            image = textView.getDrawingCache();

            /* Cache the created bitmap: */
            iconCache.put(cacheKey, image);

        }

        return image;

    }

    private static void initCache() {
        // Returns at once if a cache already exists, so calling this more than once keeps the
        // existing cache.
        if(iconCache != null) return;

        // Up to a tenth of the max heap, capped at 2 MB
        final int maxAllocation = Math.min(((int) Runtime.getRuntime().maxMemory()) / 10, 1024 * 1024 * 2);

        iconCache = new LruCache<String, Bitmap>(maxAllocation) {
            @Override
            protected int sizeOf(final String key, final Bitmap value) {
                // A null value counts as zero bytes.
                return value == null ? 0 : value.getByteCount();
            }
        };
    }
}

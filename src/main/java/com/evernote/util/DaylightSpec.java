/*
 * Color helpers: one tints a drawable through a color filter, the other interpolates two packed
 * ARGB colors.
 */
package com.evernote.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;

public class DaylightSpec {
    static {
        TaggedLogger.forClass(DaylightSpec.class);
    }

    public static void applyColorFilter(@Nullable Drawable drawable, int color, boolean mutate) {
        if (drawable != null) {
            drawable.clearColorFilter();
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            if (color != 0) {
                mode = PorterDuff.Mode.SRC_IN;
            }
            // mutate() gives the drawable its own state, so the filter does not spread to other
            // drawables loaded from the same resource.
            if (mutate) {
                drawable.mutate().setColorFilter(color, mode);
            } else {
                drawable.setColorFilter(color, mode);
            }
        }
    }

    /**
     * Each byte, alpha first, moves ratio of the way from color1 toward color2 and is truncated;
     * for example 0xFF000000 and 0xFFFFFFFF at 0.5 give 0xFF7F7F7F.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        int rv = 0;
        for (int i = 3; i >= 0; i--) {
            int offset = i * 8;
            int c1 = color1 >> offset;
            int c1v = c1 & 255;
            int c2v = (color2 >> offset) & 255;
            rv += ((int) (((float) (c2v - c1v)) * ratio) + c1v) << offset;
        }
        return rv;
    }
}

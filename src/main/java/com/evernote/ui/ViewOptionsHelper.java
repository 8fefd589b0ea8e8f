/*
 * Tests view-option bit flags and builds a label that lists the chosen options from string
 * resources.
 */
package com.evernote.ui;

import android.content.Context;

import com.obnevio.voicenote.R;

public final class ViewOptionsHelper {
    /**
     * flagBits pairs by index with labelResIds: 4 is images, 8 is tag and 2 is text; the fourth
     * bit, 16, has no label, and the loop stops at the shorter array.
     */
    static final int[] flagBits = new int[]{4, 8, 2, 16};
    static final int[] labelResIds = new int[]{R.string.widget_view_options_images, R.string.widget_view_options_tag, R.string.widget_view_options_text};

    public static boolean isTextOption(int i) {
        return (i & 2) == 2;
    }

    public static boolean isImagesOption(int i) {
        return (i & 4) == 4;
    }

    public static boolean isTagOption(int i) {
        return (i & 8) == 8;
    }

    public static String buildViewOptionsLabel(Context context, int options) {
        int[] labels = new int[labelResIds.length];
        int count = 0;
        for (int index = 0; index < flagBits.length && index < labelResIds.length; index++) {
            if ((flagBits[index] & options) > 0) {
                labels[count] = labelResIds[index];
                count++;
            }
        }
        // unused slots are filled with an empty string
        for (int index = count; index < labels.length; index++) {
            labels[index] = R.string.empty;
        }
        // The format string is chosen by count; for example, options 6 (bits 4 and 2) gives count
        // 2, with labels for images and text plus an empty third, formatted by the two-option
        // string.
        return context.getString(count != 1 ? count != 2 ? count != 3 ? R.string.widget_view_options_zero : R.string.widget_view_options_three : R.string.widget_view_options_two : R.string.widget_view_options_one, new Object[]{context.getString(labels[0]), context.getString(labels[1]), context.getString(labels[2])});
    }
}

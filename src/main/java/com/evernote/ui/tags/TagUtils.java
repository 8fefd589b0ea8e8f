package com.evernote.ui.tags;

import android.content.Context;

import com.obnevio.voicenote.R;

/** Rules of a tag's name as the tag editor takes it. */
public final class TagUtils {

    private TagUtils() {
    }

    /**
     * Why the name can't be a tag (it is empty, or holds a comma, which separates tags as they are
     * typed), or null when it can.
     */
    public static String validateTagName(Context context, String name) {
        if (name == null || name.trim().isEmpty() || name.indexOf(',') >= 0) {
            return context.getString(R.string.tag_name_invalid);
        }
        return null;
    }
}

/*
 * Contract for adding a style span over a range and for finding one there.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;

public interface SpanHandler {
    Object applyStyle(Spannable spannable, int start, int end, int flags);

    Object findStyle(Spannable spannable, int start, int end);
}

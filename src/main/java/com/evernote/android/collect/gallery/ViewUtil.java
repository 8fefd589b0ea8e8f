package com.evernote.android.collect.gallery;

import android.graphics.Rect;
import android.view.View;

/** Screen geometry of the gallery's views. */
final class ViewUtil {

    private ViewUtil() {
    }

    /** Whether the two views cover a common part of the screen. */
    static boolean isOverlapping(View first, View second) {
        int[] location = new int[2];
        first.getLocationOnScreen(location);
        Rect a = new Rect(location[0], location[1], location[0] + first.getWidth(), location[1] + first.getHeight());
        second.getLocationOnScreen(location);
        Rect b = new Rect(location[0], location[1], location[0] + second.getWidth(), location[1] + second.getHeight());
        return Rect.intersects(a, b);
    }
}

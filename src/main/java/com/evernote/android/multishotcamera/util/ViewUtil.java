package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.util.TypedValue;

/** View size helpers of the camera and the screens that share them. */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** {@code dp} density-independent pixels in whole pixels on this context's screen. */
    public static int dpToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Same, for a whole number of dp. */
    public static int dpToPixels(Context context, int dp) {
        return dpToPixels(context, (float) dp);
    }
}

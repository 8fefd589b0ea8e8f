/*
 * Stops an Android Animation when asked, and treats a null animation as nothing to do.
 */
package com.evernote.util.media;

import android.view.animation.Animation;

import app.text.TextHelpers;

public class AnimationUtil {

    static {
        String simpleName = AnimationUtil.class.getSimpleName();
        TextHelpers.createWithTag(simpleName, "tag", simpleName, null);
    }

    public static void cancelAnimation(Animation animation) {
        if (animation == null) {
            return;
        }
        // Any exception thrown by cancel is discarded, so this method never passes a failure on to
        // its caller.
        try {
            animation.cancel();
        } catch (Exception e) {
            // ignore
        }
    }
}

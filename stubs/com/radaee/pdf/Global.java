// Stand-in for the RadaeePDF renderer (not served): a renderer that must be activated by its
// licence; with no licence it stays inactive, so no document opens.
package com.radaee.pdf;

import android.content.ContextWrapper;

/** Activates the renderer; with no licence key it stays inactive. */
public final class Global {
    private Global() {
    }

    public static boolean init(ContextWrapper context) {
        return false;
    }
}

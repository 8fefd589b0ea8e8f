/*
 * Lazily loads and caches the two clip status illustrations and wraps them as PNG draft resources.
 */
package com.evernote.clipper;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.obnevio.voicenote.R;

public class ClipIcons {
    private static final ClipIllustration.IllustrationResult[] icons = new ClipIllustration.IllustrationResult[2];
    private static final int[] iconResIds = new int[]{R.raw.ic_clipping, R.raw.ic_clip_error};

    /**
     * type indexes both arrays, so only 0 (ic_clipping) and 1 (ic_clip_error) are valid. The first
     * call per type builds the illustration and later calls reuse it.
     */
    public static ClipIllustration.IllustrationResult getIcon(Context c, int type) {
        if (icons[type] == null) {
            icons[type] = ClipIllustration.createIllustration(c, iconResIds[type]);
        }
        return icons[type];
    }

    public static DraftResource createDraftResource(Context c, int type) {
        ClipIllustration.IllustrationResult illustration = getIcon(c, type);
        // No resource when the illustration could not be created.
        if (illustration == null) {
            return null;
        }
        return new DraftResource(illustration.uri, illustration.data, "image/png", illustration.size);
    }
}

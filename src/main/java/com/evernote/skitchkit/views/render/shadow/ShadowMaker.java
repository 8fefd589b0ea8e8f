package com.evernote.skitchkit.views.render.shadow;

import android.graphics.Path;

/** Renders the soft shadow of a path into a bitmap that can be laid under the shape. */
public interface ShadowMaker {
    ShadowBitmap createShadow(Path path, float radius, float offsetX, float offsetY);
}

package com.evernote.skitchkit.views.render.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** Draws the soft outline (the shadow of the given style) around a path before the path itself is drawn. */
public interface OutlineRenderer {
    void renderOutline(ShadowStyle style, Canvas canvas, Paint paint, float strokeWidth, Path path);
}

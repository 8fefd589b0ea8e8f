package com.evernote.skitchkit.views.render.effects;

import android.graphics.Canvas;

/** Makes the shadow effect that suits a canvas. */
public class ShapeRenderContextFactory {
    private static final ShapeRenderContextFactory INSTANCE = new ShapeRenderContextFactory();

    public static ShapeRenderContextFactory getInstance() {
        return INSTANCE;
    }

    /** Hardware canvases get shadows blurred into bitmaps; others use shadow layers. */
    public PathShadowRenderer createForCanvas(Canvas canvas) {
        return new PathShadowRenderer(canvas.isHardwareAccelerated());
    }

    public PathShadowRenderer createDefault() {
        return new PathShadowRenderer(false);
    }
}

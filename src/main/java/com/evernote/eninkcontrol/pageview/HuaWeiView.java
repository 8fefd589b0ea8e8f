package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the canvas of the Huawei pen engine (a device engine that is not rebuilt, see
 * HwPenEngineManager): it holds no strokes, so its content range is empty and it saves nothing.
 */
public class HuaWeiView extends View {

    public HuaWeiView(Context context) {
        super(context);
    }

    public HuaWeiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The bounds of what was written; empty, as this canvas takes no strokes. */
    public Rect getContentRange() {
        return new Rect();
    }

    /** Draws the part {@code source} of the canvas into the bitmap. */
    public void getThumbnail(Bitmap bitmap, RectF source) {
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-source.left, -source.top);
        draw(canvas);
    }

    /** Saves the engine's own page file; without the engine there is none to write. */
    public void save(String path) {
    }
}

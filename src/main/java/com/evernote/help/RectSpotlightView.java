/*
 * Draws each spotlight drawable, then lays the background paint over the whole canvas, then
 * strokes a rectangle around each spotlight, enlarged and kept inside the canvas edges by a small
 * inset. Stroke width, inset and colour are set once by initPaint, which every constructor calls,
 * and are scaled by screen density. drawSpotlight fills a drawable's bounds with the spotlight
 * gradient, sized so it reaches the corners. The first onDraw also signals the host that drawing
 * has begun.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

/**
 * Spotlight view that draws a gradient spotlight and outlines each spotlight with a rectangle
 * kept inside the canvas.
 */
public class RectSpotlightView extends SpotlightView {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(RectSpotlightView.class);

    private int strokeColor;
    private int strokeWidth;
    private int inset;

    private Paint strokePaint;

    /**
     * Reused for every outline in onDraw instead of allocating a new Rect per spotlight on each
     * draw.
     */
    private Rect borderRect;


    /**
     * Every constructor calls initPaint after super, so the paint and borderRect exist before any
     * draw.
     */
    public RectSpotlightView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        // Inset is 1 dp and stroke 3 dp, converted to pixels and truncated: at density 2 this
        // gives an inset of 2 px and a stroke of 6 px.
        final float d = DeviceHelper.getDensity();
        inset = (int) (1.0f * d);
        strokeWidth = (int) (3.0f * d);
        // Truncation yields 0 when density is below one third, so a stroke of at least 1 px is
        // forced.
        if (strokeWidth == 0) {
            strokeWidth = 1;
        }

        strokeColor = 0xff2dbe60;

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        borderRect = new Rect();
    }

    /**
     * Draws the spotlight gradient over the bounds of the given drawable.
     *
     * @param dr     the spotlight drawable
     * @param canvas the canvas used to actually draw this stuff.
     */
    @Override
    protected void drawSpotlight(final Drawable dr, Canvas canvas) {
        final Rect diskBounds = dr.getBounds();
        // The resource is fetched on every call and cast to GradientDrawable, since only that type
        // allows setting a gradient radius.
        final GradientDrawable disk = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.spotlight);
        final int width = diskBounds.width();
        final int height = diskBounds.height();
        // Half the diagonal of the bounds, so the gradient reaches the corners: 60 by 80 gives
        // sqrt(3600 + 6400) / 2 = 50. Empty bounds give 0, and then nothing is drawn.
        final int radius = (int) ((float) Math.sqrt(width * width + height * height) / 2.0f);
        if (disk != null) {
            disk.setBounds(diskBounds);
            if (radius > 0) {
                disk.setGradientRadius(radius);
                disk.draw(canvas);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Spotlight drawables are drawn first and the background paint then covers the whole
        // canvas; the outlines are drawn afterwards so they sit above it.
        for (SpotlightController spot : spotlights) {
            if (spot.drawable != null) {
                spot.drawable.draw(canvas);
            }
        }
        canvas.drawPaint(backgroundPaint);

        // outline each spotlight, moved inside the canvas where needed
        for (SpotlightController spot : spotlights) {
            if (spot.drawable != null && borderEnabled && spotlightsVisible) {
                final Drawable dr = spot.drawable;
                final Rect bounds = dr.getBounds();
                // Grows the bounds by a fifth of the width and a sixth of the height, split
                // between both sides: bounds of 100 by 60 gain 10 px on the left and right and 5
                // px on the top and bottom.
                int l = bounds.left - (bounds.width() / 5) / 2;
                int t = bounds.top - (bounds.height() / 6) / 2;
                int r = bounds.right + (bounds.width() / 5) / 2;
                int b = bounds.bottom + (bounds.height() / 6) / 2;
                int dx = 0;
                int dy = 0;
                // dx and dy take the larger overshoot past the inset on either side of each axis.
                // That amount is added to one edge and taken from the opposite edge, so the
                // rectangle shrinks evenly. With inset 3, l = -5 gives dx = 8: the left edge
                // becomes 3 and the right edge loses 8.
                if (l < inset) {
                    dx = inset - l;
                }
                if (t < inset) {
                    dy = inset - t;
                }
                final int canvasRight = canvas.getWidth() - inset;
                if (r > canvasRight) {
                    dx = (r - canvasRight > dx) ? r - canvasRight : dx;
                }
                final int canvasBottom = canvas.getHeight() - inset;
                if (b > canvasBottom) {
                    dy = (b - canvasBottom > dy) ? b - canvasBottom : dy;
                }
                l += dx;
                t += dy;
                r -= dx;
                b -= dy;
                borderRect.set(l, t, r, b);
                canvas.drawRect(borderRect, strokePaint);
            }
        }

        // firstDraw is cleared so this runs once. In layout-editor preview the host is left
        // untouched, and the callback fires only while the host is showing.
        if (firstDraw) {
            // let the host know once that the first draw has happened
            LOG.debug("first draw", null);
            firstDraw = false;
            if (!this.isInEditMode()) {
                host.hideOnStart = true;
                if (host.isShowing()) {
                    host.notifyCallback(false);
                }

            }
        }
    }

    /**
     * Spotlight controller whose shape is a plain rectangle and whose padding is always zero. The
     * shorter constructor passes no anchor view.
     */
    public static class RectHighlight extends SpotlightController {


        public RectHighlight(Activity a, View anchor, @IdRes int target) {
            super(a, anchor, new ShapeDrawable(new RectShape()), null, target);
        }


        public RectHighlight(Activity a, @IdRes int target) {
            super(a, null, new ShapeDrawable(new RectShape()), null, target);
        }

        @Override
        protected void computePadding() {
            setPadding(0, 0, 0, 0, false);
        }
    }

    public RectSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RectSpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

}

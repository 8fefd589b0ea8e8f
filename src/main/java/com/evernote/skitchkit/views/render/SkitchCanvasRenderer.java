/*
 * Draws the editor's live elements on top of the base DOM rendering it extends: text being edited,
 * moving stamps, active strokes, and crop and overlay shapes. It uses the inherited canvas, paint
 * and model-to-view matrix. Fills and strokes can carry a halo: when setExtraStrokeWidth is above
 * zero, fillPath and strokePath first draw the path wider in strokeColor, then let the base class
 * draw the real shape over it. Stamp frames are copied into one shared scratch rectangle under a
 * lock on that rectangle. The paint is shared by every draw call, so style fields set by one call
 * carry into the next unless they are reset.
 */
package com.evernote.skitchkit.views.render;

import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchcore.rendering.DomRenderer;
import com.evernote.p0.k.stamps.StampPainter;
import com.evernote.skitchkit.graphics.ScaledPaint;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.views.active.ActiveArrow;
import com.evernote.skitchkit.views.active.BaseVectorActiveNode;
import com.evernote.skitchkit.views.active.CropElement;
import com.evernote.skitchkit.views.active.OverlayRect;
import com.evernote.skitchkit.views.active.StampPlacer;
import com.evernote.skitchkit.views.active.TextActiveNode;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.active.TextStampEditor;
import com.evernote.skitchkit.views.active.TransformedDomStamp;
import com.evernote.skitchkit.views.active.TransformedTextNode;
import com.evernote.skitchkit.views.active.VectorActiveNode;
import com.evernote.skitchkit.views.layout.TextLayoutHelper;
import com.evernote.skitchkit.views.render.drawers.ShapeRenderer;
import com.evernote.skitchkit.views.render.drawers.text.OutlinedTextRenderer;

public class SkitchCanvasRenderer extends DomCanvasRenderer implements SkitchCurrentDrawingVisitor {
    private float extraStrokeWidth;
    /**
     * A scratch rectangle reused for stamp frames; callers hold its monitor while it is filled and
     * drawn, so two draws cannot interleave on it.
     */
    private RectF sharedRect = new RectF();
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private int strokeColor;

    public SkitchCanvasRenderer() {
        // Outlined text drawing, so that setStrokeColor can colour the text outline.
        this.textRenderer = new OutlinedTextRenderer();
    }

    /**
     * Measures the text through the current matrix. ascent() is negative in Android, so with -20
     * the offset is -10: bounds of (100,200,300,240) move up to (100,190,300,230), and the
     * negative inset widens them to (90,190,310,230), which frames the text with a stroke of width
     * 1.
     */
    private void drawTextOutline(SkitchDomText text, int color, float xOffset) {
        RectF bounds = new TextLayoutHelper(this.matrix).getMeasurer().measure(text);
        bounds.left += xOffset;
        bounds.right += xOffset;
        float offset = this.paint.ascent() / 2.0f;
        bounds.offset(0.0f, this.paint.ascent() / 2.0f);
        bounds.inset(offset, 0.0f);
        this.paint.setStyle(Style.STROKE);
        this.paint.setStrokeWidth(1.0f);
        this.paint.setColor(color);
        this.canvas.drawRect(bounds, this.paint);
    }

    @Override
    public void execute(ActiveArrow arrow) {
        // Calls the base fill directly, so active arrows get no halo.
        super.fillPath(arrow.getAndroidPath(), arrow.getFillColor().argb());
    }

    @Override // com.evernote.skitchkit.views.render.DomCanvasRenderer
    public void fillPath(Path path, int color) {
        // Join, path effect and cap are reset here because the shared paint may still hold a dash
        // or a cap from an earlier draw; they apply to the halo stroke below.
        this.paint.setStrokeJoin(Join.ROUND);
        this.paint.setPathEffect(null);
        this.paint.setStrokeCap(Cap.BUTT);
        // Draws the outline first so the fill drawn by super covers its inner half, which leaves a
        // halo of about half the width. It is only drawn when a positive width is set, as Android
        // draws a hairline for a width of 0.
        if (this.extraStrokeWidth > 0.0f) {
            this.paint.setStrokeWidth(this.extraStrokeWidth);
            this.paint.setStyle(Style.STROKE);
            this.paint.setColor(this.strokeColor);
            this.canvas.drawPath(path, this.paint);
        }
        super.fillPath(path, color);
    }

    @Override // com.evernote.skitchkit.views.render.DomCanvasRenderer
    public void strokePath(Path path, SkitchDomVector vector) {
        // Example: a vector line scaled to width 6 with an extra width of 4 draws a stroke 10 wide
        // in strokeColor, and the real line of width 6 drawn on top leaves a halo of 2 on each
        // side.
        if (this.extraStrokeWidth > 0.0f) {
            this.paint.setDither(true);
            this.paint.setStyle(Style.STROKE);
            this.paint.setStrokeCap(Cap.ROUND);
            this.paint.setStrokeJoin(Join.ROUND);
            this.paint.setColor(this.strokeColor);
            this.paint.setScaledStrokeWidth(vector.getLineWidth());
            ScaledPaint scaledPaint = this.paint;
            scaledPaint.setStrokeWidth(scaledPaint.getStrokeWidth() + this.extraStrokeWidth);
            this.canvas.drawPath(path, this.paint);
        }
        super.strokePath(path, vector);
    }

    @Override // com.evernote.skitchkit.views.render.DomCanvasRenderer
    protected void drawText(SkitchDomText text, float[] origin) {
        // Set before every draw so the text outline uses the current strokeColor.
        this.textRenderer.setStrokeColor(this.strokeColor);
        this.textRenderer.getDrawer(text).draw(text, origin, this.paint, this.canvas);
    }

    public void setExtraStrokeWidth(float width) {
        this.extraStrokeWidth = width;
    }

    /**
     * Updates both the text renderer and the field used by the path halos, so text and shapes
     * share one outline colour.
     */
    public void setStrokeColor(int color) {
        this.textRenderer.setStrokeColor(color);
        this.strokeColor = color;
    }

    @Override
    public void execute(TextEditNode node) {
        SkitchDomText text = node.getEditedText();
        SkitchDomPoint pt = text.getOrigin();
        SkitchDomFont font = text.getFont();
        if (pt == null) {
            return;
        }
        float[] newPt = {pt.getX(), pt.getY()};
        this.matrix.mapPoints(newPt);
        newPt[0] = newPt[0] - 0.0f;
        this.paint.setScaledTextSize(font.getSize());
        drawText(text, newPt);
        drawTextOutline(node.getEditedText(), text.getFillColor().argb(), -0.0f);
    }

    @Override
    public void execute(TransformedTextNode node) {
        float[] newPt = {node.getOrigin().getX(), node.getOrigin().getY()};
        this.matrix.mapPoints(newPt);
        SkitchDomFont font = node.getFont();
        this.paint.setScaledTextSize(font.getSize());
        drawText(node, newPt);
        drawTextOutline(node, node.getFillColor().argb(), 0.0f);
    }

    @Override
    public void execute(TextStampEditor node) {
        // The lock covers both filling and drawing the scratch rectangle.
        synchronized (this.sharedRect) {
            SkitchDomRect rect = new SkitchDomRect(node.getFrame());
            this.sharedRect.set(rect.getX(), rect.getY(), rect.getRight(), rect.getBottom());
            drawStamp(node, this.sharedRect, true, true);
        }
    }

    @Override
    public void execute(CropElement node) {
        this.shapeRenderer.draw(this.canvas, this.paint, node);
    }

    @Override
    public void execute(TextActiveNode activeStrokeNode) {
    }

    @Override
    public void execute(VectorActiveNode activeStrokeNode) {
        // The stroke colour wins: a path that has one is stroked at its raw line width with round
        // caps. With no stroke colour the fill colour is used, and with neither, nothing is drawn.
        if (activeStrokeNode.getAndroidPath() != null) {
            SkitchDomColor color = activeStrokeNode.getStrokeColor();
            if (color != null) {
                this.paint.setStrokeCap(Cap.ROUND);
                this.paint.setStrokeWidth(activeStrokeNode.getLineWidth());
                if (activeStrokeNode.getStrokeColor().getAlpha() < 0.9) {
                    this.paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                }
                this.paint.setDither(true);
                this.paint.setStyle(Style.STROKE);
            } else {
                color = activeStrokeNode.getFillColor();
                this.paint.setStrokeCap(Cap.ROUND);
                this.paint.setStyle(Style.FILL);
            }
            if (color != null) {
                this.paint.setColor(color.argb());
                this.canvas.drawPath(activeStrokeNode.getAndroidPath(), this.paint);
            }
        }
    }

    @Override
    public void execute(TransformedDomStamp node) {
        // The renderer must be a StampPainter for the cast below to succeed.
        DomRenderer r = getStampRenderer();
        synchronized (this.sharedRect) {
            StampPainter p = (StampPainter) r;
            SkitchDomRect oldRect = new SkitchDomRect(node.getFrame());
            this.sharedRect.set(oldRect.getX(), oldRect.getY(), oldRect.getRight(), oldRect.getBottom());
            p.drawStamp(this.canvas, this.paint, node, this.sharedRect, false, false);
        }
    }

    @Override
    public void execute(StampPlacer placer) {
        DomRenderer r = placer.getRenderer();
        // Skipped until the placer has both a renderer and a frame; the frame rectangle is passed
        // directly, without the shared scratch rectangle.
        if (r != null && placer.getFrame() != null) {
            ((StampPainter) r).drawStamp(this.canvas, this.paint, placer, placer.getFrame().getRectF(), true, false);
        }
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        renderStamp(stamp, true);
    }

    @Override
    public void execute(OverlayRect node) {
        this.paint.setColor(-2013265920);
        this.paint.setStyle(Style.FILL);
        // The shadow is cleared so the overlay is drawn as a flat fill.
        this.paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        this.canvas.drawRect(node.getRect(), this.paint);
    }

    @Override
    public void execute(BaseVectorActiveNode node) {
        try {
            SkitchDomColor color = node.getStrokeColor();
            // A stroke colour of 0 counts as none, so the node is filled instead; a stroked node
            // is drawn 2 wider than its line width.
            if (color == null || color.argb() == 0) {
                color = node.getFillColor();
                this.paint.setStrokeCap(Cap.BUTT);
                this.paint.setStyle(Style.FILL);
            } else {
                this.paint.setStrokeCap(Cap.ROUND);
                this.paint.setStrokeWidth(node.getLineWidth() + 2.0f);
                this.paint.setDither(true);
                this.paint.setStyle(Style.STROKE);
            }
            this.paint.setColor(color.argb());
            this.canvas.drawPath(node.getAndroidPath(), this.paint);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}

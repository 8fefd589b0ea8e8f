/*
 * Draws a document's node tree onto an Android Canvas: traverseNodes, inherited from
 * SkitchDomTraverser, walks the nodes and hands each one to the execute overload for its type,
 * which maps model coordinates through matrix and paints with the shared ScaledPaint. The canvas,
 * paint and matrix must be set before rendering, and setCanvas also builds the shadow effects that
 * vectors, arrows and stamps use. Rendering entry points hold the read lock, while setCanvas,
 * setPaint and setMatrix take the write lock, so those three cannot be swapped in the middle of a
 * traversal. The node filter sits in a field for the length of a render and is checked by every
 * execute overload.
 */
package com.evernote.skitchkit.views.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.evernote.stamps.StampRenderer;
import com.evernote.p0.k.stamps.StampPainter;
import com.evernote.skitchkit.graphics.ScaledPaint;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.views.render.effects.PathShadowRenderer;
import com.evernote.skitchkit.views.render.effects.ShadowStyle;
import com.evernote.skitchkit.views.render.effects.ShapeRenderContextFactory;
import com.evernote.skitchkit.views.render.filter.NodeFilter;
import com.evernote.skitchkit.views.render.text.renderers.TextRendererSet;
import com.evernote.skitchkit.views.render.text.renderers.TextRenderer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Accepts a set of objects and renders them onto a view/canvas.
 */
/**
 * 渲染类，添实现了一些在Canvas上绘画的方法
 */
public class DomCanvasRenderer extends SkitchDomTraverser implements SkitchDomVisitor, ShadowSwitchableRenderer {


    /**
     * Target of all drawing; it is null until setCanvas, and the draw steps assume it is non-null.
     */
    protected Canvas canvas;
    /**
     * Shared by every node: each draw step overwrites the style, colour and width it needs, and
     * traverseNodes resets the rest at the start of each traversal.
     */
    protected ScaledPaint paint;
    /**
     * Model-to-view transform, starting as a fresh SkitchMatrix; a null value skips mapping in the
     * execute overloads, while renderDocumentFiltered returns without drawing.
     */
    protected SkitchMatrix matrix;
    /*
    过滤需要绘制的节点，为null时绘制全部节点
     */
    private NodeFilter filter;
    /**
     * When true, filled vectors and arrows get a shadow from effect, and text renderers receive it
     * through setShadow.
     */
    private boolean shadowEnabled;
    /**
     * Built from the current canvas in setCanvas and drawn beneath filled vectors and arrows; it
     * is null until a non-null canvas is set, so shadowEnabled must stay off until then.
     */
    private PathShadowRenderer effect;
    /**
     * Default effect created alongside effect and handed to the stamp painter as its outline
     * renderer.
     */
    private PathShadowRenderer effectState;
    /**
     * Shadow style shared by the text renderers, the vector and arrow shadow effect and the stamp
     * painter's outline.
     */
    private ShadowStyle fontSettings;
    protected TextRendererSet textRenderer;

    /**
     * Must be a StampPainter, since each use casts it; when null, stamps are skipped.
     */
    private StampRenderer stampRenderer;
    /**
     * 渲染的背景颜色
     */
    private Integer backgroundColor;
    /**
     * Only consulted by clipToDocument when the view size is known and the mapped document does
     * not cover the whole view.
     */
    private boolean clipToBounds = true;

    /**
     * Zero, the default, means the view size is unknown, which makes clipToDocument clip to the
     * document frame unconditionally.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * The read lock is held while rendering, the write lock by the setters of canvas, matrix and
     * paint.
     */
    private ReentrantReadWriteLock lock;
    /**
     * Scratch rect reused for every stamp frame; renderStamp synchronizes on it so concurrent
     * renders through this renderer don't overwrite each other's mapped frame.
     */
    private RectF tempRect;

    /**
     * 裁剪掉画笔移动到画板边缘的笔迹
     *
     * @param doc
     */
    private void clipToDocument(SkitchDomDocument doc) {
        // Example: a 1000x800 frame under a 0.5 scale maps to 0,0,500,400; in a 1080x1920 view
        // that frame does not contain the view, so the clip is the 500x400 frame when clipToBounds
        // is true and nothing when it is false. Zoomed in so that the frame covers the whole view,
        // the clip is the view itself. With no matrix nothing is clipped.
        RectF frame = doc.getFrame().getRectF();
        if (matrix != null) {
            RectF mappedFrame = new RectF(frame);
            matrix.mapRect(mappedFrame);
            if (viewWidth != 0 && viewHeight != 0) {
                RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
                if (mappedFrame.contains(viewRect)) {
                    canvas.clipRect(viewRect);
                } else if (clipToBounds) {
                    canvas.clipRect(mappedFrame);
                }
            } else {
                // Without a view size there is nothing to compare against, so the frame clip
                // applies even when clipToBounds is false.
                canvas.clipRect(mappedFrame);
            }
        }
    }

    /**
     * Create a new
     * {@link com.evernote.skitchkit.views.render.DomCanvasRenderer} instance
     */
    public DomCanvasRenderer() {
        this.matrix = new SkitchMatrix();
        this.lock = new ReentrantReadWriteLock();
        this.textRenderer = new TextRendererSet();
        this.tempRect = new RectF();

    }

    /**
     * @param shadowEnabled 是否需要添加阴影
     */
    @Override
    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    /**
     * The frame arrives already mapped to view coordinates; a stamp renderer that is not a
     * StampPainter makes this cast throw ClassCastException.
     */
    protected void drawStamp(SkitchDomStamp stamp, RectF stampFrame, boolean isSelected, boolean isHovered) {
        ((StampPainter) stampRenderer).drawStamp(canvas, paint, stamp, stampFrame, isSelected, isHovered);
    }

    /**
     * @return This canvas that this renderer draws onto
     */
    public Canvas getCanvas() {
        return this.canvas;
    }

    /**
     * @return This renderer's transformation matrix
     */
    public SkitchMatrix getMatrix() {
        return matrix;
    }

    /**
     * Traverses any subtree under the read lock, but unlike renderDocument it neither clears the
     * filter nor draws the background, so a filter left by the last renderDocumentFiltered still
     * applies.
     */
    @Override
    public void execute(SkitchDomNode stamp) {
        Lock l = lock.readLock();
        l.lock();
        try {
            traverseNodes(stamp);
        } finally {
            l.unlock();
        }

    }

    /**
     * @return This renderer's draw paint
     */
    public ScaledPaint getPaint() {
        return paint;
    }

    public StampRenderer getStampRenderer() {
        return stampRenderer;
    }

    /**
     * 填充Path中的内容
     *
     * @param p
     * @param argb
     */
    public void fillPath(Path p, int argb) {
        // Join, path effect and cap are reset because a preceding stroke may have left them;
        // FILL_AND_STROKE with a 1-pixel stroke grows the fill by half a pixel on each side.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(argb);
        canvas.drawPath(p, paint);
    }

    public void renderDocument(SkitchDomDocument doc) {
        // Draws the whole document with no filter and no clipping, so a set background covers
        // whatever clip the canvas already has.
        Lock l = lock.readLock();
        l.lock();
        try {
            if (backgroundColor != null) {
                canvas.drawColor(backgroundColor);
            }
            filter = null;
            traverseNodes(doc);
        } finally {
            l.unlock();
        }
    }

    /**
     * 使用设定好的filter 可能filter为null, 即完全包含
     *
     * @param doc
     * @param nodeFilter
     */
    public void renderDocumentFiltered(SkitchDomDocument doc, NodeFilter nodeFilter) {
        Lock l = lock.readLock();
        l.lock();
        try {
            // Returns before touching the canvas, so with no document or matrix not even the
            // background is drawn.
            if (doc == null || matrix == null) {
                return;
            }
            //先截取视图大小
            clipToDocument(doc);
            // Drawn after the clip, so the background only fills the document or view area chosen
            // there.
            if (backgroundColor != null) {
                canvas.drawColor(backgroundColor);
            }
            // Stays set after this call returns, until renderDocument clears it.
            filter = nodeFilter;
            traverseNodes(doc);
        } finally {
            l.unlock();
        }
    }

    /**
     * 用描边方式绘制Path
     *
     * @param p
     * @param v
     */
    public void strokePath(Path p, SkitchDomVector v) {
        // The width goes through setScaledStrokeWidth so it follows the scale given by setMatrix;
        // the vector's stroke colour must be non-null here.
        SkitchDomColor stroke = v.getStrokeColor();
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(stroke.argb());
        paint.setScaledStrokeWidth(v.getLineWidth());
        canvas.drawPath(p, paint);
    }

    public void renderStamp(SkitchDomStamp stamp, boolean isHovered) {
        if (filter != null && !filter.accepts(stamp)) {
            return;
        }
        //贴图的渲染
        if (stampRenderer != null) {
            SkitchDomRect f = stamp.getFrame();
            synchronized (tempRect) {
                tempRect.set(f.getX(), f.getY(), f.getRight(), f.getBottom());
                if (matrix != null) {
                    matrix.mapRect(tempRect);
                }
                // Stamps are never drawn as selected from this renderer; only the hover state is
                // passed through.
                drawStamp(stamp, tempRect, false, isHovered);
            }
        }
    }

    /**
     * 最后实现文字绘制的部分
     * @param text
     * @param topLeft
     */
    protected void drawText(SkitchDomText text, float[] topLeft) {
        TextRenderer renderer = textRenderer.getRenderer(text);
        // Shadow settings are pushed on every draw, so a change to shadowEnabled or fontSettings
        // takes effect on the next text node.
        renderer.setShadow(fontSettings, shadowEnabled);
        renderer.draw(text, topLeft, paint, canvas);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * @param canvas Set the canvas that this renderer will use to draw to
     */
    public void setCanvas(Canvas canvas) {
        Lock l = lock.writeLock();
        l.lock();
        // effect and effectState are rebuilt for each new canvas and the stamp painter gets the
        // new outline renderer; a null canvas leaves the previous effects in place.
        this.canvas = canvas;
        if (this.canvas != null) {
            ShapeRenderContextFactory c = ShapeRenderContextFactory.getInstance();
            effect = c.createForCanvas(this.canvas);
            effectState = c.createDefault();
            if (stampRenderer != null) {
                ((StampPainter) stampRenderer).setOutlineEffect(fontSettings);
                ((StampPainter) stampRenderer).setOutlineRenderer(effectState);
            }
        }
        l.unlock();
    }

    /**
     * @param matrix Set the matrix used for rendering
     */
    public void setMatrix(SkitchMatrix matrix) {
        Lock l = lock.writeLock();
        l.lock();
        try {
            this.matrix = matrix;
            if (paint != null) {
                this.paint.setScale(this.matrix);
            }
        } finally {
            l.unlock();
        }
    }

    /**
     * @param paint Set the paint to be used for this rendering operation
     */
    public void setPaint(ScaledPaint paint) {
        Lock l = lock.writeLock();
        l.lock();
        // The new paint receives no scale here; that happens only in setMatrix, so set the paint
        // before the matrix.
        this.paint = paint;
        l.unlock();
    }

    /**
     * @param clipToBounds Setting this to false will allow strokes to go past the document
     *                     bounds. DEFAULT: true
     */
    public void setClipToBounds(boolean clipToBounds) {
        this.clipToBounds = clipToBounds;
    }

    public void setViewSize(int width, int height) {
        viewHeight = height;
        viewWidth = width;
    }

    public void setFontSettings(ShadowStyle fontSettings) {
        // The style is not pushed to the stamp painter here; it reaches it on the next setCanvas
        // or setStampRenderer.
        this.fontSettings = fontSettings;
        textRenderer.setFontSettings(this.fontSettings);
    }

    @Override
    protected void traverseNodes(SkitchDomNode node) {
        // Resets the shared paint before every traversal because each node's drawing leaves its
        // own style and colour on it; text defaults to bold sans-serif.
        if (paint != null) {
            paint.setPathEffect(null);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.clearShadowLayer();
        }

        super.traverseNodes(node);
    }

    /**
     * @param stampRenderer Sets the delegate that will handle stamp rendering 做贴图的渲染
     */
    public void setStampRenderer(StampRenderer stampRenderer) {
        // Outline settings are copied only if they exist now; effectState exists only after a
        // non-null canvas was set.
        this.stampRenderer = stampRenderer;
        if (fontSettings != null) {
            ((StampPainter) this.stampRenderer).setOutlineEffect(fontSettings);
        }
        if (this.effectState != null) {
            ((StampPainter) this.stampRenderer).setOutlineRenderer(effectState);
        }
    }

    @Override
    public void execute(SkitchDomVector vector) {
        if (filter != null && !filter.accepts(vector)) {
            return;
        }
        // Vectors with no Android path are skipped without drawing.
        if (vector.getAndroidPath() != null) {
            Path p = vector.getAndroidPath();
            if (matrix != null) {
                p.transform(matrix);
            }
            //如果没有描边颜色就直接进行填充
            if (vector.getStrokeColor() == null) {
                // The shadow is drawn before the fill so it sits beneath; the fill colour must
                // then be non-null, while stroked vectors get no shadow and their fill colour is
                // ignored.
                if (shadowEnabled) {
                    effect.apply(fontSettings, canvas, paint, 0, p);
                }
                fillPath(p, vector.getFillColor().argb());
            } else {
                strokePath(p, vector);
            }
        }
    }

    /**
     * @param arrow Draw the arrow
     */
    @Override
    public void execute(SkitchDomArrow arrow) {
        if (filter != null && !filter.accepts(arrow)) {
            return;
        }
        // Arrows are always filled, never stroked, and the fill colour must be non-null; the
        // shadow comes before the fill as for vectors.
        SkitchDomColor fillColor = arrow.getFillColor();
        Path p = arrow.getAndroidPath();
        if (matrix != null) {
            p.transform(matrix);
        }
        if (shadowEnabled) {
            effect.apply(fontSettings, canvas, paint, 0, p);
        }
        fillPath(p, fillColor.argb());
    }

    /**
     * @param bitmap Draw a bitmap and transform it
     */
    @Override
    public void execute(SkitchDomBitmap bitmap) {
        if (filter != null && !filter.accepts(bitmap)) {
            return;
        }
        if (bitmap.getBitmap() != null) {
            //转换bitmap的坐标和大小位置
            Rect f = bitmap.getFrame().getRect();
            RectF rect = new RectF(f);
            //保存裁剪之前的状态
            canvas.save();

            //exclude the area that shouldn't be drawn
            if (bitmap.getCropRect() != null) {
                // The crop rect is mapped with the same matrix as the frame so both are in view
                // coordinates; the restore after drawing removes this clip for later nodes.
                RectF cropRect = bitmap.getCropRect().getRectF();
                if (matrix != null) {
                    matrix.mapRect(cropRect);
                }
                canvas.clipRect(cropRect);// 将bitmap的可见大小限定到一个界限内
            }

            if (matrix != null) {
                matrix.mapRect(rect);
            }
            // Rounds the mapped frame into the integer rect f used as destination, e.g.
            // 10.4,20.6,110.5,220.2 becomes 10,21,111,220.
            rect.round(f);
            try {
                // A null source rect draws the whole bitmap scaled into f.
                canvas.drawBitmap(bitmap.getBitmap(), null, f, paint);
            }catch (NullPointerException e){
                // 出错时使用完整的源矩形重新绘制
                canvas.drawBitmap(bitmap.getBitmap(),new Rect(0,0,bitmap.getBitmap().getWidth(),bitmap.getBitmap().getHeight()), f, paint);
            }
            canvas.restore();
        }
    }

    /**
     * @param text 需要绘制的文字内容
     */
    @Override
    public void execute(SkitchDomText text) {
        if (filter != null && !filter.accepts(text)) {
            return;
        }
        //设置映射点
        float[] topLeft = new float[]{text.getOrigin().getX(), text.getOrigin().getY()};
        // Only the origin is mapped; the paint must already be set, since the text size is applied
        // to it next.
        if (matrix != null) {
            matrix.mapPoints(topLeft);
        }
        SkitchDomFont font = text.getFont();

        // Goes through setScaledTextSize so the font size follows the scale given by setMatrix.
        paint.setScaledTextSize(font.getSize());

        drawText(text, topLeft);
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        // Stamps reached during a traversal are drawn neither hovered nor selected.
        renderStamp(stamp, false);
    }
}

/*
 * Draws a Skitch DOM document over a PDF thumbnail. Each constructor creates an EditorState that
 * holds the document, and a DomCanvasRenderer with an anti-aliased paint, a transparent background
 * and a stamp pack. onMeasure gives the measured size to the EditorState and copies its
 * model-to-view transform and that size into the renderer. onDraw then renders the document on top
 * of the page. setDocument swaps the document and asks for a redraw.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.evernote.p0.k.stamps.StampPackFactory;
import com.evernote.pdf.views.PDFThumbnailView;
import com.evernote.skitchkit.graphics.ScaledPaint;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.views.editor.EditorState;
import com.evernote.skitchkit.views.render.DomCanvasRenderer;
import com.evernote.skitchkit.views.render.Renderer;

public class SkitchedPDFThumbnailView extends PDFThumbnailView {

    /**
     * Handed to the renderer in initialize; protected so subclasses can reach it.
     */
    protected ScaledPaint paint;

    private EditorState documentModel;
    private Renderer renderer;

    public SkitchedPDFThumbnailView(Context context) {
        super(context);
        initialize(context);
    }

    public SkitchedPDFThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public SkitchedPDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(final Context context) {
        documentModel = new EditorState();

        paint = new ScaledPaint();
        paint.setAntiAlias(true);
        // Declared as Renderer but only ever assigned a DomCanvasRenderer, which every cast in
        // this class relies on.
        renderer = new DomCanvasRenderer();
        ((DomCanvasRenderer) renderer).setPaint(paint);
        ((DomCanvasRenderer) renderer).setBackgroundColor(Color.TRANSPARENT);

        final StampPackFactory stampPackFactory = new StampPackFactory(context.getResources());
        ((DomCanvasRenderer) renderer).setStampRenderer(stampPackFactory.createStampPack());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws first, so the annotations land on top of the page.
        super.onDraw(canvas);

        // Nothing is drawn over the page until setDocument supplies a document.
        if (documentModel.getDocument() != null) {
            ((DomCanvasRenderer)renderer).setCanvas(canvas);
            ((DomCanvasRenderer)renderer).renderDocumentFiltered(documentModel.getDocument(), null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is set before the transform is read, so the renderer gets a transform that fits
        // the current view size.
        documentModel.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
        ((DomCanvasRenderer) renderer).setMatrix(documentModel.getModelToViewTransform());
        ((DomCanvasRenderer) renderer).setViewSize(getMeasuredWidth(), getMeasuredHeight());
    }


    public void setDocument(SkitchDomDocument document) {
        documentModel.setDocument(document);
        // invalidate schedules onDraw so the new document appears.
        invalidate();
    }
}

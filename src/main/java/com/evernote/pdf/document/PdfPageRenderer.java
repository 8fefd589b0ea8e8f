package com.evernote.pdf.document;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Renders the pages of a PDF file with the platform's PdfRenderer, for the document that opened it.
 */
public class PdfPageRenderer implements PdfDocument.Renderer {

    private final Object owner;
    private PdfRenderer renderer;

    private PdfPageRenderer(Object owner, PdfRenderer renderer) {
        this.owner = owner;
        this.renderer = renderer;
    }

    public static PdfPageRenderer open(File file, Object owner) throws IOException {
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            return new PdfPageRenderer(owner, new PdfRenderer(fd));
        } catch (IOException | RuntimeException e) {
            fd.close();
            throw e;
        }
    }

    public synchronized boolean isLoaded() {
        return renderer != null;
    }

    public synchronized int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /** The page's size in points. */
    public synchronized PointF getPageSize(int pageNumber) {
        try (PdfRenderer.Page page = renderer.openPage(pageNumber)) {
            return new PointF(page.getWidth(), page.getHeight());
        }
    }

    /** Draws the page into the bitmap, scaled from its size in points. */
    public synchronized void renderPage(Bitmap bitmap, int pageNumber, PointF pageSize, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        try (PdfRenderer.Page page = renderer.openPage(pageNumber)) {
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
    }

    /** Closes the file when the document that opened it lets it go. */
    public synchronized void release(Object owner) {
        if (owner == this.owner && renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}

/*
 * Base for stamp shapes. It supplies the (-38, -50) translate that subclasses apply to their paths
 * in their constructors. It also has helpers that draw a shape at a scale to an Android canvas or
 * into a PDF, and one that adds a blurred shadow image to PDF output. The matrixScale and
 * scaledPath fields are reused across calls, and each helper resets matrixScale before using it.
 */
package com.evernote.p0.k.stamps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.render.shadow.BlurShadowMaker;
import com.evernote.skitchkit.views.render.shadow.ShadowBitmap;
import com.evernote.skitchkit.views.render.shadow.ShadowMaker;
import com.evernote.skitchkit.views.render.pdf.PathSegment;
import com.evernote.skitchkit.views.render.pdf.PathSegments;
import com.evernote.skitchkit.views.render.pdf.PdfStyleWriter;

import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.util.List;

public abstract class StampShape {

    private PdfStyleWriter shadowLayer;
    private ShadowMaker shadowRenderer;
    protected Matrix matrixScale;
    private Path scaledPath;

    protected Matrix matrixTranslate;

    public StampShape(){
        matrixTranslate = new Matrix();
        matrixTranslate.postTranslate(-38, -50);
        matrixScale = new Matrix();
        scaledPath = new Path();
        shadowRenderer = new BlurShadowMaker();
        shadowLayer = new PdfStyleWriter();
    }

    /**
     * Scales the segments in place by the same factor on both axes, then replays them onto the PDF
     * renderer in order. A null segment list draws nothing.
     */
    public void drawSegments(PdfContentByte renderer, PathSegments segments, float scale) {
        matrixScale.reset();
        matrixScale.postScale(scale,scale);
        segments.applyTransform(matrixScale);
        List<PathSegment> segmentsList = segments.getSegments();
        if (segmentsList != null)
            for (int i = 0; i<segmentsList.size(); i++) {
                segmentsList.get(i).apply(renderer);
            }
    }

    public abstract Path getPath();
    public abstract EnumerablePath getShape();


    protected void drawPath(Canvas canvas, Paint paint, Path path, float scale){
        scaledPath = scalePath(path, scale);
        canvas.drawPath(scaledPath, paint);
    }

    /**
     * This changes the caller's path, which is mirrored and scaled here. If the shadow maker gives
     * no bitmap, the method returns before touching the renderer.
     */
    protected void drawShadow(PdfContentByte renderer, Path path, float scale){
        // Restyles a copy of the maker's paint as a 2-unit SHADOW_COLOR stroke and installs it on
        // the maker.
        Paint shadowPaint = new Paint(((BlurShadowMaker) shadowRenderer).getPaint());
        shadowPaint.setColor(BaseStamp.SHADOW_COLOR);
        shadowPaint.setStrokeWidth(2);
        shadowPaint.setStyle(Paint.Style.STROKE);
        ((BlurShadowMaker) shadowRenderer).setPaint(shadowPaint);

        Matrix transMirror =new Matrix();
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);

        // Mirror the path vertically within its bounds, then scale it
        transMirror.postTranslate(0, bounds.height());
        // The translate runs before the flip, so a point at y maps to -(y + height). With height
        // 20, y 5 becomes -25.
        transMirror.postScale(1, -1);
        path.transform(transMirror);
        matrixScale.reset();
        matrixScale.postScale(scale, scale);
        path.transform(matrixScale);
        matrixScale.mapRect(bounds);
        ShadowBitmap result = ((BlurShadowMaker) shadowRenderer).createShadow(path, 2, 0, -2);
        Bitmap bitmap = result.getBitmap();
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ba);

        renderer.saveState();
        try {
            Image image = Image.getInstance(ba.toByteArray());
            image.setAbsolutePosition(bounds.left - result.getOffsetX(), bounds.top - result.getOffsetY());
            // The 0.4 alpha is set inside saveState, so the restoreState after the catch undoes it
            // even when the image fails to load. Such failures are only printed.
            shadowLayer.setAlpha(renderer, 0.4F);
            renderer.addImage(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer.restoreState();
    }

    /**
     * Copies path into the shared scaledPath and scales the copy. The argument is left unchanged,
     * but the returned path is overwritten by the next call.
     */
    protected Path scalePath(Path path, float scale){
        scaledPath.set(path);
        matrixScale.reset();
        matrixScale.postScale(scale,scale);
        scaledPath.transform(matrixScale);
        return scaledPath;
    }

}

/*
 * Builds matrices that map between camera buffer coordinates and the preview view, and maps the
 * corners of a DocArea into view coordinates. One instance is created at class load; it caches the
 * view size and the buffer size whenever the camera reports a started preview, and the builders
 * return false until a buffer size is cached. buildPreviewMatrix rotates the buffer by the front
 * orientation, scales it to the view and applies the fit scale; buildCameraMatrix applies the
 * inverse steps in reverse order. Both append to the matrix passed in.
 */
package com.evernote.android.camera;

import android.graphics.Matrix;

import com.evernote.android.camera.CameraApi.CameraHelper;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.pagecam.DocArea;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * Map coordinates between the preview view and the camera buffer.
 */
public final class PreviewCoordinateMapper {

    /**
     * Created eagerly, so CameraHolder.getInstance must be usable when this class is first loaded.
     */
    private static final PreviewCoordinateMapper instance = new PreviewCoordinateMapper();

    private final CameraHolder camera;
    private final Matrix matrix;
    /**
     * Shared buffers reused across calls; mapRect is synchronized because it writes matrix and
     * points.
     */
    private final float[] scale;
    private final float[] points;

    private int previewWidth;
    private int previewHeight;
    private SizeSupport previewSize;

    private PreviewCoordinateMapper() {
        camera = CameraHolder.getInstance();
        matrix = new Matrix();
        scale = new float[2];
        points = new float[8];

        camera.addListener(new CameraEventListener() {
            @Override
            public void onCameraPreviewStarted() {
                updatePreviewSize();
            }
        });

        // Also read once at construction, so a preview that is already running is picked up.
        updatePreviewSize();
    }

    private float[] computeScale(int orientation) {
        // At 90 or 270 degrees the buffer's sides are swapped so the rotated buffer is compared
        // with the view; e.g. a 1920x1080 buffer at 90 in a 1080x1920 view gives scales 1 and 1.
        boolean swapSizes = (orientation == 90 || orientation == 270);
        int previewWidth = swapSizes ? previewSize.getHeight() : previewSize.getWidth();
        int previewHeight = swapSizes ? previewSize.getWidth() : previewSize.getHeight();

        scale[0] = (float) this.previewWidth / previewWidth;
        scale[1] = (float) this.previewHeight / previewHeight;
        // Returns the shared array, so its values must be read before the next call.
        return scale;
    }

    /**
     * @return singleton instance
     */
    public static PreviewCoordinateMapper getInstance() {
        return instance;
    }

    /**
     * Cache the preview view and buffer sizes while the preview is running.
     */
    void updatePreviewSize() {
        // Sizes are refreshed only when isPreviewStartedWith(null) is true; otherwise the previous
        // values stay.
        if (camera.isPreviewStartedWith(null)) {
            previewWidth = camera.getPreviewView().getWidth();
            previewHeight = camera.getPreviewView().getHeight();
            previewSize = camera.getCachedPreviewSize();
        }
    }

    public boolean buildPreviewMatrix(Matrix matrix) {
        if (previewSize == null) {
            TaggedLogger.Companion.warn("Camera not started");
            return false;
        }

        int orientation = CameraHelper.getFrontOrientation();
        // After rotating, a translation moves the image back into positive coordinates; e.g. at 90
        // a buffer point (x, y) becomes (-y, x) and then (height - y, x). Angle 0 and any other
        // value skip this step.
        switch (orientation) {
            case 90:
                matrix.postRotate(orientation);
                matrix.postTranslate(previewSize.getHeight(), 0f);
                break;
            case 180:
                // 180 is a point flip about the buffer center, using integer halves.
                matrix.postScale(-1f, -1f, previewSize.getWidth() / 2, previewSize.getHeight() / 2);
                break;
            case 270:
                matrix.postRotate(orientation);
                matrix.postTranslate(0f, previewSize.getWidth());
                break;
        }

        float[] scale = computeScale(orientation);
        matrix.postScale(scale[0], scale[1]);

        CameraHelper.fitMatrix(previewWidth, previewHeight, previewSize, matrix);

        return true;
    }

    public boolean buildCameraMatrix(Matrix matrix) {
        if (previewSize == null) {
            TaggedLogger.Companion.warn("Camera not started");
            return false;
        }

        // Undoes buildPreviewMatrix step by step in reverse order: fit scale, view scale, then
        // translation and the opposite rotation.
        CameraHelper.fitInverseMatrix(previewWidth, previewHeight, previewSize, matrix);

        int orientation = CameraHelper.getFrontOrientation();
        float[] scale = computeScale(orientation);
        matrix.postScale(1 / scale[0], 1 / scale[1]);

        switch (orientation) {
            case 90:
                matrix.postTranslate(-previewSize.getHeight(), 0f);
                // Translating by -height and then rotating by 270 reverses the 90 case; the 270
                // case is reversed the same way with 90.
                matrix.postRotate(270);
                break;
            case 180:
                matrix.postScale(-1f, -1f, previewSize.getWidth() / 2, previewSize.getHeight() / 2);
                break;
            case 270:
                matrix.postTranslate(0f, -previewSize.getWidth());
                matrix.postRotate(90);
                break;
        }

        return true;
    }

    /**
     * Map the four corner points of the area with the preview matrix.
     *
     * @return <code>true</code> if the area could be mapped, <code>false</code> otherwise
     */
    public synchronized boolean mapRect(DocArea object) {
        // The reset is needed because the builders append to the matrix.
        matrix.reset();
        if (!buildPreviewMatrix(matrix)) {
            return false;
        }

        // Corners are packed clockwise as x, y pairs starting at top-left, which the index shift
        // below relies on.
        points[0] = object.getTopLeftX();
        points[1] = object.getTopLeftY();
        points[2] = object.getTopRightX();
        points[3] = object.getTopRightY();
        points[4] = object.getBottomRightX();
        points[5] = object.getBottomRightY();
        points[6] = object.getBottomLeftX();
        points[7] = object.getBottomLeftY();
        matrix.mapPoints(points);

        // rotate the corner order along with the orientation
        int indexOffset = CameraHelper.getFrontOrientation() / 90 * 2;
        // Orientation 90 gives offset 2, so the new top-left takes the mapped top-right point and
        // every corner moves one place; the modulo wraps past the last pair. Coordinates are
        // truncated to int.
        object.setTopLeftX((int) points[indexOffset % points.length]);
        object.setTopLeftY((int) points[(indexOffset + 1) % points.length]);
        object.setTopRightX((int) points[(indexOffset + 2) % points.length]);
        object.setTopRightY((int) points[(indexOffset + 3) % points.length]);
        object.setBottomRightX((int) points[(indexOffset + 4) % points.length]);
        object.setBottomRightY((int) points[(indexOffset + 5) % points.length]);
        object.setBottomLeftX((int) points[(indexOffset + 6) % points.length]);
        object.setBottomLeftY((int) points[(indexOffset + 7) % points.length]);

        return true;
    }
}

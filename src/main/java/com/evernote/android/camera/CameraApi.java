/*
 * Defines what a camera backend must offer (opening, preview texture and transform, flash, focus,
 * frame and picture callbacks, release) and bundles static helpers in CameraHelper. The helper
 * keeps process-wide state: the application context stored by init, a focus controller fetched
 * lazily from the CameraHolder singleton, and a sensor orientation set through
 * setSensorOrientation. init must run before the orientation methods, which read the stored
 * context, and their result is only as current as the last setSensorOrientation call. The matrix
 * helpers share one routine that fits a preview buffer into a view by scaling a single axis around
 * the view center.
 */
package com.evernote.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Debug;

import androidx.annotation.NonNull;

import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.DisplayRotation;
import com.evernote.android.camera.util.LocationTracker;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * Abstraction over a camera implementation.
 */
public interface CameraApi {

    void open() throws Exception;

    boolean isOpened();

    CameraSettings getSettings();

    void setPreviewTexture(AutoFitTextureView textureView, SizeSupport previewSize);

    void setFlashEnabled(boolean enabled);

    void startPreview() throws Exception;

    void configureTransform(AutoFitTextureView target, SizeSupport previewSize, SizeSupport jpegSize) throws Exception;

    int getSensorOrientation() throws Exception;

    void setFrameCallback(CameraHolder.FrameCallback callback) throws Exception;

    boolean isFocusModeSupported(CameraHolder.CameraFacing facing) throws Exception;

    void setFocusMode(CameraHolder.CameraFacing facing) throws Exception;

    void setFocusCallback(@NonNull CameraHolder.FocusCallback focusCallback) throws Exception;

    void takePicture(CameraHolder.ShutterCallback shutterCallback, CameraHolder.PictureCallback pictureCallback, boolean lock) throws Exception;

    void release() throws Exception;

    void setListener(CameraErrorListener cameraErrorListener);

    final class CameraHelper {
        @SuppressLint("StaticFieldLeak")
        private static Context appContext;
        /**
         * Resolved on the first getFocusState or setFocusState call and never refreshed
         * afterwards, so it keeps the controller the CameraHolder singleton returned at that time.
         */
        private static FocusController focusManager;
        /**
         * Stays 0 until setSensorOrientation is called; the orientation formulas treat it as
         * degrees.
         */
        private static int sensorOrientation;

        /**
         * Compute a rect centered on (x, y), clamped to the view bounds.
         */
        public static Rect focusArea(int x, int y, int minArea, int viewWidth, int viewHeight) {
            // The half-size of the rect is one fifteenth of the shorter view side minus minArea;
            // e.g. a 1080x1920 view with minArea 30 gives (1080 - 30) / 15 = 70, so a tap at (500,
            // 800) yields left 430, top 730, right 570, bottom 870.
            int offset = (Math.min(viewWidth, viewHeight) - minArea) / 15;
            Rect rect = new Rect();
            // Left and top are clamped to minArea rather than 0, and right and bottom to the view
            // size, so near an edge the rect shrinks instead of shifting and is no longer centered
            // on the tap.
            rect.left = Math.max(x - offset, minArea);
            rect.top = Math.max(y - offset, minArea);
            rect.right = Math.min(x + offset, viewWidth);
            rect.bottom = Math.min(y + offset, viewHeight);
            return rect;
        }

        /**
         * Try to compute the buffer size yourself using w * h * bpp / 8
         */
        public static int computeBufferSize(int w, int h, int format) {
            int bpp = ImageFormat.getBitsPerPixel(format);
            double bytesPerPixel = (double) bpp / 8.0;
            // The byte count is rounded up; e.g. a format reporting 12 bits per pixel at 3x3 gives
            // ceil(9 * 1.5) = 14 bytes.
            return (int) Math.ceil(w * h * bytesPerPixel);
        }

        public static FocusState getFocusState() {
            // The controller comes from the CameraHolder singleton, so that singleton must be
            // ready on the first call.
            if (focusManager == null) {
                focusManager = CameraHolder.getInstance().getFocusManager();
            }
            return focusManager.getFocusState();
        }

        public static int getDisplayOrientation() {
            // Any facing other than FRONT and BACK throws IllegalStateException.
            switch (CameraHolder.getInstance().getCurrentFacing()) {
                case FRONT:
                    return getFrontOrientation();
                case BACK:
                    // The back camera subtracts display rotation from the sensor orientation.
                    return (360 + sensorOrientation - DisplayRotation.getDisplayRotation(appContext)) % 360;
                default:
                    throw new IllegalStateException("not implemented");
            }
        }

        public static int getFrontOrientation() {
            // Adding 360 keeps the dividend non-negative before the modulo; e.g. sensor
            // orientation 90 and a display rotation value of 270 give (360 + 90 - 270) % 360 =
            // 180. PreviewCoordinateMapper uses this value for its rotation and corner order.
            return (360 + sensorOrientation - DisplayRotation.getDisplayRotation(appContext)) % 360;
        }

        public static String imageFormatName(int format) {
            switch (format) {
                case PixelFormat.TRANSLUCENT:
                    return "TRANSLUCENT";
                case PixelFormat.OPAQUE:
                    return "OPAQUE";
                case PixelFormat.TRANSPARENT:
                    return "TRANSPARENT";
                case PixelFormat.RGBA_8888:
                    return "RGBA_8888";
                case PixelFormat.RGBX_8888:
                    return "RGBX_8888";
                case PixelFormat.RGB_888:
                    return "RGB_888";
                case PixelFormat.RGB_565:
                    return "RGB_565";
                case ImageFormat.UNKNOWN:
                    return "UNKNOWN";
                case ImageFormat.NV16:
                    return "NV16";
                case ImageFormat.NV21:
                    return "NV21";
                case ImageFormat.YUY2:
                    return "YUY2";
                case ImageFormat.JPEG:
                    return "JPEG";
                case ImageFormat.YUV_420_888:
                    return "YUV_420_888";
                case ImageFormat.RAW_SENSOR:
                    return "RAW_SENSOR";
                case ImageFormat.RAW10:
                    return "RAW10";
                case ImageFormat.RAW12:
                    return "RAW12";
                case ImageFormat.YUV_422_888:
                    return "YUV_422_888";
                case ImageFormat.YUV_444_888:
                    return "YUV_444_888";
                case ImageFormat.YV12:
                    return "YV12";
                case ImageFormat.FLEX_RGB_888:
                    return "FLEX_RGB_888";
                case ImageFormat.FLEX_RGBA_8888:
                    return "FLEX_RGBA_8888";
                case ImageFormat.DEPTH16:
                    return "DEPTH16";
                case ImageFormat.DEPTH_POINT_CLOUD:
                    return "DEPTH_POINT_CLOUD";
                case ImageFormat.PRIVATE:
                    return "PRIVATE";
                default:
                    // Codes not matched above fall back to their decimal text, so the result is
                    // never null.
                    return String.valueOf(format);
            }
        }

        /**
         * Each value is named in order through imageFormatName; an empty argument list yields an
         * empty array.
         */
        public static String[] imageFormatNames(int... values) {
            int length = values.length;
            String[] result = new String[length];
            for (int i = 0; i < length; i++) {
                result[i] = imageFormatName(values[i]);
            }
            return result;
        }

        /**
         * Init necessary static objects.
         */
        static void init(Context context) {
            // Only the application context is stored in the static field; DisplayRotation alone
            // receives the context as passed in.
            appContext = context.getApplicationContext();

            GpuSizeView.init(appContext);

            LocationTracker.initialize(appContext);

            DisplayRotation.init(context);

            // Heap sizes are converted from bytes to whole megabytes and are only logged.
            long maxHeapSize = Runtime.getRuntime().maxMemory() / 1024 / 1024;
            long nativeHeapSize = Debug.getNativeHeapSize() / 1024 / 1024;
            TaggedLogger.Companion.debug("Heap size %d MB, native heap size %d MB", maxHeapSize, nativeHeapSize);
        }

        public static boolean isSoundEnabled() {
            // Reads the context held by CameraHolder, not the one stored by init.
            AudioManager audioManager = (AudioManager) CameraHolder.appContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return false;
            } else {
                final int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                final int ringMode = audioManager.getRingerMode();
                // Sound counts as enabled only when the ringer mode is not silent and the ring
                // stream volume is above zero.
                return ringMode != AudioManager.RINGER_MODE_SILENT && volume > 0;
            }
        }

        /**
         * Fit the matrix for <code>preview</code> size into the view. Take the correct orientation into account.
         */
        public static Matrix fitMatrix(int viewWidth, int viewHeight, SizeSupport preview, Matrix matrix) {
            // The scale is post-concatenated, so whatever the passed matrix already holds is
            // applied first.
            return buildFitMatrix(viewWidth, viewHeight, preview, matrix, false);
        }

        private static Matrix buildFitMatrix(int viewWidth, int viewHeight, SizeSupport preview, Matrix buffer, boolean inverse) {
            preview.getWidth();
            // In portrait the preview's sides are swapped before taking the ratio, so it is
            // compared in the same width-over-height sense as the view.
            double viewRatio = (double) viewWidth / (double) viewHeight;
            double previewRatio;
            if (DisplayRotation.isPortrait()) {
                previewRatio = preview.getHeight() / (double) preview.getWidth();
            } else {
                previewRatio = preview.getWidth() / (double) preview.getHeight();
            }

            float xScale = 1;
            float yScale = 1;
            // Only one axis is enlarged, so the preview covers the view and the excess on that
            // axis falls outside it; e.g. a 1080x1080 view (ratio 1) with a 1920x1080 preview in
            // portrait (ratio 0.5625) takes the else branch and stretches y by 1 / 0.5625 ≈ 1.78.
            if (viewRatio < previewRatio) {
                xScale = (float) (previewRatio / viewRatio);
            } else {
                yScale = (float) (viewRatio / previewRatio);
            }

            // Reciprocal scales around the same pivot undo fitMatrix for the same view and preview
            // sizes.
            if (inverse) {
                xScale = 1 / xScale;
                yScale = 1 / yScale;
            }
            // The pivot is the view center computed with integer division, so odd sizes round down
            // by half a pixel.
            buffer.postScale(xScale, yScale, viewWidth / 2, viewHeight / 2);
            return buffer;
        }

        public static Matrix fitViewMatrix(AutoFitTextureView textureView, SizeSupport targetSize) {
            // Starts from a fresh identity matrix, unlike fitViewMatrixInto, which appends to the
            // caller's matrix.
            Matrix matrix = new Matrix();
            return buildFitMatrix(textureView.getWidth(), textureView.getHeight(), targetSize, matrix, false);
        }

        public static Matrix fitViewMatrixInto(AutoFitTextureView textureView, SizeSupport targetSize, Matrix matrix) {
            return buildFitMatrix(textureView.getWidth(), textureView.getHeight(), targetSize, matrix, false);
        }

        public static Matrix fitInverseMatrix(int viewWidth, int viewHeight, SizeSupport preview, Matrix matrix) {
            return buildFitMatrix(viewWidth, viewHeight, preview, matrix, true);
        }

        public static void setFocusState(FocusState newState) {
            if (focusManager == null) {
                focusManager = CameraHolder.getInstance().getFocusManager();
            }
            focusManager.setFocusState(newState);
        }

        static void setSensorOrientation(int sensorOrientation) {
            // Package-private; both orientation methods read the value stored here.
            CameraHelper.sensorOrientation = sensorOrientation;
        }
    }
}

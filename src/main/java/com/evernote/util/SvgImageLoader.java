package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.logging.tagged.TaggedLogger;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Renders SVG resources into bitmaps, with caches keyed by resource id. Pictures are held strongly
 * and bitmaps only weakly, so bitmaps can be reclaimed under memory pressure. The maps are
 * synchronized, since both the main thread and background threads use them.
 */
public class SvgImageLoader {
    protected static final TaggedLogger logger = TaggedLogger.forClass(SvgImageLoader.class);
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Picture> pictureCache = Collections.synchronizedMap(new HashMap());
    private static final Map<Integer, WeakReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap());

    /**
     * Fits a requested width and height to the picture's aspect ratio and works out a horizontal
     * offset that centers a narrowed drawing.
     */
    public static class SvgScaleInfo {
        private int originalWidth;
        private int height;
        private boolean keepAspect;
        private Picture picture;
        private int xOffset;

        public SvgScaleInfo() {
        }

        public SvgScaleInfo(int originalWidth, int height, boolean keepAspect, Picture picture) {
            configure(originalWidth, height, keepAspect, picture);
        }

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.originalWidth;
        }

        public int getXOffset() {
            return this.xOffset;
        }

        public void configure(int originalWidth, int height, boolean keepAspect, Picture picture) {
            this.xOffset = 0;
            this.originalWidth = originalWidth;
            this.height = height;
            this.keepAspect = keepAspect;
            this.picture = picture;
            if (picture != null) {
                int width = picture.getWidth();
                int svgHeight = this.picture.getHeight();
                // A zero height would make the ratio division undefined. On this early return
                // originalWidth and height stay as requested and xOffset stays 0.
                if (svgHeight <= 0 || this.height <= 0) {
                    SvgImageLoader.logger.error("setSvgImage - svgHeight and/or height are not greater than 0!", null);
                    return;
                }
                float svgAspectRatio = ((float) width) / ((float) svgHeight);
                int requestedWidth = this.originalWidth;
                int requestedHeight = this.height;
                float requestedAspectRatio = ((float) requestedWidth) / ((float) requestedHeight);
                // Distortion of up to 0.05 in width/height ratio is accepted. For example, a
                // 100x50 picture (ratio 2.0) asked for at 90x60 (ratio 1.5) is corrected: without
                // keepAspect the width becomes 120, and with keepAspect the height becomes 45.
                if (((double) Math.abs(svgAspectRatio - requestedAspectRatio)) > 0.05d) {
                    SvgImageLoader.logger.warn("setSvgImage - desired width and height are beyond acceptable aspect ratio distortion", null);
                    if (!this.keepAspect) {
                        this.originalWidth = (int) (((float) this.height) * svgAspectRatio);
                    } else {
                        this.height = (int) (((float) this.originalWidth) / svgAspectRatio);
                    }
                }
                // requestedWidth holds the width asked for; in the 120-wide case above, the offset is
                // (90-120)/2 = -15.
                this.xOffset = (requestedWidth - this.originalWidth) / 2;
                StringBuilder sb = new StringBuilder();
                sb.append("setSvgImage - svgWidth:");
                sb.append(width);
                sb.append(" svgHeight:");
                sb.append(svgHeight);
                sb.append(" originalWidth:");
                sb.append(requestedWidth);
                sb.append(" width:");
                sb.append(this.originalWidth);
                sb.append(" originalHeight:");
                sb.append(requestedHeight);
                sb.append(" height:");
                sb.append(this.height);
                sb.append(" svgAspectRatio:");
                sb.append(svgAspectRatio);
                sb.append(" aspectRatio:");
                sb.append(((float) this.originalWidth) / this.height);
                sb.append(" xOffset:");
                sb.append(this.xOffset);
                SvgImageLoader.logger.debug(sb.toString(), null);
                return;
            }
            SvgImageLoader.logger.error("setSvgImage - picture is null", null);
        }
    }

    /**
     * Returns 1 when the image already fits. Otherwise the divisor depends on the orientation: a
     * landscape image divides its height by reqHeight, a portrait one divides its width by reqWidth. The floor
     * can give 0 when one side is smaller than its target.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        StringBuilder sb = new StringBuilder();
        sb.append("calculateInSampleSize width=");
        sb.append(options.outWidth);
        sb.append(" height=");
        sb.append(options.outHeight);
        logger.debug(sb.toString(), null);
        int height = options.outHeight;
        int width = options.outWidth;
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        if (width > height) {
            return (int) Math.floor((double) (((float) height) / ((float) reqHeight)));
        }
        return (int) Math.floor((double) (((float) width) / ((float) reqWidth)));
    }

    public static void clearBitmapCache() {
        Map map = bitmapCache;
        // The map is final and never null, so the null check never fires.
        if (map != null && !map.isEmpty()) {
            bitmapCache.clear();
        }
    }

    public static void clearSvgPrefs(Context context) {
        Prefs.getPrefsFile(context, "BITMAP_UTIL_PREF").edit().clear().apply();
    }

    public static Bitmap decodeBitmapResource(Resources resources, int resId, int reqWidth, int reqHeight, boolean lowerQualityOnOom) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the size, so the sample size can be chosen before any pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        try {
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(resources, resId, options);
        } catch (OutOfMemoryError unused) {
            logger.debug("Not enough memory to decode bitmap!", null);
            // When lowerQualityOnOom is set, one retry is made with RGB_565, which uses half the bytes per pixel
            // of ARGB_8888; after that, null is returned.
            if (lowerQualityOnOom) {
                logger.debug("Degrading image quality ... ", null);
                try {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeResource(resources, resId, options);
                } catch (OutOfMemoryError unused2) {
                    logger.error("... Failed!", null);
                }
            }
            logger.error("... Returning no image.", null);
            return null;
        }
    }

    /**
     * Parses the SVG on a cache miss and caches the Picture under its resource id for the life of
     * the process.
     */
    public static synchronized Picture buildPicture(int svgResId, Context context) {
        Picture picture = (Picture) pictureCache.get(Integer.valueOf(svgResId));
        if (picture == null) {
            long currentTimeMillis = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder();
            sb.append("setSvgImage - start");
            logger.debug(sb.toString(), null);
            // The marker stays stored if parsing crashes; hasCrashedDuringSvg counts these markers
            SharedPreferences.Editor edit = Prefs.getPrefsFile(context, "BITMAP_UTIL_PREF").edit();
            String num = Integer.toString(svgResId);
            // When commit fails, apply is tried too, so the marker is still queued before parsing
            // starts.
            if (!edit.putBoolean(num, true).commit()) {
                edit.putBoolean(num, true).apply();
            }
            SVGBuilder builder = new SVGBuilder();
            builder.readFromResource(context.getResources(), svgResId);
            SVG svg = builder.build();
            // The marker is removed only after parsing succeeds; if parsing throws, the marker
            // stays in place.
            edit.remove(num).apply();
            picture = svg.getPicture();
            StringBuilder sb2 = new StringBuilder();
            sb2.append("setSvgImage - time to build: ");
            sb2.append(System.currentTimeMillis() - currentTimeMillis);
            sb2.append(" milliseconds");
            logger.debug(sb2.toString(), null);
            pictureCache.put(Integer.valueOf(svgResId), picture);
        } else {
            logger.debug("setSvgImage - found in cache", null);
        }
        return picture;
    }

    @Nullable
    public static Bitmap renderBitmap(int svgResId, int layoutWidth, int layoutHeight, Context context) {
        if (svgResId <= 0) {
            logger.error("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
            return null;
        } else if (layoutWidth <= 0 || layoutHeight <= 0) {
            logger.error("setSvgImage - illegal layout width and height; aborting!", null);
            return null;
        } else {
            try {
                WeakReference weakReference = (WeakReference) bitmapCache.get(Integer.valueOf(svgResId));
                Bitmap bitmap = weakReference != null ? (Bitmap) weakReference.get() : null;
                // The cached bitmap is reused only while it is still reachable, not recycled, and
                // exactly the requested size.
                if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != layoutWidth || bitmap.getHeight() != layoutHeight) {
                    bitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                    Picture picture = (Picture) pictureCache.get(Integer.valueOf(svgResId));
                    if (picture == null) {
                        long currentTimeMillis = System.currentTimeMillis();
                        logger.debug("setSvgImage - start", null);
                        SVGBuilder builder = new SVGBuilder();
                        builder.readFromResource(context.getResources(), svgResId);
                        Picture builtPicture = builder.build().getPicture();
                        StringBuilder sb = new StringBuilder();
                        sb.append("setSvgImage - time to build: ");
                        sb.append(System.currentTimeMillis() - currentTimeMillis);
                        sb.append(" milliseconds");
                        logger.debug(sb.toString(), null);
                        pictureCache.put(Integer.valueOf(svgResId), builtPicture);
                        picture = builtPicture;
                    } else {
                        logger.debug("setSvgImage - found in cache", null);
                    }
                    new Canvas(bitmap).drawPicture(picture, new Rect(0, 0, layoutWidth, layoutHeight));
                    bitmapCache.put(Integer.valueOf(svgResId), new WeakReference(bitmap));
                }
                return bitmap;
            } catch (OutOfMemoryError e) {
                logger.error("setSvgImage - OutOfMemory exception thrown: ", e);
                ErrorReporter.reportException(e);
                Map map = bitmapCache;
                // Clearing drops only the weak bitmap entries; the parsed Pictures stay in their
                // cache.
                if (map != null && !map.isEmpty()) {
                    bitmapCache.clear();
                }
                return null;
            } catch (Throwable th) {
                logger.error("Error parsing svg", th);
                ErrorReporter.reportException(th);
                return null;
            }
        }
    }

    public static boolean hasCrashedDuringSvg(Context context) {
        // Any entry left in this file is a crash marker from a parse that never finished.
        int size = Prefs.getPrefsFile(context, "BITMAP_UTIL_PREF").getAll().size();
        logger.debug("hasCrashedDuringSvg(): Number of SVGs = " + size, null);
        if (size > 0) {
            return true;
        }
        return false;
    }

    /** Loads the SVG resource into the view at the SVG's own size. */
    public static void load(ImageView imageView, int svgResId, Context context) {
        Picture picture = buildPicture(svgResId, context);
        loadSvgImage(imageView, svgResId, picture.getWidth(), picture.getHeight(), context);
    }

    public static void loadSvgImage(ImageView imageView, int svgResId, int layoutWidth, int layoutHeight, Context context) {
        loadSvgImageInternal(imageView, svgResId, layoutWidth, layoutHeight, context, false, 0, false, false);
    }

    /**
     * Does nothing on the main thread beyond clearing the view; a missing bitmap is rendered on a
     * new thread, which reenters here. Rounding by cornerRadius, roundTop and roundBottom is applied when the bitmap is
     * set on the main thread, and the recursive call passes keepAspect, cornerRadius, roundTop and roundBottom on.
     */
    public static void loadSvgImageInternal(final ImageView imageView, final int svgResId, final int layoutWidth, final int layoutHeight, final Context context, final boolean keepAspect, final int cornerRadius, final boolean roundTop, final boolean roundBottom) {
        if (Evernote.isCrashLooping()) {
            logger.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
        } else if (imageView == null) {
            logger.error("setSvgImage - imageView is null; aborting!", null);
        } else if (context == null) {
            logger.error("setSvgImage - context is null; aborting!", null);
        } else if (svgResId <= 0) {
            logger.error("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
        } else if (layoutWidth <= 0 || layoutHeight <= 0) {
            logger.error("setSvgImage - illegal layout width and height; aborting!", null);
        } else {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                // Clears the old image right away so a recycled view does not show a stale SVG
                // while the new one loads.
                imageView.setImageBitmap(null);
            }
            try {
                WeakReference weakReference = (WeakReference) bitmapCache.get(Integer.valueOf(svgResId));
                Bitmap bitmap = weakReference != null ? (Bitmap) weakReference.get() : null;
                if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != layoutWidth || bitmap.getHeight() != layoutHeight) {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        logger.debug("setSvgImage - bitmap not found, create the bitmap in a background thread", null);
                        Thread thread = new Thread() {
                            public void run() {
                                SvgImageLoader.loadSvgImageInternal(imageView, svgResId, layoutWidth, layoutHeight, context, keepAspect, cornerRadius, roundTop, roundBottom);
                            }
                        };
                        thread.start();
                        return;
                    }
                    Bitmap createBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                    Picture buildPicture = buildPicture(svgResId, context);
                    SvgScaleInfo svgScaleInfo = new SvgScaleInfo(layoutWidth, layoutHeight, keepAspect, buildPicture);
                    int xOffset = svgScaleInfo.getXOffset();
                    int width = svgScaleInfo.getWidth();
                    int height = svgScaleInfo.getHeight();
                    // The bitmap is the full requested size, and the picture is drawn into the
                    // fitted rectangle, offset horizontally by xOffset.
                    new Canvas(createBitmap).drawPicture(buildPicture, new Rect(xOffset, 0, width + xOffset, height));
                    bitmapCache.put(Integer.valueOf(svgResId), new WeakReference(createBitmap));
                    bitmap = createBitmap;
                }
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    imageView.setImageBitmap(ViewUtils.roundBitmapCorners(bitmap, cornerRadius, roundTop, roundBottom));
                } else {
                    final Bitmap bitmap2 = bitmap;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // The background path sets the bitmap with the same rounded
                            // corners the main-thread path adds.
                            imageView.setImageBitmap(ViewUtils.roundBitmapCorners(bitmap2, cornerRadius, roundTop, roundBottom));
                        }
                    });
                }
            } catch (OutOfMemoryError e) {
                logger.error("setSvgImage - OutOfMemory exception thrown: ", e);
                ErrorReporter.reportException(e);
            } catch (Throwable th) {
                logger.error("Error parsing svg", th);
                ErrorReporter.reportException(th);
            }
        }
    }

    public static void loadSvgIntoView(ImageView imageView, int svgResId, Context context) {
        if (Evernote.isCrashLooping()) {
            logger.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
        } else if (imageView == null) {
            logger.error("setSvgImage - imageView is null; aborting!", null);
        } else {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Layout params must already be set; a null value would throw here.
            loadSvgImage(imageView, svgResId, layoutParams.width, layoutParams.height, context);
        }
    }
}

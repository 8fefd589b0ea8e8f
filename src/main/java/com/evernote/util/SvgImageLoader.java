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
                int height2 = this.picture.getHeight();
                // A zero height would make the ratio division undefined. On this early return
                // originalWidth and height stay as requested and xOffset stays 0.
                if (height2 <= 0 || this.height <= 0) {
                    SvgImageLoader.logger.error("setSvgImage - svgHeight and/or height are not greater than 0!", null);
                    return;
                }
                float f = ((float) width) / ((float) height2);
                int i = this.originalWidth;
                int i2 = this.height;
                float f2 = ((float) i) / ((float) i2);
                // Distortion of up to 0.05 in width/height ratio is accepted. For example, a
                // 100x50 picture (ratio 2.0) asked for at 90x60 (ratio 1.5) is corrected: without
                // keepAspect the width becomes 120, and with keepAspect the height becomes 45.
                if (((double) Math.abs(f - f2)) > 0.05d) {
                    SvgImageLoader.logger.warn("setSvgImage - desired width and height are beyond acceptable aspect ratio distortion", null);
                    if (!this.keepAspect) {
                        this.originalWidth = (int) (((float) this.height) * f);
                    } else {
                        this.height = (int) (((float) this.originalWidth) / f);
                    }
                }
                // i holds the requested width; in the 120-wide case above, the offset is
                // (90-120)/2 = -15.
                this.xOffset = (i - this.originalWidth) / 2;
                TaggedLogger taggedLogger = SvgImageLoader.logger;
                StringBuilder sb = new StringBuilder();
                sb.append("setSvgImage - svgWidth:");
                sb.append(width);
                sb.append(" svgHeight:");
                sb.append(height2);
                sb.append(" originalWidth:");
                sb.append(i);
                sb.append(" width:");
                sb.append(this.originalWidth);
                sb.append(" originalHeight:");
                sb.append(i2);
                sb.append(" height:");
                sb.append(this.height);
                sb.append(" svgAspectRatio:");
                sb.append(f);
                sb.append(" aspectRatio:");
                sb.append(((float) this.originalWidth) / this.height);
                sb.append(" xOffset:");
                sb.append(this.xOffset);
                taggedLogger.debug(sb.toString(), null);
                return;
            }
            SvgImageLoader.logger.error("setSvgImage - picture is null", null);
        }
    }

    /**
     * Returns 1 when the image already fits. Otherwise the divisor depends on the orientation: a
     * landscape image divides its height by i2, a portrait one divides its width by i. The floor
     * can give 0 when one side is smaller than its target.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int i, int i2) {
        TaggedLogger taggedLogger = logger;
        StringBuilder sb = new StringBuilder();
        sb.append("calculateInSampleSize width=");
        sb.append(options.outWidth);
        sb.append(" height=");
        sb.append(options.outHeight);
        taggedLogger.debug(sb.toString(), null);
        int i3 = options.outHeight;
        int i4 = options.outWidth;
        if (i3 <= i2 && i4 <= i) {
            return 1;
        }
        if (i4 > i3) {
            return (int) Math.floor((double) (((float) i3) / ((float) i2)));
        }
        return (int) Math.floor((double) (((float) i4) / ((float) i)));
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

    public static Bitmap decodeBitmapResource(Resources resources, int i, int i2, int i3, boolean z) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the size, so the sample size can be chosen before any pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, i, options);
        options.inSampleSize = calculateInSampleSize(options, i2, i3);
        try {
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(resources, i, options);
        } catch (OutOfMemoryError unused) {
            logger.debug("Not enough memory to decode bitmap!", null);
            // When z is set, one retry is made with RGB_565, which uses half the bytes per pixel
            // of ARGB_8888; after that, null is returned.
            if (z) {
                logger.debug("Degrading image quality ... ", null);
                try {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeResource(resources, i, options);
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
    public static synchronized Picture buildPicture(int i, Context context) {
        Picture picture = (Picture) pictureCache.get(Integer.valueOf(i));
        if (picture == null) {
            long currentTimeMillis = System.currentTimeMillis();
            TaggedLogger taggedLogger = logger;
            StringBuilder sb = new StringBuilder();
            sb.append("setSvgImage - start");
            taggedLogger.debug(sb.toString(), null);
            // The marker stays stored if parsing crashes; hasCrashedDuringSvg counts these markers
            SharedPreferences.Editor edit = Prefs.getPrefsFile(context, "BITMAP_UTIL_PREF").edit();
            String num = Integer.toString(i);
            // When commit fails, apply is tried too, so the marker is still queued before parsing
            // starts.
            if (!edit.putBoolean(num, true).commit()) {
                edit.putBoolean(num, true).apply();
            }
            SVGBuilder builder = new SVGBuilder();
            builder.readFromResource(context.getResources(), i);
            SVG svg = builder.build();
            // The marker is removed only after parsing succeeds; if parsing throws, the marker
            // stays in place.
            edit.remove(num).apply();
            picture = svg.getPicture();
            TaggedLogger taggedLogger2 = logger;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("setSvgImage - time to build: ");
            sb2.append(System.currentTimeMillis() - currentTimeMillis);
            sb2.append(" milliseconds");
            taggedLogger2.debug(sb2.toString(), null);
            pictureCache.put(Integer.valueOf(i), picture);
        } else {
            logger.debug("setSvgImage - found in cache", null);
        }
        return picture;
    }

    @Nullable
    public static Bitmap renderBitmap(int i, int i2, int i3, Context context) {
        if (i <= 0) {
            logger.error("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
            return null;
        } else if (i2 <= 0 || i3 <= 0) {
            logger.error("setSvgImage - illegal layout width and height; aborting!", null);
            return null;
        } else {
            try {
                WeakReference weakReference = (WeakReference) bitmapCache.get(Integer.valueOf(i));
                Bitmap bitmap = weakReference != null ? (Bitmap) weakReference.get() : null;
                // The cached bitmap is reused only while it is still reachable, not recycled, and
                // exactly the requested size.
                if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != i2 || bitmap.getHeight() != i3) {
                    bitmap = Bitmap.createBitmap(i2, i3, Bitmap.Config.ARGB_8888);
                    Picture picture = (Picture) pictureCache.get(Integer.valueOf(i));
                    if (picture == null) {
                        long currentTimeMillis = System.currentTimeMillis();
                        logger.debug("setSvgImage - start", null);
                        SVGBuilder builder = new SVGBuilder();
                        builder.readFromResource(context.getResources(), i);
                        Picture b2 = builder.build().getPicture();
                        TaggedLogger taggedLogger = logger;
                        StringBuilder sb = new StringBuilder();
                        sb.append("setSvgImage - time to build: ");
                        sb.append(System.currentTimeMillis() - currentTimeMillis);
                        sb.append(" milliseconds");
                        taggedLogger.debug(sb.toString(), null);
                        pictureCache.put(Integer.valueOf(i), b2);
                        picture = b2;
                    } else {
                        logger.debug("setSvgImage - found in cache", null);
                    }
                    new Canvas(bitmap).drawPicture(picture, new Rect(0, 0, i2, i3));
                    bitmapCache.put(Integer.valueOf(i), new WeakReference(bitmap));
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

    public static void loadSvgImage(ImageView imageView, int i, int i2, int i3, Context context) {
        loadSvgImageInternal(imageView, i, i2, i3, context, false, 0, false, false);
    }

    /**
     * Does nothing on the main thread beyond clearing the view; a missing bitmap is rendered on a
     * new thread, which reenters here. Rounding by i4, z2 and z3 is applied when the bitmap is
     * set on the main thread, and the recursive call passes z, i4, z2 and z3 on.
     */
    public static void loadSvgImageInternal(final ImageView imageView, final int i, final int i2, final int i3, final Context context, final boolean z, final int i4, final boolean z2, final boolean z3) {
        if (Evernote.isCrashLooping()) {
            logger.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
        } else if (imageView == null) {
            logger.error("setSvgImage - imageView is null; aborting!", null);
        } else if (context == null) {
            logger.error("setSvgImage - context is null; aborting!", null);
        } else if (i <= 0) {
            logger.error("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
        } else if (i2 <= 0 || i3 <= 0) {
            logger.error("setSvgImage - illegal layout width and height; aborting!", null);
        } else {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                // Clears the old image right away so a recycled view does not show a stale SVG
                // while the new one loads.
                imageView.setImageBitmap(null);
            }
            try {
                WeakReference weakReference = (WeakReference) bitmapCache.get(Integer.valueOf(i));
                Bitmap bitmap = weakReference != null ? (Bitmap) weakReference.get() : null;
                if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != i2 || bitmap.getHeight() != i3) {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        logger.debug("setSvgImage - bitmap not found, create the bitmap in a background thread", null);
                        Thread thread = new Thread() {
                            public void run() {
                                SvgImageLoader.loadSvgImageInternal(imageView, i, i2, i3, context, z, i4, z2, z3);
                            }
                        };
                        thread.start();
                        return;
                    }
                    Bitmap createBitmap = Bitmap.createBitmap(i2, i3, Bitmap.Config.ARGB_8888);
                    Picture buildPicture = buildPicture(i, context);
                    SvgScaleInfo svgScaleInfo = new SvgScaleInfo(i2, i3, z, buildPicture);
                    int xOffset = svgScaleInfo.getXOffset();
                    int width = svgScaleInfo.getWidth();
                    int height = svgScaleInfo.getHeight();
                    // The bitmap is the full requested size, and the picture is drawn into the
                    // fitted rectangle, offset horizontally by xOffset.
                    new Canvas(createBitmap).drawPicture(buildPicture, new Rect(xOffset, 0, width + xOffset, height));
                    bitmapCache.put(Integer.valueOf(i), new WeakReference(createBitmap));
                    bitmap = createBitmap;
                }
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    imageView.setImageBitmap(ViewUtils.roundBitmapCorners(bitmap, i4, z2, z3));
                } else {
                    final Bitmap bitmap2 = bitmap;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // The background path sets the bitmap with the same rounded
                            // corners the main-thread path adds.
                            imageView.setImageBitmap(ViewUtils.roundBitmapCorners(bitmap2, i4, z2, z3));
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

    public static void loadSvgIntoView(ImageView imageView, int i, Context context) {
        if (Evernote.isCrashLooping()) {
            logger.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
        } else if (imageView == null) {
            logger.error("setSvgImage - imageView is null; aborting!", null);
        } else {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Layout params must already be set; a null value would throw here.
            loadSvgImage(imageView, i, layoutParams.width, layoutParams.height, context);
        }
    }
}

/*
 * Decodes images from content URIs and builds thumbnails. needsDownscale compares an image's
 * bounds with the largest EGL pbuffer width, which is measured once and cached in a static field;
 * readBounds reads only an image's dimensions. getOptimisedUriThumbBitmap routes by URI kind:
 * images go through getThumbBitmap, and media-store videos and video file paths use the platform
 * thumbnail helpers. Resource URIs are looked up in the account's notebook provider and handled
 * only when their row is marked cached. The instance methods share the singleton's lock and one
 * static decode buffer, and most failures are logged rather than thrown.
 */
package com.evernote.util.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import app.text.TextHelpers;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ThumbnailLoader {
    protected static final TaggedLogger logger;

    static {
        String simpleName = ThumbnailLoader.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * One 32 KB scratch buffer shared by the instance decodes; every user holds the instance lock,
     * so it is never used by two decodes at once.
     */
    private static byte[] decodeBuffer = new byte[32 * 1024];
    private static ThumbnailLoader instance = null;
    /**
     * 0 means not measured yet; the first needsDownscale call sets it once to a value of at least
     * 2048.
     */
    private static int maxTextureSize = 0;

    public synchronized static ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    /**
     * Returns true when either side of the image exceeds the texture limit, and false when the
     * bounds cannot be read.
     */
    public static boolean needsDownscale(Context context, Uri uri) {
        int bounds[] = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            final BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the header is read, so no pixel memory is allocated. BitmapFactory sets
            // outWidth and outHeight to -1 when decoding fails, and -1 never counts as oversized.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, o);

            bounds = new int[]{o.outWidth, o.outHeight};
        } catch (Exception e) {
            logger.error("getBitmapBounds() failed with exception:", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {

                }
            }
        }

        // bounds stays null only when opening or decoding the stream threw.
        if (bounds == null || bounds.length != 2) {
            return false;
        }

        if (maxTextureSize == 0) {
            // Checked again inside the class lock, so only one thread queries EGL and the others
            // reuse its result.
            synchronized (ThumbnailLoader.class) {
                if (maxTextureSize == 0) {
                    try {
                        int[] numConfigs = new int[1];
                        int[] value = new int[1];

                        EGL10 egl = (EGL10) EGLContext.getEGL();
                        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                        egl.eglInitialize(display, new int[2]);

                        // the largest pbuffer width over all configs is taken as the texture size limit
                        egl.eglGetConfigs(display, null, 0, numConfigs);
                        EGLConfig[] allConfigs = new EGLConfig[numConfigs[0]];
                        egl.eglGetConfigs(display, allConfigs, numConfigs[0], numConfigs);

                        int maxSize = 0;
                        for (int i = 0; i < numConfigs[0]; i++) {
                            egl.eglGetConfigAttrib(display, allConfigs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);

                            maxSize = (maxSize < value[0]) ? (value[0]) : (maxSize);
                        }

                        egl.eglTerminate(display);

                        // Floored at 2048; if every config reports 1024, the limit is still 2048.
                        maxTextureSize = Math.max(maxSize, 2048);
                    } catch (Throwable ex) {
                        logger.error("getMaxTextureSize() error: ", ex);
                        // Any EGL failure falls back to 2048, so the size check still has a limit
                        // to compare against.
                        maxTextureSize = 2048;
                    }
                }
            }
        }

        // For example, a 4000x3000 image against a 2048 limit returns true, while 2000x1500
        // returns false.
        return bounds[0] > maxTextureSize || bounds[1] > maxTextureSize;
    }

    /**
     * Returns options whose outWidth, outHeight and outMimeType describe the image, or null when
     * the stream cannot be opened or reading fails. It locks the class rather than the instance
     * and allocates its own buffer instead of using decodeBuffer.
     */
    public synchronized static BitmapFactory.Options readBounds(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null)
                return null;

            options.inJustDecodeBounds = true;
            options.inTempStorage = new byte[32 * 1024];
            BitmapFactory.decodeStream(inputStream, null, options);

            return options;
        } catch (Exception | OutOfMemoryError ex) {
            logger.error("getImageDimensions()::ex" + ex.toString(), ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {

                }
            }
        }

        return null;
    }

    /**
     * outWidth and outHeight set the final size. When resizeWidth and resizeHeight are both
     * non-zero, they give the source size used to pick a sample size. rotateAngle, in degrees, is
     * applied last. Returns null when the stream cannot be opened or the decode yields nothing.
     */
    public synchronized Bitmap getThumbBitmap(Context context, Uri uri, int outWidth, int outHeight, int resizeWidth, int resizeHeight, int rotateAngle) {
        Bitmap original = null;
        Bitmap scaled = null;
        InputStream inputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null)
                return null;
            int scale = 1;
            if (resizeWidth != 0 && resizeHeight != 0) {
                // largest power of two that still keeps both decoded sides above the requested size
                int sampleSize = 1;
                // Trace for a 4000x3000 source and a 500x400 target: at scale 1, 2 and 4 the test
                // holds, so sampleSize ends at 4; at scale 8, 500 < 500 fails. The image is
                // decoded at 1000x750, then scaled to 500x400.
                while ((outWidth < resizeWidth / scale) && (outHeight < resizeHeight / scale)) {
                    sampleSize = scale;
                    scale *= 2;
                }
                options.inSampleSize = sampleSize;
            } else {
                options.outWidth = outWidth;
                options.outHeight = outHeight;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inTempStorage = decodeBuffer;
            options.inDither = true;
            // decodeStream overwrites outWidth and outHeight with the decoded size, so the check
            // below compares the actual size with the requested one.
            original = BitmapFactory.decodeStream(inputStream, null, options);

            if (original != null) {
                // Rescales to exactly outWidth x outHeight whenever the decoded size differs; the
                // aspect ratio is not preserved.
                if (options.outWidth != outWidth || options.outHeight != outHeight) {
                    scaled = Bitmap.createScaledBitmap(original, outWidth, outHeight, false);
                    // createScaledBitmap can return its input unchanged, so the source is recycled
                    // only when a new bitmap was made; this keeps the returned bitmap from being
                    // recycled.
                    if (scaled != original) {
                        original.recycle();
                    }
                } else {
                    scaled = original;
                }
                if (rotateAngle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotateAngle);
                    // Rotates around the origin with filtering; the scaled bitmap is recycled only
                    // if a new bitmap replaced it.
                    original = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
                    if (original != scaled) {
                        scaled.recycle();
                    }
                    scaled = original;
                }
            }

        } catch (Exception ex) {
            logger.error("getThumbBitmap()::ex" + ex.toString(), ex);
        } catch (OutOfMemoryError er) {
            logger.error("getThumbBitmap()::er" + er.toString(), er);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {

                }
            }
        }

        // scaled holds whatever stage last succeeded, so after an error partway through, the
        // unrotated bitmap can still be returned.
        return scaled;
    }

    /**
     * kind is passed to MediaStore only for media-store video URIs; width and height are the
     * target thumbnail size.
     */
    public synchronized Bitmap getOptimisedUriThumbBitmap(AbstractAccount account, Context context,
                                                          Uri uri, int kind, int width, int height) {
        Bitmap bmp = null;

        // These options matter only for the MediaStore video call; the other branches ignore them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inTempStorage = decodeBuffer;

        try {
            if (DeviceHelper.isImageUri(uri)) {
                // Zero source sizes mean no subsampling: the full image is decoded and then scaled
                // to width x height.
                bmp = getThumbBitmap(context, uri, width, height, 0, 0, 0);
            } else if (DeviceHelper.isVideoUri(uri)) {
                long id = ContentUris.parseId(uri);
                bmp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, kind, options);
            } else if (DeviceHelper.isVideoFilePath(uri.toString())) {
                try {
                    String path = uri.toString().substring(7);
                    bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    // extractThumbnail scales and center-crops the frame to exactly width x
                    // height.
                    bmp = ThumbnailUtils.extractThumbnail(bmp, width, height);
                } catch (Exception ex) {
                    logger.error("getOptimisedUriThumbBitmap", ex);
                }
            } else if (DeviceHelper.isResourceUri(uri)) {
                boolean cachedContent = false;
                String mime = null;
                int w = 0;
                int h = 0;

                Cursor c = null;
                try {
                    // Only rows with cached = '1' qualify, and only the first row's mime, width
                    // and height are read.
                    c = account.getNotebookProvider().query(uri,
                            new String[]{"guid", "mime", "width", "height"},
                            "cached = '1'", null, null);
                    if (c != null && c.moveToFirst()) {
                        mime = c.getString(1);
                        w = c.getInt(2);
                        h = c.getInt(3);
                        cachedContent = true;
                    }
                } catch (Exception ex) {
                    logger.error("getOptimisedUriThumbBitmap", ex);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // An uncached resource, or a failed query, leaves bmp null without reading any
                // content.
                if (cachedContent) {
                    if (mime.startsWith("image")) {
                        // The stored width and height act as the source size, so getThumbBitmap
                        // can subsample before scaling.
                        bmp = getThumbBitmap(context, uri, width, height, w, h, 0);
                    } else if (mime.startsWith("video")) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            // release runs even if frame extraction throws, and the outer catch
                            // then logs the error.
                            retriever.setDataSource(context, uri);
                            bmp = retriever.getFrameAtTime();
                        } finally {
                            retriever.release();
                        }
                        bmp = ThumbnailUtils.extractThumbnail(bmp, width, height);
                    }
                }
            }
        } catch (Throwable ex) {
            // Catching Throwable, including OutOfMemoryError, means callers get bmp as it stood
            // instead of an exception.
            logger.error("getOptimisedUriThumbBitmap", ex);
        }
        return bmp;
    }
}

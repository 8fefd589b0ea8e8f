package com.evernote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.text.TextHelpers;
import com.evernote.client.download.AsyncBitmapListener;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.cache.SnippetThumbnailCache;

/**
 * A helper class with utility methods related to loading images
 * using Bitmaps.
 *
 */
public class ImageLoadHelper{

    protected static final TaggedLogger log = TextHelpers.createWithMarker(ImageLoadHelper.class.getSimpleName(), "tag", ImageLoadHelper.class.getSimpleName(), null);

    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calculates the sample size to use when decoding a Bitmap. Bitmaps will not
     * become bigger than requested.
     *
     * @param   options     The bitmap options.
     * @param   reqWidth    The requested width of the asset to load in pixels.
     * @param   reqHeight   The requested height of the asset to load in pixels.
     * @return  An integer that should be passed into a
     *              BitmapFactory.Options object when setting inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads outHeight and outWidth only, so the options are expected to come from a
        // bounds-only decode. For a 4000x3000 image and a 500x500 request, the halves are 2000 and
        // 1500, the loop stops at 4 because 1500/4 = 375 is not above 500, and the result is 4.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both limits keeps a sample size of 1, so a small image is never
        // scaled up.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                && (halfWidth / inSampleSize) > reqWidth) {
                // Only powers of two are produced. The loop stops once either halved side would no
                // longer exceed its request, so the decoded size stays at or above the request.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Both methods receive the same uri, view and index that were passed to loadImage, so a caller
     * can match a result to its request.
     */
    public interface ImageLoadCallback{
        void onLoadSucceeded(final String uriString, final ImageView view, final Bitmap image, final int requestIndex);
        void onLoadFailed(String uriString, ImageView view, int requestIndex);
    }

    /**
     * A basic method to download a Bitmap from a location specified by a passed String.
     * The call is asynchronous, and callback fires after download is complete.
     * Cached images are passed to the callback right away.
     *
     * @param   uriString       The location of the image to download, in string format.
     * @param   view            The view with the snippet that holds the image. This will be
     *                          passed to the callback.
     * @param   requestIndex    The index of the request, i.e. for batch loads. This will be
     *                          passed to the callback.
     * @param   callback        The callback to run when the Bitmap is downloaded or if the
     *                          download fails.
     */
    public static void loadImage(final String uriString, final ImageView view, final int requestIndex, final ImageLoadCallback callback){

        final SnippetThumbnailCache cache = SnippetThumbnailCache.getInstance();

        // A cache hit calls onLoadSucceeded on the calling thread before loadImage returns.
        // Downloaded results are instead posted to the main thread.
        if(cache.containsKey(uriString)){

            TextHelpers.logConcatError("loadImage - using cache for request for uri ", uriString, log, null);

            callback.onLoadSucceeded(uriString, view, cache.get(uriString), requestIndex);

        } else {

            // Decoding asks for ARGB_8888, so each downloaded pixel takes four bytes.
            final Uri uri = Uri.parse(uriString);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            AsyncBitmapListener listener = new ImageDownloadListener(cache, uriString, callback, view, requestIndex);

            try{
                // If starting the download throws, the error is logged and onLoadFailed is posted
                // to the main thread for this request.
                AppLocator.defaultAccount().getBitmapService().startAsyncBitmapDownload(uri, options, null, listener, null, null);
            }catch(Exception e){
                log.error("loadImage - exception thrown during call to startAsyncBitmapDownload: ", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFailed(uriString, view, requestIndex);
                    }
                });
            }

        }

    }

    /**
     * Holds everything the callback needs, so the download service only has to carry this
     * listener.
     */
    final static class ImageDownloadListener implements AsyncBitmapListener {

        final SnippetThumbnailCache cache;
        final String uriString;
        final ImageLoadCallback callback;
        final ImageView view;
        final int requestIndex;

        ImageDownloadListener(
                final SnippetThumbnailCache cache,
                final String uriString,
                final ImageLoadCallback callback,
                final ImageView view,
                final int requestIndex){

            this.cache = cache;
            this.uriString = uriString;
            this.callback = callback;
            this.view = view;
            this.requestIndex = requestIndex;

        }


        @Override
        public void onResult(final Uri uri, final int reqId, final Object cbParam, final long timeOfOriginalRequest, final Object[] result) {

            try{

                // Only a Bitmap in the first result slot counts as success. An empty result or any
                // other type goes to onLoadFailed.
                if(result.length != 0 && result[0] instanceof Bitmap){

                    final Bitmap image = (Bitmap)result[0];
                    // The bitmap is cached before the success callback is posted, so a later
                    // loadImage for the same uri is served from the cache.
                    cache.put(uriString, image);
                    mainHandler.post(new SuccessRunnable(this, image));

                } else {
                    mainHandler.post(new FailureRunnable(this));
                }

            }catch(Exception e){
                // Any exception here, including one from a null result array, is turned into a
                // posted failure so the caller is still told.
                log.error("loadImage - exception thrown during call to notifyEvent: ", e);
                mainHandler.post(new FailureRunnable(this));
            }

        }

        /**
         * Runs on the main thread through mainHandler, so the callback can touch the ImageView
         * directly.
         */
        class SuccessRunnable implements Runnable{

            final ImageDownloadListener outer;
            final Bitmap bitmap;

            SuccessRunnable(final ImageDownloadListener outer, final Bitmap bitmap){

                this.outer = outer;
                this.bitmap = bitmap;

            }

            @Override
            public void run() {
                outer.callback.onLoadSucceeded(outer.uriString, outer.view, bitmap, outer.requestIndex);
            }

        }

        class FailureRunnable implements Runnable{

            final ImageDownloadListener outer;

            FailureRunnable(final ImageDownloadListener outer){
                this.outer = outer;
            }

            @Override
            public void run() {
                outer.callback.onLoadFailed(outer.uriString, outer.view, outer.requestIndex);
            }

        }

    }

    /**
     * Converts and/or scales a bitmap to a rounded corner bitmap.
     *
     * @param   bitmap          The bitmap to round.
     * @param   width           The desired width of the bitmap.
     * @param   height          The desired height of the bitmap.
     * @param   cornerRadius    The radius of the corners to draw.
     * @return                  The rounded bitmap.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int width, int height, int cornerRadius) {

        // The output always has the requested size. The source is stretched into it, whatever its
        // own size.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The rounded rectangle is drawn first and acts as the mask.
        canvas.drawRoundRect(rectF, (float)cornerRadius, (float)cornerRadius, paint);

        // SRC_IN keeps source pixels only where the mask is already drawn, so the bitmap is
        // clipped to the rounded corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return output;

    }

}

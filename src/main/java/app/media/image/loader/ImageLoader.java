package app.media.image.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from a file path or url into a view, off the main thread.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void load(ImageView imageView, String path) {
        Glide.with(imageView).load(path).into(imageView);
    }
}

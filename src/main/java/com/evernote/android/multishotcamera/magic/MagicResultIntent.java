package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.graphics.Bitmap;

import com.evernote.Evernote;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the camera of {@link MagicIntent} returned: the shot is written to a file in the app's
 * cache, and its path is the one image result. "Open album" is asked by the EXTRA_OPEN_ALBUM flag.
 */
public class MagicResultIntent {
    public static final String EXTRA_OPEN_ALBUM = "EXTRA_OPEN_ALBUM";

    private final boolean openAlbum;
    private final List<ImageResult> imageResults;

    private MagicResultIntent(boolean openAlbum, List<ImageResult> imageResults) {
        this.openAlbum = openAlbum;
        this.imageResults = imageResults;
    }

    /** Null when the camera gave nothing back (cancelled). */
    public static MagicResultIntent wrap(Intent data) {
        if (data == null) {
            return null;
        }
        List<ImageResult> results = new ArrayList<>();
        Object shot = data.getExtras() == null ? null : data.getExtras().get("data");
        if (shot instanceof Bitmap) {
            File file = new File(Evernote.getAppContext().getCacheDir(), "ocr_shot_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) shot).compress(Bitmap.CompressFormat.JPEG, 95, out);
                results.add(new ImageResult(file.getAbsolutePath()));
            } catch (Exception e) {
                // An unwritable cache leaves the list empty, which the caller treats as no shot.
            }
        }
        return new MagicResultIntent(data.getBooleanExtra(EXTRA_OPEN_ALBUM, false), results);
    }

    public boolean isOpenAlbum() {
        return openAlbum;
    }

    public List<ImageResult> getImageResults() {
        return imageResults;
    }

    /** One captured image on disk. */
    public static class ImageResult {
        private final String imagePath;

        public ImageResult(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }
    }
}

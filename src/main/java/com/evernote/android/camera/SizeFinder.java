/*
 * Strategies that pick one camera size for a target view; both built-in finders compare sizes by
 * area, using long products so large dimensions can't overflow int.
 */
package com.evernote.android.camera;

import com.evernote.android.camera.util.SizeSupport;

import java.util.List;

/**
 * Picks one of the sizes a camera supports for a view of the given size.
 */
public interface SizeFinder {

    /** The largest preview size that fits into the view, else the smallest one. */
    SizeFinder PREVIEW_DEFAULT = new SizeFinder() {
        @Override
        public SizeSupport chooseOptimalSize(List<SizeSupport> sizes, int width, int height) {
            // Comparing long side with long side ignores orientation: a 1080x1920 portrait view
            // still fits a 1920x1080 preview.
            int longSide = Math.max(width, height);
            int shortSide = Math.min(width, height);
            SizeSupport best = null;
            SizeSupport smallest = null;
            for (SizeSupport size : sizes) {
                long area = (long) size.getWidth() * size.getHeight();
                // The smallest area is tracked on every pass, as the fallback when no size fits.
                if (smallest == null || area < (long) smallest.getWidth() * smallest.getHeight()) {
                    smallest = size;
                }
                boolean fits = Math.max(size.getWidth(), size.getHeight()) <= longSide
                        && Math.min(size.getWidth(), size.getHeight()) <= shortSide;
                if (fits && (best == null || area > (long) best.getWidth() * best.getHeight())) {
                    best = size;
                }
            }
            // Example: sizes 640x480, 1920x1080 and 4000x3000 for a 1080x1920 view give 1920x1080;
            // for a 320x240 view none fits, so 640x480 is returned.
            return best != null ? best : smallest;
        }
    };

    /** The largest picture size. */
    SizeFinder JPEG_DEFAULT = new SizeFinder() {
        @Override
        public SizeSupport chooseOptimalSize(List<SizeSupport> sizes, int width, int height) {
            SizeSupport best = null;
            for (SizeSupport size : sizes) {
                if (best == null || (long) size.getWidth() * size.getHeight() > (long) best.getWidth() * best.getHeight()) {
                    best = size;
                }
            }
            // An empty list gives null; on equal areas the first size listed wins.
            return best;
        }
    };

    SizeSupport chooseOptimalSize(List<SizeSupport> sizes, int width, int height);
}

package com.evernote.ui.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Copies a view's current look into an ImageView, for animating a stand-in while the view itself
 * stays in place.
 */
public final class ViewSnapshotHelper {

    private ViewSnapshotHelper() {
    }

    public static ImageView createSnapshotView(View view) {
        ImageView snapshot = new ImageView(view.getContext());
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        snapshot.setImageBitmap(bitmap);
        return snapshot;
    }
}

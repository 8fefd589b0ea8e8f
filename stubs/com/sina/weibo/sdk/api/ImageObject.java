// Stand-in for the Weibo share SDK (not served): no Weibo app is on the device, so sharing
// reports that it is not installed and a share ends cancelled.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A shared image, as JPEG bytes. */
public class ImageObject {
    public byte[] imageData;

    public void setImageData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}

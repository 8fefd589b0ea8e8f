// Stand-in for the Weibo share SDK (not served): no Weibo app is on the device, so sharing
// reports that it is not installed and a share ends cancelled.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

/** Several shared images, by their content addresses. */
public class MultiImageObject {
    public ArrayList<Uri> imageList;
}

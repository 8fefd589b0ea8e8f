// Stand-in for the Weibo share SDK (not served): no Weibo app is on the device, so sharing
// reports that it is not installed and a share ends cancelled.
package com.sina.weibo.sdk.api;

/** A shared web page. */
public class WebpageObject extends BaseMediaObject {
}

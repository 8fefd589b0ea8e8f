// Stand-in for the Weibo share SDK (not served): no Weibo app is on the device, so sharing
// reports that it is not installed and a share ends cancelled.
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

/** The end of a share. */
public interface WbShareCallback {
    void onComplete();

    void onCancel();

    void onError(UiError error);
}

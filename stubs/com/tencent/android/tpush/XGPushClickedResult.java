// Stand-in for the Tencent push SDK (not served): no push service is reached; tags and
// settings are kept on this device only, and no message ever arrives.
package com.tencent.android.tpush;

/** A shown or clicked notification, by message id. */
public class XGPushClickedResult {
    private long msgId;

    public long getMsgId() {
        return msgId;
    }
}

// Stand-in for the Tencent push SDK (not served): no push service is reached; tags and
// settings are kept on this device only, and no message ever arrives.
package com.tencent.android.tpush;

/** A push result; none is made here. */
public class XGPushTextMessage {
}

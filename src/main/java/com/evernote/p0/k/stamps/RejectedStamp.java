/*
 * Stamp model named com.evernote.skitch.rejected, with a random GUID.
 */
package com.evernote.p0.k.stamps;

public class RejectedStamp extends BaseStamp {

    public RejectedStamp() {
        super();
        setStampName("com.evernote.skitch.rejected");
    }

}

/*
 * Stamp model named com.evernote.skitch.approved, with a random GUID.
 */
package com.evernote.p0.k.stamps;

public class ApprovedStamp extends BaseStamp {

    public ApprovedStamp() {
        super();
        setStampName("com.evernote.skitch.approved");
    }

}

/*
 * Stamp model named com.evernote.skitch.exclaim, with a random GUID.
 */
package com.evernote.p0.k.stamps;

public class ExclaimStamp extends BaseStamp {

    public ExclaimStamp() {
        super();
        setStampName("com.evernote.skitch.exclaim");
    }

}

/*
 * Stamp model named com.evernote.skitch.perfect, with a random GUID.
 */
package com.evernote.p0.k.stamps;

public class PerfectStamp extends BaseStamp {

    public PerfectStamp() {
        super();
        setStampName("com.evernote.skitch.perfect");
    }

}

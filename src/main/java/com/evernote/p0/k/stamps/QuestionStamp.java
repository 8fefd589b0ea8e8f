/*
 * Stamp model named com.evernote.skitch.question, with a random GUID.
 */
package com.evernote.p0.k.stamps;

public class QuestionStamp extends BaseStamp {

    public QuestionStamp() {
        super();
        setStampName("com.evernote.skitch.question");
    }

}

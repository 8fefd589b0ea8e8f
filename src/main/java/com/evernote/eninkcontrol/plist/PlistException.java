package com.evernote.eninkcontrol.plist;

import java.io.IOException;

/** A property list that cannot be written in the binary format. */
public class PlistException extends IOException {
    public PlistException(String message) {
        super(message);
    }
}

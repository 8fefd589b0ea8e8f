package com.evernote.auth;

import com.evernote.api.error.AppFeedbackInfo;
import com.evernote.api.error.ContentDecodeException;
import com.evernote.api.error.EdamNotFoundException;
import com.evernote.s0.c;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.h_2;

/**
 * Decoded reply whose field 0 is a string result and fields 1 to 3 are alternative error structs;
 * absent fields stay null.
 */
class ExtendedResult {
    String name;
    AppFeedbackInfo firstStruct;
    ContentDecodeException secondStruct;
    EdamNotFoundException thirdStruct;

    ExtendedResult(Placeholder placeholder) {
    }

    /**
     * Loops until the stop marker; unknown ids or wire-type mismatches are skipped so the
     * remaining fields still decode.
     */
    public void read(f_2 tProtocol) throws c {
        tProtocol.p();
        while (true) {
            b nextField = tProtocol.f();
            if (nextField.b == (byte) 0) {
                return;
            }
            switch (nextField.c) {
                case 0:
                    // Type 11 is the string type; any other type under id 0 is skipped and name
                    // stays null.
                    if (nextField.b == (byte) 11) {
                        this.name = tProtocol.o();
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (nextField.b == (byte) 12) {
                        this.firstStruct = new AppFeedbackInfo();
                        this.firstStruct.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.b == (byte) 12) {
                        this.secondStruct = new ContentDecodeException();
                        this.secondStruct.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (nextField.b == (byte) 12) {
                        this.thirdStruct = new EdamNotFoundException();
                        this.thirdStruct.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                default:
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}

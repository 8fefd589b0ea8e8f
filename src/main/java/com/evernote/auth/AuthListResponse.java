package com.evernote.auth;

import com.evernote.account.UserProfile;
import com.evernote.api.error.AppFeedbackInfo;
import com.evernote.api.error.ContentDecodeException;
import com.evernote.s0.c;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.h_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a decoded reply: field 0 is the returned list, fields 1 and 2 are alternative error
 * structs. Any of them may stay null if absent from the stream.
 */
class AuthListResponse {

    /* instance members */
    List<UserProfile> items;
    AppFeedbackInfo firstStruct;
    ContentDecodeException secondStruct;

    AuthListResponse(Placeholder placeholder) {
    }

    /**
     * Reads fields until the stop marker (type 0). Unknown ids and ids whose wire type does not
     * match are skipped rather than failing, so newer senders stay readable.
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
                    if (nextField.b == (byte) 15) {
                        // The list is presized to the count from the list header; each element is
                        // decoded in sequence, so a short stream fails inside an element read.
                        com.evernote.s0.g.c lastListBegin = tProtocol.j();
                        this.items = new ArrayList(lastListBegin.b);
                        for (int i = 0; i < lastListBegin.b; i++) {
                            UserProfile userProfile = new UserProfile();
                            userProfile.read(tProtocol);
                            this.items.add(userProfile);
                        }
                        break;
                    }
                    // A field with id 0 but not of list type is skipped, leaving items null.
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
                default:
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}

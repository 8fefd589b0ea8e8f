/*
 * Decodes a Thrift struct whose field 0 is a list of UserProfile records and whose fields 1 and 2
 * hold an AppFeedbackInfo and a ContentDecodeException. A caller creates an instance, calls read
 * once on a protocol positioned at the start of the struct, and then inspects the three
 * package-private fields. A field that does not appear in the stream stays null.
 */
package com.evernote.auth;

import com.evernote.account.UserProfile;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

import java.util.ArrayList;
import java.util.List;

class AuthListResponse {

    /* instance members */
    List<UserProfile> items;
    AppFeedbackInfo firstStruct;
    ContentDecodeException secondStruct;

    AuthListResponse() {
    }

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField nextField = tProtocol.readFieldBegin();
            // Type 0 is the Thrift STOP marker that ends a struct, and returning here is the only
            // way out of the loop.
            if (nextField.type == (byte) 0) {
                return;
            }
            switch (nextField.id) {
                case 0:
                    // Type 15 is the Thrift LIST type; each element is decoded in place by
                    // UserProfile.read, so the stream must hold exactly size UserProfile encodings
                    // after the list header.
                    if (nextField.type == (byte) 15) {
                        com.evernote.thrift.protocol.TList lastListBegin = tProtocol.readListBegin();
                        // Pre-sized from the header count; a negative count makes the ArrayList
                        // constructor throw IllegalArgumentException.
                        this.items = new ArrayList(lastListBegin.size);
                        for (int i = 0; i < lastListBegin.size; i++) {
                            UserProfile userProfile = new UserProfile();
                            userProfile.read(tProtocol);
                            this.items.add(userProfile);
                        }
                        break;
                    }
                    // A known id that arrives with an unexpected type is skipped with no depth
                    // limit, so the reader stays aligned on the next field header instead of
                    // misreading its bytes.
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (nextField.type == (byte) 12) {
                        this.firstStruct = new AppFeedbackInfo();
                        this.firstStruct.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.type == (byte) 12) {
                        this.secondStruct = new ContentDecodeException();
                        this.secondStruct.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}

/*
 * Decodes a Thrift struct carrying a boolean in field 0 and up to three structs in fields 1 to 3:
 * an AppFeedbackInfo, a ContentDecodeException and an EdamNotFoundException. A primitive boolean
 * cannot be null, so a one-slot flag array records whether field 0 was actually read. Callers
 * should check isSetSuccess before trusting success, which defaults to false.
 */
package com.evernote.auth;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class BooleanResult {
    AppFeedbackInfo firstStruct;
    boolean success;
    ContentDecodeException secondStruct;
    EdamNotFoundException thirdStruct;
    /**
     * Slot 0 becomes true only when field 0 arrives with boolean type; nothing clears it, so
     * reading again into the same instance keeps it set.
     */
    private boolean[] issetBits = new boolean[1];

    BooleanResult() {
    }

    public boolean isSetSuccess() {
        return this.issetBits[0];
    }

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField nextField = tProtocol.readFieldBegin();
            if (nextField.type == (byte) 0) {
                return;
            }
            switch (nextField.id) {
                case 0:
                    // Type 2 is the Thrift BOOL type; a field 0 of any other type is skipped and
                    // leaves the flag false, so success stays false while isSetSuccess reports it
                    // was never received.
                    if (nextField.type == (byte) 2) {
                        this.success = tProtocol.readBool();
                        this.issetBits[0] = true;
                        break;
                    }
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
                // Each match builds a fresh object, so a repeated id replaces the struct read
                // earlier rather than merging into it.
                case 3:
                    if (nextField.type == (byte) 12) {
                        this.thirdStruct = new EdamNotFoundException();
                        this.thirdStruct.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                // Ids other than 0 to 3 are skipped whole, so unrecognised fields do not disturb
                // decoding of the fields after them.
                default:
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}

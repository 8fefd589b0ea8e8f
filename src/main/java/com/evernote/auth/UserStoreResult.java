package com.evernote.auth;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

/**
 * Reply of a user store call: field 0 holds the return value, fields 1 to 3 the user, system and
 * not-found errors. Fields that are absent stay null; unknown or wrongly typed fields are skipped.
 */
abstract class UserStoreResult<T> {
    T success;
    AppFeedbackInfo firstStruct;
    ContentDecodeException secondStruct;
    EdamNotFoundException thirdStruct;

    /** Wire type of the return value (12 for a struct, 2 for a boolean). */
    byte successType() {
        return (byte) 12;
    }

    /** Reads the return value, whose field header has been read. */
    abstract T readSuccess(TProtocol iprot) throws TException;

    public boolean isSetSuccess() {
        return this.success != null;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                break;
            }
            if (field.id == 0 && field.type == successType()) {
                this.success = readSuccess(iprot);
            } else if (field.id == 1 && field.type == (byte) 12) {
                this.firstStruct = new AppFeedbackInfo();
                this.firstStruct.read(iprot);
            } else if (field.id == 2 && field.type == (byte) 12) {
                this.secondStruct = new ContentDecodeException();
                this.secondStruct.read(iprot);
            } else if (field.id == 3 && field.type == (byte) 12) {
                this.thirdStruct = new EdamNotFoundException();
                this.thirdStruct.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}

/*
 * Decodes a Thrift struct whose field 0 is a DaylightSpec struct and whose fields 1 to 3 hold an
 * AppFeedbackInfo, a ContentDecodeException and an EdamNotFoundException. Create an instance, call
 * read once on a protocol positioned at the struct start, then look at the package-private fields.
 * Absent fields stay null, and a repeated id replaces the earlier value with a newly decoded
 * object.
 */
package com.evernote.auth;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class ServiceResult {
    AppFeedbackInfo firstStruct;
    /**
     * Null unless field 0 arrived with STRUCT type, in which case a fresh DaylightSpec decoded
     * itself from the stream.
     */
    DaylightSpec result;
    ContentDecodeException secondStruct;
    EdamNotFoundException thirdStruct;

    ServiceResult() {
    }

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField nextField = tProtocol.readFieldBegin();
            // Type 0 is the STOP marker, and returning on it is the only exit from the loop.
            if (nextField.type == (byte) 0) {
                return;
            }
            switch (nextField.id) {
                case 0:
                    if (nextField.type == (byte) 12) {
                        this.result = new DaylightSpec();
                        this.result.read(tProtocol);
                        break;
                    }
                    // A field 0 of the wrong type is skipped whole with no depth limit, so the
                    // next header is read from the right byte.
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
                case 3:
                    if (nextField.type == (byte) 12) {
                        this.thirdStruct = new EdamNotFoundException();
                        this.thirdStruct.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                default:
                    // Unknown ids are skipped the same way, so extra fields do not stop the known
                    // ones from being decoded.
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}

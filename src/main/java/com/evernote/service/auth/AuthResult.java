/*
 * Decodes a Thrift result struct in which field 0 carries a boolean outcome and fields 1 to 3 each
 * carry a nested struct, read into an AppFeedbackInfo, a ContentDecodeException or an
 * EdamNotFoundException. A caller creates the object, calls read with a protocol positioned at the
 * struct, and then inspects the package-visible fields. isSetSuccess tells whether field 0
 * actually arrived.
 */
package com.evernote.service.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;

class AuthResult {
    boolean success;
    EdamNotFoundException edamNotFoundException;
    ContentDecodeException contentDecodeException;
    AppFeedbackInfo appFeedbackInfo;
    /**
     * Slot 0 records whether success was read off the wire, because a primitive boolean cannot be
     * null and false is also a valid result.
     */
    private boolean[] __isset_vector = new boolean[1];

    AuthResult(AuthService service) {
    }

    public boolean isSetSuccess() {
        return this.__isset_vector[0];
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the Thrift stop marker that ends the struct, so the method returns at once
            // and any field not seen keeps its previous value.
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case (short) 0:
                    // Type 2 is Thrift's boolean. A field with the right id but another type is
                    // skipped rather than misread, and the isset slot stays false.
                    if (field.type != (byte) 2) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.success = iprot.readBool();
                    this.__isset_vector[0] = true;
                    break;
                case (short) 1:
                    // Type 12 is a Thrift struct, and each nested object reads itself from the
                    // same protocol.
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.appFeedbackInfo = new AppFeedbackInfo();
                    this.appFeedbackInfo.read(iprot);
                    break;
                case (short) 2:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.contentDecodeException = new ContentDecodeException();
                    this.contentDecodeException.read(iprot);
                    break;
                case (short) 3:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.edamNotFoundException = new EdamNotFoundException();
                    this.edamNotFoundException.read(iprot);
                    break;
                // Unknown field ids are skipped whole, so a sender that adds fields does not break
                // this reader.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}

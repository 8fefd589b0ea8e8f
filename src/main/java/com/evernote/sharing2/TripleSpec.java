/*
 * Decodes a Thrift struct of three nested structs under ids 1, 2 and 3, each created and read only
 * when the wire type is STRUCT. There is no id 0 slot, so a field with id 0 falls to the default
 * branch and is skipped. Reading stops at the STOP marker, leaving any slot not received null.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class TripleSpec {
    AppFeedbackInfo first;
    ContentDecodeException second;
    EdamNotFoundException third;

    TripleSpec(NoteStoreClient context) {

    }

    /**
     * Slots are only assigned, never cleared, so a repeated id keeps the last decoded object.
     */
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField schemeField = protocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                return;
            }
            switch (schemeField.id) {
                case 1:
                    if (schemeField.type == TType.STRUCT) {
                        this.first = new AppFeedbackInfo();
                        this.first.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (schemeField.type == TType.STRUCT) {
                        this.second = new ContentDecodeException();
                        this.second.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (schemeField.type == TType.STRUCT) {
                        this.third = new EdamNotFoundException();
                        this.third.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                // Covers id 0 and any id above 3, consuming the whole field so the next header is
                // read in place.
                default:
                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
            }
        }
    }
}

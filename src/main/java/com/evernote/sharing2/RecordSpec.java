/*
 * Decodes a Thrift struct that holds a DaylightSpec under id 0 and three other nested structs
 * under ids 1 to 3, filling each slot only when the wire type is STRUCT. Unlike the sibling
 * readers, id 2 maps to EdamNotFoundException and id 3 to ContentDecodeException, so the
 * id-to-type pairing is specific to this class and must match the sender. read stops at the STOP
 * marker and leaves unreceived slots null.
 */
package com.evernote.sharing2;

import com.evernote.auth.DaylightSpec;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class RecordSpec {
    /**
     * Left null when id 0 is missing or not sent as a STRUCT.
     */
    DaylightSpec daylight;

    AppFeedbackInfo appFeedbackInfo;
    EdamNotFoundException edamNotFoundException;
    ContentDecodeException contentDecodeException;

    RecordSpec(NoteStoreClient context) {

    }

    /**
     * Consumes field headers until STOP; a repeated id replaces the earlier object with a newly
     * read one.
     */
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField schemeField = protocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                return;
            }
            switch (schemeField.id) {
                case 0:
                    if (schemeField.type == TType.STRUCT) {
                        this.daylight = new DaylightSpec();
                        this.daylight.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (schemeField.type == TType.STRUCT) {
                        this.appFeedbackInfo = new AppFeedbackInfo();
                        this.appFeedbackInfo.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (schemeField.type == TType.STRUCT) {
                        this.edamNotFoundException = new EdamNotFoundException();
                        this.edamNotFoundException.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (schemeField.type == TType.STRUCT) {
                        this.contentDecodeException = new ContentDecodeException();
                        this.contentDecodeException.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                default:
                    // Ids outside 0 to 3 are skipped, so extra fields do not stop the decode.
                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
            }
        }
    }
}

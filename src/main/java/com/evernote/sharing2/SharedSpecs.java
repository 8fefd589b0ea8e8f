/*
 * Decodes a Thrift struct into four slots: a Note under id 0 and three further structs under ids 1
 * to 3, each filled by creating the object and calling its read. Fields may arrive in any order,
 * and ones with an unexpected type or unknown id are skipped until the loop ends at STOP. Slots
 * never received stay null.
 */
package com.evernote.sharing2;

import com.evernote.account.Note;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class SharedSpecs {
    Note header;
    /**
     * filter is filled from id 1 as an AppFeedbackInfo, sortOrder from id 2 as a
     * ContentDecodeException and range from id 3 as an EdamNotFoundException.
     */
    AppFeedbackInfo filter;
    ContentDecodeException sortOrder;
    EdamNotFoundException range;

    SharedSpecs(NoteStoreClient context) {

    }

    /**
     * A new instance is created for every matching field, so a repeated id discards the earlier
     * object.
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
                        this.header = new Note();
                        this.header.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (schemeField.type == TType.STRUCT) {
                        this.filter = new AppFeedbackInfo();
                        this.filter.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (schemeField.type == TType.STRUCT) {
                        this.sortOrder = new ContentDecodeException();
                        this.sortOrder.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (schemeField.type == TType.STRUCT) {
                        this.range = new EdamNotFoundException();
                        this.range.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                default:
                    // Skipping with depth Integer.MAX_VALUE walks any nested structs or containers
                    // inside the unknown field without a practical nesting limit.
                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
            }
        }
    }
}

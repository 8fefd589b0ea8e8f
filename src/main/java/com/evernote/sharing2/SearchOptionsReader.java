/*
 * Decodes one Thrift struct into three optional struct members keyed by field id: 1 fills query, 2
 * fills sort and 3 fills range. read36 loops over field headers until the stop marker. Other ids,
 * including 0, are skipped, as are known ids sent with a non-struct type, so the matching member
 * stays null or keeps its earlier value.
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

class SearchOptionsReader {
    EdamNotFoundException range;
    ContentDecodeException sort;
    AppFeedbackInfo query;

    SearchOptionsReader(NoteStoreClient protocolFactory) {
    }

    /**
     * Expects the stream at the start of a struct and returns after its stop marker. A failing
     * nested read or skip throws TException and leaves members already assigned in place.
     */
    public void read36(TProtocol inprot) throws TException {
        inprot.readStructBegin();
        while (true) {
            TField field = inprot.readFieldBegin();
            byte fieldType = field.type;
            // A field type of 0 marks the end of the struct
            if (fieldType != TType.STOP) {
                short fieldId = field.id;
                // Example: a field with id 2 and type STRUCT fails this test, passes the next one,
                // and lands in sort.
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                        } else if (fieldType == TType.STRUCT) {
                            this.range = new EdamNotFoundException();
                            this.range.read(inprot);
                        } else {
                            TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                        }
                    } else if (fieldType == TType.STRUCT) {
                        this.sort = new ContentDecodeException();
                        this.sort.read(inprot);
                    } else {
                        TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                    }
                } else if (fieldType == TType.STRUCT) {
                    this.query = new AppFeedbackInfo();
                    this.query.read(inprot);
                } else {
                    TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }
}

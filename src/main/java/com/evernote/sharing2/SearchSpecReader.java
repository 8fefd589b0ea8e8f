/*
 * Decodes one Thrift struct into four optional members keyed by field id: 0 fills hint, 1 fills
 * query, 2 fills range and 3 fills sort. read34 walks the field headers until the stop marker,
 * building a new object for each matching struct field and skipping everything else. Members not
 * present in the stream stay null.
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

class SearchSpecReader {
    EdamNotFoundException range;
    ContentDecodeException sort;
    /**
     * Filled from field id 0 when it arrives with struct type.
     */
    SearchHint hint;
    AppFeedbackInfo query;

    SearchSpecReader(NoteStoreClient protocolFactory) {
    }

    /**
     * Call with the stream at the start of the struct. It consumes exactly that struct, including
     * its stop marker, or throws TException partway through with earlier members already set.
     */
    public void read34(TProtocol inprot) throws TException {
        inprot.readStructBegin();
        while (true) {
            TField field = inprot.readFieldBegin();
            byte fieldType = field.type;
            // A field type of 0 marks the end of the struct
            if (fieldType != TType.STOP) {
                short fieldId = field.id;
                if (fieldId != 0) {
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                            } else if (fieldType == TType.STRUCT) {
                                this.sort = new ContentDecodeException();
                                this.sort.read(inprot);
                            } else {
                                // Id 3 with a non-struct type is skipped whole, so sort keeps its
                                // previous value.
                                TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                            }
                        } else if (fieldType == TType.STRUCT) {
                            this.range = new EdamNotFoundException();
                            this.range.read(inprot);
                        } else {
                            TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                        }
                    } else if (fieldType == TType.STRUCT) {
                        this.query = new AppFeedbackInfo();
                        this.query.read(inprot);
                    } else {
                        TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                    }
                } else if (fieldType == TType.STRUCT) {
                    this.hint = new SearchHint();
                    this.hint.read(inprot);
                } else {
                    TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }
}

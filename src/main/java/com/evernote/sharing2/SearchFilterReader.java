/*
 * Decodes one Thrift struct from a protocol stream into four members, each filled only when its
 * field id arrives with struct type: id 0 fills suggestion, 1 fills query, 2 fills sort and 3
 * fills range. read33 consumes field headers until the stop marker. Members whose ids never appear
 * stay null, and a repeated id replaces the earlier value with a freshly read object.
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

class SearchFilterReader {
    RelatedResult suggestion;
    EdamNotFoundException range;
    ContentDecodeException sort;
    AppFeedbackInfo query;

    SearchFilterReader(NoteStoreClient protocolFactory) {
    }

    /**
     * Call once per struct, with the stream positioned at the struct's start. It returns right
     * after consuming the stop marker, leaving the stream just past this struct; if a nested read
     * throws TException, members assigned before that point stay set.
     */
    public void read33(TProtocol inprot) throws TException {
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
                                // Unknown ids are skipped whole, nested content included, so extra
                                // fields from a sender keep the stream aligned. The
                                // Integer.MAX_VALUE depth limit puts no practical cap on nesting.
                                TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                            } else if (fieldType == TType.STRUCT) {
                                // A new object is built each time, so a second id 3 replaces range
                                // rather than merging into it.
                                this.range = new EdamNotFoundException();
                                this.range.read(inprot);
                            } else {
                                // A known id carrying a non-struct type is skipped rather than
                                // rejected, so range keeps any earlier value or stays null.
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
                } else if (fieldType == TType.STRUCT) {
                    this.suggestion = new RelatedResult();
                    this.suggestion.read(inprot);
                } else {
                    TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }
}

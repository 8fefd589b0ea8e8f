/*
 * Decodes one Thrift struct with three optional struct members: field id 0 fills meta, 1 fills
 * query and 2 fills sort. read35 reads field headers until the stop marker. Each recognized id
 * with struct type gets a fresh object whose own read consumes the body; anything else is skipped,
 * so the stream stays aligned and unmatched members stay null.
 */
package com.evernote.sharing2;

import com.evernote.account.ItemMeta;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class SearchSortReader {
    ItemMeta meta;
    ContentDecodeException sort;
    AppFeedbackInfo query;

    SearchSortReader(NoteStoreClient protocolFactory) {
    }

    /**
     * Precondition: the stream is positioned at the start of a struct. A repeated id replaces the
     * earlier object rather than merging into it.
     */
    public void read35(TProtocol inprot) throws TException {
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
                            // Ids of 3 and above land here, unlike the sibling readers where id 3
                            // is read into range or sort.
                            TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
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
                    this.meta = new ItemMeta();
                    this.meta.read(inprot);
                } else {
                    TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }
}

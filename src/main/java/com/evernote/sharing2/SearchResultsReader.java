/*
 * Decodes one Thrift struct holding a list of ItemRef entries plus four optional structs: id 0 is
 * the list, 1 is query, 2 is range, 3 is sort and 4 is cursor. read32 reads field headers until
 * the stop marker and dispatches each one by id and type, handing element and struct bodies to
 * their own read methods. Here range sits at id 2 and sort at id 3, the reverse of
 * SearchFilterReader and SearchOptionsReader, so check the id before moving a branch.
 */
package com.evernote.sharing2;

import com.evernote.account.ItemRef;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.service.types.SearchCursor;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

class SearchResultsReader {
    /**
     * Null when id 0 never arrives, and empty when it arrives with a zero count. A repeated id 0
     * replaces the list instead of appending to it.
     */
    List<ItemRef> items;
    EdamNotFoundException range;
    ContentDecodeException sort;
    AppFeedbackInfo query;
    SearchCursor cursor;

    SearchResultsReader(NoteStoreClient protocolFactory) {
    }

    /**
     * Must start at the beginning of a struct; it returns right after that struct's stop marker.
     */
    public void read32(TProtocol inprot) throws TException {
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
                                if (fieldId != 4) {
                                    // Ids above 4 and negative ids are skipped whole, so extra
                                    // fields keep the stream aligned.
                                    TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                                } else if (fieldType == TType.STRUCT) {
                                    this.cursor = new SearchCursor();
                                    this.cursor.read(inprot);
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
                } else if (fieldType == TType.LIST) {
                    // The list header supplies the element count. Its element type is not checked:
                    // every element is read as an ItemRef.
                    TList list = inprot.readListBegin();
                    // The list is presized from the header count. A negative count makes the
                    // ArrayList constructor throw IllegalArgumentException.
                    this.items = new ArrayList<>(list.size);
                    for (int i = 0; i < list.size; i++) {
                        ItemRef item = new ItemRef();
                        item.read(inprot);
                        this.items.add(item);
                    }
                } else {
                    // Id 0 is taken only when it has list type. Any other type is skipped, and
                    // items keeps whatever it held.
                    TProtocolUtil.skip(inprot, fieldType, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }
}

/*
 * Wraps a list of SearchSuggestion structs and moves it across the Thrift wire as a single list
 * field. A null list means unset and is left out on write, while an empty list is written with a
 * zero-length header. read builds a new ArrayList from the list header and lets each element read
 * itself; write mirrors this by writing a list header and then each element's own write.
 */
package com.evernote.edam.notestore;

import com.evernote.sharing2.SearchSuggestion;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The completions the service suggests for a typed prefix. */
public class SearchSuggestionResult implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SearchSuggestionResult");
    /**
     * Type 15 is a Thrift list; its elements are written with type 12, nested structs.
     */
    private static final TField TYPE_AHEAD_SUGGESTIONS_FIELD_DESC = new TField("typeAheadSuggestions", (byte) 15, (short) 1);

    private List<SearchSuggestion> typeAheadSuggestions;

    public SearchSuggestionResult() {
    }

    /**
     * Returns the held list itself, so changes made through it show up in the next write.
     */
    public List<SearchSuggestion> getTypeAheadSuggestions() {
        return this.typeAheadSuggestions;
    }

    public void setTypeAheadSuggestions(List<SearchSuggestion> typeAheadSuggestions) {
        this.typeAheadSuggestions = typeAheadSuggestions;
    }

    public boolean isSetTypeAheadSuggestions() {
        return this.typeAheadSuggestions != null;
    }

    public void setTypeAheadSuggestionsIsSet(boolean value) {
        if (!value) {
            this.typeAheadSuggestions = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 15) {
                        TList list_0 = iprot.readListBegin();
                        // Presizing to the header's count avoids regrowth; a header of 0 yields an
                        // empty but non-null list, so isSetTypeAheadSuggestions then returns true.
                        this.typeAheadSuggestions = new ArrayList<SearchSuggestion>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            SearchSuggestion e_0;
                            // Each element gets its own new SearchSuggestion before reading, so no
                            // two elements share an instance.
                            e_0 = new SearchSuggestion();
                            e_0.read(iprot);
                            this.typeAheadSuggestions.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetTypeAheadSuggestions()) {
            oprot.writeFieldBegin(TYPE_AHEAD_SUGGESTIONS_FIELD_DESC);
            // The header's count comes from size() before the loop runs, so the list must not
            // change while it is being written.
            oprot.writeListBegin(new TList((byte) 12, this.typeAheadSuggestions.size()));
            for (SearchSuggestion e_0 : this.typeAheadSuggestions) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

/*
 * Holds a typed prefix and an optional NoteFilter and reads or writes them as a Thrift struct.
 * Both fields are references, so null means unset, and the IsSet methods test or clear that state.
 * write emits field 1 and then field 2, each only if set, and read dispatches on field id, passing
 * the filter's body to NoteFilter's own read.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * The text typed so far, and the search it narrows, for which the service suggests completions.
 */
public class SearchSuggestionQuery implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SearchSuggestionQuery");
    /**
     * Ids 1 and 2 are what read matches on; type 11 marks a string and type 12 a nested struct.
     */
    private static final TField PREFIX_FIELD_DESC = new TField("prefix", (byte) 11, (short) 1);
    private static final TField CONTEXT_FILTER_FIELD_DESC = new TField("contextFilter", (byte) 12, (short) 2);

    private String prefix;
    private NoteFilter contextFilter;

    public SearchSuggestionQuery() {
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isSetPrefix() {
        return this.prefix != null;
    }

    /**
     * Only false has an effect, by nulling the prefix; true cannot make the field set without a
     * value.
     */
    public void setPrefixIsSet(boolean value) {
        if (!value) {
            this.prefix = null;
        }
    }

    public NoteFilter getContextFilter() {
        return this.contextFilter;
    }

    public void setContextFilter(NoteFilter contextFilter) {
        this.contextFilter = contextFilter;
    }

    public boolean isSetContextFilter() {
        return this.contextFilter != null;
    }

    public void setContextFilterIsSet(boolean value) {
        if (!value) {
            this.contextFilter = null;
        }
    }

    /**
     * Fields missing from the input keep their earlier values, since nothing is cleared before the
     * loop.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.prefix = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    // A fresh NoteFilter receives the nested struct and replaces any filter set
                    // before; a field 2 of another type is skipped and the old filter stays.
                    if (field.type == 12) {
                        this.contextFilter = new NoteFilter();
                        this.contextFilter.read(iprot);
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
        // An empty string is non-null and is therefore written; only a null prefix is left out.
        if (isSetPrefix()) {
            oprot.writeFieldBegin(PREFIX_FIELD_DESC);
            oprot.writeString(this.prefix);
            oprot.writeFieldEnd();
        }
        if (isSetContextFilter()) {
            oprot.writeFieldBegin(CONTEXT_FILTER_FIELD_DESC);
            this.contextFilter.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

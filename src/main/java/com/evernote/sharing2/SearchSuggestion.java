/*
 * Holds one optional string, suggestionText, and converts it to and from Thrift field 1. Presence
 * is tracked by nullness, so assigning null and calling setSuggestionTextIsSet(false) have the
 * same effect. read fills the value from a string-typed field 1, and write emits it only when it
 * is non-null, followed by the stop byte. equals treats two unset values as equal.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class SearchSuggestion implements Serializable {
    /**
     * Field header used by write: string type and id 1, matching the id that read accepts.
     */
    private static final TField SUGGESTION_TEXT_FIELD_DESC = new TField("suggestionText", TType.STRING, (short) 1);
    private static final TStruct STRUCT_DESC = new TStruct("SearchSuggestion");
    private String suggestionText;

    public SearchSuggestion() {
    }

    public java.lang.String getSuggestionText() {
        return this.suggestionText;
    }

    public void setSuggestionText(java.lang.String v) {
        this.suggestionText = v;
    }

    public boolean isSetSuggestionText() {
        return this.suggestionText != null;
    }

    /**
     * Passing true does nothing; presence comes back only by assigning a non-null string.
     */
    public void setSuggestionTextIsSet(boolean v) {
        if (!v) {
            this.suggestionText = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // A field type of 0 marks the end of the struct
            if (field.type != TType.STOP) {
                short fieldId = field.id;
                // Any id other than 1, or id 1 with a non-string type, is skipped and leaves
                // suggestionText unchanged.
                if (fieldId == 1) {
                    byte fieldType = field.type;
                    if (fieldType == TType.STRING) {
                        this.suggestionText = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                    }
                } else {
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }

    /**
     * The stop byte is written through a cast, so oprot must be a TBinaryProtocol, or a
     * ClassCastException is thrown after any field has already been written.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.suggestionText != null) {
            oprot.writeFieldBegin(SUGGESTION_TEXT_FIELD_DESC);
            oprot.writeString(this.suggestionText);
        }
        // Field stop marker
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
    }

    public SearchSuggestion(String suggestionText) {
        this();
        this.suggestionText = suggestionText;
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (!(that instanceof SearchSuggestion)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SearchSuggestion rhsRef = (SearchSuggestion) that;
        boolean list_present = isSetSuggestionText();
        boolean list_presentOther = rhsRef.isSetSuggestionText();
        // Example: two null values skip this block and return true; one null and one non-null
        // return false before equals is called on the strings.
        if (list_present || list_presentOther) {
            if (!list_present || !list_presentOther) {
                return false;
            }
            if (!this.suggestionText.equals(rhsRef.suggestionText)) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // A constant hash stays consistent with equals, since equal objects always share it; every
        // instance lands in the same hash bucket.
        return 0;
    }
}

/*
 * Holds an optional list of ManageNotebookSharesError values and moves it to and from a Thrift
 * protocol as field 1. The list stays null until it is set, read or added to, and isSetErrors,
 * equals and write all treat null as absent. read fills the list from an incoming struct and skips
 * unknown fields; write emits field 1 only when the list is set, then a stop byte.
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
import java.util.ArrayList;
import java.util.List;

public class ChatEventListener implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ManageNotebookSharesResult");
    private static final TField ERRORS_FIELD_DESC = new TField("errors", TType.LIST, (short) 1);
    /**
     * Null means unset; an empty list still counts as set and is written as a zero-length list.
     */
    private List<ManageNotebookSharesError> errors;

    /**
     * Creates the list on first use, so after one call isSetErrors is true even if the field was
     * null before.
     */
    public void addToErrors(ManageNotebookSharesError elem) {
        if (this.errors == null) {
            this.errors = new ArrayList();
        }
        this.errors.add(elem);
    }

    /**
     * Equal when both lists are null, or both are set and List.equals holds; a null list against
     * an empty one is unequal because only null counts as unset.
     */
    public boolean equals(Object that) {
        if (!(that instanceof ChatEventListener)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ChatEventListener typedThat = (ChatEventListener) that;
        boolean this_present_errors = isSetErrors();
        boolean that_present_errors = typedThat.isSetErrors();
        if (this_present_errors || that_present_errors) {
            if (!this_present_errors || !that_present_errors) {
                return false;
            }
            if (!this.errors.equals(typedThat.errors)) {
                return false;
            }
        }
        return true;
    }

    public List<ManageNotebookSharesError> getErrors() {
        return this.errors;
    }

    public boolean isSetErrors() {
        return this.errors != null;
    }

    public void read(TProtocol inputProtocol) throws TException {
        inputProtocol.readStructBegin();
        // Each pass reads one field header, until the stop type (0) ends the struct.
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            if (field.type == (byte) 0) {
                return;
            }
            int _size;
            switch (field.id) {
                case (short) 1:
                    // Type 15 is Thrift's list type; the list is replaced, not appended to, and
                    // each element reads itself from the same protocol in turn.
                    if (field.type == (byte) 15) {
                        com.evernote.thrift.protocol.TList _list0 = inputProtocol.readListBegin();
                        this.errors = new ArrayList(_list0.size);
                        for (_size = 0; _size < _list0.size; _size++) {
                            ManageNotebookSharesError _elem1 = new ManageNotebookSharesError();
                            _elem1.read(inputProtocol);
                            this.errors.add(_elem1);
                        }
                        continue;
                    } else {
                        TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                default:
                    // unknown field: skip it
                    TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setErrors(List<ManageNotebookSharesError> errors) {
        this.errors = errors;
    }

    /**
     * Only false has an effect, clearing the list; true leaves the field unchanged.
     */
    public void setErrorsIsSet(boolean value) {
        if (!value) {
            this.errors = null;
        }
    }

    /**
     * oprot must be a TBinaryProtocol because of the casts; the field header, an element-type
     * byte, a 32-bit count and then each element follow in that order, so two errors give STRUCT,
     * 2, then two structs.
     */
    public void write(TProtocol oprot) throws TException {
        if (isSetErrors()) {
            oprot.writeFieldBegin(ERRORS_FIELD_DESC);
            int size = this.errors.size();
            // list header: element type (struct), then element count
            ((TBinaryProtocol) oprot).writeByte(TType.STRUCT);
            ((TBinaryProtocol) oprot).writeI32(size);
            for (ManageNotebookSharesError _iter3 : this.errors) {
                _iter3.write(oprot);
            }
        }
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
    }

    public int hashCode() {
        return 0;
    }
}

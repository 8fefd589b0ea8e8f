/*
 * Carries the list of errors from a change of note shares and moves it over a Thrift protocol. The
 * list is the only field; null means unset and leaves it off the wire, while an empty list is set
 * and goes out as a list of zero elements. read builds a new list each time the field arrives and
 * fills it with errors read one by one.
 */
package com.evernote.thrift.sharing;

import com.evernote.sharing2.ManageNoteSharesError;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The answer to a change of note shares: the changes that failed. */
public class PermissionUpdateResult implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("PermissionUpdateResult");
    /**
     * Wire type 15 is the Thrift list type; the list's elements are structs, written with element
     * type 12.
     */
    private static final TField ERRORS_FIELD_DESC = new TField("errors", (byte) 15, (short) 1);

    private List<ManageNoteSharesError> errors;

    public PermissionUpdateResult() {
    }

    public List<ManageNoteSharesError> getErrors() {
        return this.errors;
    }

    public void setErrors(List<ManageNoteSharesError> errors) {
        this.errors = errors;
    }

    public boolean isSetErrors() {
        return this.errors != null;
    }

    public void setErrorsIsSet(boolean value) {
        if (!value) {
            this.errors = null;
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
                        // The header's size gives both the capacity and the number of elements
                        // read; a header of size 0 yields an empty but set list.
                        this.errors = new ArrayList<ManageNoteSharesError>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            ManageNoteSharesError e_0;
                            e_0 = new ManageNoteSharesError();
                            e_0.read(iprot);
                            this.errors.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        // A field 1 of any other type is skipped and leaves the earlier list in
                        // place.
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
        if (isSetErrors()) {
            oprot.writeFieldBegin(ERRORS_FIELD_DESC);
            // The header carries the element count taken up front, so the list must not change
            // while it is written.
            oprot.writeListBegin(new TList((byte) 12, this.errors.size()));
            for (ManageNoteSharesError e_0 : this.errors) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

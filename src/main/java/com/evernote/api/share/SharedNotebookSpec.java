/*
 * Carries one optional string, the notebook guid, and serializes it with a Thrift protocol as
 * field 1 of type 11. Null stands for unset, so isSetNotebookGuid and the write check both test
 * for null. read fills the field only when its type matches, and skips everything else until the
 * stop marker.
 */
package com.evernote.api.share;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** A change of the shares of a notebook. */
public class SharedNotebookSpec implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SharedNotebookSpec");
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", (byte) 11, (short) 1);

    private String notebookGuid;

    public SharedNotebookSpec() {
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    /**
     * Only false has an effect, by clearing the guid; true leaves it as it is.
     */
    public void setNotebookGuidIsSet(boolean value) {
        if (!value) {
            this.notebookGuid = null;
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
                    if (field.type == 11) {
                        // An empty string read here still counts as set, because only null means
                        // unset.
                        this.notebookGuid = iprot.readString();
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
        // A null guid is left out of the output rather than written as empty.
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

/*
 * Wraps one optional space id for the Thrift protocol: read takes a string field with id 1 and
 * skips everything else. write emits that field only when it is non-null, before the stop marker.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** The cooperation space a note is created in. */
public class CooperationSpaceInfo implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("CooperationSpaceInfo");
    private static final TField SPACE_ID_FIELD_DESC = new TField("spaceId", (byte) 11, (short) 1);

    private String spaceId;

    public CooperationSpaceInfo() {
    }

    public String getSpaceId() {
        return this.spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public boolean isSetSpaceId() {
        return this.spaceId != null;
    }

    /**
     * Only false clears the id; true has no effect, as set means non-null.
     */
    public void setSpaceIdIsSet(boolean value) {
        if (!value) {
            this.spaceId = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 ends the struct; spaceId keeps its earlier value if the stream has no field
            // 1.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field 1 of another type is skipped, not converted.
                    if (field.type == 11) {
                        this.spaceId = iprot.readString();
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
        // With no id set, write produces an empty struct holding only the stop marker.
        if (isSetSpaceId()) {
            oprot.writeFieldBegin(SPACE_ID_FIELD_DESC);
            oprot.writeString(this.spaceId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

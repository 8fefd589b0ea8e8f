/*
 * Serializes the checkVersion arguments as a struct whose fields go out in id order 1, 2, 3.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/** Arguments of checkVersion: the client name (field 1, left off when null) and the two version numbers. */
class CheckVersionArgs {
    private static final TStruct STRUCT_DESC = new TStruct("checkVersion_args");
    private static final TField CLIENT_NAME_FIELD = new TField("clientName", (byte) 11, (short) 1);
    /**
     * Type byte 6 is the 16-bit integer code, matching the writeI16 calls for both version fields.
     */
    private static final TField EDAM_VERSION_MAJOR_FIELD = new TField("edamVersionMajor", (byte) 6, (short) 2);
    private static final TField EDAM_VERSION_MINOR_FIELD = new TField("edamVersionMinor", (byte) 6, (short) 3);
    private final String clientName;
    /**
     * The version numbers are primitive shorts, so they have no unset state.
     */
    private final short edamVersionMajor;
    private final short edamVersionMinor;

    CheckVersionArgs(String clientName, short edamVersionMajor, short edamVersionMinor) {
        this.clientName = clientName;
        this.edamVersionMajor = edamVersionMajor;
        this.edamVersionMinor = edamVersionMinor;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.clientName != null) {
            oprot.writeFieldBegin(CLIENT_NAME_FIELD);
            oprot.writeString(this.clientName);
            oprot.writeFieldEnd();
        }
        // Both version fields are written on every call with no presence check; a caller that
        // passes 0 sends an explicit 0, not an absent field.
        oprot.writeFieldBegin(EDAM_VERSION_MAJOR_FIELD);
        oprot.writeI16(this.edamVersionMajor);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(EDAM_VERSION_MINOR_FIELD);
        oprot.writeI16(this.edamVersionMinor);
        oprot.writeFieldEnd();
        // The stop marker closes the field list after field 3.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

/*
 * Holds the token and UpdateParticipantsSpec for an updateParticipants call and encodes them onto
 * a binary Thrift protocol. The token goes out as field 1 and the spec as field 2, each only when
 * non-null, with the spec writing its own nested fields. A zero byte then marks the end of the
 * field list.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class UpdateParticipantsArgs
{

    private static final TStruct UPDATE_PARTICIPANTS_ARGS_DESC = new TStruct("updateParticipants_args");
    private static final TField AUTHENTICATION_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SPEC_DESC = new TField("spec", TType.STRUCT, (short) 2);
    private String authenticationToken;
    private UpdateParticipantsSpec spec;

    public UpdateParticipantsArgs(String authenticationToken, UpdateParticipantsSpec spec)
    {
        this.authenticationToken = authenticationToken;
        this.spec = spec;
    }

    public void write(TProtocol oprot) throws TException
    {
        // Casting to TBinaryProtocol makes any other protocol fail with ClassCastException before
        // output begins.
        TBinaryProtocol __oprot = (TBinaryProtocol) oprot;
        if (__oprot != null) {
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
                oprot.writeString(this.authenticationToken);
            }

            // A null spec omits field 2 entirely instead of writing an empty struct.
            if (this.spec != null) {
                oprot.writeFieldBegin(SPEC_DESC);
                this.spec.write(oprot);
            }

            // field stop marker
            __oprot.writeByte((byte) 0);
        }
        else {
            // Only a null protocol gets here; throw null raises a NullPointerException.
            throw null;
        }
    }

}

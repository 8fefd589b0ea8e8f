/*
 * Holds the token, user id and block flag for an updateBlockStatus call and writes them onto a
 * binary Thrift protocol. Only the token is optional: it goes out as field 1 when non-null. The
 * int user id (field 2) and the boolean (field 3) are always written, since primitives cannot be
 * null. A zero byte closes the field list.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class UpdateBlockStatusArgs
{

    private static final TStruct UPDATE_BLOCK_STATUS_ARGS_DESC = new TStruct("updateBlockStatus_args");
    private static final TField AUTHENTICATION_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField USER_ID_DESC = new TField("userId", (byte) 8, (short) 2);
    private static final TField BLOCK_STATUS_DESC = new TField("blockStatus", TType.BOOL, (short) 3);
    private String authenticationToken;
    private int userId;
    private boolean blockStatus;

    public UpdateBlockStatusArgs(String authenticationToken, int userId, boolean blockStatus)
    {
        this.authenticationToken = authenticationToken;
        this.userId = userId;
        this.blockStatus = blockStatus;
    }

    public void write(TProtocol oprot) throws TException
    {
        // Casting to TBinaryProtocol means another protocol type fails with ClassCastException
        // here.
        TBinaryProtocol __oprot = (TBinaryProtocol) oprot;
        if (__oprot != null) {
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
                oprot.writeString(this.authenticationToken);
            }

            // userId is written even when it is 0, so the receiver always sees field 2.
            oprot.writeFieldBegin(USER_ID_DESC);
            oprot.writeI32(this.userId);
            oprot.writeFieldBegin(BLOCK_STATUS_DESC);
            // The flag goes out as one raw byte, 1 for true and 0 for false, written directly
            // through the binary protocol.
            __oprot.writeByte((byte) (this.blockStatus ? 1 : 0));

            // field stop marker
            __oprot.writeByte((byte) 0);
        }
        else {
            // A null protocol lands here, and throw null raises a NullPointerException.
            throw null;
        }
    }
}

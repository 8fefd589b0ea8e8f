/*
 * Encodes the arguments of a getLoginInfo call: the request goes out as field 1 of Thrift type 12,
 * a struct, whose body the request's own write produces, followed by a stop byte.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;

class GetLoginInfoArgs {

    private static final TStruct structDesc = new TStruct("getLoginInfo_args");

    private static final TField getLoginInfoRequestField = new TField("getLoginInfoRequest", (byte) 12, (short) 1);

    private GetLoginInfoRequest getLoginInfoRequest;

    public GetLoginInfoArgs(GetLoginInfoRequest getLoginInfoRequest) {
        this.getLoginInfoRequest = getLoginInfoRequest;
    }

    public void write(TProtocol oprot) throws TException {
        TBinaryProtocol writer = (TBinaryProtocol) oprot;
        if (writer == null) throw null;
        if (getLoginInfoRequest != null) {
            writer.writeFieldBegin(getLoginInfoRequestField);
            getLoginInfoRequest.write(writer);
        }

        // Byte 0 is the Thrift stop marker ending the field list; with a null request it is the
        // only byte written.
        writer.writeByte((byte) 0);
    }
}

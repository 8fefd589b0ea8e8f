package com.evernote.auth;

import com.evernote.s0.TException;
import com.evernote.s0.g.TField;
import com.evernote.s0.g.TProtocol;
import com.evernote.s0.g.TStruct;
import com.evernote.s0.g.a;

/**
 * Argument struct for the getLoginInfo call; it is write-only and holds one nested struct under
 * field id 1 (type 12, struct).
 */
class GetLoginInfoArgs {

    private static final TStruct structDesc = new TStruct("getLoginInfo_args");

    private static final TField getLoginInfoRequestField = new TField("getLoginInfoRequest", (byte) 12, (short) 1);

    private Polyline getLoginInfoRequest;

    public GetLoginInfoArgs(Polyline getLoginInfoRequest) {
        this.getLoginInfoRequest = getLoginInfoRequest;
    }

    public void write(TProtocol oprot) throws TException {
        a writer = (a) oprot;
        if (writer == null) throw null;
        // A null request is left off entirely, so only the stop byte is written.
        if (getLoginInfoRequest != null) {
            writer.t(getLoginInfoRequestField);
            getLoginInfoRequest.write(writer);
        }

        writer.r((byte) 0);
    }
}

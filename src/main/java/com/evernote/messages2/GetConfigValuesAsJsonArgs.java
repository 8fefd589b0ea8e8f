/*
 * Serializes the arguments of a getConfigValuesAsJSON call as the body of a Thrift struct. Each
 * non-null field gets a field header and then its value, and a zero byte closes the struct. There
 * is no read side, so an instance is built through the constructor and then written.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class GetConfigValuesAsJsonArgs {
    private static final TStruct GET_CONFIG_VALUES_ARGS_DESC = new TStruct("getConfigValuesAsJSON_args");
    private static final TField AUTHENTICATION_TOKEN_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField REQUEST_DESC = new TField("request", (byte) 12, (short) 2);
    private String authenticationToken;
    private ConfigValuesRequest request;

    public GetConfigValuesAsJsonArgs(String authenticationToken, ConfigValuesRequest request) {
        this.authenticationToken = authenticationToken;
        this.request = request;
    }

    /**
     * Writes field 1 and then field 2, leaving out any argument that is null. oprot must be a
     * TBinaryProtocol, because the stop byte is written through a cast that throws
     * ClassCastException for any other protocol.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
            oprot.writeString(this.authenticationToken);
        }

        if (this.request != null) {
            oprot.writeFieldBegin(REQUEST_DESC);
            this.request.write(oprot);
        }

        // field stop
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}

/*
 * Wraps the single token argument of a getUserNotebook call and writes it as Thrift string field
 * 1, which is left out when null, followed by a STOP byte.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetUserNotebookArgs {
    private static final TStruct     METHOD_NAME_PLACEHOLDER    = new TStruct("getUserNotebook_args");
    private static final TField       AUTH_TOKEN_FIELD           = new TField("authenticationToken", TType.STRING, (short)1);

    private String               authenticationToken;

    public GetUserNotebookArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * The STOP byte is written through a TBinaryProtocol cast, so oprot must be one. With a null
     * token, only that byte is written.
     */
    public void write(TProtocol oprot) throws TException {
        if (authenticationToken != null) {
          oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
          oprot.writeString(authenticationToken);
        }
        // terminates the field list
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
      }
}

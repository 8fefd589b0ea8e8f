/*
 * Encodes listBusinessUsers_args, with the authentication token as string field 1 and a
 * BusinessUsersParam as struct field 2, both fixed at construction. write emits the token first,
 * then the nested struct framed as field 2, then the stop marker. A null member is omitted, so a
 * null param sends only the token.
 */
package com.evernote.auth;

import com.evernote.api.account.BusinessUsersParam;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/** Arguments of listBusinessUsers: the token (field 1) and the optional paging struct (field 2). */
class ListBusinessUsersArgs {
    private static final TStruct STRUCT_DESC = new TStruct("listBusinessUsers_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField PARAM_FIELD = new TField("param", (byte) 12, (short) 2);
    private final String authenticationToken;
    private final BusinessUsersParam param;

    ListBusinessUsersArgs(String authenticationToken, BusinessUsersParam param) {
        this.authenticationToken = authenticationToken;
        this.param = param;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (this.param != null) {
            oprot.writeFieldBegin(PARAM_FIELD);
            // The param writes itself into the stream immediately after the field header opened
            // for id 2.
            this.param.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

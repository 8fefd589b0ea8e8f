/*
 * Holds the two arguments of a createOrUpdateSharedNotes call and writes them as a Thrift field
 * list. The write method emits field 1 (the token string) and then field 2 (the template, written
 * by its own write method), each only when it is non-null, and ends with a STOP byte.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class CreateOrUpdateSharedNotesArgs {
    private static final TStruct     METHOD_NAME_PLACEHOLDER    = new TStruct("createOrUpdateSharedNotes_args");
    private static final TField       AUTH_TOKEN_FIELD           = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField       SHARE_TEMPLATE_FIELD       = new TField("shareTemplate", TType.STRUCT, (short)2);

    private String               authenticationToken;
    private SharedNoteTemplate shareTemplate;

    public CreateOrUpdateSharedNotesArgs(String authenticationToken, SharedNoteTemplate shareTemplate) {
        this.authenticationToken = authenticationToken;
        this.shareTemplate = shareTemplate;
    }

    /**
     * No struct begin or end is written, only the fields and the closing STOP byte. That byte is
     * written through a cast, so oprot must be a TBinaryProtocol or the call throws a
     * ClassCastException. With both fields null, the output is the STOP byte alone.
     */
    public void write(TProtocol oprot) throws TException {
        if (authenticationToken != null) {
          oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
          oprot.writeString(authenticationToken);
        }
        if (shareTemplate != null) {
          oprot.writeFieldBegin(SHARE_TEMPLATE_FIELD);
          shareTemplate.write(oprot);
        }
        // terminates the field list
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
      }
}

/*
 * Carries the token and the notebook GUID for a getNotebookShares call and writes them as Thrift
 * string fields 1 and 2. Each one is written only when it is non-null, and a STOP byte ends the
 * list in every case.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetNotebookSharesArgs {
    private static final TStruct     METHOD_NAME_PLACEHOLDER = new TStruct("getNotebookShares_args");
    private static final TField       AUTH_TOKEN_FIELD        = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField       NOTEBOOK_GUID_FIELD     = new TField("notebookGuid", TType.STRING, (short)2);

    private String               authenticationToken;
    private String               notebookGuid;

    public GetNotebookSharesArgs(String authenticationToken, String notebookGuid) {
        this.authenticationToken = authenticationToken;
        this.notebookGuid = notebookGuid;
    }

    /**
     * Passing null for both arguments writes a lone STOP byte, which is an empty field list. The
     * STOP write casts oprot, so oprot must be a TBinaryProtocol.
     */
    public void write(TProtocol oprot) throws TException {
        if (authenticationToken != null) {
          oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
          oprot.writeString(authenticationToken);
        }
        if (notebookGuid != null) {
          oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD);
          oprot.writeString(notebookGuid);
        }
        // terminates the field list
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
    }

  }

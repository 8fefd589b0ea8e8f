/*
 * Holds an authentication token and a ContactsQuery and writes them as Thrift fields 1 and 2 of an
 * argument struct; the constructor only stores them, and write is the single output path.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class FindContactsArgs {
    private static final TStruct STRUCT_DESC = new TStruct("findContacts_args");
    private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField queryField = new TField("query", TType.STRUCT, (short) 2);
    private String authenticationToken;
    private ContactsQuery query;

    public FindContactsArgs(String authenticationToken, ContactsQuery query) {
        this.authenticationToken = authenticationToken;
        this.query = query;
    }

    /**
     * Each field is written only when non-null, token first and query second, then a stop byte
     * through a cast that requires oprot to be a TBinaryProtocol.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authenticationTokenField);
            oprot.writeString(this.authenticationToken);
        }
        if (this.query != null) {
            oprot.writeFieldBegin(queryField);
            this.query.write(oprot);
        }
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
    }
}

/*
 * Serializes the arguments of an expungeTag call, an authentication token and a guid, as two
 * optional string fields ended by a stop byte.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class ExpungeTagArgs {
	private static final TStruct STRUCT_DESC = new TStruct("expungeTag_args");
	private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
	private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
	private String authenticationToken;
	private String guid;

	public ExpungeTagArgs(String authenticationToken, String guid) {
		this.authenticationToken = authenticationToken;
		this.guid = guid;
	}

	/**
	 * Field 1 carries the token and field 2 the guid, each emitted only when non-null; with both
	 * null the output is just the stop byte. That byte is written through a cast, so the protocol
	 * must be a TBinaryProtocol.
	 */
	public void write(TProtocol protocol) throws TException {
		if (this.authenticationToken != null) {
			protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
			protocol.writeString(this.authenticationToken);
		}

		if (this.guid != null) {
			protocol.writeFieldBegin(GUID_FIELD_DESC);
			protocol.writeString(this.guid);
		}

		((TBinaryProtocol) protocol).writeByte(TType.STOP);
	}
}

/*
 * Writes the arguments of a syncMessages call: the token as string field 1 and the request as
 * struct field 2, each left out when null, then a stop byte.
 */
package com.evernote.messaging.rpc;

import com.evernote.inappmessage.MessageRequest;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class SyncMessagesArgs
{
	private static final TStruct STRUCT_DESC = new TStruct("syncMessages_args");
	/**
	 * Type codes follow Thrift's TType numbering, where 11 is a string and 12 a struct.
	 */
	private static final TField AUTH_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
	private static final TField REQUEST_FIELD_DESC = new TField("request", (byte) 12, (short) 2);

	public SyncMessagesArgs(String authenticationToken, MessageRequest request) {
		this.authenticationToken = authenticationToken;

		this.request = request;
	}

	/**
	 * The closing stop byte is written through a cast, so oprot must be a TBinaryProtocol or a
	 * ClassCastException follows.
	 */
	public void write(TProtocol oprot) throws TException {
		if (authenticationToken != null) {
			oprot.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
			oprot.writeString(authenticationToken);
		}
		if (request != null) {
			oprot.writeFieldBegin(REQUEST_FIELD_DESC);
			request.write(oprot);
		}
		// end-of-fields marker
		((TBinaryProtocol) oprot).writeByte((byte) 0);
	}

	private String authenticationToken;
	private MessageRequest request;
}

/*
 * Serializes the arguments of a getNoteLockStatus call, an authentication token and a note guid,
 * as optional string fields followed by a stop byte.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetNoteLockStatusArgs {
	private static final TStruct STRUCT_DESC = new TStruct("getNoteLockStatus_args");
	private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
	private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
	private String authenticationToken;
	private String noteGuid;

	public GetNoteLockStatusArgs(String authenticationToken, String noteGuid) {
		this.authenticationToken = authenticationToken;
		this.noteGuid = noteGuid;
	}

	/**
	 * Emits the token as field 1 and the note guid as field 2, leaving out either one when it is
	 * null. No struct header comes first, and the cast before the stop byte requires a
	 * TBinaryProtocol.
	 */
	public void write(TProtocol protocol) throws TException {
		if (this.authenticationToken != null) {
			protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
			protocol.writeString(this.authenticationToken);
		}

		if (this.noteGuid != null) {
			protocol.writeFieldBegin(NOTE_GUID_FIELD_DESC);
			protocol.writeString(this.noteGuid);
		}

		((TBinaryProtocol) protocol).writeByte(TType.STOP);
	}
}

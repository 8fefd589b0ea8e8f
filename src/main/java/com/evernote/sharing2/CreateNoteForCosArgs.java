/*
 * Serializes the arguments of a createNoteForCOS call, an authentication token and a note, as
 * Thrift field records ended by a stop byte.
 */
package com.evernote.sharing2;

import com.evernote.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class CreateNoteForCosArgs {
	private static final TStruct STRUCT_DESC = new TStruct("createNoteForCOS_args");
	private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
	private static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short) 2);
	private String authenticationToken;
	private Note note;

	public CreateNoteForCosArgs(String token, Note note) {
		this.authenticationToken = token;
		this.note = note;
	}

	/**
	 * Writes field 1 as a string and field 2 as a nested struct through Note.write, each only when
	 * non-null, so a null argument is simply absent. No struct header is written, and the closing
	 * cast means the protocol must be a TBinaryProtocol.
	 */
	public void write(TProtocol protocol) throws TException {
		if (this.authenticationToken != null) {
			protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
			protocol.writeString(this.authenticationToken);
		}

		if (this.note != null) {
			protocol.writeFieldBegin(NOTE_FIELD_DESC);
			this.note.write(protocol);
		}

		((TBinaryProtocol) protocol).writeByte(TType.STOP);
	}
}

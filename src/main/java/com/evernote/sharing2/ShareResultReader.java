/*
 * Decodes a reply whose success value is a SharedNotebook struct in field 0 and whose failure is
 * one of three exception structs in fields 1 to 3. After read, a caller tells the outcome by which
 * of the four references is non-null.
 */
package com.evernote.sharing2;

import com.evernote.account.SharedNotebook;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class ShareResultReader {
	SharedNotebook success;
	AppFeedbackInfo userException;
	EdamNotFoundException notFoundException;
	ContentDecodeException otherException;

	ShareResultReader(NoteStoreClient client) {
	}

	/**
	 * Every known field must arrive as a struct: id 0 fills success, 1 fills userException, 2
	 * fills notFoundException and 3 fills otherException, while anything else is skipped. Nothing
	 * is cleared first, so reading twice into one instance can leave values from the earlier
	 * reply.
	 */
	public void read(TProtocol protocol) throws TException {
		protocol.readStructBegin();

		while (true) {
			TField field = protocol.readFieldBegin();
			// field type 0 marks the end of the struct
			if (field.type == TType.STOP) {
				return;
			}

			short fieldId = field.id;
			if (fieldId != 0) {
				if (fieldId != 1) {
					if (fieldId != 2) {
						if (fieldId != 3) {
							TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
						} else if (field.type == TType.STRUCT) {
							this.otherException = new ContentDecodeException();
							this.otherException.read(protocol);
						} else {
							TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
						}
					} else if (field.type == TType.STRUCT) {
						this.notFoundException = new EdamNotFoundException();
						this.notFoundException.read(protocol);
					} else {
						TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
					}
				} else if (field.type == TType.STRUCT) {
					this.userException = new AppFeedbackInfo();
					this.userException.read(protocol);
				} else {
					TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
				}
			} else if (field.type == TType.STRUCT) {
				this.success = new SharedNotebook();
				this.success.read(protocol);
			} else {
				TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
			}
		}
	}
}

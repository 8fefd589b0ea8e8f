/*
 * Decodes a reply whose success value is a SyncConfig struct in field 0, alongside the same three
 * exception structs, with the same ids 1 to 3, as StringResultReader.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class UserResultReader {
	/**
	 * On a fresh instance this stays null unless field 0 arrives, so null after read signals an
	 * exception reply or an empty one.
	 */
	SyncConfig result;
	AppFeedbackInfo userException;
	ContentDecodeException otherException;
	EdamNotFoundException notFoundException;

	UserResultReader(NoteStoreClient client) {
	}

	/**
	 * All four known ids must arrive as structs: 0 builds a SyncConfig and reads it in place, 1 an
	 * AppFeedbackInfo, 2 a ContentDecodeException and 3 an EdamNotFoundException. Anything else is
	 * skipped until the stop marker ends the loop.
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
							this.notFoundException = new EdamNotFoundException();
							this.notFoundException.read(protocol);
						} else {
							TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
						}
					} else if (field.type == TType.STRUCT) {
						this.otherException = new ContentDecodeException();
						this.otherException.read(protocol);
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
				this.result = new SyncConfig();
				this.result.read(protocol);
			} else {
				TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
			}
		}
	}
}

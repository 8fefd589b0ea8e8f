/*
 * Decodes the reply to a share-count call into an int count or one of three error structs. Its
 * layout differs from LinkedCountResult: here id 2 carries the ContentDecodeException and id 3 the
 * EdamNotFoundException.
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

class ShareCountResult {
	/**
	 * Slot 0 is set once an i32 count has been read, which tells a real 0 from an absent count.
	 */
	private boolean[] issetVector = new boolean[1];
	int count;
	AppFeedbackInfo userException;
	EdamNotFoundException notFoundException;
	ContentDecodeException otherException;

	ShareCountResult(NoteStoreClient client) {
	}

	public boolean isSetCount() {
		return this.issetVector[0];
	}

	/**
	 * Field 0 as an i32 becomes count, and fields 1 to 3 as structs become userException,
	 * otherException and notFoundException. Anything else is skipped, and fields absent from the
	 * stream keep their earlier values.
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
			} else if (field.type == TType.I32) {
				this.count = protocol.readI32();
				this.issetVector[0] = true;
			} else {
				TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
			}
		}
	}
}

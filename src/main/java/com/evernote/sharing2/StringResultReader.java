/*
 * Decodes a reply that carries either a string result in field 0 or one of three exception
 * structs, which a caller inspects after read to see which field was filled.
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

class StringResultReader {
	/**
	 * No presence flag is kept, so a null value on a fresh instance after read means no result
	 * string arrived.
	 */
	String value;
	AppFeedbackInfo userException;
	ContentDecodeException otherException;
	EdamNotFoundException notFoundException;

	StringResultReader(NoteStoreClient client) {
	}

	/**
	 * Field 0 must be a Thrift string and fields 1 to 3 must be structs. Id 2 maps to
	 * ContentDecodeException and id 3 to EdamNotFoundException, the reverse of ShareResultReader.
	 * Mismatched types and unknown ids are skipped, and an absent field stays as it was.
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
			} else if (field.type == TType.STRING) {
				this.value = protocol.readString();
			} else {
				TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
			}
		}
	}
}

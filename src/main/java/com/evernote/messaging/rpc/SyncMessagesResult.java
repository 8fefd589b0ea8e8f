/*
 * Decodes a syncMessages reply struct, reading fields until a stop field and keeping field 0 as
 * the response, 1 as AppFeedbackInfo and 2 as ContentDecodeException.
 */
package com.evernote.messaging.rpc;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.inappmessage.MessageResponse;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class SyncMessagesResult
{
	/**
	 * Read directly by SyncMessagesClient, which treats null as absent and checks them in
	 * declaration order.
	 */
	MessageResponse success;
	AppFeedbackInfo userException;
	ContentDecodeException systemException;

	// field type 0 ends the struct, type 12 is a nested struct
	public void read(TProtocol iprot) throws TException
	{
		iprot.readStructBegin();
		while (true) {
			TField thriftField = iprot.readFieldBegin();
			if (thriftField.type == 0) {
				break;
			}
			switch (thriftField.id) {
				case 0:
					if (thriftField.type == 12) {
						success = new MessageResponse();
						success.read(iprot);
					} else {
						// A known id with an unexpected type is skipped, leaving that field null
						// rather than failing the read.
						TProtocolUtil.skip(iprot, thriftField.type, Integer.MAX_VALUE);
					}
					break;
				case 1:
					if (thriftField.type == 12) {
						userException = new AppFeedbackInfo();
						userException.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, thriftField.type, Integer.MAX_VALUE);
					}
					break;
				case 2:
					if (thriftField.type == 12) {
						systemException = new ContentDecodeException();
						systemException.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, thriftField.type, Integer.MAX_VALUE);
					}
					break;
				default:
					// Unknown ids are skipped, so extra fields in a reply do not break decoding.
					TProtocolUtil.skip(iprot, thriftField.type, Integer.MAX_VALUE);
					break;
			}
		}
	}

}

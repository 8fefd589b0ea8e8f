/*
 * Makes a blocking syncMessages call: it writes the call and flushes, then reads the reply on the
 * same protocol. An exception-type reply is rethrown, and a reply whose seqid differs is rejected.
 * Otherwise the decoded result yields the response or throws one of its two exceptions.
 */
package com.evernote.messaging.rpc;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.inappmessage.MessageRequest;
import com.evernote.inappmessage.MessageResponse;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;

public class SyncMessagesClient implements TServiceClient
{
	public SyncMessagesClient(TProtocol protocol)
	{
		// One protocol serves both directions, so replies must arrive on the stream the call went
		// out on.
		this.inputProtocol = protocol;
		this.outputProtocol = protocol;
	}

	/** Returns the TProtocol to be used for sending messages. */
	@Override
	public TProtocol getOutputProtocol()
	{
		return this.outputProtocol;
	}

	public MessageResponse syncMessages(String authenticationToken, MessageRequest request) throws AppFeedbackInfo, ContentDecodeException, TException
	{
		// message type 1: call
		outputProtocol.writeMessageBegin(new TMessage("syncMessages", (byte) 1, ++seqid));
		new SyncMessagesArgs(authenticationToken, request).write(outputProtocol);
		outputProtocol.getTransport().flush();

		TMessage msg = inputProtocol.readMessageBegin();
		// message type 3: exception
		if (msg.type == 3) {
			TApplicationException x = TApplicationException.read(inputProtocol);
			inputProtocol.readMessageEnd();
			throw x;
		}
		// Checked after the exception case, so an exception reply is thrown even when its seqid
		// does not match.
		if (msg.seqid != seqid) {
			throw new TApplicationException(4, "syncMessages failed: out of sequence response");
		}
		SyncMessagesResult result = new SyncMessagesResult();
		result.read(inputProtocol);
		inputProtocol.readMessageEnd();

		if (result.success != null) {
			return result.success;
		}
		if (result.userException != null) {
			throw result.userException;
		}
		if (result.systemException != null) {
			throw result.systemException;
		}

		// Code 5 is Thrift's MISSING_RESULT, reached when none of the three result fields was set.
		throw new TApplicationException(5, "syncMessages failed: unknown result");
	}

	protected TProtocol inputProtocol;
	protected TProtocol outputProtocol;
	/**
	 * Incremented before each call, so the first call carries 1 and the second 2.
	 */
	protected int seqid;
}

/*
 * Routes each incoming Thrift call to one method of a PlacementBridge. process reads the message
 * header, looks the method name up in functionMap, which the constructor fills, and passes the
 * sequence id and both protocols to that name's ProcessFunction. Each function reads its own
 * argument struct, ends the message and calls the shared handler, and no reply is written when the
 * handler returns. A struct that fails to parse, or a name with no entry, is answered with a
 * TApplicationException written under the caller's name and sequence id.
 */
package com.evernote.messaging.args;

import com.evernote.messaging.rpc.bridge.PlacementBridge;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;

/**
 * Dispatches incoming calls by method name to the matching PlacementBridge method.
 */
public class MessageRequestProcessor
{
	/**
	 * Keys must equal the method name on the wire exactly, and two of them reach a handler method
	 * of another name: syncMessages goes to getMessages and saveState to saveInAppMessageState.
	 * Putting the same key twice would keep only the later function.
	 */
	public MessageRequestProcessor(PlacementBridge handler) {
		this.handler = handler;

		functionMap.put("syncMessages", new SyncMessagesFunction());
		functionMap.put("show", new ShowFunction());
		functionMap.put("sendAnalyticsEvent", new SendAnalyticsEventFunction());
		functionMap.put("log", new LogFunction());
		functionMap.put("dismissMessage", new DismissMessageFunction());
		functionMap.put("saveState", new SaveStateFunction());
		functionMap.put("placementsAvailable", new PlacementsAvailableFunction());
		functionMap.put("fetchHtml", new FetchHtmlFunction());
	}

	public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
		TMessage msg = iprot.readMessageBegin();
		// A miss gives null, which is the only way a call is treated as unknown.
		ProcessFunction fn = functionMap.get(msg.name);
		if (fn != null) {
			// The function reads through readMessageEnd itself, so nothing more is read here.
			fn.process(msg.seqid, iprot, oprot);
			return true;
		}
		// skip the unknown call's struct and answer with an exception message (type 3)
		TProtocolUtil.skip(iprot, TType.STRUCT, Integer.MAX_VALUE);
		// Ending the message after the skip leaves the input positioned at the next call.
		iprot.readMessageEnd();
		TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
		// Reusing the caller's name and seqid lets the client pair this error with its request.
		oprot.writeMessageBegin(new TMessage(msg.name, TMessage.EXCEPTION, msg.seqid));
		x.write(oprot);
		oprot.getTransport().flush();
		// True is returned for unknown names too, so the result does not say whether a function
		// ran.
		return true;
	}

	protected final HashMap<String,ProcessFunction> functionMap = new HashMap<String,ProcessFunction>();

	/**
	 * An implementation must consume the rest of the message, up to readMessageEnd, on every path
	 * that returns normally.
	 */
	protected interface ProcessFunction
	{
		public void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException;
	}

	/**
	 * Shared by all eight functions; it is set once in the constructor and not checked for null.
	 */
	private PlacementBridge handler;

	private class SyncMessagesFunction implements ProcessFunction
	{
		public void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException
		{
			SyncMessagesArgs args = new SyncMessagesArgs();
			try {
				args.read(iprot);
			} catch(TProtocolException e1) {
				iprot.readMessageEnd();
				TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e1.getMessage());
				// PROTOCOL_ERROR is sent under this function's own name, which equals its key in
				// functionMap.
				oprot.writeMessageBegin(new TMessage("syncMessages" , TMessage.EXCEPTION, seqid));
				x.write(oprot);
				oprot.getTransport().flush();
				return;
			}
			iprot.readMessageEnd();

			// The handler runs only after the message is fully read, and nothing is written to
			// oprot afterwards.
			handler.getMessages(args.request);
		}
	}

	private class ShowFunction implements ProcessFunction
	{
		public void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException
		{
			ShowArgs args = new ShowArgs();
			try {
				args.read(iprot);
			} catch(TProtocolException e1) {
				iprot.readMessageEnd();
				TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e1.getMessage());
				oprot.writeMessageBegin(new TMessage("show" , TMessage.EXCEPTION, seqid));
				x.write(oprot);
				oprot.getTransport().flush();
				return;
			}
			iprot.readMessageEnd();

			handler.show(args.request);
		}
	}

	/**
	 * Same steps as SyncMessagesFunction: parse the args, end the message, then pass one parsed
	 * field to the handler.
	 */
	private class SendAnalyticsEventFunction implements ProcessFunction
	{
		public void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException
		{
			SendAnalyticsEventArgs args = new SendAnalyticsEventArgs();
			try {
				args.read(iprot);
			} catch(TProtocolException e1) {
				iprot.readMessageEnd();
				TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e1.getMessage());
				oprot.writeMessageBegin(new TMessage("sendAnalyticsEvent" , TMessage.EXCEPTION, seqid));
				x.write(oprot);
				oprot.getTransport().flush();
				return;
			}
			iprot.readMessageEnd();

			handler.sendAnalyticsEvent(args.event);
		}
	}

	private class LogFunction implements ProcessFunction
	{
		public void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException
		{
			LogArgs args = new LogArgs();
			try {
				args.read(iprot);
			} catch(TProtocolException e1) {
				iprot.readMessageEnd();
				TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e1.getMessage());
				oprot.writeMessageBegin(new TMessage("log" , TMessage.EXCEPTION, seqid));
				x.write(oprot);
				oprot.getTransport().flush();
				return;
			}
			iprot.readMessageEnd();

			handler.log(args.message);
		}
	}

	private class DismissMessageFunction implements ProcessFunction
	{
		public void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException
		{
			DismissMessageArgs args = new DismissMessageArgs();
			try {
				args.read(iprot);
			} catch(TProtocolException e1) {
				iprot.readMessageEnd();
				TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e1.getMessage());
				oprot.writeMessageBegin(new TMessage("dismissMessage" , TMessage.EXCEPTION, seqid));
				x.write(oprot);
				oprot.getTransport().flush();
				return;
			}
			iprot.readMessageEnd();

			handler.dismissMessage(args.placement);
		}
	}

	private class SaveStateFunction implements ProcessFunction
	{
		public void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException
		{
			SaveStateArgs args = new SaveStateArgs();
			try {
				args.read(iprot);
			} catch(TProtocolException e1) {
				iprot.readMessageEnd();
				TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e1.getMessage());
				oprot.writeMessageBegin(new TMessage("saveState" , TMessage.EXCEPTION, seqid));
				x.write(oprot);
				oprot.getTransport().flush();
				return;
			}
			iprot.readMessageEnd();

			handler.saveInAppMessageState(args.state);
		}
	}

	private class PlacementsAvailableFunction implements ProcessFunction
	{
		public void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException
		{
			PlacementsAvailableArgs args = new PlacementsAvailableArgs();
			try {
				args.read(iprot);
			} catch(TProtocolException e1) {
				iprot.readMessageEnd();
				TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e1.getMessage());
				oprot.writeMessageBegin(new TMessage("placementsAvailable" , TMessage.EXCEPTION, seqid));
				x.write(oprot);
				oprot.getTransport().flush();
				return;
			}
			iprot.readMessageEnd();

			handler.placementsAvailable(args.placements);
		}
	}

	private class FetchHtmlFunction implements ProcessFunction
	{
		public void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException
		{
			FetchHtmlArgs args = new FetchHtmlArgs();
			try {
				args.read(iprot);
			} catch(TProtocolException e1) {
				iprot.readMessageEnd();
				TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e1.getMessage());
				oprot.writeMessageBegin(new TMessage("fetchHtml" , TMessage.EXCEPTION, seqid));
				x.write(oprot);
				oprot.getTransport().flush();
				return;
			}
			iprot.readMessageEnd();

			handler.fetchHtml(args.uri);
		}
	}

}

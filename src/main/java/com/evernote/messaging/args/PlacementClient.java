/*
 * Writes placement-service call messages onto a Thrift protocol. Each public method writes a
 * header naming the call, wraps its parameters in the matching args struct, lets that struct write
 * itself, and then flushes the transport. All calls share one protocol and one counter that
 * numbers messages in the order they are sent. None of the methods reads a reply back from the
 * protocol.
 */
package com.evernote.messaging.args;

import com.evernote.inappmessage.InitializeRequest;
import com.evernote.inappmessage.MessageResponse;
import com.evernote.inappmessage.Placement;

/**
 * Sends placement service calls over a protocol.
 */
public class PlacementClient implements com.evernote.thrift.TServiceClient {
    /**
     * Starts at 0 and is pre-incremented by every call, so the first message sent carries 1 and
     * the second carries 2, whichever methods sent them. After Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE.
     */
    protected int sequenceId;
    /**
     * Every call writes through this object, and getOutputProtocol returns it unchanged, so
     * callers see the same stream the calls write into.
     */
    protected com.evernote.thrift.protocol.TProtocol protocol;

    /**
     * There is no null check here. A null protocol fails with NullPointerException on the first
     * call, not at construction.
     */
    public PlacementClient(com.evernote.thrift.protocol.TProtocol protocol) {
        this.protocol = protocol;
    }

    public void htmlFetched(String placementId, String html) throws com.evernote.thrift.TException
    {
        // The header carries the call name, type byte 1 and the next sequence number. It is
        // written before the args so that the struct follows its header on the stream.
        protocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("htmlFetched", (byte) 1, ++this.sequenceId));
        HtmlFetchedArgs args = new HtmlFetchedArgs(placementId, html);
        args.write(protocol);
        // Flushing pushes any buffered bytes to the transport so the message goes out before the
        // method returns. Every method here ends with this same flush step.
        protocol.getTransport().flush();
    }
    
    @Override
    public com.evernote.thrift.protocol.TProtocol getOutputProtocol() {
        return protocol;
    }

    public void initialize(InitializeRequest request) throws com.evernote.thrift.TException
    {
        protocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("initialize", (byte) 1, ++this.sequenceId));
        InitializeArgs args = new InitializeArgs(request);
        args.write(protocol);
        protocol.getTransport().flush();
    }

    public void placementIsVisible(Placement placement) throws com.evernote.thrift.TException
    {
        protocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("placementIsVisible", (byte) 1, ++this.sequenceId));
        PlacementIsVisibleArgs args = new PlacementIsVisibleArgs(placement);
        args.write(protocol);
        protocol.getTransport().flush();
    }

    public void placementWasDismissed(Placement placement) throws com.evernote.thrift.TException
    {
        protocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("placementWasDismissed", (byte) 1, ++this.sequenceId));
        PlacementWasDismissedArgs args = new PlacementWasDismissedArgs(placement);
        args.write(protocol);
        protocol.getTransport().flush();
    }

    public void placementWillNotBeVisible(Placement placement) throws com.evernote.thrift.TException {
        protocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("placementWillNotBeVisible", (byte) 1, ++this.sequenceId));
        PlacementWillNotBeVisibleArgs args = new PlacementWillNotBeVisibleArgs(placement);
        args.write(protocol);
        protocol.getTransport().flush();
    }

    public void processServerResponse(MessageResponse response) throws com.evernote.thrift.TException {
        protocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("processServerResponse", (byte) 1, ++this.sequenceId));
        ProcessServerResponseArgs args = new ProcessServerResponseArgs(response);
        args.write(protocol);
        protocol.getTransport().flush();
    }

    public void requestPlacement(Placement placement) throws com.evernote.thrift.TException
    {
        protocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("requestPlacement", (byte) 1, ++this.sequenceId));
        RequestPlacementArgs args = new RequestPlacementArgs(placement);
        args.write(protocol);
        protocol.getTransport().flush();
    }

    public void userAction(Placement placement, String result) throws com.evernote.thrift.TException {
        protocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("userAction", (byte) 1, ++this.sequenceId));
        UserActionArgs args = new UserActionArgs(placement, result);
        args.write(protocol);
        protocol.getTransport().flush();
    }
}

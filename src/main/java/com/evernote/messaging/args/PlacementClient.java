package com.evernote.messaging.args;

import com.evernote.inappmessage.InitializeRequest;
import com.evernote.inappmessage.MessageResponse;
import com.evernote.inappmessage.Placement;

/**
 * Sends placement service calls over a protocol.
 */
public class PlacementClient implements com.evernote.s0.e_2 {
    /**
     * The id is pre-incremented per call, so the first message is sent with id 1. The plain int
     * field is not guarded, so concurrent callers can race on it.
     */
    protected int sequenceId;
    protected com.evernote.s0.g.f_2 protocol;

    public PlacementClient(com.evernote.s0.g.f_2 protocol) {
        this.protocol = protocol;
    }

    public void htmlFetched(String placementId, String html) throws com.evernote.s0.c
    {
        // Each call writes the message header, then the arguments struct, then flushes through
        // protocol.a().b(). Without that last step the message may stay buffered.
        protocol.x(new com.evernote.s0.g.e_2("htmlFetched", (byte) 1, ++this.sequenceId));
        HtmlFetchedArgs args = new HtmlFetchedArgs(placementId, html);
        args.write(protocol);
        protocol.a().b();
    }
    
    /**
     * This exposes the same protocol object the calls write to, so writes made through it share
     * the sequence and buffer.
     */
    @Override
    public com.evernote.s0.g.f_2 b() {
        return protocol;
    }

    public void initialize(InitializeRequest request) throws com.evernote.s0.c
    {
        protocol.x(new com.evernote.s0.g.e_2("initialize", (byte) 1, ++this.sequenceId));
        InitializeArgs args = new InitializeArgs(request);
        args.write(protocol);
        protocol.a().b();
    }

    public void placementIsVisible(Placement placement) throws com.evernote.s0.c
    {
        protocol.x(new com.evernote.s0.g.e_2("placementIsVisible", (byte) 1, ++this.sequenceId));
        PlacementIsVisibleArgs args = new PlacementIsVisibleArgs(placement);
        args.write(protocol);
        protocol.a().b();
    }

    public void placementWasDismissed(Placement placement) throws com.evernote.s0.c
    {
        protocol.x(new com.evernote.s0.g.e_2("placementWasDismissed", (byte) 1, ++this.sequenceId));
        PlacementWasDismissedArgs args = new PlacementWasDismissedArgs(placement);
        args.write(protocol);
        protocol.a().b();
    }

    public void placementWillNotBeVisible(Placement placement) throws com.evernote.s0.c {
        protocol.x(new com.evernote.s0.g.e_2("placementWillNotBeVisible", (byte) 1, ++this.sequenceId));
        PlacementWillNotBeVisibleArgs args = new PlacementWillNotBeVisibleArgs(placement);
        args.write(protocol);
        protocol.a().b();
    }

    public void processServerResponse(MessageResponse response) throws com.evernote.s0.c {
        protocol.x(new com.evernote.s0.g.e_2("processServerResponse", (byte) 1, ++this.sequenceId));
        ProcessServerResponseArgs args = new ProcessServerResponseArgs(response);
        args.write(protocol);
        protocol.a().b();
    }

    public void requestPlacement(Placement placement) throws com.evernote.s0.c
    {
        protocol.x(new com.evernote.s0.g.e_2("requestPlacement", (byte) 1, ++this.sequenceId));
        RequestPlacementArgs args = new RequestPlacementArgs(placement);
        args.write(protocol);
        protocol.a().b();
    }

    public void userAction(Placement placement, String result) throws com.evernote.s0.c {
        protocol.x(new com.evernote.s0.g.e_2("userAction", (byte) 1, ++this.sequenceId));
        UserActionArgs args = new UserActionArgs(placement, result);
        args.write(protocol);
        protocol.a().b();
    }
}

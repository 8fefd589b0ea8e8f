package com.evernote.messaging.rpc.bridge;

import com.evernote.inappmessage.AnalyticsEvent;
import com.evernote.inappmessage.MessageRequest;
import com.evernote.inappmessage.Placement;
import com.evernote.inappmessage.ShowRequest;
import com.evernote.thrift.TException;

import java.util.List;

/**
 * The calls that the comm engine's page makes into the app; MessageRequestProcessor reads each
 * call off the wire and hands it to one of these methods.
 */
public interface PlacementBridge {
    void getMessages(MessageRequest request) throws TException;

    void show(ShowRequest request) throws TException;

    void sendAnalyticsEvent(AnalyticsEvent event) throws TException;

    void log(String message) throws TException;

    void dismissMessage(Placement placement) throws TException;

    void saveInAppMessageState(byte[] state) throws TException;

    void placementsAvailable(List<Placement> placements) throws TException;

    void fetchHtml(String uri) throws TException;
}

package com.evernote.engine.comm;

import com.evernote.inappmessage.Placement;
import com.evernote.inappmessage.Priority;

/**
 * A screen that can show or take down the comm engine's messages. CommEngine asks its registered
 * handlers newest first; the first that answers true has done it.
 */
public interface CommEngineMessageHandler {
    boolean show(Placement placement, String html, Priority priority);

    boolean dismissMessage(Placement placement);
}

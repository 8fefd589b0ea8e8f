/*
 * Gives page JavaScript one entry point: it decodes a Base64 string into a Thrift binary request
 * and runs it through MessageRequestProcessor. The processor is bound to a CommMessageBridge that
 * is built lazily over the CommEngine given to the constructor and reused for later calls.
 */
package com.evernote.engine.comm;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messaging.rpc.bridge.PlacementBridge;
import com.evernote.messaging.args.MessageRequestProcessor;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.evernote.ui.helper.AbstractHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Provides access to the app client when invoked from within the Webview
 *
 */
public class CommEngineJavascriptBridge extends AbstractHelper {
	
	protected static final TaggedLogger LOG = TaggedLogger.forClass(CommEngineJavascriptBridge.class);
	
	private static final boolean DEBUG = !Evernote.isCustomBuild();
	
	private PlacementBridge mainAppIface;
	
	private CommEngine commEngine;
	
	public CommEngineJavascriptBridge(CommEngine commEngine) {
		this.commEngine = commEngine;
	}

	@Nullable
    public CommMessageBridge getCommEngineClientHandler() {
        
        // Returns the same cached object as getMainAppIface, cast to CommMessageBridge; it is null
        // when no CommEngine was given.
        return (CommMessageBridge) getMainAppIface();
    }

    @Nullable
    public PlacementBridge getMainAppIface() {

        // Built on first use and cached; with a null CommEngine nothing is cached, so each call
        // logs a warning and returns null.
        if (mainAppIface == null) {

            if (DEBUG) {
                LOG.debug("getMainAppIface - initializing new CommEngineClientHandler", null);
            }

            if (commEngine != null) {
                mainAppIface = new CommMessageBridge(commEngine);
            } else {
                LOG.warn("getMainAppIface - mCommEngine is null!", null);
            }
        }

        return mainAppIface;
    }
	
	/**
	 * Decodes a Base64-encoded message sent from JavaScript and dispatches it to the main app interface.
	 * 
	 * @param hexEncodedProtocolContainer	the Base64 encoded binary message
	 */
	@JavascriptInterface
	public void handleJavascriptEvent(String hexEncodedProtocolContainer) {

		 try {

             byte[] decodedBytes = Base64.decode(hexEncodedProtocolContainer, Base64.DEFAULT);
             ByteArrayInputStream bis = new ByteArrayInputStream(decodedBytes);
             ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
             TIOStreamTransport inAndOutTransport = new TIOStreamTransport(bis, bos);
             // One protocol object serves as both input and output, so the request is read from
             // the decoded bytes and any reply is written to the in-memory buffer.
             TBinaryProtocol writer = new TBinaryProtocol(inAndOutTransport,false,true);
             final MessageRequestProcessor p = new MessageRequestProcessor(getMainAppIface());
             p.process(writer, writer);

         } catch (Exception e) {
             // Bad Base64, a malformed message or a failure inside the handler is only logged
             // along with the raw input; nothing is reported back to JavaScript.
             LOG.error("handleJavascriptEvent - exception thrown processing message = " + hexEncodedProtocolContainer, e);
         }

	}
}

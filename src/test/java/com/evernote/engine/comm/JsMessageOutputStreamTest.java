/*
 * Sends one requestPlacement call through a thrift PlacementClient whose protocol writes to a
 * JsMessageOutputStream on a WebView. It then decodes the javascript: URL that the web view loaded
 * back into a thrift message and checks the method name, sequence id and placement argument.
 */
package com.evernote.engine.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;
import com.evernote.inappmessage.Placement;
import com.evernote.messaging.args.PlacementClient;
import com.evernote.messaging.args.RequestPlacementArgs;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.transport.TIOStreamTransport;
import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's calls to the comm engine page reach it as one base64 thrift message per flush. */
@RunWith(RobolectricTestRunner.class)
public class JsMessageOutputStreamTest {

  @Test
  public void placementRequestIsHandedToThePageAsABase64Message() throws Exception {
    WebView webView = new WebView(RuntimeEnvironment.getApplication());
    PlacementClient client = new PlacementClient(new TBinaryProtocol(new JsMessageOutputStream(webView)));

    client.requestPlacement(Placement.CARD);

    // Flushing the stream loads a javascript: URL in the web view, and the last URL loaded holds
    // the whole message.
    String url = shadowOf(webView).getLastLoadedUrl();
    String prefix = "javascript:handleFromNative(\"";
    assertTrue(url.startsWith(prefix));
    // The prefix is cut off, along with the final two characters, the closing quote and
    // parenthesis. What remains is decoded as NO_WRAP base64.
    byte[] message = Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.NO_WRAP);
    TBinaryProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(message)));
    TMessage header = in.readMessageBegin();
    assertEquals("requestPlacement", header.name);
    // A sequence id of 1 is expected for the client's first call.
    assertEquals(1, header.seqid);
    RequestPlacementArgs args = new RequestPlacementArgs();
    // The arguments are read from the same protocol, right after the header.
    args.read(in);
    assertEquals(Placement.CARD, args.getPlacement());
  }
}

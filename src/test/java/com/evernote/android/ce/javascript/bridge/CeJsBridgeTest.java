/*
 * Feeds JavaScript events into the bridge and watches its requests stream. Known command names
 * come out as events or notifications, and unknown names are refused. A finished command is
 * answered with a response that carries its id.
 */
package com.evernote.android.ce.javascript.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.CeNotification;
import com.evernote.android.ce.event.DownloadResourceEvent;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.common.editor.javascript.template.TemplateCategory;
import com.obnevio.voicenote.R;
import com.squareup.moshi.Moshi;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CeJsBridgeTest {
    private final CeWebView webView =
            new CeWebView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    /**
     * Schedulers.trampoline() runs the bridge's work on the calling thread, so whatever it emits
     * is already in the observer when the asserts run.
     */
    private final CeJsBridge bridge = new CeJsBridge(
            () -> Observable.just("EN.init()"),
            webView,
            new TemplateUrlParams(TemplateCategory.NOTEBOOK_TEMPLATE, false, "", "", ""),
            () -> new JavascriptBridge(webView),
            Schedulers.trampoline(),
            new CeJavascriptEventParser(new Moshi.Builder().build()));

    @Test
    public void pageEventsReachTheAppAsEventsOrNotifications() {
        // The observer subscribes before any event is handled, so it sees each emission.
        TestObserver<BridgeMessage> requests = bridge.requests().test();

        assertTrue(bridge.handleJavascriptEvent("downloadresource", "{\"hash\":\"ff01\"}"));
        // A link click does not become an event object; it is handed on as a notification request
        // instead.
        assertTrue(bridge.handleJavascriptEvent("clicklink", "{\"href\":\"https://a.example\"}"));
        assertFalse(bridge.handleJavascriptEvent("unknownevent", "{}"));

        BridgeMessage.CeJsEvent event = (BridgeMessage.CeJsEvent) requests.values().get(0);
        assertEquals("ff01", ((DownloadResourceEvent) event.getEvent()).hash);
        BridgeMessage.CeNotificationRequest notification = (BridgeMessage.CeNotificationRequest) requests.values().get(1);
        assertEquals(CeNotification.CLICK_LINK, notification.getCeNotification());
        // The refused unknown name added nothing to the stream, so only the two handled events are
        // there.
        assertEquals(2, requests.valueCount());
    }

    @Test
    public void commandExecutedAnswersTheCommandById() {
        TestObserver<BridgeMessage> requests = bridge.requests().test();

        bridge.commandExecuted(7);

        // The number passed to commandExecuted comes back as the response's request id, 7 here.
        assertEquals(7, ((BridgeMessage.Response.UnitResponse) requests.values().get(0)).getRequestId());
    }
}

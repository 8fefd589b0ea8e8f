/*
 * Feeds OEMEngine a built HTTP answer, asks it to show the message from a plain activity, and
 * follows the started OEMEngineMessageActivity. The intent goes through a parcel first, as the
 * system would hand it over. The test checks that the HTML is loaded, that a second show request
 * returns false, and that the close link finishes the screen.
 */
package com.evernote.engine.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The engine's message, once its server answered, opens on the home screen's call; its close link closes it. */
@RunWith(RobolectricTestRunner.class)
public class OEMEngineMessageActivityTest {

    @Before
    public void freshEngine() {
        // Resets AppLocator's component before the engine singleton is wiped.
        AppLocator.resetComponent();
        // the engine is a process-wide singleton: a new process starts without a message
        OEMEngine.getInstance().wipeOEMEngineState();
    }

    @Test
    public void theServersMessageOpensAndItsCloseLinkClosesIt() {
        AccountInfoPreferenceFragmentTest.signIn(4311);
        String html = "<p>Welcome</p><a href=\"https://example.com/?close=true\">x</a>";
        // The response is built in memory with an OkHttp builder. Its JSON body carries html,
        // messageId and refreshRate, with each quote in the HTML escaped (" becomes \") so the
        // markup sits inside one JSON string.
        Response answer = new Response.Builder()
                .request(new Request.Builder().url("http://localhost/android/oem/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"),
                        "{\"html\":\"" + html.replace("\"", "\\\"") + "\",\"messageId\":\"m1\",\"refreshRate\":60}"))
                .build();
        // The wrapped answer is handed to the singleton, which holds it until a screen asks.
        OEMEngine.handleOEMResponse(OEMEngine.getInstance(), new OEMResponse(answer));

        // the home screen asks, as SplashLaunchCompletableMapper does
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument names the screen that is asking, and the call returns true once it
        // has started the message screen.
        assertTrue(OEMEngine.getInstance().showMostRecentOEMResponse(home, "HomeActivity"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(OEMEngineMessageActivity.class.getName(), started.getComponent().getClassName());

        // the system hands the screen a copy of the intent read back from a parcel
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The delivered extras need OEMResponse's class loader to unparcel the message they carry.
        delivered.setExtrasClassLoader(OEMResponse.class.getClassLoader());

        OEMEngineMessageActivity screen = Robolectric.buildActivity(OEMEngineMessageActivity.class, delivered).setup().get();
        assertFalse(screen.isFinishing());
        WebView web = screen.findViewById(R.id.oem_engine_message_web_view);
        // The HTML read from the server's JSON arrives unchanged in the screen's web view.
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);

        // a second call finds the message taken
        assertFalse(OEMEngine.getInstance().showMostRecentOEMResponse(home, "HomeActivity"));

        // A link whose query has close=true is handled by the client, which returns true and
        // finishes the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/?close=true"));
        assertTrue(screen.isFinishing());
    }
}

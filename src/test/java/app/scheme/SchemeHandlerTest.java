package app.scheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A push notification's detail link, opened by the system through the app's link broker. */
@RunWith(RobolectricTestRunner.class)
public class SchemeHandlerTest {

    @Before
    public void setUp() {
        AppLocator.resetComponent();
    }

    @Test
    public void aNotificationDetailLinkBringsTheAppForwardThenOpensItsPageInTheWebScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfoPreferenceFragmentTest.signIn(6104);
        String page = "https://www.example.com/news/1";
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("xg_voicenote://com.xg.push/notify_detail?url=" + Uri.encode(page)));
        ResolveInfo broker = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(URIBrokerActivity.class.getName(), broker.activityInfo.name);

        view.setClassName(app, broker.activityInfo.name);
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launcher.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Uri.parse(page), web.getParcelableExtra("EXTRA_URI"));
    }
}

package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A discovery note link opens the note page, which loads the note and shows what the page reports of it. */
@RunWith(RobolectricTestRunner.class)
public class EverHubNoteDetailWebActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void noteLinkLoadsTheNoteAndShowsItsAuthorAndLikes() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5931);
        account.getSessionInfo().setServiceUrl("https://app.example.com", true);
        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://openDiscoveryNoteDetail?noteGuid=n-7&from=push");
        assertEquals(EverHubNoteDetailWebActivity.class.getName(), intent.getComponent().getClassName());
        EverHubNoteDetailWebActivity page = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class, intent).setup().get();

        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/everhub/note/n-7?client=newAndroid") && url.contains("&from=push"));
        // the page reports its note through the bridge
        ((EverHubNoteDetailWebActivity.DiscoveryBridge) shadowOf(web).getJavascriptInterface("discoveryHandlers"))
                .setBlogNoteInfo("{\"blogNote\":{\"noteGuid\":\"n-7\",\"userId\":5931,\"userNickname\":\"Lin\",\"likedCounter\":12}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lin", ((TextView) page.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("12", ((TextView) page.findViewById(R.id.liked_counts)).getText().toString());
        // the author's own note offers its options
        assertEquals(View.VISIBLE, page.findViewById(R.id.option).getVisibility());
    }
}

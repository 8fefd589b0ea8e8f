package com.obnevio.supernote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The super note web screen loads the address it is started with and shows the page's title. */
@RunWith(RobolectricTestRunner.class)
public class SuperNoteWebActivityTest {

    @Test
    public void loadsTheGivenPageKeepsHttpLinksInsideAndShowsItsTitle() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SuperNoteWebActivity.class)
                .putExtra("extra_url", "https://example.com/page");
        SuperNoteWebActivity activity = Robolectric.buildActivity(SuperNoteWebActivity.class, start).setup().get();
        WebView webView = activity.findViewById(R.id.super_note_web_webview);
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());

        // Links are followed in the same view; other schemes are dropped.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:a@b.c"));
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next");
        assertEquals("https://example.com/next", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page title");
        assertEquals("Page title", ((TextView) activity.findViewById(R.id.super_note_web_title)).getText().toString());
    }
}

/*
 * Checks that a template deep link resolves to the template gallery activity. It also checks that
 * the activity's WebView is loaded with a page carrying the link's series, template and promo
 * values as the series_id, template_id and promo query parameters, and that back then finishes the
 * activity. The component is reset before each test so that state kept statically by earlier tests
 * does not carry over.
 */
package com.evernote.ui.templates.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A template deep link opens the gallery page on the series and template it names; back leaves it. */
@RunWith(RobolectricTestRunner.class)
public class TemplateGalleryActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aTemplateLinkOpensTheGalleryOnItsSeries() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4312);
        // The link's seriesId=s1 and templateId=t2 must reappear on the loaded page under the
        // names series_id and template_id, and promo=true must keep its name.
        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://superTemplate?promo=true&seriesId=s1&templateId=t2");
        assertEquals(TemplateGalleryActivity.class.getName(), intent.getComponent().getClassName());

        TemplateGalleryActivity activity = Robolectric.buildActivity(TemplateGalleryActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content root, so this lookup depends on
        // the gallery placing it there.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("s1", page.getQueryParameter("series_id"));
        assertEquals("t2", page.getQueryParameter("template_id"));
        assertEquals("true", page.getQueryParameter("promo"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

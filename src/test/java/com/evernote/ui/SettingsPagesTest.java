/*
 * Exercises the settings host EvernotePreferenceActivity and the pages it shows. open(Class)
 * builds the intent MineFragment uses: it names the page through EXTRA_SHOW_FRAGMENT and attaches
 * the signed-in account. open(Intent) starts the host, records it in settings and returns its
 * first fragment. click fires a row's click listener and returns the next activity the host
 * started, which a test may open in turn. Together they cover the header list, the promotion float
 * switch, the about and legal pages, the notice and help screens, and the collect notification's
 * storage permission step.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.collect.permission.ExplainStoragePermissionActivity;
import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.evernote.util.CollectNotificationIntentProvider;
import com.obnevio.mine.activity.MineActivity;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings pages that the "mine" page and the collect notification open, their list, and the screens their rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * Signed in anew before every test by signIn.
     */
    private AbstractAccount account;
    /**
     * The host most recently started, by open or by the first test. click reads started activities
     * from it, so it must be the host showing the page being clicked.
     */
    private EvernotePreferenceActivity settings;

    @Before
    public void signIn() {
        AppLocator.resetComponent();
        account = AccountInfoPreferenceFragmentTest.signIn(4121);
    }

    /** Opens the page as MineFragment opens it (openAboutPage, openHelpPage). */
    private PreferenceFragment open(Class<?> page) {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        return open(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private PreferenceFragment open(Intent intent) {
        settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        // Returns the first fragment, which is expected to be the page named in the intent.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    private Intent click(PreferenceFragment page, String key) {
        Preference row = page.findPreference(key);
        // Calls the listener directly rather than through the list view, and requires it to report
        // the click as handled. The intent is then taken from the host's shadow, which yields null
        // if nothing was started.
        assertTrue(row.getOnPreferenceClickListener().onPreferenceClick(row));
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void theMineSettingsRowListsTheSettingsPagesAndEachRowOpensItsPage() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineActivity.class)).setup().get();
        mine.findViewById(R.id.mine_settings).performClick();
        // The intent started by the mine settings row is replayed into a new host, which shows the
        // header list read below.
        settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();

        ListView list = settings.getListView();
        List<String> rows = new ArrayList<>();
        // Titles are resolved against the host's resources so they compare with the getString
        // values. The expected order is account, notebooks, notifications, promotions, help,
        // about.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(((PreferenceActivity.Header) list.getAdapter().getItem(i)).getTitle(settings.getResources())));
        }
        assertEquals(Arrays.asList(settings.getString(R.string.account_information_titile), settings.getString(R.string.notebooks),
                settings.getString(R.string.pref_notifications_title), settings.getString(R.string.promotions),
                settings.getString(R.string.redesign_mine_help), settings.getString(R.string.pref_about_title)), rows);

        // a single-pane screen shows the tapped row's page in place of the list
        list.performItemClick(null, 5, list.getAdapter().getItemId(5));
        // Runs the main-thread work queued by the click before the fragment is checked. Position 5
        // is the last of the six rows, the about page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getFragmentManager().getFragments().get(0) instanceof AboutPreferenceFragment);
    }

    @Test
    public void tappingThePromotionsFloatRowTurnsTheHomeFloatPromotionOff() {
        PreferenceFragment page = open(PromotionPreferenceFragment.class);
        // Lets the page build its view before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = page.getView().findViewById(android.R.id.list);
        assertTrue(PromotionPreferenceFragment.isFloatPromotionEnabled());
        // Position 0 is the float promotion row. The checks around the tap show it turns the float
        // flag from on to off while the top promotion flag stays on.
        rows.performItemClick(null, 0, 0);
        assertFalse(PromotionPreferenceFragment.isFloatPromotionEnabled());
        assertTrue(PromotionPreferenceFragment.isTopPromotionEnabled());
    }

    @Test
    public void aboutShowsTheVersionAndItsLegalRowOpensTheLegalPage() throws Exception {
        PreferenceFragment about = open(AboutPreferenceFragment.class);
        // String.valueOf on both sides lets a null versionName compare as "null" with a null
        // summary instead of throwing.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertEquals(String.valueOf(version), String.valueOf(about.findPreference("VERSION").getSummary()));

        Intent legal = click(about, "LEGAL");
        assertEquals(LegalPreferenceFragment.class.getName(), legal.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        // The intent returned by click is opened as a new host, which replaces settings.
        assertTrue(open(legal) instanceof LegalPreferenceFragment);
    }

    @Test
    public void theLegalNoticeRowShowsTheNoticeText() throws Exception {
        Intent notice = click(open(LegalPreferenceFragment.class), "NOTICE");
        assertEquals(InformationActivity.class.getName(), notice.getComponent().getClassName());

        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class, notice).setup().get();
        TextView text = screen.findViewById(R.id.mesg);
        // the notice is read off the main thread
        for (int i = 0; i < 1500 && !text.getText().toString().startsWith("Notices"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(text.getText().toString().startsWith("Notices"));
    }

    @Test
    public void helpOpensTheSupportArticlesInTheWebScreen() {
        // The service URL is set first so the support link built from it can be checked by its
        // prefix.
        account.getSessionInfo().setServiceUrl("https://app.example.test", true);
        Intent web = click(open(HelpPreferenceFragment.class), "SUPPORT_ARTICLES");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        WebActivity screen = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The web screen's root view is its WebView, whose shadow reports the last URL loaded. The
        // URL is also passed as the assertion message, so a failure shows it.
        WebView page = (WebView) screen.getRootView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://app.example.test/contact/support/kb/"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void skippingCollectOpensTheNotificationSettingsWhereCollectAsksForStorageFirst() {
        // NotificationActionReceiver.onSkip opens the collect adapter's action
        Intent intent = new CollectNotificationIntentProvider().createCollectAction(RuntimeEnvironment.getApplication()).getIntent();
        // The collect action's intent goes straight into the host and must open the notifications
        // page.
        PreferenceFragment page = open(intent);
        assertTrue(page instanceof NotificationsPreferenceFragment);

        CheckBoxPreference collect = (CheckBoxPreference) page.findPreference("COLLECT_DOCUMENTS_ENABLED");
        // Turning collect on is refused by returning false, and the storage explanation screen is
        // started instead, so the box stays unticked for now.
        assertFalse(collect.getOnPreferenceChangeListener().onPreferenceChange(collect, true));
        Intent explain = shadowOf(settings).getNextStartedActivity();
        assertEquals(ExplainStoragePermissionActivity.class.getName(), explain.getComponent().getClassName());
        // storage is allowed there; the host hands the screen's result back to the page that asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both storage permissions are granted before the OK result is delivered, so that result
        // alone must be enough for the page to tick the box.
        shadowOf(settings).receiveResult(explain, android.app.Activity.RESULT_OK, null);
        assertTrue(collect.isChecked());
    }
}

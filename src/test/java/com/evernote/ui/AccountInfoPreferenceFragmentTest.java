/*
 * Opens the settings account page inside EvernotePreferenceActivity, with the fragment name and
 * the account carried in the intent. The tests check a free account's rows: the upgrade entry, the
 * business and points rows removed, and the email as the account title. They also check that
 * sign-out asks first and then queues a job for EvernoteService, and that the delete-account row,
 * once a config file enables it, asks first and then starts VerifyAccountActivity. The last test
 * checks that the country list loads and that the picked country is kept after leaving. signIn is
 * public and static so other screens' tests can get a registered, signed-in account; openPage
 * builds the page for a given account.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceActivity;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.ServiceQueues;
import com.evernote.config.ConfigManager;
import com.evernote.location.LocationHelper;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The account page of the settings, opened as the "mine" page opens it, for a free account. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoPreferenceFragmentTest {

    @org.junit.Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        com.evernote.util.AppLocator.resetComponent();
    }

    /** Signs an account in as the login result does: a new account with its token and user, registered. */
    public static AbstractAccount signIn(int userId) {
        AccountManager accountManager = AppLocator.accountManager();
        // the test JVM keeps the account manager of an earlier test's program, with its accounts
        AbstractAccount known = accountManager.getAccountForId(userId);
        // An account already known for this id is reused rather than created a second time under
        // the same id.
        AbstractAccount account = known != null ? known : accountManager.createAccount(userId);
        AppAccountInfo info = account.getSessionInfo();
        info.setUsername("ana", false);
        info.setEmail("ana@example.com", false);
        info.setServiceHost("localhost", false);
        // The name, email and host set above are applied together here, before the token is set
        // below.
        info.applyPrefs();
        // the token is kept encrypted under the user name, so it is stored once the name is
        info.setAuthToken("S=s1:U=" + userId);
        if (known == null) {
            // Only a newly created account is registered; a reused one is already registered.
            accountManager.registerAccount(account, accountManager.buildAccountAuth(account));
        }
        return account;
    }

    @Test
    public void showsTheFreePlanWithItsUpgradeEntry() {
        AbstractAccount account = signIn(4101);
        Intent intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        // The account travels inside the intent so the page knows whose details to show.
        AppLocator.accountManager().putAccountToIntent(intent, account);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        EvernotePreferenceActivity activity = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        // The fragment named by EXTRA_SHOW_FRAGMENT is the first one in the activity's fragment
        // manager.
        AccountInfoPreferenceFragment page = (AccountInfoPreferenceFragment) activity.getFragmentManager()
                .getFragments().get(0);
        assertNotNull(page);
        Preference upgrade = page.findPreference("Upgrade");
        assertEquals(activity.getString(R.string.pref_status_non_premium_title), upgrade.getTitle().toString());
        assertEquals(activity.getString(R.string.pref_status_non_premium_summary_gnome), upgrade.getSummary().toString());
        assertTrue(upgrade.isEnabled());
        // the rows a free personal account has no use for are taken off the page
        assertNull(page.findPreference("BusinessAccount"));
        assertNull(page.findPreference("Points"));
        // The account row's title is the email that signIn stored.
        assertEquals("ana@example.com", page.findPreference("Account").getTitle().toString());
    }

    /**
     * Builds the same intent as the first test, minus the clear-top flag, and returns the page
     * once the activity is set up.
     */
    static AccountInfoPreferenceFragment openPage(AbstractAccount account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        EvernotePreferenceActivity activity = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        return (AccountInfoPreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void signingOutAsksFirstThenHandsTheSignOutToTheService() throws Exception {
        // Called first so that queue state left in the JVM by earlier tests does not decide the
        // queued checks below.
        ServiceQueues.forgetEarlierPrograms();
        AccountInfoPreferenceFragment page = openPage(signIn(4126));

        JobScheduler jobs = (JobScheduler) page.getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Preference logout = page.findPreference("Logout");
        // The click listener is invoked directly; at first it only raises the confirmation dialog,
        // so nothing is queued yet.
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.sign_out_conf), shadowOf(confirm).getMessage().toString());
        assertFalse(queued(jobs));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm click's work is posted, so the main looper is drained before a pending
        // EvernoteService job is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(queued(jobs));
    }

    @Test
    public void theDeleteAccountRowAsksFirstThenOpensTheAccountCheck() throws Exception {
        // The delete row appears only for the channels the config names; "all" enables it for this
        // run.
        showDeleteAccountEntry("all");
        try {
            AccountInfoPreferenceFragment page = openPage(signIn(4132));
            Preference delete = page.findPreference("expungeUser");
            delete.getOnPreferenceClickListener().onPreferenceClick(delete);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog's message is expected to be the expunge_user_evernote_type string.
            assertEquals(page.getString(R.string.expunge_user_evernote_type), shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the dialog must start VerifyAccountActivity; getNextStartedActivity also
            // takes that intent off the queue.
            Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
            assertEquals(VerifyAccountActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // the config values stay in the shared JVM and an empty value is ignored: name no channel
            showDeleteAccountEntry("none");
        }
    }

    /** As a saved config file that the app loads at its start sets the channels that show the entry. */
    private static void showDeleteAccountEntry(String channels) throws Exception {
        // the config manager reads a file name once a process, and the JVM keeps it: a new name each time
        File file = new File(AppLocator.file().getRootPath().concat("config_file/"), "delete_entry_" + System.nanoTime());
        // The config_file folder may not exist yet under the app's root path.
        file.getParentFile().mkdirs();
        // The file holds a single JSON key whose value is the channel list.
        Files.write(file.toPath(), ("{\"show_delete_account_entry\":\"" + channels + "\"}").getBytes(StandardCharsets.UTF_8));
        ConfigManager.getInstance().loadSavedConfigs();
        // The loop polls every 20 ms for up to 30 s until the loaded value equals the requested
        // one; the assert after it fails if the value never arrives.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && !channels.equals(ConfigManager.getInstance().getValue("show_delete_account_entry", "")); ) {
            Thread.sleep(20);
        }
        assertEquals(channels, ConfigManager.getInstance().getValue("show_delete_account_entry", ""));
        // The file is removed only after the value is confirmed as loaded.
        file.delete();
    }

    private static boolean queued(JobScheduler jobs) {
        // True when any pending job targets EvernoteService; jobs for other services do not count.
        return jobs.getAllPendingJobs().stream().anyMatch(job -> job.getService().getClassName().equals(EvernoteService.class.getName()));
    }

    @Test
    public void theCountryRowListsTheCountriesAndKeepsThePickedOneOnLeaving() {
        // A confirmed country of FR is stored before the page opens, so the row's summary should
        // start with France's name.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CountryUserConfirmed", "FR").commit();
        AbstractAccount account = signIn(4129);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        ActivityController<EvernotePreferenceActivity> screen = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup();
        ListPreference country = (ListPreference) ((AccountInfoPreferenceFragment) screen.get().getFragmentManager()
                .getFragments().get(0)).findPreference("CountryUserConfirmed");
        // the list is built off the main thread (CountryLoaderThread)
        for (long end = System.currentTimeMillis() + 30000; country.getEntries() == null || country.getEntries().length < 2; ) {
            // Each round asserts the 30 s deadline, then drains the main looper so results posted
            // by the loader thread are applied. The loop ends once at least two entries exist.
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(LocationHelper.getCountryName("FR"), country.getSummary().toString());

        // The listener returns true to accept DE, and the summary changes at once.
        assertTrue(country.getOnPreferenceChangeListener().onPreferenceChange(country, "DE"));
        assertEquals(LocationHelper.getCountryName("DE"), country.getSummary().toString());
        // After the screen pauses and stops, the stored country must read back as DE.
        screen.pause().stop();
        assertEquals("DE", LocationHelper.getCountryCode(screen.get()));
    }
}

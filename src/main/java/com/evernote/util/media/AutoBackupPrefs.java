/*
 * Keeps one shared holder that stores the email of the logged-in account in the private
 * SharedPreferences file "androidAutoBackup", under the key LAST_USER_EMAIL. An inner listener
 * follows the current account. It registers as a preference change listener on that account's
 * session info. On each account change it unregisters from the previous account, switches to the
 * new one and copies the tracked keys into the prefs. Writes go through EmailEditor, which stages
 * a value only when it differs from the stored one and writes only when something was staged.
 * refresh() forces the same copy on demand.
 */
package com.evernote.util.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ErrorReporter;
import com.evernote.util.AppLocator;

import java.util.Collections;
import java.util.List;

/**
 * Allows setting and getting auto backup user preferences.
 *
 */
public class AutoBackupPrefs {
    static {
        TaggedLogger.forClass(AutoBackupPrefs.class);
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class. Building it
     * also creates the EmailPrefs and the AccountListener, which subscribes to account changes at
     * once.
     */
    private static final class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        protected static final AutoBackupPrefs INSTANCE = new AutoBackupPrefs();
    }

    /**
     * List of keys which will make sure a user's account is the same as these shared prefs
     */
    protected static final List<String> trackedKeys = Collections.unmodifiableList(
            Collections.singletonList(
                    "email"));

    static {
        ErrorReporter.isMarshmallowOrLater();
    }

    /**
     * Application context taken at construction; getPrefs goes through it on every call.
     */
    private final Context context = Evernote.getAppContext();

    private final EmailPrefs emailPrefs = new EmailPrefs();

    private final AccountListener accountListener = new AccountListener();

    protected AutoBackupPrefs() {
    }

    /**
     * Every call returns the same instance; the first call builds it, together with its account
     * subscription.
     */
    public static synchronized AutoBackupPrefs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public EmailPrefs getEmailPrefs() {
        return emailPrefs;
    }

    /**
     * Android hands back the same SharedPreferences object for one file name within a process, so
     * calling this repeatedly is cheap.
     */
    public SharedPreferences getPrefs() {
        return context.getSharedPreferences("androidAutoBackup", Context.MODE_PRIVATE);
    }

    /**
     * Forces sync of account with shared prefs
     */
    public void refresh() {
        // Does nothing while no logged-in account is tracked, because syncKeys returns early on a
        // null account.
        accountListener.syncKeys(trackedKeys);
    }

    /**
     * Manages auto backup emails
     * doubles as a cache to remember which email an account is tied to for auto backups
     */
    public final class EmailPrefs {
        EmailPrefs() {}

        /**
         * Gets the last stored user email
         */
        public String getLastEmail() {
            return getPrefs().getString("LAST_USER_EMAIL", null);
        }

        /**
         * Collects email changes and applies them as one transaction.
         */
        public class EmailEditor {
            /**
             * The editor is obtained when the EmailEditor is created, and changes stay staged in
             * it until apply.
             */
            private final SharedPreferences.Editor editor = getPrefs().edit();
            private boolean dirty = false;

            @SuppressLint("CommitPrefEdits")
            protected EmailEditor() {
            }

            /**
             * Saves multiple settings as one transaction
             */
            public void apply() {
                // Skips the write when setEmail changed nothing; for example, setting the address
                // already stored leaves dirty false and writes nothing.
                if (dirty)
                    editor.apply();
            }

            /**
             * Sets email used for the auto backup
             *
             * @param email email to use
             *
             * @return itself
             */
            public EmailEditor setEmail(String email) {
                // The value is compared against the stored email, not against values staged
                // earlier in this editor. TextUtils.equals treats two nulls as equal, so setting
                // null when nothing is stored stages nothing.
                if(!TextUtils.equals(email,getPrefs().getString("LAST_USER_EMAIL", null))){
                    editor.putString("LAST_USER_EMAIL", email);
                    dirty = true;
                }

                return this;
            }
        }
    }

    private final class AccountListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Current logged-in account, or null; it is volatile so that syncKeys, running on other
         * threads, sees the latest value written by updateAccount.
         */
        private volatile AbstractAccount account;

        /**
         * Registers with the current account first, then subscribes, so that each later change
         * replaces the tracked account.
         */
        public AccountListener() {

            // track current account
            updateAccount(AppLocator.accountManager().getCurrentAccount());

            // track account changes & redo listeners when they happen

            AppLocator.accountManager().accountChanges().subscribe(new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    AppAccountChangedEvent event = (AppAccountChangedEvent) o;

                    // The old account's listener is removed before switching, so its session stops
                    // triggering syncs; the new account's email is then copied right away.
                    AbstractAccount previous = account;
                    if (previous != null)
                        previous.getSessionInfo().unregisterListener(((
                                AccountListener.this)));
                    updateAccount(event.getCurrentAccount());
                    syncKeys(trackedKeys);

                }
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());

        }

        /**
         * Keeps and registers only a logged-in account; a logged-out one leaves account null,
         * which makes syncKeys a no-op until the next change; acc must be non-null.
         */
        private synchronized void updateAccount(@NonNull AbstractAccount acc) {
            account = null;
            if (acc.isLoggedIn())
                account = acc;
            if (account != null)
                account.getSessionInfo().registerListener(this);
        }

        protected void syncKeys(List<String> keys) {
            final AbstractAccount current = account;
            // Reads the volatile field once into current, so one sync works on a single account
            // even if a change arrives meanwhile.
            if (keys == null || keys.isEmpty() || current == null)
                return;

            // One editor serves the whole sync, so every tracked key lands in a single apply.
            final AutoBackupPrefs.EmailPrefs.EmailEditor emailEditor = getEmailPrefs().new EmailEditor();

            for (String key : keys) {
                switch (key) {
                    case "email":
                        final String username = current.getSessionInfo().getEmail();

                        // A null or empty email never overwrites the stored one, so an account
                        // without an email keeps the previous value.
                        if (!TextUtils.isEmpty(username))
                            emailEditor.setEmail(username);
                        break;
                }
            }
            emailEditor.apply();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only a change to a tracked key triggers a sync, and only of that key; all other keys
            // are ignored.
            for (int i = 0; i < trackedKeys.size(); i++)
                if (trackedKeys.get(i).equals(key))
                    syncKeys(Collections.singletonList(key));
        }
    }
}

/*
 * Builds the notebook settings screen for the current account. It picks a preference layout by
 * account type, lets the user choose default personal and business notebooks through a picker
 * activity, and shows offline-notebook entries. Picker results come back through onActivityResult
 * with request codes 1 (business) and 2 (personal); they save the chosen GUID to session info and
 * may request a sync. Notebook names for the summaries are looked up on plain threads and posted
 * back through mainHandler, and each post checks the destroyed flag set in onDestroy. When the
 * offline feature is enabled, onResume builds offline summaries from RxJava streams; otherwise it
 * turns the personal entry into an upsell.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsProvider;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.account.ServiceLevel;
import com.evernote.android.component.ComponentResolver;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.lifecycle.LifecycleBinder;
import com.evernote.provider.NotebookUtil;
import com.evernote.util.AppLocator;
import com.evernote.util.Features;
import com.evernote.util.ToastUtils;
import com.obnevio.notebookstack.NotebookStackActivity;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class NotebooksPreferenceFragment extends EvernotePreferenceFragment {
    /**
     * Request code for the business notebook picker; onActivityResult compares against the literal
     * 1, so the two values must stay equal.
     */
    private static final int PICK_BIZ_NOTEBOOK = 1;
    /**
     * Request code for the personal notebook picker; onActivityResult compares against the literal
     * 2, so the two values must stay equal.
     */
    private static final int PICK_PERSONAL_NOTEBOOK = 2;
    /**
     * Application context, taken from the host activity in onCreate; it stays null until then.
     */
    protected Context context;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built the fragment;
     * background name lookups post their preference updates through it.
     */
    protected Handler mainHandler;
    /**
     * Set only in onDestroy; posted summary updates check it so they do nothing on a destroyed
     * fragment.
     */
    protected boolean destroyed;
    /**
     * Stays null unless the account is business; onCreate assigns it from
     * DEFAULT_BUSINESS_NOTEBOOK.
     */
    protected Preference businessNotebookPref;
    /**
     * Not looked up for business-only accounts, so it stays null for them.
     */
    protected Preference personalNotebookPref;
    /**
     * Looked up only for accounts that are not business-only; onResume null-checks it before each
     * use.
     */
    protected EvernotePreference personalOfflinePref;
    /**
     * Looked up only for business accounts; onResume uses its nullness to decide whether to build
     * the business-only offline summary and set the business titles.
     */
    protected EvernotePreference businessOfflinePref;
    PluralFormatter pluralsHelper;

    static {
        TaggedLogger.forClass(NotebooksPreferenceFragment.class);
    }

    public NotebooksPreferenceFragment() {
        this.destroyed = false;
        // A no-argument Handler binds to the Looper of the constructing thread and throws if that
        // thread has none.
        this.mainHandler = new Handler();
    }

    /**
     * Opens NotebookStackActivity from the fragment's activity for the given account. The reset
     * flag is true only when that account differs from the active one, and the request time is
     * stamped in milliseconds at the moment of the call.
     */
    static void startOfflineNotebookStack(NotebooksPreferenceFragment fragment, AbstractAccount account) {
        Intent intent = new Intent();
        intent.putExtra("FRAGMENT_ID", 75);
        intent.putExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME", System.currentTimeMillis());
        boolean resetUserContext = !account.equals(AppLocator.accountManager().getActiveAccount());
        intent.putExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT", resetUserContext);
        AppLocator.accountManager().putAccountExtra(intent, account);
        intent.setClass(fragment.activity, NotebookStackActivity.class);
        fragment.activity.startActivity(intent);
    }

    /**
     * Joins the business name and the localized default-notebook label with an en dash. For
     * example, business name Sales and a label Notebook give Sales–Notebook; a null business name
     * appends the text null, as StringBuilder does for a null String.
     */
    private String buildDefaultNotebookTitle() {
        String businessName = this.getAccount().getSessionInfo().getBusinessName();
        StringBuilder builder = new StringBuilder();
        builder.append(businessName);
        builder.append("\u2013");
        builder.append(getString(R.string.default_notebook));
        return builder.toString();
    }

    /**
     * Streams the account's offline notebook GUIDs, filtered by the business and businessOnly
     * flags, and maps each one through NotebookInfoLoader into a Long. flatMap runs with
     * delayErrors off and at most 4 lookups subscribed at once, so results can arrive out of GUID
     * order and the first error ends the stream.
     */
    private static io.reactivex.Observable<Long> observeOfflineNotebooks(AbstractAccount account, boolean business, boolean businessOnly) {
        return account.notebooks().observeOfflineGuids(business, businessOnly)
                .flatMap(new NotebookInfoLoader(account, business), false, 4);
    }

    /** Looks each offline notebook up, on an I/O scheduler. */
    static final class NotebookInfoLoader implements io.reactivex.functions.Function<Object, io.reactivex.ObservableSource<Long>> {
        final AbstractAccount account;
        /**
         * Holds the business flag from observeOfflineNotebooks; the businessOnly flag is not
         * passed in.
         */
        final boolean extra;

        NotebookInfoLoader(AbstractAccount account, boolean extra) {
            this.account = account;
            this.extra = extra;
        }

        @Override
        @SuppressWarnings("unchecked")
        public io.reactivex.ObservableSource<Long> apply(Object o) throws Exception {
            // Each emitted item is cast to a String GUID; an item of any other type throws
            // ClassCastException and errors the stream.
            String guid = (String) o;
            // The lookup runs lazily inside fromCallable and is moved to the io scheduler, so each
            // GUID is resolved off the subscribing thread and flatMap can overlap up to four
            // lookups.
            return io.reactivex.Observable.fromCallable(new NotebookGuidCallable(this, guid)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 (personal picker) is handled in this branch and request 1 (business picker) in
        // the else-if below. Every path calls super.onActivityResult exactly once: a cancelled or
        // empty code-1 result returns early after the call, and all other paths reach the call at
        // the end.
        if (requestCode != 1) {
            if ((requestCode == 2) && (resultCode == Activity.RESULT_OK) && data != null) {
                String notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                String notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                // Both extras must be non-empty; otherwise nothing is saved and only the super
                // call runs.
                if (!TextUtils.isEmpty(notebookTitle) && !TextUtils.isEmpty(notebookGuid)) {
                    if (this.personalNotebookPref != null) {
                        // The summary changes on the UI thread at once, before the save on the
                        // background thread finishes.
                        this.personalNotebookPref.setSummary(notebookTitle);
                    }

                    // Saving runs on a new thread so that session info and the notebook store are
                    // not written on the UI thread; nothing waits for the thread or reports a
                    // failure.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppAccountInfo sessionInfo = NotebooksPreferenceFragment.this
                                    .getAccount().getSessionInfo();

                            // The synced and the local default GUID are both set before the store
                            // update, so session info holds the pick even when
                            // updateDefaultNotebook returns false.
                            sessionInfo.setDefaultNotebook(notebookGuid);
                            sessionInfo.setLocalDefaultNotebook(notebookGuid);
                            if (NotebooksPreferenceFragment.this.getAccount().notebooks()
                                    .updateDefaultNotebook(notebookGuid, false)) {
                                // A sync is requested only when the store reports that the default
                                // changed; the reason string uses getClass() of the anonymous
                                // Runnable, not of the fragment.
                                SyncService.requestSync(NotebooksPreferenceFragment.this.activity, null, TextHelpers
                                        .newBuilderWith("Default notebook,")
                                        .append(getClass().getName()).toString());
                            }
                        }
                    }).start();
                }
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            String notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
            String notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
            if (!TextUtils.isEmpty(notebookTitle) && !TextUtils.isEmpty(notebookGuid)) {
                // Unlike the personal case, the business pick is saved synchronously on the UI
                // thread.
                businessNotebookPref.setSummary(notebookTitle);
                AppAccountInfo sessionInfo = getAccount().getSessionInfo();
                sessionInfo.setDefaultBusinessNotebookGuid(notebookGuid);
                sessionInfo.setLocalDefaultBusinessNb(notebookGuid);
                // For business-only accounts a successful store update triggers a sync; in every
                // other case, including a failed update, only the setup time is recorded in
                // milliseconds.
                if (sessionInfo.isBusinessOnly() && getAccount().notebooks().updateDefaultNotebook(notebookGuid, true)) {
                    SyncService.requestSync(activity, null, TextHelpers.newBuilderWith("Default biz notebook,").append(NotebooksPreferenceFragment.class.getName()).toString());
                } else {
                    sessionInfo.setDefaultBusinessNotebookSetupTime(System.currentTimeMillis());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, so it stays valid after the
        // activity goes away.
        this.context = this.activity.getApplicationContext();
        // The plural formatter comes from a PluralsProvider resolved for the application context.
        this.pluralsHelper = ((PluralsProvider) TextHelpers.resolveComponent(this.context, "context",
                PluralsProvider.class, "clazz", ComponentResolver.INSTANCE, this.context, PluralsProvider.class))
                .getFormatter();

        // With no open account the screen shows a toast and finishes its activity before any
        // preference is inflated, so every preference field stays null.
        if (!this.getAccount().isOpen()) {
            ToastUtils.show(R.string.active_account_not_found, Toast.LENGTH_SHORT, 0);
            this.activity.finish();
            return;
        }
        AppAccountInfo userAccount = this.getAccount().getSessionInfo();
        // Despite its name, this local holds isPremium(), which gates the business picker and
        // chooses the personal title below.
        boolean personalNotebookPref = userAccount.isPremium();
        // Despite its name, this local holds the XML resource id. Business-only is tested first,
        // so it wins over plain business, and every other account keeps notebooks_preferences.
        int personalOfflinePref = R.xml.notebooks_preferences;
        if (userAccount.isBusinessOnly()) {
            personalOfflinePref = R.xml.notebooks_preferences_bo;
        } else if (userAccount.isBusiness()) {
            personalOfflinePref = R.xml.notebooks_preferences_business;
        }
        this.addPreferencesFromResource(personalOfflinePref);
        // Business-only layouts have no personal entries, so personal preferences are looked up
        // only for other accounts.
        if (!userAccount.isBusinessOnly()) {
            this.personalOfflinePref = (EvernotePreference) this.findPreference("OFFLINE_NOTEBOOKS_PERSONAL");
        }

        if (userAccount.isBusiness()) {
            this.businessOfflinePref = (EvernotePreference) this.findPreference("OFFLINE_NOTEBOOKS_BUSINESS");
            Preference businessNotebookPref = this.findPreference("DEFAULT_BUSINESS_NOTEBOOK");
            this.businessNotebookPref = businessNotebookPref;
            // The business picker opens only for premium accounts; otherwise the entry is shown
            // without a click listener.
            if (personalNotebookPref) {
                businessNotebookPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference clickedPreference) {
                        Intent intent = new Intent();
                        intent.setClass(NotebooksPreferenceFragment.this.activity, NotebookPickerActivity.class);
                        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                        intent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
                        intent.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", true);
                        // The picker targets the business account linked to this one, and it can
                        // neither switch accounts nor list joined notebooks.
                        AppLocator.accountManager().putAccountExtra(intent,
                                AccountUtils.getBusinessAccountFor(NotebooksPreferenceFragment.this.getAccount()));

                        EventTracker2.sendEvent("settings", "notebooks", "change_default_business_notebook", 0L);
                        // A current default is passed so the picker can preselect it; the tracked
                        // event differs between changing a default and setting one for the first
                        // time.
                        String selectedGuid = userAccount.getDefaultBusinessNotebookGuid();
                        if (!TextUtils.isEmpty(selectedGuid)) {
                            intent.putExtra("EXTRA_SELECTED_NB_GUID", selectedGuid);
                            EventTracker2.sendEvent("internal_android_click", "NotebooksPreferenceFragment", "changeDefaultBusinessNotebookClicked", 0L);
                        } else {
                            EventTracker2.sendEvent("internal_android_click", "NotebooksPreferenceFragment", "setDefaultBusinessNotebookClicked", 0L);
                        }
                        // The pick returns to onActivityResult with request code 1.
                        NotebooksPreferenceFragment.this.startActivityForResult(intent, PICK_BIZ_NOTEBOOK);
                        return true;
                    }
                });
            }
            String title = this.buildDefaultNotebookTitle();
            this.businessNotebookPref.setTitle(title);
            // The summary is cleared until the background lookup below fills in the notebook name.
            this.businessNotebookPref.setSummary(null);
        }

        if (!userAccount.isBusinessOnly()) {
            Preference defaultPersonalPref = this.findPreference("DEFAULT_PERSONAL_NOTEBOOK");
            this.personalNotebookPref = defaultPersonalPref;
            defaultPersonalPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference clickedPreference) {
                    Intent intent = new Intent();
                    intent.setClass(NotebooksPreferenceFragment.this.activity, NotebookPickerActivity.class);
                    intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                    intent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
                    // Follows the business picker flow, but for the linked personal account,
                    // without the default-business flag, and returning with request code 2.
                    AppLocator.accountManager().putAccountExtra(intent,
                            AccountUtils.getPersonalAccountFor(NotebooksPreferenceFragment.this.getAccount()));

                    EventTracker2.sendEvent("settings", "notebooks", "change_default_personal_notebook", 0L);
                    String selectedGuid = userAccount.getDefaultNotebookGuid();
                    if (!TextUtils.isEmpty(selectedGuid)) {
                        intent.putExtra("EXTRA_SELECTED_NB_GUID", selectedGuid);
                        EventTracker2.sendEvent("internal_android_click", "NotebooksPreferenceFragment", "changeDefaultNotebookClicked", 0L);
                    } else {
                        EventTracker2.sendEvent("internal_android_click", "NotebooksPreferenceFragment", "setDefaultNotebookClicked", 0L);
                    }
                    NotebooksPreferenceFragment.this.startActivityForResult(intent, PICK_PERSONAL_NOTEBOOK);
                    return true;
                }
            });
            // Premium accounts show the session's personal notebook title; all others show a fixed
            // string.
            if (personalNotebookPref) {
                defaultPersonalPref.setTitle(this.getAccount().getSessionInfo().getPersonalNotebookTitle());
            } else {
                defaultPersonalPref.setTitle(R.string.default_personal_notebook);
            }
            defaultPersonalPref.setSummary(null);
        }

        String businessGuid;
        // Non-business accounts have no business GUID, so only the personal name is looked up for
        // them.
        if (userAccount.isBusiness()) {
            businessGuid = userAccount.getDefaultBusinessNotebookGuid();
        } else {
            businessGuid = null;
        }

        String personalGuid = userAccount.getDefaultNotebookGuid();
        // A thread starts only when at least one GUID is set, and each lookup below is skipped
        // when its own GUID is empty.
        if (!TextUtils.isEmpty(businessGuid) || !TextUtils.isEmpty(personalGuid)) {
            final String businessNotebookGuid = businessGuid;
            // Look up the notebook names off the main thread, then show them as summaries
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(businessNotebookGuid)) {
                        // A missing record leaves the summary empty; the business title comes from
                        // the record's shareName.
                        NotebookUtil.NotebookRecord businessRecord = NotebooksPreferenceFragment.this.getAccount()
                                .notebooks().getBusinessNotebook(businessNotebookGuid);
                        if (businessRecord != null) {
                            final String businessTitle = businessRecord.shareName;
                            NotebooksPreferenceFragment.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on mainHandler's thread and does nothing if the
                                    // fragment was destroyed while the lookup ran.
                                    if (!NotebooksPreferenceFragment.this.destroyed
                                            && (NotebooksPreferenceFragment.this.businessNotebookPref != null)) {
                                        NotebooksPreferenceFragment.this.businessNotebookPref.setSummary(businessTitle);
                                    }

                                }
                            });
                        }
                    }

                    if (!TextUtils.isEmpty(personalGuid)) {
                        NotebookUtil.NotebookDirtyInfo personalInfo = NotebooksPreferenceFragment.this.getAccount()
                                .notebooks().getPersonalNotebook(personalGuid);
                        if (personalInfo != null) {
                            // The personal title comes from the info's name field, and a missing
                            // info leaves the summary empty.
                            final String personalTitle = personalInfo.name;
                            NotebooksPreferenceFragment.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!NotebooksPreferenceFragment.this.destroyed
                                            && (NotebooksPreferenceFragment.this.personalNotebookPref != null)) {
                                        NotebooksPreferenceFragment.this.personalNotebookPref.setSummary(personalTitle);
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set before super.onDestroy, so any summary update already posted sees it and
        // does nothing.
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker2.sendScreenView("/notebooksSettings");
        AbstractAccount account = this.getAccount();
        // With the offline feature on, summaries come from the offline-notebook streams; with it
        // off, only the personal entry is turned into an upsell.
        if (AppLocator.features().isEnabledInContext(this.activity, Features.Feature.OFFLINE_NOTEBOOK, account)) {
            NotebooksSummaryMapper summaryMapper = new NotebooksSummaryMapper(this);
            // The personal and business offline streams are merged and collected by toList, which
            // emits once both complete; the list is mapped to a String summary and delivered on
            // the main thread. Errors go to RxJava's missing-error-handler consumer instead of
            // being handled here.
            io.reactivex.Observable.merge(NotebooksPreferenceFragment.observeOfflineNotebooks(this.getAccount(), false, false),
                    NotebooksPreferenceFragment.observeOfflineNotebooks(this.getAccount(), true, false))
                    .toList()
                    .map(summaryMapper)
                    .compose(LifecycleBinder.<String>bindActivityMaybe(this.activity))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new NotebookSummaryConsumer(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
            // A business offline entry exists only for business accounts, and it gets a separate
            // summary built from the businessOnly stream.
            if (this.businessOfflinePref != null) {
                NotebooksPreferenceFragment.observeOfflineNotebooks(this.getAccount(), true, true)
                        .toList()
                        .map(summaryMapper)
                        .compose(LifecycleBinder.<String>bindActivityMaybe(this.activity))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new NotebookDescriptionConsumer(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
            }

            // When the business entry exists, the two entries get distinct titles; otherwise the
            // personal entry gets the generic offline title.
            if (this.businessOfflinePref != null) {
                this.businessOfflinePref.setTitle(this.buildDefaultNotebookTitle());
                this.businessOfflinePref.setOnPreferenceClickListener(new NotebooksPreferenceClickListener(this, account));
                if (this.personalOfflinePref != null) {
                    this.personalOfflinePref.setTitle(this.getAccount().getSessionInfo().getPersonalNotebookTitle());
                }
            } else if (this.personalOfflinePref != null) {
                this.personalOfflinePref.setTitle(R.string.offline_notebooks_pref_title);
            }

            if (this.personalOfflinePref != null) {
                // The upsell badge is removed because the feature is available.
                this.personalOfflinePref.disableUpsellBadge();
                this.personalOfflinePref.setOnPreferenceClickListener(new NotebooksPreferenceAltClickListener(this, account));
            }
        } else {
            // With the feature off, the business entry stays as inflated, and the personal entry
            // shows an upsell badge and a click listener tied to the current service level.
            ServiceLevel serviceLevel = account.getSessionInfo().getServiceLevel();
            if (this.personalOfflinePref != null) {
                this.personalOfflinePref.setTitle(R.string.offline_notebooks_pref_title);
                this.personalOfflinePref.setSummary(R.string.offline_notebooks_pref_message);
                this.personalOfflinePref.enableUpsellBadge(this.activity, serviceLevel, "perm_offline_button_settings", "OFFLINE");
                this.personalOfflinePref.setOnPreferenceClickListener(new OfflineSettingsClickListener(this, serviceLevel));
            }
        }
    }
}

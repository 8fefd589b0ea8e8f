/*
 * Declares the app's typed preferences as static Pref constants, plus string-keyed static helpers
 * that take a Context. Each Pref resolves its SharedPreferences again on every call: the owner's
 * account preferences when an owner is set, otherwise the test file or the default file from
 * Prefs. A read falls back to the Pref's default while the key is absent, and writing null removes
 * the key. observe() turns the file's change listener into an Observable of this one key's values.
 * The static helpers go through Prefs.getAppPrefs, and putList, getList and LoggedOutUserStore
 * keep string lists as JSON arrays.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.client.AccountSettings;
import com.evernote.logging.tagged.TaggedLogger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * The app's typed preferences. Each field is a preference with its key and default value; app
 * settings live in the app's preference file, test settings in the test preference file, and
 * account settings (with an owner) in that account's preferences.
 */
public class AppPrefs {

    /**
     * Used by both LoggedOutUserStore.getUsers and getList to log stored JSON that fails to parse;
     * both still return whatever list they had built.
     */
    static final TaggedLogger LOGGER = TaggedLogger.forClass(AppPrefs.class);

    /**
     * A preference of one type. Reads and writes go to the preference file on each call; an unset
     * preference reads as its default value.
     */
    public abstract static class Pref<T> {
        /**
         * Public and final, so callers may read it directly; key() and getKey() return the same
         * string. It is also the name matched in observe() and the key removed by set(null) and
         * clear().
         */
        public final String key;
        /**
         * getValue returns this only while the key is absent from the file, so a stored value
         * always wins, even one equal to the default. Many constants below pass null here, so
         * their getValue can return null.
         */
        protected final T defaultValue;
        /**
         * Makes prefs() pick the test file over the default file, but only when owner is null.
         */
        private final boolean test;
        /**
         * When non-null, prefs() uses its getPreferences() for every read and write, and the test
         * flag is ignored.
         */
        private final AccountSettings owner;

        /**
         * Protected, so instances come only from subclasses; the Test* classes below reach it by
         * passing true as the test flag to a three-argument constructor.
         */
        protected Pref(String key, T defaultValue, boolean test, AccountSettings owner) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.test = test;
            this.owner = owner;
        }

        /**
         * getValue calls this only after contains(key) is true, so an implementation does not need
         * to handle a missing key.
         */
        protected abstract T read(SharedPreferences prefs);

        /**
         * set calls this only with a non-null value and then commits the editor with apply(), so
         * an implementation should only put the value and not commit.
         */
        protected abstract void write(SharedPreferences.Editor editor, T value);

        /**
         * Resolved on each call rather than cached, so every read, write and new observe()
         * subscription uses whichever file owner and test select at that moment. Owner takes
         * priority; with owner null and test true the result is Prefs.getTestPrefs().
         */
        protected SharedPreferences prefs() {
            if (owner != null) {
                return owner.getPreferences();
            }
            return test ? Prefs.getTestPrefs() : Prefs.getDefaultPrefs();
        }

        /**
         * Same value as getKey() and the public key field.
         */
        public String key() {
            return key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Checking contains first is what makes an unset key report defaultValue instead of read's
         * own fallback. For example, LAST_USERNAME with nothing stored returns null, and after
         * set("x") it returns "x".
         */
        public T getValue() {
            SharedPreferences prefs = prefs();
            return prefs.contains(key) ? read(prefs) : defaultValue;
        }

        /**
         * Alias of getValue, so it keeps the same contains-then-default rule.
         */
        public T value() {
            return getValue();
        }

        /**
         * A third name for getValue with identical behaviour.
         */
        public T get() {
            return getValue();
        }

        /**
         * A null value removes the key instead of writing it, so the next getValue returns
         * defaultValue; for example, useDarkTheme.set(null) then reads false. apply() updates the
         * in-memory map at once and writes to disk in the background without reporting failure, so
         * a read right after set already sees the new value.
         */
        public void set(T value) {
            SharedPreferences.Editor editor = prefs().edit();
            if (value == null) {
                editor.remove(key);
            } else {
                write(editor, value);
            }
            editor.apply();
        }

        /**
         * Delegates to set, so null still removes the key.
         */
        public void setValue(T value) {
            set(value);
        }

        /**
         * Another name for set, with the same rule that null removes the key.
         */
        public void update(T value) {
            set(value);
        }

        /**
         * Delegates to set, like setValue and update.
         */
        public void updateValue(T value) {
            set(value);
        }

        /**
         * True even when the stored value equals defaultValue; getValue alone cannot tell that
         * case from an unset key.
         */
        public boolean isSet() {
            return prefs().contains(key);
        }

        /**
         * Alias of isSet.
         */
        public boolean exists() {
            return isSet();
        }

        /**
         * Same outcome as set(null): the key is removed and later reads fall back to defaultValue.
         */
        public void clear() {
            prefs().edit().remove(key).apply();
        }

        /**
         * Alias of clear.
         */
        public void reset() {
            clear();
        }

        /**
         * Alias of clear, unrelated to SharedPreferences.Editor.remove beyond calling it.
         */
        public void remove() {
            clear();
        }

        /** Emits the value each time this key is written or removed, until disposed; a null value is skipped. */
        public Observable<T> observe() {
            // The Observable is cold: no listener is registered until someone subscribes, and each
            // subscriber registers its own. Nothing is emitted at subscription; values arrive only
            // on later changes to this key.
            return Observable.create(emitter -> {
                // Captured once per subscription, so a later change in which file prefs() would
                // return does not move an existing subscription.
                SharedPreferences prefs = prefs();
                SharedPreferences.OnSharedPreferenceChangeListener listener = (changed, changedKey) -> {
                    // The listener hears every key in the file, so changes to other keys are
                    // dropped. A null changedKey is dropped too, because key.equals(null) is
                    // false.
                    if (key.equals(changedKey)) {
                        // Re-reads through getValue instead of using the changed argument, so a
                        // removed key yields defaultValue. For example, removing useDarkTheme
                        // emits false, while removing LAST_USERNAME gives null and emits nothing.
                        T value = getValue();
                        // RxJava 2 rejects null items in onNext, so unset keys whose default is
                        // null are skipped rather than emitted.
                        if (value != null) {
                            emitter.onNext(value);
                        }
                    }
                };
                prefs.registerOnSharedPreferenceChangeListener(listener);
                // Runs on dispose and unregisters the listener. The cancellable also holds a
                // reference to the listener, which keeps it reachable while the subscription
                // lives; SharedPreferences itself does not keep a strong reference to registered
                // listeners.
                emitter.setCancellable(() -> prefs.unregisterOnSharedPreferenceChangeListener(listener));
            });
        }

        /**
         * Alias of observe, so it is cold and registers one listener per subscriber.
         */
        public Observable<T> changes() {
            return observe();
        }

        @Override
        public String toString() {
            // Calls getValue, so printing a Pref reads the preference file and shows the default
            // while unset, for example "USE_DARK_THEME=false".
            return key + "=" + getValue();
        }
    }

    /**
     * Passes true as the test flag, so prefs() reads Prefs.getTestPrefs() whenever owner is null,
     * and clearTestPrefs wipes these values.
     */
    public static class TestBooleanPref extends BooleanPref {
        public TestBooleanPref(String key, Boolean defaultValue) {
            super(key, defaultValue, true);
        }
    }

    /**
     * Test-file counterpart of StringPref, built the same way with the test flag set to true.
     */
    public static class TestStringPref extends StringPref {
        public TestStringPref(String key, String defaultValue) {
            super(key, defaultValue, true);
        }
    }

    /**
     * Test-file counterpart of IntPref; clearTestPrefs returns it to its default.
     */
    public static class TestIntPref extends IntPref {
        public TestIntPref(String key, Integer defaultValue) {
            super(key, defaultValue, true);
        }
    }

    /**
     * Test-file counterpart of LongPref, used below for delays that default to 0L.
     */
    public static class TestLongPref extends LongPref {
        public TestLongPref(String key, Long defaultValue) {
            super(key, defaultValue, true);
        }
    }

    // Theme
    public static final BooleanPref useDarkTheme = new BooleanPref("USE_DARK_THEME", false);
    /**
     * Both theme flags read false until first written.
     */
    public static final BooleanPref useFollowSystem = new BooleanPref("USE_FOLLOW_SYSTEM", false);

    // Start and upgrade
    public static final IntPref svgCrashCount = new IntPref("SVG_CRASH_COUNT", 0);
    /**
     * Timestamp prefs here read 0L until a value is stored, so 0L is what callers see for "never".
     */
    public static final TimestampPref playServicesTracked = new TimestampPref("PLAY_SERVICES_TRACKED", 0L);
    public static final TimestampPref lastLaunchTime = new TimestampPref("last_launch_time", 0L);
    public static final BooleanPref appLaunchedByUserOnce = new BooleanPref("APP_LAUNCHED_BY_USER_ONCE", false);
    public static final BooleanPref legacyUpgradeFlag = new BooleanPref("LEGACY_UPGRADE_FLAG", false);
    public static final BooleanPref disableSync = new BooleanPref("DISABLE_SYNC", false);
    public static final BooleanPref dbOnSdCard = new BooleanPref("DB_ON_SD_CARD", false);
    public static final BooleanPref sendCrashesOnStartup = new BooleanPref("SEND_CRASHES_ON_STARTUP", false);
    /**
     * Unlike most flags in this group, this one reads true until it is explicitly written.
     */
    public static final BooleanPref huaweiPenkitEnable = new BooleanPref("HUAWEI_PENKIT_ENABLE", true);
    public static final BooleanPref FIRST_LAUNCH_DONE = new BooleanPref("FIRST_LAUNCH_DONE", false);
    public static final BooleanPref userFirstLanding = new BooleanPref("USER_FIRST_LANDING", false);

    // Notifications and widgets
    public static final BooleanPref quickNoteNotification = new BooleanPref("QUICK_NOTE_NOTIFICATION", false);
    public static final IntPref quickNotificationNoteContext = new IntPref("QUICK_NOTIFICATION_NOTE_CONTEXT", 0);
    public static final BooleanPref userInactiveNotificationSent = new BooleanPref("USER_INACTIVE_NOTIFICATION_SENT", false);
    public static final BooleanPref widgetDisplayDispitePin = new BooleanPref("WIDGET_DISPLAY_DESPITE_PIN", false);
    public static final BooleanPref WIDGET_WAS_ENABLED = new BooleanPref("WIDGET_WAS_ENABLED", false);
    public static final BooleanPref xgClickAllowNotificationDialog = new BooleanPref("XG_CLICK_ALLOW_NOTIFICATION_DIALOG", false);
    public static final BooleanPref xgMessageNotificationEnabled = new BooleanPref("XG_MESSAGE_NOTIFICATION_ENABLED", true);
    public static final IntPref NEW_ANNOUNCEMENTS_COUNT = new IntPref("NEW_ANNOUNCEMENTS_COUNT", 0);

    // Accounts and registration
    public static final IntPref prefActiveUserid = new IntPref("PREF_ACTIVE_USERID", 0);
    /**
     * Null default: getValue returns null while unset, and observe() emits nothing for it.
     */
    public static final StringPref prefUseridList = new StringPref("PREF_USERID_LIST", null);
    /**
     * Holds the JSON array that LoggedOutUserStore.getUsers parses; while unset, its null default
     * makes getUsers return an empty list.
     */
    public static final StringPref persistedLoggedOutUsers = new StringPref("PERSISTED_LOGGED_OUT_USERS", null);
    public static final StringPref LAST_USERNAME = new StringPref("LAST_USERNAME", null);
    public static final StringPref regPrefAttemptedEmail = new StringPref("REG_PREF_ATTEMPTED_EMAIL", null);
    public static final StringPref regPrefAttemptedMobile = new StringPref("REG_PREF_ATTEMPTED_MOBILE", null);
    public static final StringPref regPrefAttemptedOtp = new StringPref("REG_PREF_ATTEMPTED_OTP", null);
    public static final StringPref regPrefAttemptedPass = new StringPref("REG_PREF_ATTEMPTED_PASS", null);
    public static final StringPref regPrefAttemptedUserId = new StringPref("REG_PREF_ATTEMPTED_USERID", null);
    public static final StringPref regPrefGoogleToken = new StringPref("REG_PREF_GOOGLE_TOKEN", null);
    public static final BooleanPref regPrefOneClick = new BooleanPref("REG_PREF_ONE_CLICK", false);
    /**
     * Defaults to the empty string rather than null, so an unset or removed value reads as "".
     */
    public static final StringPref registrationAllocationGroup = new StringPref("REGISTRATION_ALLOCATION_GROUP", "");
    public static final StringPref registrationAppVersion = new StringPref("REGISTRATION_APP_VERSION", null);
    public static final BooleanPref googleLoginUnderGoint = new BooleanPref("GOOGLE_LOGIN_UNDER_GOING", false);
    public static final BooleanPref openidShowAssociateSuccess = new BooleanPref("OPENID_SHOW_ASSOCIATE_SUCCESS", false);
    public static final TimestampPref lastSsoNeededDialogShownTimestamp = new TimestampPref("LAST_SSO_NEEDED_DIALOG_SHOWN", 0L);
    public static final BooleanPref pinLockFingerprintEnabled = new BooleanPref("PIN_LOCK_FINGERPRINT_ENABLED", false);

    // Collect
    public static final BooleanPref collectDocumentsEnabled = new BooleanPref("COLLECT_DOCUMENTS_ENABLED", true);
    public static final BooleanPref collectPopoverShown = new BooleanPref("COLLECT_POPOVER_SHOWN", false);
    public static final BooleanPref collectFleCardAddedToShow = new BooleanPref("COLLECT_FLE_CARD_ADDED_TO_SHOW", false);
    public static final BooleanPref collectFleCardDismissed = new BooleanPref("COLLECT_FLE_CARD_DISMISSED", false);
    public static final IntPref collectPopoverCheckNumber = new IntPref("COLLECT_POPOVER_CHECK_NUMBER", 0);

    // Promotions, upsells and education
    public static final StringPref promoClickedIdsTable = new StringPref("PROMO_CLICKED_IDS_TABLE", "");
    public static final StringPref userPromotClickedTable = new StringPref("USER_PROMOT_CLICKED_TABLE", "");
    public static final BooleanPref skittleFleShown = new BooleanPref("SKITTLE_FLE_SHOWN", false);
    public static final BooleanPref freeTrialInterstitialShown = new BooleanPref("FREE_TRIAL_INTERSTITIAL_SHOWN", false);
    public static final BooleanPref offlineNotebooksUpsellActivatedFor3rdNb = new BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_ACTIVATED_3RD_NB", false);
    public static final BooleanPref offlineNotebooksUpsellSeen = new BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_SEEN", false);
    public static final BooleanPref showOfflineNotebookDialogAfterCreation = new BooleanPref("SHOW_OFFLINE_NOTEBOOK_DIALOG_AFTER_CREATION", false);
    public static final BooleanPref searchUpsellDialogEnabled = new BooleanPref("SEARCH_UPSELL_DIALOG_ENABLED", true);
    public static final TimestampPref docSearchGlobalCoolDownTime = new TimestampPref("DOC_SEARCH_GLOBAL_COOL_DOWN_TIME", 0L);
    public static final IntPref showFirstReminderExperimentAtXNotes = new IntPref("SHOW_FIRST_REMINDER_AT_X_NOTES", 0);
    public static final TimestampPref reintroduceCardsDuration = new TimestampPref("REINTRODUCE_CARDS_DURATION", 0L);
    public static final IntPref hvaCarouselPosition = new IntPref("HVA_CAROUSEL_POSITION", 0);
    /**
     * The constant Features holds the key WELCOME_FEATURES_CARD_ENABLED; field name and key
     * differ, so search by the key when tracing stored values.
     */
    public static final BooleanPref Features = new BooleanPref("WELCOME_FEATURES_CARD_ENABLED", false);
    public static final BooleanPref PROMPT_CREATE_FIRST_TEXT_NOTE = new BooleanPref("PROMPT_CREATE_FIRST_TEXT_NOTE", true);

    // EverHub entrance
    public static final BooleanPref everhubPopupShow = new BooleanPref("EVERHUB_POPUP_SHOW", false);
    public static final IntPref everhubPopupShowCount = new IntPref("EVERHUB_POPUP_SHOW_COUNT", 0);
    public static final TimestampPref everhubPopupLastDismissTime = new TimestampPref("EVERHUB_POPUP_LAST_DISMISS_TIME", 0L);
    public static final IntPref everhubRedPointShowCount = new IntPref("EVERHUB_RED_POINT_SHOW_COUNT", 0);
    public static final StringPref EVERHUB_RED_POINT_START_END = new StringPref("EVERHUB_RED_POINT_START_END", "");
    public static final StringPref EVERHUB_ENTRANCE_ICON_URL = new StringPref("EVERHUB_ENTRANCE_ICON_URL", "");
    public static final StringPref EVERHUB_POPUP_ICON_URL = new StringPref("EVERHUB_POPUP_ICON_URL", "");

    // Notes, editor and attachments
    public static final BooleanPref enableAutoTitle = new BooleanPref("ENABLE_AUTO_TITLE", true);
    public static final BooleanPref enableAutoTitleCalendar = new BooleanPref("ENABLE_AUTO_TITLE_CALENDAR", true);
    public static final BooleanPref enableAutoTitleLocation = new BooleanPref("ENABLE_AUTO_TITLE_LOCATION", true);
    public static final BooleanPref gpsAndOrNetworkUseEnabled = new BooleanPref("GPS_AND_OR_NETWORK_USE_ENABLED", true);
    public static final BooleanPref richLinksEnabled = new BooleanPref("RICH_LINKS_ENABLED", true);
    public static final BooleanPref mediaPlayerShowRemainingTime = new BooleanPref("MEDIA_PLAYER_SHOW_REMAINING_TIME", false);
    /**
     * Reads 3000 until another value is written.
     */
    public static final IntPref commonEditorUndoRedoTimeout = new IntPref("COMMON_EDITOR_UNDO_REDO_TIMEOUT", 3000);
    public static final BooleanPref useCommonEditorActivityPaused = new BooleanPref("USE_COMMON_EDITOR_ACTIVITY_PAUSED", false);
    /**
     * These three attachment prefs read -1 until a selection has been stored.
     */
    public static final IntPref prefLastSelectedAttachmentType = new IntPref("PREF_LAST_SELECTED_ATTACHMENT_TYPE", -1);
    public static final IntPref prefLastSelectedAttachmentAttachType = new IntPref("PREF_LAST_SELECTED_ATTACHMENT_ATTACH_TYPE", -1);
    public static final IntPref prefLastSelectedAttachmentCreateType = new IntPref("PREF_LAST_SELECTED_ATTACHMENT_CREATE_TYPE", -1);
    public static final StringPref cameraResultType = new StringPref("CAMERA_RESULT_TYPE", null);
    public static final StringPref LastToolbarButtonPref = new StringPref("LAST_TOOLBAR_BUTTON", null);
    public static final StringPref ListStylePref = new StringPref("LIST_STYLE", null);
    public static final StringPref RecentToolbarButtonsPref = new StringPref("RECENT_TOOLBAR_BUTTONS", null);
    public static final BooleanPref ToolbarVisiblePref = new BooleanPref("TOOLBAR_VISIBLE", true);
    public static final StringPref searchContextBytesInfo = new StringPref("SEARCH_CONTEXT_BYTES_INFO", null);
    public static final IntPref clipperLastUsedId = new IntPref("CLIPPER_LAST_USED_ID", 0);
    public static final BooleanPref remindClipperEnabled = new BooleanPref("REMIND_CLIPPER_ENABLED", true);

    // Messaging and work chat
    public static final BooleanPref allowWorkChatLoadingScreen = new BooleanPref("ALLOW_WORK_CHAT_LOADING_SCREEN", true);
    public static final BooleanPref showWorkChat = new BooleanPref("SHOW_WORK_CHAT", true);
    public static final IntPref messageNotesOverviewSortByNew = new IntPref("MESSAGE_NOTES_OVERVIEW_SORT_BY", 0);
    public static final BooleanPref sharedWithMeReverseSortBy = new BooleanPref("SHARED_WITH_ME_REVERSE_SORT_BY", false);

    // Analytics and indexing
    public static final TimestampPref appIndexServiceLastIndexed = new TimestampPref("APP_INDEX_SERVICE_LAST_INDEXED", 0L);
    public static final BooleanPref writeEventsToGaEnabled = new BooleanPref("WRITE_EVENTS_TO_GA_ENABLED", false);
    public static final TimestampPref writeEventsToGaCheckedTimestamp = new TimestampPref("WRITE_EVENTS_TO_GA_CHECKED_TIMESTAMP", 0L);

    /** Settings of test builds, kept in the test preference file. */
    public static class TestPrefs {
        /** Time of the last debug sync, kept in memory only. */
        public static long debugSyncTimestamp;

        /**
         * Every pref in TestPrefs lives in the test file and goes back to its default after
         * clearTestPrefs.
         */
        public static final TestBooleanPref crashImmediately = new TestBooleanPref("CRASH_IMMEDIATELY", false);
        public static final TestBooleanPref leakCanary = new TestBooleanPref("LEAK_CANARY", false);
        public static final TestBooleanPref enableRxStackTraces = new TestBooleanPref("ENABLE_RX_STACK_TRACES", false);
        public static final TestBooleanPref logGaTrackEventsToConsole = new TestBooleanPref("LOG_GA_TRACK_EVENTS_TO_CONSOLE", false);
        public static final TestBooleanPref forceDisableGaEvents = new TestBooleanPref("FORCE_DISABLE_GA_EVENTS", false);
        public static final TestStringPref gaQuickDispatchPeriod = new TestStringPref("GA_QUICK_DISPATCH_PERIOD", null);
        public static final TestBooleanPref printStackTraces = new TestBooleanPref("PRINT_STACK_TRACES", false);
        public static final TestBooleanPref reportCrashesOnInternal = new TestBooleanPref("REPORT_CRASHES_ON_INTERNAL", false);
        public static final TestBooleanPref showCeCrashButton = new TestBooleanPref("SHOW_CE_CRASH_BUTTON", false);
        public static final TestBooleanPref testPreloadFlag = new TestBooleanPref("TEST_PRELOAD_FLAG", false);
        public static final TestBooleanPref defaultToChinaProfile = new TestBooleanPref("DEFAULT_TO_CHINA_PROFILE", false);
        public static final TestStringPref testLocale = new TestStringPref("TEST_LOCALE", null);
        public static final TestStringPref testMcc = new TestStringPref("TEST_MCC", null);
        public static final TestStringPref testMnc = new TestStringPref("TEST_MNC", null);
        public static final TestStringPref testImei = new TestStringPref("TEST_IMEI", null);
        public static final TestStringPref testModel = new TestStringPref("TEST_MODEL", null);
        public static final TestStringPref testMacAddress = new TestStringPref("TEST_MAC_ADDRESS", null);
        public static final TestStringPref storageMigrationScenario = new TestStringPref("STORAGE_MIGRATION_SCENARIO", null);
        public static final TestStringPref availableDataSize = new TestStringPref("AVAILABLE_DATA_SIZE", null);
        public static final TestBooleanPref firstLaunchTutorialEnabled = new TestBooleanPref("FIRST_LAUNCH_TUTORIAL_ENABLED", false);
        public static final TestStringPref onboardingOverrideUserId = new TestStringPref("ONBOARDING_OVERRIDE_USER_ID", null);
        public static final TestBooleanPref forceUseWebEditor = new TestBooleanPref("FORCE_USE_WEB_EDITOR", false);
        public static final TestBooleanPref disableDialogs = new TestBooleanPref("DISABLE_DIALOGS", false);
        public static final TestBooleanPref testPrefShadowShowPopupWhenInvalid = new TestBooleanPref("SHADOW_SHOW_POPUP_WHEN_INVALID", false);
        public static final TestBooleanPref useMockBilling = new TestBooleanPref("USE_MOCK_BILLING", false);
        public static final TestBooleanPref useFakeGoogleBilling = new TestBooleanPref("USE_FAKE_GOOGLE_BILLING", false);
        public static final TestBooleanPref alwaysFailPromotionsShown = new TestBooleanPref("ALWAYS_FAIL_PROMOTIONS_SHOWN", false);
        public static final TestStringPref premiumSkuOverride = new TestStringPref("PREMIUM_SKU_OVERRIDE", null);
        public static final TestStringPref testPricingOverride = new TestStringPref("TEST_PRICING_OVERRIDE", null);
        public static final TestStringPref overrideBackgroundUpdateInterval = new TestStringPref("OVERRIDE_BACKGROUND_UPDATE_INTERVAL", null);
        public static final TestStringPref overrideSyncIntervalPersonal = new TestStringPref("OVERRIDE_SYNC_INTERVAL_PERSONAL", null);
        public static final TestStringPref overrideSyncIntervalBusiness = new TestStringPref("OVERRIDE_SYNC_INTERVAL_BUSINESS", null);
        public static final TestStringPref overrideSyncIntervalLinked = new TestStringPref("OVERRIDE_SYNC_INTERVAL_LINKED", null);
        public static final TestBooleanPref ceDebug = new TestBooleanPref("CE_DEBUG", false);
        public static final TestBooleanPref ceDelayStopRecord = new TestBooleanPref("CE_DELAY_STOP_RECORD", false);
        public static final TestBooleanPref useCommonEditor = new TestBooleanPref("USE_COMMON_EDITOR", true);
        public static final TestBooleanPref useCommonEditorMutationObserverEnabled = new TestBooleanPref("USE_COMMON_EDITOR_MUTATION_OBSERVER", false);
        public static final TestBooleanPref useCommonEditorPause = new TestBooleanPref("USE_COMMON_EDITOR_PAUSE", false);
        public static final TestBooleanPref useExternalCommonEditor = new TestBooleanPref("USE_EXTERNAL_COMMON_EDITOR", false);
        public static final TestBooleanPref keyUseExternalCommonEditor = new TestBooleanPref("KEY_USE_EXTERNAL_COMMON_EDITOR", false);
        public static final TestStringPref externalCommonEditorUrl = new TestStringPref("EXTERNAL_COMMON_EDITOR_URL", null);
        public static final TestBooleanPref keyUseExternalSuperTemplateEditor = new TestBooleanPref("KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR", false);
        public static final TestBooleanPref keyUseExternalMindmapEditor = new TestBooleanPref("KEY_USE_EXTERNAL_MINDMAP_EDITOR", false);
        public static final TestStringPref externalMindmapEditorUrl = new TestStringPref("EXTERNAL_MINDMAP_EDITOR_URL", null);
        public static final TestStringPref externalSuperTemplateEditorUrl = new TestStringPref("EXTERNAL_SUPER_TEMPLATE_EDITOR_URL", null);
        public static final TestBooleanPref forceReportSpacyClient = new TestBooleanPref("FORCE_REPORT_SPACY_CLIENT", false);
        public static final TestBooleanPref blockJavascriptCallbacks = new TestBooleanPref("BLOCK_JAVASCRIPT_CALLBACKS", false);
        /**
         * Both delay prefs read 0L until written.
         */
        public static final TestLongPref delayCeNoteContentLoadMs = new TestLongPref("DELAY_CE_NOTE_CONTENT_LOAD_MS", 0L);
        public static final TestBooleanPref delayNoteLockAcquisition = new TestBooleanPref("DELAY_NOTE_LOCK_ACQUISITION", false);
        public static final TestLongPref delayUploadMs = new TestLongPref("DELAY_UPLOAD_MS", 0L);
        public static final TestBooleanPref useTestHtmlOemEngine = new TestBooleanPref("USE_TEST_HTML_OEM_ENGINE", false);
        public static final TestBooleanPref ignoreOemEngineClock = new TestBooleanPref("IGNORE_OEM_ENGINE_CLOCK", false);
        public static final TestBooleanPref useStageOemEnvironment = new TestBooleanPref("USE_STAGE_OEM_ENVIRONMENT", false);
        public static final TestBooleanPref useStageOemUrl = new TestBooleanPref("USE_STAGE_OEM_URL", false);
        public static final TestBooleanPref allowImeLogs = new TestBooleanPref("ALLOW_IME_LOGS", false);
        public static final TestBooleanPref allowAppindexLog = new TestBooleanPref("ALLOW_APPINDEX_LOG", false);
        public static final TestBooleanPref allowClientSideGoogleOpenidTokenValidation = new TestBooleanPref("ALLOW_CLIENT_SIDE_GOOGLE_OPENID_TOKEN_VALIDATION", false);
        public static final TestBooleanPref allowInjectTestContentCommEngine = new TestBooleanPref("ALLOW_INJECT_TEST_CONTENT_COMM_ENGINE", false);
        public static final TestBooleanPref askForBlockDataUsage = new TestBooleanPref("ASK_FOR_BLOCK_DATA_USAGE", false);
        public static final TestStringPref checkMessagesDelay = new TestStringPref("CHECK_MESSAGES_DELAY", null);
        public static final TestStringPref refreshDelay = new TestStringPref("REFRESH_DELAY", null);
        public static final TestBooleanPref clientOutdatedError = new TestBooleanPref("CLIENT_OUTDATED_ERROR", false);
        public static final TestBooleanPref debugChoiceScreen = new TestBooleanPref("DEBUG_CHOICE_SCREEN", false);
        public static final TestBooleanPref disablePhasedRollout = new TestBooleanPref("DISABLE_PHASED_ROLLOUT", false);
        public static final TestBooleanPref editorDoNotCheckSize = new TestBooleanPref("EDITOR_DO_NOT_CHECK_SIZE", false);
        public static final TestBooleanPref expireBusinessAuth = new TestBooleanPref("EXPIRE_BUSINESS_AUTH", false);
        public static final TestBooleanPref failAtNetworkSearches = new TestBooleanPref("FAIL_AT_NETWORK_SEARCHES", false);
        public static final TestBooleanPref forceDbOpenError = new TestBooleanPref("FORCE_DB_OPEN_ERROR", false);
        public static final TestBooleanPref forceEnableWorkspaces = new TestBooleanPref("FORCE_ENABLE_WORKSPACES", false);
        public static final TestBooleanPref forceManageDevicesDrawer = new TestBooleanPref("FORCE_MANAGE_DEVICES_DRAWER", false);
        public static final TestBooleanPref forcePromoEmail = new TestBooleanPref("FORCE_PROMO_EMAIL", false);
        public static final TestBooleanPref forceUnsupportedVersionAfterLogin = new TestBooleanPref("FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN", false);
        public static final TestBooleanPref forceUnsupportedVersionBeforeLogin = new TestBooleanPref("FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN", false);
        public static final TestBooleanPref increaseNotebookPresenceWindow = new TestBooleanPref("INCREASE_NOTEBOOK_PRESENCE_WINDOW", false);
        public static final TestBooleanPref installLocalhostInterceptor = new TestBooleanPref("INSTALL_LOCALHOST_INTERCEPTOR", false);
        public static final TestBooleanPref neverShowDefaultBusinessNotebookDialog = new TestBooleanPref("NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG", false);
        public static final TestBooleanPref overrideLoginMultiAccountRestrictions = new TestBooleanPref("OVERRIDE_LOGIN_MULTI_ACCOUNT_RESTRICTIONS", false);
        public static final TestIntPref overrideNoteTitleSize = new TestIntPref("OVERRIDE_NOTE_TITLE_SIZE", 0);
        public static final TestIntPref overrideNotebookNameSize = new TestIntPref("OVERRIDE_NOTEBOOK_NAME_SIZE", 0);
        public static final TestIntPref overrideSectionLabelSize = new TestIntPref("OVERRIDE_SECTION_LABEL_SIZE", 0);
        public static final TestIntPref overrideNotebookTitleSize = new TestIntPref("OVERRIDE_NOTEBOOK_TITLE_SIZE", 0);
        public static final TestIntPref overrideNotebookSummarySize = new TestIntPref("OVERRIDE_NOTEBOOK_SUMMARY_SIZE", 0);
        public static final TestIntPref overrideNoteSummarySize = new TestIntPref("OVERRIDE_NOTE_SUMMARY_SIZE", 0);
        public static final TestIntPref overrideNotelistNoteTitleSize = new TestIntPref("OVERRIDE_NOTELIST_NOTE_TITLE_SIZE", 0);
        public static final TestStringPref serviceBootstrapUrl = new TestStringPref("SERVICE_BOOTSTRAP_URL", null);
        public static final TestBooleanPref simulateNwFailureAfterNoteCreate = new TestBooleanPref("SIMULATE_NW_FAILURE_AFTER_NOTE_CREATE", false);
        public static final TestBooleanPref simulateSsoCacheDelay = new TestBooleanPref("SIMULATE_SSO_CACHE_DELAY", false);
        public static final TestBooleanPref SKIP_CACHED_SEARCH_RESULTS = new TestBooleanPref("SKIP_CACHED_SEARCH_RESULTS", false);
        public static final TestBooleanPref syncInactivityThreshold = new TestBooleanPref("SYNC_INACTIVITY_THRESHOLD", false);
        public static final TestBooleanPref testFakeViewPresence = new TestBooleanPref("TEST_FAKE_VIEW_PRESENCE", false);
        /**
         * Kept as a string whose default is "0", not as an int pref.
         */
        public static final TestStringPref testFakeViewPresenceCount = new TestStringPref("TEST_FAKE_VIEW_PRESENCE_COUNT", "0");
        public static final TestBooleanPref testPrefAlwaysLoading = new TestBooleanPref("TEST_PREF_ALWAYS_LOADING", false);
        public static final TestStringPref testPrefSearch = new TestStringPref("TEST_PREF_SEARCH", "");
        public static final TestBooleanPref testPrefTestCardsNoteList = new TestBooleanPref("TEST_PREF_TEST_CARDS_NOTE_LIST", false);
        public static final TestBooleanPref testpHttpSlow = new TestBooleanPref("TEST_HTTP_SLOW", false);
        public static final TestBooleanPref usageNoUserInteraction = new TestBooleanPref("USAGE_NO_USER_INTERACTION", false);
        public static final TestStringPref useDifferentService = new TestStringPref("USE_DIFFERENT_SERVICE", null);
        public static final TestStringPref useDifferentTagManager = new TestStringPref("USE_DIFFERENT_TAG_MANAGER", null);
        public static final TestBooleanPref useMessageLandingActivity = new TestBooleanPref("USE_MESSAGE_LANDING_ACTIVITY", false);
    }

    /** Users that were logged out, kept so that a lost account can be told from a logout. */
    public static class LoggedOutUserStore {
        /**
         * Returns a fresh list on each call, so callers may change it without touching the stored
         * value.
         */
        public static List<String> getUsers() {
            List<String> users = new ArrayList<>();
            // Read through the StringPref, so it follows the Pref file rules rather than the
            // Prefs.getAppPrefs file used by getList.
            String json = persistedLoggedOutUsers.getValue();
            // An unset key yields the empty list, with no parse attempt and no log.
            if (json == null) {
                return users;
            }
            try {
                // Text that is not a JSON array throws here, so the list stays empty.
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // If an element fails to read, entries added before it stay in the returned
                    // list.
                    users.add(array.getString(i));
                }
            } catch (JSONException e) {
                LOGGER.error("getUsers - cannot read " + persistedLoggedOutUsers.key, e);
            }
            return users;
        }
    }

    public static class DeveloperFlags {
        /**
         * A TestBooleanPref, so it lives in the test file despite being nested outside TestPrefs.
         */
        public static final TestBooleanPref SHOW_DEBUG_WARNINGS = new TestBooleanPref("SHOW_DEBUG_WARNINGS", false);
    }

    public static class Flags {
        /**
         * Also a test-file flag; it reads false until set.
         */
        public static final TestBooleanPref FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO = new TestBooleanPref("FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO", false);
    }

    /** Reads every preference once so that the preference files are loaded before first use. */
    public static void initPrefs() {
        // getAll blocks until the file is loaded into memory and its map is discarded, so later
        // reads of either file do not wait for loading.
        Prefs.getDefaultPrefs().getAll();
        Prefs.getTestPrefs().getAll();
    }

    public static void clearTestPrefs() {
        // Removes every key in the test file, so each TestPref then reads its default; in-memory
        // fields such as debugSyncTimestamp are not touched.
        Prefs.getTestPrefs().edit().clear().apply();
    }

    /**
     * Writes through Prefs.getAppPrefs(context) rather than a Pref. VelviTraLimitDaoUtils stores
     * each user's level here: level 2 for user id u1 becomes the string "2" under key
     * "sp_co_space_limit_u1".
     */
    public static void putString(Context context, String key, String value) {
        Prefs.getAppPrefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // An absent key reads as "" rather than null; use getStringOrDefault with a null default
        // to detect absence.
        return Prefs.getAppPrefs(context).getString(key, "");
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        // Unlike getString, the caller chooses the fallback; getList passes null to tell an absent
        // key apart from a stored one.
        return Prefs.getAppPrefs(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Committed with apply(), so the value is visible in memory at once and written to disk in
        // the background.
        Prefs.getAppPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A missing key returns defaultValue; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return Prefs.getAppPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // Overwrites any value of any type stored at key.
        Prefs.getAppPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // Same fallback and type rules as getBoolean.
        return Prefs.getAppPrefs(context).getInt(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        // Removing a key that is not stored changes nothing.
        Prefs.getAppPrefs(context).edit().remove(key).apply();
    }

    /** Stores the list as a JSON array of strings. */
    public static void putList(Context context, String key, List<String> list) {
        // For example, ["a", "b"] is stored as the JSON text of a two-element array; this
        // overwrites any string already at key.
        putString(context, key, new JSONArray(list).toString());
    }

    /** The list stored by putList, or an empty list when none is stored or it cannot be read. */
    public static List<String> getList(Context context, String key) {
        // A fresh list is returned each call, so callers may modify it.
        List<String> list = new ArrayList<>();
        // The null default marks an absent key, which returns the empty list without parsing.
        String json = getStringOrDefault(context, key, null);
        if (json == null) {
            return list;
        }
        try {
            // Malformed text throws here and leaves the list empty; a failure on a later element
            // keeps the entries read before it.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Only logged; the caller still gets a list, possibly empty or partial.
            LOGGER.error("getList - cannot read " + key, e);
        }
        return list;
    }
}

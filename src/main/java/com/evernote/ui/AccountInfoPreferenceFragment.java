/*
 * Builds the account settings page from an XML preference resource and keeps each entry in step
 * with the current account: identity, subscription and upgrade state, upload quota, incoming email
 * address, phone binding, points and a Wechat binding. onCreate wires the click listeners, removes
 * entries the account cannot use, registers a broadcast receiver for Wechat codes and may start a
 * background user refresh. onResume, and each later change of "last_user_refresh_time", run
 * fillAccountInfo, which rewrites titles and summaries and removes entries whose data is absent.
 * The Wechat flow runs from the receiver to code verification, then connectWechat, then
 * refreshWechatStatus, which feeds updateWechatSummary on the main thread. The preference listener
 * is registered only between onResume and onPause, and the receiver only between onCreate and
 * onDestroy.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsProvider;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.config.ConfigManager;
import com.evernote.account.ServiceLevel;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.Prefs.AccountLimitsCache;
import com.evernote.location.LocationHelper;
import com.evernote.android.component.ComponentResolver;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.landing.LandingAuthHelper;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.bezier.ClientUtils;
import com.evernote.util.AppLocator;
import com.evernote.util.BillingHelper2;
import com.evernote.util.SystemUtils;
import com.evernote.weburl.WebUrls;
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager;
import com.obnevio.login.LoginActions;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.WechatLoginManager;
import com.obnevio.voicenote.wxapi.WxApiHolder;

import app.text.TextHelpers;

import java.util.Date;

import org.json.JSONObject;

/**
 * Most methods read the account through getAccount() on each call rather than caching it, so every
 * pass sees the current values.
 */
public class AccountInfoPreferenceFragment extends EvernotePreferenceFragment {
    /**
     * onResume sets its title and summary from the pin lock state, and points it at
     * SecurityPreferenceFragment.
     */
    private EvernotePreference pinPreference;
    /**
     * Shared by the status logic in fillAccountInfo and refreshUpdatePreferenceSummaryText; it may
     * be removed from the category for business users or when no subscription text applies, but
     * the field still holds the object.
     */
    private Preference upgradePreference;
    /**
     * Parent of most removable entries; removals go through it, so a null category leaves those
     * entries in place.
     */
    private PreferenceCategory accountInfoCategory;
    /**
     * Removed from the screen as a whole when the config value in onResume does not name this
     * channel.
     */
    private PreferenceCategory expungeUserCategory;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; the shared-preference listener uses it to run fillAccountInfo there.
     */
    protected Handler handler = new Handler();
    protected static final TaggedLogger logger = TextHelpers.createWithMarker(AccountInfoPreferenceFragment.class.getSimpleName(),
            "tag", AccountInfoPreferenceFragment.class.getSimpleName(), null);
    /**
     * Application context taken in onCreate; the refresh thread and the plurals formatter lookup
     * use it.
     */
    protected Context appContext;
    /**
     * Fills plural strings by named placeholders, as in the days-until-reset and points summaries.
     */
    private PluralFormatter stringFormatter;
    /**
     * onStop writes currentLocation as the confirmed country only when both values are set and
     * differ from savedLocation, ignoring case.
     */
    protected String savedLocation;
    protected String currentLocation;
    protected ListPreference countryListPreference;
    /**
     * Set to true in both onStop and onDestroy.
     */
    protected boolean isDestroyed;
    protected String[] entries;
    protected String[] entryValues;
    /**
     * Upgrade button click listener
     */
    private Preference.OnPreferenceClickListener upgradeClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Serves both the Upgrade and ServiceLevel entries, told apart by key; any other key
            // returns false, so the click is left unhandled.
            switch (preference.getKey()) {
                case "Upgrade":
                    try {
                        // Records that the upgrade came from account settings before the tier
                        // screen opens.
                        ClientUtils.savePreference(Evernote.getAppContext(), "accountSettingsPremium", "action.tracker.upgrade_to_premium");
                        EventTracker2.trackEvent("settings", "account", "go_pro", 0L);
                        // The source label depends on tier mode: pro_settings_account when the new
                        // tier is on, perm_settings_account otherwise.
                        Intent intent = ClientUtils.createTierIntent(getAccount(), activity, null,
                                getAccount().accountInfo().isNewTierEnabled() ? "pro_settings_account" : "perm_settings_account");
                        startActivity(intent);
                    } catch (Exception e) {
                        // Any failure while building or starting the intent is logged, and the
                        // click still counts as handled.
                        logger.error("onPreferenceClick throw exception " + e.getMessage(), null);
                    }
                    return true;
                case "ServiceLevel":
                    try {
                        // The new-tier flag, read here through AppLocator, picks between the two
                        // carousel screens; both open at PREMIUM with the matching source label.
                        if (AppLocator.accountManager().getAccount().accountInfo().isNewTierEnabled()) {
                            startActivity(NewTierCarouselActivity.createPlainIntent(getAccount(), activity, true, ServiceLevel.PREMIUM,
                                    "pro_settings_account"));
                        } else {
                            startActivity(TierCarouselActivity.buildCarouselIntent(getAccount(), activity, true, ServiceLevel.PREMIUM,
                                    "perm_settings_account"));
                        }
                    } catch (Exception e) {
                        logger.error("onPreferenceClick throw exception " + e.getMessage(), null);
                    }
                    return true;
                default:
                    return false;
            }
        }
    };
    /**
     * Listener, which listens to preference changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Only the refresh timestamp key triggers a rebuild; other writes to the account
            // preferences are ignored.
            if ("last_user_refresh_time".equals(key)) {
                // Posted rather than run directly, so fillAccountInfo touches the views on the
                // handler's thread whichever thread wrote the preference.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillAccountInfo();
                    }
                });
            }
        }
    };
    /**
     * onCreate queries the bind status only while this is false; connectWechat sets it back to
     * false after each fetch.
     */
    boolean wechatQueried;
    /** Set when a WeChat bind was started from this page. */
    boolean wechatBindRequested;
    /**
     * Created and registered in onCreate; receiverRegistered tells onDestroy whether to unregister
     * it, so it is unregistered at most once.
     */
    private WechatBindingReceiver wechatReceiver;
    private boolean receiverRegistered;

    /**
     * Shows the "network unreachable" dialog when there is no connection.
     *
     * @return true if the network is unreachable
     */
    static boolean checkNetworkUnavailable(AccountInfoPreferenceFragment fragment) {
        boolean unreachable;
        // When DeviceHelper reports no network, the message string is placed in the activity's
        // dialogMessage before dialog 13 is shown and true is returned; otherwise nothing is shown
        // and the result is false.
        if (DeviceHelper.isNetworkUnreachable(fragment.activity)) {
            EvernotePreferenceActivity preferenceActivity = fragment.activity;
            preferenceActivity.dialogMessage = preferenceActivity.getString(R.string.network_is_unreachable);
            fragment.activity.showDialog(13);
            unreachable = true;
        } else {
            unreachable = false;
        }
        return unreachable;
    }

    static void updateWechatSummary(AccountInfoPreferenceFragment fragment, JSONObject result, Preference preference) {
        boolean bound;
        // Only a response code of 200 counts as bound; a missing code reads as 0 through optInt
        // and shows as unbound.
        if (result.optInt("code") == 200) {
            bound = true;
        } else {
            bound = false;
        }
        // The Wechat entry is removed in onCreate when the account flag is unset; in that case the
        // summary, the dialog and the listener are all left alone.
        if (fragment.getPreferenceScreen().findPreference("Wechat") != null) {
            if (bound) {
                JSONObject content = result.optJSONObject("content");
                // With a nickname in content, for example "abc", the summary is "abc", two spaces
                // and the bound text; without one it is the bound text alone; if the fragment is
                // no longer attached it is empty, since getString needs an attached fragment.
                preference.setSummary(fragment.isAdded() && fragment.getActivity() != null
                        ? content != null && content.has("nickname")
                        ? TextHelpers.newBuilderPair(content.optString("nickname"), "  ")
                        .append(fragment.activity.getString(R.string.wechat_bind_status_summary_yes)).toString()
                        : fragment.getString(R.string.wechat_bind_status_summary_yes) : "");
            } else {
                preference.setSummary(R.string.wechat_bind_status_summary_no);
            }
            // Dialog 8, shown by connectWechat, is removed once the status has been applied.
            fragment.activity.removeDialog(8);
            // The click listener is replaced on every update so that it carries the latest bound
            // state.
            preference.setOnPreferenceClickListener(new AccountWechatClickListener(fragment, bound));
        }
    }

    /**
     * Queries the bind status with the account's auth token on the io scheduler and delivers the
     * result on the Android main thread, where updateWechatSummary applies it to the Wechat entry.
     */
    public void refreshWechatStatus() {
        String auth = getAccount().accountInfo().getAuthToken();
        try {
            WechatLoginManager.checkBindStatus(auth).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    // Casts the emitted value to JSONObject and looks up the Wechat entry afresh
                    // on each result.
                    JSONObject jo = (JSONObject) o;
                    final Preference wechatPreference = findPreference("Wechat");
                    updateWechatSummary(AccountInfoPreferenceFragment.this, jo, wechatPreference);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Errors are only logged, and the summary keeps whatever it showed before.
                    logger.error("refreshWechatStatus failed", throwable);
                }
            });
        } catch (Exception e) {
            // Catches only what is thrown while building or subscribing the chain; later failures
            // go to the error consumer above.
            e.printStackTrace();
        }
    }

    /**
     * Removes only from the account info category and returns whether the removal happened; with
     * no category it returns false and the screen is left untouched.
     */
    private boolean removePreferenceSafely(Preference preference) {
        if (accountInfoCategory != null) {
            return accountInfoCategory.removePreference(preference);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //recv wechat login
        wechatReceiver = new WechatBindingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnevio.voicenote.action.ACTION_AFTER_GET_WECHAT_CODE");
        // From API 33 a registration flag can be passed; RECEIVER_NOT_EXPORTED stops other apps
        // from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(wechatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(wechatReceiver, filter);
        }
        receiverRegistered = true;


        // The preference XML must be loaded before any findPreference call below, or those lookups
        // return null.
        addPreferencesFromResource(R.xml.accountinfo_preferences);

        accountInfoCategory = (PreferenceCategory) findPreference("accountInfoCategory");
        expungeUserCategory = (PreferenceCategory) findPreference("expungeUserCategory");
        Intent intent = activity.getIntent();
        appContext = activity.getApplicationContext();
        // Looks up the plurals provider through ComponentResolver with the application context and
        // keeps only its formatter.
        stringFormatter = ((PluralsProvider) TextHelpers.getComponent(appContext, "context", PluralsProvider.class, "clazz",
                ComponentResolver.INSTANCE, appContext, PluralsProvider.class)).getFormatter();

        //country user confirmed
        countryListPreference = (ListPreference) findPreference("CountryUserConfirmed");
        // Starts with the loading summary; CountryLoaderThread is started later in this method
        // with this fragment.
        countryListPreference.setSummary(R.string.loading);

        WxApiHolder.getWxApi();
        // Make sure they're logged in
        if (!getAccount().isLoggedIn()) {
            // A logged-out account gets a toast and the activity closes with no transition
            // animation; the rest of the setup is skipped.
            LandingAuthHelper.showActiveAccountNotFoundToast("AccountInfoPreferenceFragment");
            activity.finish();
            activity.overridePendingTransition(0, 0);
            return;
        }
        if (savedInstanceState == null) {
            // The refresh thread only starts when this extra is false or absent, and only on first
            // creation, not after a configuration change restores state.
            if (!intent.getBooleanExtra("SKIP_USER_REFRESH", false)) {
                // refreshUser runs on a plain thread, off the main thread; failures are only
                // logged.
                Thread refreshThread = new Thread() {
                    public void run() {
                        try {
                            // refresh the user
                            SyncService.refreshUser(EvernoteService.getSession2(appContext, getAccount().accountInfo()));
                        } catch (Exception e) {
                            logger.error("failed to write preferences from user: ", e);
                        }
                    }
                };
                refreshThread.start();
            }
        }
        // Entries are removed rather than hidden, so later lookups of the same key return null.
        if (!AppLocator.features().isOptionMenuControlSupported(activity))
            removePreferenceSafely(findPreference("OPTION_MENU_CONTROL_ACTION_BAR"));

        Preference pref = findPreference("SET_PASSWORD");
        // onStart repeats this removal on every start.
        if (!getAccount().accountInfo().canSetPassword()) {
            removePreferenceSafely(pref);
        } else {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    SetPasswordDialogFragment.showDialog(activity);
                    return true;
                }
            });
        }

        findPreference("Logout").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Logout only opens dialog 901 on the activity; no account change happens in this
                // listener.
                activity.showDialog(901);
                return true;
            }
        });

        pinPreference = (EvernotePreference) findPreference("PIN_SETTING");
        upgradePreference = findPreference("Upgrade");
        upgradePreference.setOnPreferenceClickListener(upgradeClickListener);
        // Sets the default non-premium summary now; fillAccountInfo rewrites it on resume.
        refreshUpdatePreferenceSummaryText();

        findPreference("MANAGE_DEVICES_SETTING").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the device management web view for this account.
                startActivity(GnomeWebViewActivity.createIntent(activity, getAccount()));
                return true;
            }
        });

        // Started with a reference to this fragment; it is not joined or cancelled here.
        new CountryLoaderThread(this).start();

        Preference bindWeChatPref = findPreference("Wechat");
        // The Wechat entry stays only when TextHelpers.isAccountFlagSet is true, and it reads as
        // unbound until refreshWechatStatus answers.
        if (!TextHelpers.isAccountFlagSet()) {
            removePreferenceSafely(bindWeChatPref);
        } else {
            bindWeChatPref.setTitle(R.string.wechat_bind_status_title);
            bindWeChatPref.setSummary(R.string.wechat_bind_status_summary_no);
            if (!wechatQueried) {
                refreshWechatStatus();
            }
        }


        //expunge user
        findPreference("expungeUser").setOnPreferenceClickListener(new AccountExpungeClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;

        //注销广播接收
        if (receiverRegistered) {
            // Guarded by the flag so that unregisterReceiver, which throws for a receiver it does
            // not know, runs only after a registration.
            activity.unregisterReceiver(wechatReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so account changes rebuild the page only while
        // it is in the foreground.
        getAccount().accountInfo().unregisterListener(preferenceChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventTracker2.trackPageView("/accountSettings");
        EventTracker2.logEvent("account_login", "enter_my_account", "", null);

        // With no account info the page closes before any entry is touched or the listener is
        // registered.
        if (getAccount().accountInfo() == null) {
            activity.finish();
            return;
        }

        // The title and summary switch between managing an existing pin lock and setting a new
        // one.
        boolean pinIsEnabled = PinLockHelper.isEnabled("AccountInfoPreferenceFragment/onResume", true);
        if (pinIsEnabled) {
            pinPreference.setTitle(R.string.manage_pinlock_title);
            pinPreference.setSummary(R.string.change_pinlock_summary);
        } else {
            pinPreference.setTitle(R.string.set_pinlock_title);
            pinPreference.setSummary(R.string.set_pinlock_summary);
        }

        // Registered after the early exit above, so a page that closed never listens.
        getAccount().accountInfo().registerListener(preferenceChangeListener);

        pinPreference.disableUpsellBadge();

        // Only SSO accounts get the click handler; non-SSO accounts lose the BusinessSSO entry
        // after fillAccountInfo below.
        if (getAccount().accountInfo().isSsoEnabled()) {
            Preference preference = findPreference("BusinessSSO");
            if (preference != null) {
                preference.setOnPreferenceClickListener(new SsoLegacyLaunchClickListener(this));
            }
        }
        // setFragment names the fragment class the hosting preference activity opens when this
        // entry is tapped.
        pinPreference.setFragment(SecurityPreferenceFragment.class.getName());

        // Rebuilds every account summary on each resume, so changes made while the page was hidden
        // show up.
        fillAccountInfo();

        Preference preference = findPreference("BusinessSSO");
        if (preference != null && !getAccount().accountInfo().isSsoEnabled()) {
            if (accountInfoCategory != null)
                accountInfoCategory.removePreference(preference);
        }


        //检查是否需要显示注销入口
        String expungeEntry = ConfigManager.getInstance().getValue("show_delete_account_entry", "");
        // An empty config value removes the expunge category.
        if (TextUtils.isEmpty(expungeEntry)) {
            removeExpungeUserCategory();
        } else {
            boolean contain = false;
            // The value is a comma-separated list of channels; a token matches when it equals
            // "all" or Evernote.channelName ignoring case, without trimming. For example "x,ALL"
            // keeps the category and logs one show event, while "x, all" removes it because " all"
            // keeps its leading space.
            String[] channels = expungeEntry.split(",");
            if (channels == null || channels.length == 0) {
                removeExpungeUserCategory();
                return;
            }
            for (String channel : channels) {
                if (!TextUtils.isEmpty(channel) && (channel.equalsIgnoreCase("all") || channel.equalsIgnoreCase(Evernote.channelName))) {
                    contain = true;
                    break;
                }
            }
            if (contain) {
                EventTracker2.logEvent("delete_account", "delete_account_entr_show", " ", null);
            } else {
                removeExpungeUserCategory();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Remove the password option when no password can be set
        if (!getAccount().accountInfo().canSetPassword()) {
            Preference pref = findPreference("SET_PASSWORD");
            if (pref != null && accountInfoCategory != null) {
                accountInfoCategory.removePreference(pref);
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Save the country if the user picked a different one
        if (savedLocation != null && currentLocation != null && !savedLocation.equalsIgnoreCase(currentLocation)) {
            LocationHelper.setConfirmedCountry(activity, currentLocation);
        }
        // The flag is also set on stop, so it is true once the page has left the foreground.
        isDestroyed = true;
    }

    private void removeExpungeUserCategory() {
        // Removes from the screen root, not from the account category; the field keeps its
        // reference.
        getPreferenceScreen().removePreference(expungeUserCategory);
    }


    /**
     * Handles the broadcast carrying a Wechat code: reads the WECHAT_CODE extra and asks
     * WechatLoginManager to verify it, routing each callback either to dialogs or to
     * connectWechat.
     */
    public class WechatBindingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String returnCode = intent.getStringExtra("WECHAT_CODE");
            // A new manager is made per broadcast, and connectWechat reuses that same instance.
            WechatLoginManager manager = new WechatLoginManager(null);
            manager.verifyWechatCode(new com.obnevio.voicenote.wxapi.WebCallback() {
                @Override
                public Context getContext() {
                    return activity;
                }

                @Override
                public void onFailure(String desc) {
                    // Failure shows dialog 12 and removes dialog 8.
                    activity.showDialog(12);
                    activity.removeDialog(8);
                }

                @Override
                public void onComplete() {
                    // Completion continues the bind with the same manager.
                    connectWechat(manager);
                }

                @Override
                public void onResult(JSONObject result) {
                    // A result shows dialog 10, removes dialog 8 and logs that dialog as shown.
                    activity.showDialog(10);
                    activity.removeDialog(8);
                    EventTracker2.logEvent("account_login", "show_wechat_login_dialog", "wechat_used", null);

                }
            }, returnCode);
        }
    }

    /**
     * Shows dialog 8 while fetching Wechat info with the account's auth token; the result callback
     * removes it.
     */
    public void connectWechat(WechatLoginManager manager) {
        String auth = getAccount().accountInfo().getAuthToken();
        activity.showDialog(8);
        manager.fetchWechatInfo(auth, new com.obnevio.voicenote.wxapi.AuthCallback() {
            @Override
            public void onResult(JSONObject result) {
                // Reset on each result so that a later onCreate queries the status again.
                wechatQueried = false;
                activity.removeDialog(8);
                // Code 200 logs a successful connect, 423 shows dialog 11, and any other code
                // falls through; in every case the bind status is queried again so the summary
                // follows the server.
                int code = result.optInt("code");
                if (code == 200) {
                    EventTracker2.logEvent("account_login", "success_wechat_connect", "setting_page", null);
                } else if (code == 423) {
                    activity.showDialog(11);
                }
                refreshWechatStatus();
            }
        });
    }

    /**
     * Update status line of user preferences & elements of user data
     */
    protected void fillAccountInfo() {
        // Entries removed by an earlier call are found as null here, which is why most blocks
        // check the lookup first.
        final Resources res = activity.getResources();

        ServiceLevel serviceLevel = getAccount().accountInfo().getServiceLevel();
        // Basic accounts: the entry is enabled first, then disabled again with the
        // incomplete-billing texts while a store transaction or account-side billing is pending;
        // otherwise it gets the non-premium title and summary.
        if (serviceLevel == ServiceLevel.BASIC) {
            upgradePreference.setEnabled(true);
            if (getAccount().billing().isTransactionInProgress(activity)) {
                logger.info("fillAccountInfo: billing pending", null);
                upgradePreference.setSummary(R.string.billing_incomplete_msg);
                upgradePreference.setTitle(R.string.billing_incomplete_title);
                EvernotePreferenceActivity.disablePreference(upgradePreference);
            } else if (getAccount().accountInfo().isBillingPending()) {
                logger.info("fillAccountInfo: billing pending", null);
                upgradePreference.setSummary(R.string.billing_incomplete_msg);
                upgradePreference.setTitle(R.string.billing_incomplete_title);
                EvernotePreferenceActivity.disablePreference(upgradePreference);
            } else {
                refreshUpdatePreferenceSummaryText();
                upgradePreference.setTitle(R.string.pref_status_non_premium_title);
            }
        } else {
            // Paid levels: business users lose the entry; the rest get a title chosen by tier mode
            // and level, then a summary chosen below.
            if (upgradePreference == null) {
                logger.warn("handleNonBasicUser - mUpgradePreference is null; aborting", null);
            } else if (getAccount().accountInfo().isBusinessUser()) {
                removePreferenceSafely(upgradePreference);
            } else {
                if (getAccount().accountInfo().isNewTierEnabled()) {
                    if (ServiceLevel.PRO.equals(serviceLevel)) {
                        upgradePreference.setTitle(R.string.extend_pro_title);

                    } else {
                        upgradePreference.setTitle(R.string.upgrade_account);

                    }
                } else {
                    // Recurring state for the title comes from the billing helper, while the
                    // summary logic below asks accountInfo.
                    boolean isRecurring = getAccount().billing().isUserRecurringSubscription(activity);

                    if (ServiceLevel.PRO.equals(serviceLevel)) {
                        upgradePreference.setTitle(isRecurring ? R.string.subscription_pro_title : R.string.extend_pro_title);
                    } else if (ServiceLevel.PREMIUM.equals(serviceLevel)) {
                        upgradePreference.setTitle(isRecurring ? R.string.subscription_premium_title :
                                R.string.extend_premium_title);
                        upgradePreference.setTitle(R.string.extend_pro_title);
                    } else {
                        upgradePreference.setTitle(isRecurring ? R.string.subscription_plus_title :
                                R.string.extend_plus_title);
                        upgradePreference.setTitle(R.string.upgrade_account);
                    }
                }

                // stringResId starts as the plain expiry text; -1 marks that no summary applies,
                // and the entry is then removed.
                int stringResId = R.string.premium_extend_normal_expires;
                String expirationDate = null;
                boolean extendable = false;

                // Checks run in order: pending transaction, group subscription, then the
                // expiration date.
                if (getAccount().billing().isTransactionInProgress(activity)) {
                    stringResId = R.string.premium_extend_processing;
                } else if (getAccount().accountInfo().isGroupSubscription()) {
                    if (getAccount().accountInfo().isGroupSponsor()) {
                        stringResId = R.string.premium_extend_group_sponsor;
                    } else {
                        stringResId = R.string.premium_extend_group_member;
                    }
                } else {
                    long expiration = getAccount().accountInfo().getPremiumExpirationDate();
                    // An expiration of 0 takes the -1 path. Otherwise extendable and recurring
                    // gives the renews text with the date, while isPaypalRecurring or
                    // isAmazonRecurring drop the date from their texts.
                    if (expiration != 0) {
                        expirationDate = DateFormat.getLongDateFormat(activity).format(new Date(expiration));

                        if (getAccount().accountInfo().isPremiumExtendable()) {
                            if (getAccount().accountInfo().isRecurringSubscription()) {
                                stringResId = R.string.premium_extend_renews;
                            } else if (getAccount().accountInfo().shouldHideExpiration()) {
                                // -1 here removes the entry even though extendable is set to true
                                // just after.
                                stringResId = -1;
                            }
                            extendable = true;
                        } else if (getAccount().accountInfo().isPaypalRecurring()) {
                            stringResId = R.string.premium_extend_recurring_paypal;
                            expirationDate = null;
                        } else if (getAccount().accountInfo().isAmazonRecurring()) {
                            stringResId = R.string.premium_extend_recurring_amazon;
                            expirationDate = null;
                        } else if (getAccount().accountInfo().isRecurringSubscription()) {
                            stringResId = R.string.recurring_premium_extend_normal_expires;
                        }
                    } else {
                        stringResId = -1;
                    }
                }
                if (stringResId != -1) {
                    // Old tier mode enables the entry unless extension is blocked; new tier mode
                    // enables it only when extendable, so under new tier an account matched by
                    // isPaypalRecurring stays disabled.
                    boolean enabled = !getAccount().accountInfo().isNewTierEnabled()
                            ? !getAccount().accountInfo().isExtensionBlocked() : extendable;
                    upgradePreference.setEnabled(enabled);

                    // The group sponsor text takes the sponsor name as its format argument; every
                    // other text is loaded as is and formatted with the date only when a date was
                    // kept.
                    String token = stringResId == R.string.premium_extend_group_sponsor
                            ? String.format(getString(R.string.premium_extend_group_sponsor), getAccount().accountInfo().getGroupSponsorName()) : getString(stringResId);

                    if (expirationDate != null) {
                        token = String.format(token, expirationDate);
                    }
                    upgradePreference.setSummary(token);
                } else {
                    logger.debug("handleNonBasicUser - no strings applied so removing upgrade preference", null);
                    removePreferenceSafely(upgradePreference);
                }
            }
        }

        // Fallback for empty email values; it is later compared with equals to detect a missing
        // email.
        final String unknown = res.getString(R.string.unknown);

        // get the user email address (if it's not set, then update it and show it);
        String username = getAccount().accountInfo().getEmail();
        if (TextUtils.isEmpty(username)) {
            username = unknown;
        }
        Preference.OnPreferenceClickListener l = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                Class target = ProfileActivity.class;
                // NewProfileActivity is chosen only when UserProfileManager reports a login and
                // the discovery_homepage_visible config is true; otherwise ProfileActivity opens,
                // with the account put in the intent.
                if (UserProfileManager.isLoggedIn()
                        && ConfigManager.getInstance().getValue("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
                    target = NewProfileActivity.class;
                }
                Intent intent = new Intent(activity, target);
                AppLocator.accountManager().putAccountInIntent(intent, getAccount());
                startActivity(intent);
                return true;
            }
        };

        EvernotePreference accountPreference = (EvernotePreference) findPreference("Account");
        if (accountPreference != null) {
            accountPreference.setTitle(getAccount().accountInfo().getName());
            // Only a linked and verified email shows as the summary, with the larger title size;
            // otherwise the summary is hidden and the title uses the smaller size.
            if (getAccount().accountInfo().isEmailLinked() && getAccount().accountInfo().isAccountVerified()) {
                accountPreference.setSummaryVisibility(View.VISIBLE);
                accountPreference.setTitleTextSize(activity.getResources().getDimensionPixelSize(R.dimen.pref_account_info_title_size));
                accountPreference.setSummary(username);
            } else {
                accountPreference.setSummaryVisibility(View.GONE);
                accountPreference.setTitleTextSize(activity.getResources().getDimensionPixelSize(R.dimen.pref_account_info_title_size_smaller));
            }
            accountPreference.setOnPreferenceClickListener(l);
        }

        EvernotePreference businessAccountPreference = (EvernotePreference) findPreference("BusinessAccount");
        if (businessAccountPreference != null) {
            // Requires both a business account and business-user status; otherwise the entry is
            // removed.
            if (getAccount().accountInfo().hasBusinessAccount() && getAccount().accountInfo().isBusinessUser()) {
                String businessName = getAccount().accountInfo().getBusinessEmail();
                if (TextUtils.isEmpty(businessName))
                    businessName = username;
                String businessSummary = getAccount().accountInfo().getBusinessName();
                if (getAccount().accountInfo().isEmailLinked()) {
                    // For example business name "Team" and business email "X" give "Team · X";
                    // when the business email is empty the username stands in.
                    businessSummary = TextHelpers.concatThree(businessSummary, " \u00b7 ", businessName);
                }
                businessAccountPreference.setTitle(getAccount().accountInfo().getName());
                businessAccountPreference.setSummary(businessSummary);
                businessAccountPreference.setOnPreferenceClickListener(l);
            } else {
                if (accountInfoCategory != null) {
                    accountInfoCategory.removePreference(businessAccountPreference);
                }
            }
        }

        // An unknown email requests a sync through SyncService, with a reason string naming this
        // class.
        if (username.equals(unknown)) {
            SyncService.requestSync(activity, new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                    "email unknown," + AccountInfoPreferenceFragment.class.getName());
        }

        boolean featurePremium = getAccount().accountInfo().isPremiumFeaturesVisible();
        Preference servicePreference = findPreference("ServiceLevel");
        if (servicePreference != null) {
            // When premium features are visible, the summary carries the PREMIUM upload limit and
            // a tap goes through upgradeClickListener under the ServiceLevel key; otherwise the
            // entry is removed.
            if (featurePremium) {
                servicePreference.setTitle(R.string.pref_premium_features_title);
                servicePreference.setSummary(getString(R.string.pref_premium_features_summary,
                        AccountLimitsCache.formatUploadLimit(ServiceLevel.PREMIUM)));
                servicePreference.setOnPreferenceClickListener(upgradeClickListener);
            } else {
                if (accountInfoCategory != null) {
                    accountInfoCategory.removePreference(servicePreference);
                }
            }
        }

        // Email address at which we can add content into this account
        Preference emailPref = findPreference("EvernoteEmail");
        String evernoteMail = getAccount().accountInfo().getIncomingEmail();
        if (TextUtils.isEmpty(evernoteMail)) {
            evernoteMail = unknown;
        }
        // The summary is set in both branches; only the enabled state differs.
        if (!evernoteMail.equals(unknown)) {
            emailPref.setEnabled(true);
            emailPref.setSummary(evernoteMail);
        } else {
            EvernotePreferenceActivity.disablePreference(emailPref);
            emailPref.setSummary(evernoteMail);
        }

        // Update the quota remaining summary
        Preference usage = findPreference("Usage");
        if (usage != null) {
            // Unlimited accounts lose the usage entry entirely.
            if (getAccount().accountInfo().isUnlimitedUpload()) {
                if (accountInfoCategory != null)
                    accountInfoCategory.removePreference(usage);
            } else {
                // Trusted URL sessions count the trusted uploaded bytes instead of the normal
                // ones.
                long bytes = getAccount().isTrustedUrlSession() ? getAccount().accountInfo().getTrustedUploadedBytes()
                        : getAccount().accountInfo().getUploadedBytes();

                long monthlyLimit = getAccount().accountInfo().getUploadLimit();

                // The multiply is done in long before narrowing, and a zero limit gives 0. For
                // example 30,000,000 of 60,000,000 bytes gives 50, so the summary reads 50%
                // unused; a zero limit reads 100%.
                int usedPercent = monthlyLimit == 0 ? 0 : (int) (100L * bytes / monthlyLimit);

                final String percentUnused = Integer.toString(100 - usedPercent);
                // Remaining size is the limit minus the bytes used, formatted in decimal units.
                final String formattedSize = SystemUtils.formatSizeDecimal(monthlyLimit - bytes);
                final String quotaSummary = res.getString(R.string.pref_usage_summary, formattedSize, percentUnused + "%");
                int daysUntilBillingReset = BillingHelper2.getDaysUntilRenewal(getAccount().accountInfo().getUploadResetDate());
                final String formattedUpload = SystemUtils.formatSizeDecimal(monthlyLimit);
                // On the reset day the text names the billing date; otherwise the plural days
                // string fills QUOTA with the limit and N with the day count, for example N = "3".
                String resetDateString = (daysUntilBillingReset == 0) ? String.format(activity.getResources().
                        getString(R.string.upload_reset_time), formattedUpload, BillingHelper2.getBillingDateText(activity,
                        getAccount().accountInfo()))
                        : stringFormatter.format(R.string.plural_days, "QUOTA", formattedUpload, "N", Integer.toString(daysUntilBillingReset));

                // The quota and reset texts are joined by one space.
                usage.setSummary(quotaSummary + " " + resetDateString);
            }

        }
        Preference mobilePreference = findPreference("Mobile");
        final String riv = getAccount().accountInfo().getMobileBindUrl();
        // Checks the screen rather than the lookup above, so an entry already removed is skipped.
        if (getPreferenceScreen().findPreference("Mobile") != null) {
            // Only a bind URL starting with "http" keeps the entry; an empty or other value
            // removes it. With a phone number the summary is the number, three spaces and the
            // modify text; without one it is the add text.
            if (!TextUtils.isEmpty(riv) && riv.startsWith("http")) {
                mobilePreference.setTitle(R.string.mobile_bind_item_title);
                String phone = getAccount().accountInfo().getPhoneNumber();
                if (TextUtils.isEmpty(phone)) {
                    mobilePreference.setSummary(R.string.mobile_bind_add);
                } else {
                    String moditStr = TextHelpers.newBuilderPair(phone, "   ")
                            .append(getString(R.string.mobile_bind_modify))
                            .toString();
                    mobilePreference.setSummary(moditStr);
                }

                mobilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Phone binding is started with the source label of this page.
                        LoginActions.startPhoneBinding(getActivity(), "account_preference_page");
                        return true;
                    }
                });
            } else {
                removePreferenceSafely(mobilePreference);
            }

        }
        // Update the task point summary
        Preference pref = findPreference("Points");
        if (pref != null) {
            long pointBalance = getAccount().accountInfo().getPointBalance();

            // Only a positive balance keeps the entry; zero or below removes it. For example a
            // balance of 5 fills N with "5" in the plural string.
            if (pointBalance > 0) {
                pref.setEnabled(true);

                String pointsAvailable = stringFormatter.format(R.string.plural_points_available, "N", Long.toString(pointBalance));

                pref.setSummary(pointsAvailable);
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // The points page URL is built from the account's service URL and opened
                        // in a web activity.
                        String pointsUrl = WebUrls.getPointsUrl(getAccount().accountInfo().getServiceUrl());

                        Intent webis = WebActivity.createWebIntent(activity, Uri.parse(pointsUrl));
                        activity.startActivity(webis);
                        return true;
                    }
                });
            } else {
                if (accountInfoCategory != null) {
                    accountInfoCategory.removePreference(pref);
                }
            }
        }

    }

    /**
     * Resets the upgrade summary to the non-premium text; the null guard matters because onCreate
     * and fillAccountInfo both call it.
     */
    protected void refreshUpdatePreferenceSummaryText() {
        if (upgradePreference == null) {
            logger.warn("refreshUpdatePreferenceSummaryText - mUpgradePreference is null; aborting", null);
        } else {
            upgradePreference.setSummary(R.string.pref_status_non_premium_summary_gnome);
        }
    }

}

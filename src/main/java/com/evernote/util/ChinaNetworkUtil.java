package com.evernote.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.BootstrapProfileManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ChinaNetworkUtil {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ChinaNetworkUtil.class);

    //region constant

    // The Chinese locale. Maybe some phone return "zh" in Locale.getLanguage()
    protected static List<Locale> CHINESE_LOCALES = Arrays.asList(Locale.CHINESE, Locale.CHINA, Locale.SIMPLIFIED_CHINESE);

    /**
     * Referral codes of devices for which data usage is blocked on a China ROM.
     */
    public static final List<String> SPECIAL_DEVICE_MODELS = Arrays.asList(
            "samsungnote3-bn",
            "samtab101-bn",
            "samsungnote4-bn",
            "lg-g4",
            "lenovo-midh-an",
            "lenovo-tab-an");

    //endregion

    //region china locale

    /**
     * @return true if one account is a china account.
     */
    public static boolean hasAnyDesktopUpsell() {
        Iterator<AbstractAccount> iterator = AppLocator.accountManager().getAccounts().iterator();
        while (iterator.hasNext()) {
            // Returns true as soon as any logged-in account allows a desktop upsell, so an empty
            // account list gives false.
            if (iterator.next().getSessionInfo().canUpsellDesktop()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This will check if {@link Locale} is a Chinese locale.
     *
     * @param locale The locale.
     * @return true if it is a Chinese locale, false otherwise.
     * @see #CHINESE_LOCALES
     */
    public static boolean isChineseLocale(Locale locale) {
        // The language check catches locales like zh_TW or zh_HK that are not in the list. A null
        // locale throws a NullPointerException.
        return CHINESE_LOCALES.contains(locale) || locale.getLanguage().equals("zh");
    }

    /**
     * Get if the user account can upsell desktop client, if user is login.
     *
     * @param account Current account.
     */
    public static boolean canUpsellDesktop(@Nullable AbstractAccount account) {
        // if not login, just check if it is a china profile
        if (account == null) {
            // With no account, the bootstrap profile decides, so a logged-out user on a China
            // profile counts as able to upsell.
            return BootstrapProfileManager.getInstance().isChinaProfile();
        } else {
            return account.getSessionInfo().canUpsellDesktop();
        }
    }

    /**
     * Check if current device is a ROM supported China.
     */
    public static boolean isChinaRom() {
        // Any one of the three system properties is enough. Lenovo reports its region as "prc"
        // instead of a country code.
        return ("CN".equalsIgnoreCase(ErrorReporter.getSystemProperty("ro.csc.countryiso_code"))) ||
                ("CN".equalsIgnoreCase(ErrorReporter.getSystemProperty("ro.build.target_country"))) ||
                ("prc".equalsIgnoreCase(ErrorReporter.getSystemProperty("ro.lenovo.region")));
    }

    /**
     * Check if current account isn't china account.
     *
     * @return True if is a normal account.
     * @see #canUpsellDesktop(AbstractAccount)
     */
    public static boolean isNotChinaAccount() {
        return !canUpsellDesktop(AppLocator.accountManager().getActiveAccount());
    }

    /**
     * Checks whether data usage has to be blocked until the user agrees to it.
     *
     * @return True if we need to block data usage.
     */
    public static boolean needToBlockDataUsage(Context context) {
        // already agreed
        if (context.getSharedPreferences("china_network", Context.MODE_PRIVATE).getBoolean("user_agreed", false)) {
            return false;
        }

        // A test override that forces the prompt even on non-China ROMs, but only if the user has
        // not already agreed.
        if (AppPrefs.TestPrefs.askForBlockDataUsage.get()) {
            LOG.warn("needToBlockDataUsage - internal only override - ASK_FOR_BLOCK_DATA_USAGE is true; returning true", null);
            return true;
        }

        // needs to alert if the ROM is a China ROM
        if (isChinaRom()) {
            String referralCode = ReleaseProperties.getInstance(context).getReferralCode();
            // a special device, or else check if it is a system application
            if ((referralCode != null && SPECIAL_DEVICE_MODELS.contains(referralCode)) || ErrorReporter.isSystemApp(context)) {
                int uid = Process.myUid();
                // The traffic counters are only logged, to show how much data was used before the
                // user agreed.
                LOG.debug("needToBlockDataUsage - received : " + TrafficStats.getUidRxBytes(uid) + " bytes, sent : " + TrafficStats.getUidTxBytes(uid) + " bytes.", null);
                return true;
            }
        }

        // no need to block, so mark as agreed
        setDataUsageAgreed(context, true);

        return false;
    }

    public static void setDataUsageAgreed(Context context, boolean agreed) {
        context.getSharedPreferences("china_network", Context.MODE_PRIVATE).edit().putBoolean("user_agreed", agreed).apply();
        // The crash handler and account manager are started only once data use is allowed, so
        // nothing goes online before the user agrees.
        if (agreed && !ErrorReporter.shouldBlockDataUsage()) {
            ErrorReporter.installCrashHandler();
            AppLocator.accountManager();
        }
    }

    //endregion

}

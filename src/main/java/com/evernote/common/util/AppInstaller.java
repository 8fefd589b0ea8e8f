/*
 * Decides whether companion apps are installed and sends the user to install, rate or update them.
 * Package checks go through isPackageInstalled, which is gated by the privacy-policy agreement and
 * remembers results in a static map; installApp and downloadDirectly set forceRefresh so later
 * checks ask PackageManager again. URIs come from ReleaseProperties, trying the RELEASE file, then
 * PLAY only when the Play Store package is present, then BASE. When no store URI exists,
 * downloadDirectly fetches an update XML through AutoUpdate and opens its URL, so it must run off
 * the main thread, as InstallAppThread and updateCurrentApp arrange.
 */
package com.evernote.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.evernote.buildprops.ReleaseProperties;
import com.evernote.buildprops.ReleaseProperties.AppProperties;
import com.evernote.buildprops.ReleaseProperties.AppType;
import com.evernote.buildprops.ReleaseProperties.InfoKey;
import com.evernote.buildprops.ReleaseProperties.PropertyFile;
import com.evernote.buildprops.ReleaseProperties.PropertyKey;
import com.evernote.android.component.ComponentResolver;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppNavigator;
import com.obnevio.voicenote.R;

import java.util.HashMap;
import java.util.Map;

public class AppInstaller {
    /**
     * Maps a package name to the last PackageManager answer; an entry is removed while the privacy
     * policy is not agreed and is not written when the lookup throws anything other than
     * NameNotFoundException.
     */
    private static final Map<String, Boolean> installableCache = new HashMap<>();
    /**
     * Once true, isPackageInstalled skips cached reads for every package but still stores the
     * fresh results.
     */
    private static boolean forceRefresh = false;

    /**
     * intToApp relies on ordinal(), so constants must not be reordered or inserted before others:
     * the integer carried in broadcasts would then name a different app.
     */
    public enum AppId {
        EVERNOTE("com.evernote", AppType.EVERNOTE),
        EVERNOTE_WIDGET("com.evernote.widget", AppType.EVERNOTE_WIDGET),
        FOOD("com.evernote.food", AppType.FOOD),
        HELLO("com.evernote.hello", AppType.HELLO),
        SKITCH("com.evernote.skitch", AppType.SKITCH),
        SKITCHDEV("com.evernote.skitch.dev", AppType.SKITCHDEV),
        SKITCHBETA("com.evernote.skitch.beta", AppType.SKITCHBETA),
        SKITCHWORLD("com.evernote.skitch.world", AppType.SKITCHWORLD),
        OFFICE_SUITE("com.mobisystems.editor.office_with_reg", AppType.OFFICE_SUITE);
        
        private final String packageName;
        private final AppType propApp;

        private AppId(String packageName, AppType propApp) {
            this.packageName = packageName;
            this.propApp = propApp;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public AppType getPropApp() {
            return this.propApp;
        }

        /**
         * Linear scan over values(); for example 3 yields HELLO, while 9 or -1 throws, so the
         * method never returns null.
         */
        public static AppId intToApp(int value) throws IllegalArgumentException {
            for (AppId app : values()) {
                if (app.ordinal() == value) {
                    return app;
                }
            }
            throw new IllegalArgumentException("Unknown/bad app value: " + value);
        }

        /**
         * Exact, case-sensitive match; null or empty input and unknown packages return null.
         */
        public static AppId packageNameToApp(String packageName) {
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
            for (AppId app : values()) {
                if (app.getPackageName().contentEquals(packageName)) {
                    return app;
                }
            }
            return null;
        }
    }

    /**
     * For SKITCH, tries SKITCH, SKITCHDEV, SKITCHBETA and SKITCHWORLD in that order and returns
     * the first installed package name; any other app returns its own package name or null.
     */
    public static String findInstalledPackageName(Context ctx, AppId app) {
        if (app == AppId.SKITCH) {
            if (isPackageInstalled(ctx, AppId.SKITCH.getPackageName())) {
                return AppId.SKITCH.getPackageName();
            }
            if (isPackageInstalled(ctx, AppId.SKITCHDEV.getPackageName())) {
                return AppId.SKITCHDEV.getPackageName();
            }
            if (isPackageInstalled(ctx, AppId.SKITCHBETA.getPackageName())) {
                return AppId.SKITCHBETA.getPackageName();
            }
            if (isPackageInstalled(ctx, AppId.SKITCHWORLD.getPackageName())) {
                return AppId.SKITCHWORLD.getPackageName();
            }
            return null;
        } else if (isAppInstalled(ctx, app)) {
            return app.getPackageName();
        } else {
            return null;
        }
    }

    private static String getPropertyForApp(Context context, PropertyFile file, AppId app, PropertyKey key) {
        return ReleaseProperties.getInstance(context).getPropertyFromFile(file, app.getPropApp(), key);
    }

    /**
     * The query is appended to the base URI without encoding, so a base of "x?q=" and a query of
     * "a b" give "x?q=a b" before Uri.parse. Returns null when no file has a non-empty value.
     */
    public static Intent getSearchIntent(Context ctx, String query) {
        String baseSearchUri = ReleaseProperties.getInstance(ctx).getFileInfoValue(PropertyFile.RELEASE, InfoKey.BASE_SEARCH_URI);
        if (TextUtils.isEmpty(baseSearchUri)) {
            // The PLAY file is consulted only when the Play Store package is present; otherwise
            // resolution goes straight to BASE.
            if (isPlayStoreInstalled(ctx)) {
                baseSearchUri = ReleaseProperties.getInstance(ctx).getFileInfoValue(PropertyFile.PLAY, InfoKey.BASE_SEARCH_URI);
                if (TextUtils.isEmpty(baseSearchUri)) {
                    baseSearchUri = null;
                }
            } else {
                baseSearchUri = null;
            }
            if (baseSearchUri == null) {
                baseSearchUri = ReleaseProperties.getInstance(ctx).getFileInfoValue(PropertyFile.BASE, InfoKey.BASE_SEARCH_URI);
                if (TextUtils.isEmpty(baseSearchUri)) {
                    baseSearchUri = null;
                }
            }
        }
        if (baseSearchUri != null) {
            return new Intent("android.intent.action.VIEW", Uri.parse(baseSearchUri + query));
        }
        return null;
    }

    /**
     * Returns -1 when the lookup throws NameNotFoundException or yields no info; for SKITCH it
     * reports the version of whichever variant findInstalledPackageName picks.
     */
    public static int getInstalledVersionCode(Context ctx, AppId app) {
        PackageManager packageManager = ctx.getPackageManager();
        String packageName = findInstalledPackageName(ctx, app);
        int versionCode = -1;
        try {
            PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Uses the same RELEASE, PLAY, BASE order as getSearchIntent, but keyed by the given app's
     * AppType. Empty strings count as missing, so the result is either non-empty or null.
     */
    static String getAppPropertyWithFallback(Context context, AppId app, PropertyKey key) {
        String property = getPropertyForApp(context, PropertyFile.RELEASE, app, key);
        if (!TextUtils.isEmpty(property)) {
            return property;
        }
        if (isPlayStoreInstalled(context)) {
            property = getPropertyForApp(context, PropertyFile.PLAY, app, key);
            if (!TextUtils.isEmpty(property)) {
                return property;
            }
        }
        property = getPropertyForApp(context, PropertyFile.BASE, app, key);
        if (!TextUtils.isEmpty(property)) {
            return property;
        }
        return null;
    }

    /**
     * Returns the first AppId whose AppType equals the build's appType, or null when the build has
     * no type or none matches; AndroidCommonReceiver compares incoming ids against this.
     */
    public static AppId getCurrentApp(Context context) {
        AppType curApp = ReleaseProperties.getInstance(context).appType;
        if (curApp != null) {
            for (AppId app : AppId.values()) {
                if (app.getPropApp() == curApp) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * Reads the raw property for the build's own app type from one file and returns null if either
     * the type or that file's section is absent; there is no fallback between files here.
     */
    private static String getCurrentAppProperty(Context context, PropertyFile file, PropertyKey key) {
        String property = null;
        ReleaseProperties rp = ReleaseProperties.getInstance(context);
        AppType curApp = rp.appType;
        if (curApp != null) {
            AppProperties appProps = rp.getAppProperties(file, curApp);
            if (appProps != null) {
                property = appProps.properties.getProperty(key.getPropString());
            }
        }
        return property;
    }

    /**
     * Uses RATE_URI with the file fallback and returns null when every file lacks it.
     */
    public static Intent getRateIntent(Context context, AppId app) {
        String productUri = getAppPropertyWithFallback(context, app, PropertyKey.RATE_URI);
        if (TextUtils.isEmpty(productUri)) {
            return null;
        }
        return new Intent("android.intent.action.VIEW", Uri.parse(productUri));
    }

    public static void installApp(Context context, AppId app) {
        // Set before the thread starts, so status checks made after the user returns bypass the
        // cache.
        forceRefresh = true;
        new InstallAppThread(app, context, null).start();
    }

    public static boolean isAppInstalled(Context ctx, AppId app) {
        if (app == AppId.SKITCH) {
            // SKITCH counts as installed if any of SKITCH, SKITCHDEV or SKITCHBETA is present.
            if (isPackageInstalled(ctx, app.getPackageName()) || isPackageInstalled(ctx, AppId.SKITCHDEV.getPackageName()) || isPackageInstalled(ctx, AppId.SKITCHBETA.getPackageName())) {
                return true;
            }
            return false;
        } else if (isPackageInstalled(ctx, app.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    public static boolean isPackageInstalled(Context ctx, String packageName) {
        // Before the privacy policy is agreed, every package reports as not installed and its
        // cache entry is dropped, so no earlier answer survives into the agreed state.
        if (!ComponentResolver.get(ctx, com.evernote.router.core.api.Navigator.Provider.class).getNavigator().isPrivacyPolicyAgreed()) {
            installableCache.remove(packageName);
            return false;
        }
        // A cached FALSE is returned just like TRUE; only forceRefresh forces a new query.
        if (!forceRefresh && installableCache.containsKey(packageName)) {
            Boolean installed = installableCache.get(packageName);
            if (installed != null) {
                return installed.booleanValue();
            }
        }
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            TaggedLogger.verbose("isPackageInstalled() - " + packageName + " is installed");
            installableCache.put(packageName, Boolean.TRUE);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            TaggedLogger.verbose("isPackageInstalled() - " + packageName + " is not installed");
            installableCache.put(packageName, Boolean.FALSE);
            return false;
        } catch (Exception e) {
            TaggedLogger.verbose("isPackageInstalled() - " + packageName + " PackageManager Crash", e);
            return false;
        }
    }

    static void sendViewIntent(Context context, String url) {
        TaggedLogger.verbose("sendViewIntent = " + url);
        try {
            // NEW_TASK is needed because callers pass receiver or application contexts, which
            // cannot start an activity without it. Any failure, such as no handler for the URI, is
            // swallowed.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
        }
    }

    /**
     * Blocks on network I/O inside the AutoUpdate constructor, so callers run it on a worker
     * thread.
     */
    public static void downloadDirectly(Context context, AppId app) {
        forceRefresh = true;
        TaggedLogger.verbose("try to download app " + app + " using direct download mechanism");
        // Only the BASE file is read for the lookup URL, with no RELEASE or PLAY fallback.
        String lookupUrl = getPropertyForApp(context, PropertyFile.BASE, app, PropertyKey.DIRECT_DOWNLOAD_LOOKUP_URL);
        if (!TextUtils.isEmpty(lookupUrl)) {
            String errorMessage = null;
            try {
                AutoUpdate update = new AutoUpdate(lookupUrl);
                // If the lookup succeeds but no release applies, nothing is opened and no toast is
                // shown.
                if (!TextUtils.isEmpty(update.getUpdateUrl())) {
                    sendViewIntent(context, update.getUpdateUrl());
                }
            } catch (Exception e) {
                TaggedLogger.Companion.error(e, "Failed - exception while reading the direct download lookup file");
                errorMessage = context.getString(R.string.cmn_failed_to_install_app);
            }
            if (errorMessage != null) {
                Context applicationContext = context.getApplicationContext();
                // Toasts must be shown from the main looper, so the message is posted there with
                // the application context, which outlives the caller.
                new Handler(applicationContext.getMainLooper()).post(new ToastMessageTask(applicationContext, errorMessage));
            }
        } else {
            TaggedLogger.verbose("Failed - didn't find an direct download lookup url in properties");
            Context applicationContext = context.getApplicationContext();
            String message = context.getString(R.string.cmn_failed_to_install_app);
            new Handler(applicationContext.getMainLooper()).post(new ToastMessageTask(applicationContext, message));
        }
    }

    public static void updateCurrentApp(Context context) {
        TaggedLogger.verbose("updateCurrentApp");
        // Uses the same RELEASE, PLAY, BASE resolution as getAppPropertyWithFallback, but for the
        // PRODUCT_URI of the running build's own type.
        String productUri = getCurrentAppProperty(context, PropertyFile.RELEASE, PropertyKey.PRODUCT_URI);
        if (TextUtils.isEmpty(productUri)) {
            if (isPlayStoreInstalled(context)) {
                productUri = getCurrentAppProperty(context, PropertyFile.PLAY, PropertyKey.PRODUCT_URI);
                if (TextUtils.isEmpty(productUri)) {
                    productUri = null;
                }
            } else {
                productUri = null;
            }
            if (productUri == null) {
                productUri = getCurrentAppProperty(context, PropertyFile.BASE, PropertyKey.PRODUCT_URI);
                if (TextUtils.isEmpty(productUri)) {
                    productUri = null;
                }
            }
        }
        if (!TextUtils.isEmpty(productUri)) {
            sendViewIntent(context, productUri);
        } else {
            // downloadDirectly performs network I/O, so it runs on a new thread rather than on the
            // caller's.
            new Thread() {
                @Override
                public void run() {
                    AppInstaller.downloadDirectly(context, AppInstaller.getCurrentApp(context));
                }
            }.start();
        }
    }
}

/*
 * Loads the app's bundled property resources and answers lookups for release settings, build info
 * and the referral code. The constructor reads each PropertyFile resource into a PropertiesSet,
 * splitting keys of the form "<app>.<key>" into one AppProperties per AppType, then starts a
 * ReferralLoaderThread that may replace the referral code from a file on storage. Lookups take the
 * first non-empty value across the files in enum order, skipping the Play file unless the Play
 * Store is installed, then fall back to the key's default. The loader thread shares the
 * initialized flag and lock so getReferralCode can wait for it.
 */
package com.evernote.buildprops;

import app.channel.reader.util.ChannelReader;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.text.TextHelpers;
import com.evernote.common.util.AppInstaller;
import com.evernote.android.component.ComponentResolver;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.router.core.api.Navigator;
import com.obnevio.voicenote.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class ReleaseProperties {
    private static final String NEWLINE = System.getProperty("line.separator");
    private static int buildPropResId = R.raw.build_prop;
    private static ReleaseProperties instance;
    public final AppType appType;
    private Context context;
    /**
     * Holds only the files that loaded; a missing or unreadable resource has no entry, and the
     * getters below treat that as a null value.
     */
    public HashMap<PropertyFile, PropertiesSet> propertySets = new HashMap<>();
    /**
     * Starts as the referral found in the property files (or null) and may be replaced by the
     * first line of a referral file in loadReferralFromFile.
     */
    private String referralCode;
    /**
     * Result of the background load; getReferralCode retries the file load on its own thread while
     * this is false.
     */
    boolean referralFromFile = false;
    /**
     * Set true just before the loader thread starts and cleared by that thread when it finishes;
     * while it is true, getReferralCode waits on lock.
     */
    boolean initialized = false;
    Object lock = new Object();

    /**
     * Maps each supported app to the prefix of its keys in the property files and to the package
     * name used to detect it in initWithAppType; the constructor takes the prefix first and the
     * package second.
     */
    public enum AppType {
        EVERNOTE("evernote", "com.obnevio.voicenote"),
        EVERNOTE_WORLD("evernoteWorld", "com.evernote.world"),
        EVERNOTE_WIDGET("evernoteWidget", "com.evernote.widget"),
        FOOD("food", "com.evernote.food"),
        HELLO("hello", "com.evernote.hello"),
        SKITCH("skitch", "com.evernote.skitch"),
        SKITCHDEV("skitchdev", "com.evernote.skitch.dev"),
        SKITCHBETA("skitchbeta", "com.evernote.skitch.beta"),
        SKITCHWORLD("skitchworld", "com.evernote.skitch.world"),
        OFFICE_SUITE("office_suite", "com.mobisystems.editor.office_with_reg");
        
        private final String packageName;
        private final String propertyString;

        private AppType(String propertyString, String packageName) {
            this.propertyString = propertyString;
            this.packageName = packageName;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public String getPropString() {
            return this.propertyString;
        }
    }

    /**
     * Keys read without an app prefix from each file's top-level properties, each with the
     * fallback used when no file has a non-empty value or the privacy policy is not agreed.
     */
    public enum InfoKey {
        BUNDLE_NAME("bundleName", "none"),
        REVISION("revision", "unknown"),
        BUILD_TYPE("type", "public"),
        GIT_HASH("gitHash", "?"),
        BASE_SEARCH_URI("baseSearchUri", null),
        COPYRIGHT_YEAR("copyrightYear", "2021");
        
        private final String defaultValue;
        private final String propertyString;

        private InfoKey(String propertyString, String defaultValue) {
            this.propertyString = propertyString;
            this.defaultValue = defaultValue;
        }

        /**
         * Linear search by property string; returns null for an unknown key and throws if key is
         * null, since equals is called on it. For example, "type" gives "public" and "foo" gives
         * null.
         */
        public static String propertyToDefault(String key) {
            for (InfoKey infoKey : values()) {
                if (key.equals(infoKey.getPropString())) {
                    return infoKey.getDefaultValue();
                }
            }
            return null;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

        public String getPropString() {
            return this.propertyString;
        }
    }

    /**
     * Enum order fixes lookup precedence: RELEASE, then PLAY, then BASE, then BUILD, with the
     * first non-empty value winning.
     */
    public enum PropertyFile {
        RELEASE(R.raw.release_prop, "release"),
        PLAY(R.raw.play_prop, "play"),
        BASE(R.raw.base_prop, "base"),
        BUILD(ReleaseProperties.buildPropResId, "override");
        
        private final String fileName;
        private final int resourceId;

        private PropertyFile(int resourceId, String fileName) {
            this.resourceId = resourceId;
            this.fileName = fileName;
        }

        public String getFileName() {
            return this.fileName;
        }

        public int getResourceId() {
            return this.resourceId;
        }
    }

    /**
     * Per-app keys, stored in the files as "<appPrefix>.<key>", for example
     * "evernote.referralCode" for AppType.EVERNOTE.
     */
    public enum PropertyKey {
        REFERRAL_CODE("referralCode", null),
        AUTO_UPDATE_URL("autoUpdateURL", "none"),
        RATE_URI("rateURI", null),
        PRODUCT_URI("productURI", null),
        DIRECT_DOWNLOAD_LOOKUP_URL("directDownloadLookupUrl", null),
        /**
         * Default period in milliseconds: 24 × 60 × 60 × 1000 = 86400000, one day.
         */
        AUTO_UPDATE_PERIOD("autoUpdatePeriod", Long.toString(86400000L)),
        LAUNCHER_URI("launcherUri", null);
        
        private final String defaultValue;
        private final String propertyString;

        private PropertyKey(String propertyString, String defaultValue) {
            this.propertyString = propertyString;
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

        public String getPropString() {
            return this.propertyString;
        }
    }

    /**
     * One loaded file: its raw Properties for InfoKey and free-form lookups, plus the per-app view
     * built from the prefixed keys.
     */
    protected static class PropertiesSet {
        public final HashMap<AppType, AppProperties> appPropertiesMap;
        public final Properties properties;
        public final String setName;

        public PropertiesSet(String setName, HashMap<AppType, AppProperties> appPropertiesMap, Properties properties) {
            this.setName = setName;
            this.appPropertiesMap = appPropertiesMap;
            this.properties = properties;
        }

        @Override
        public String toString() {
            StringBuilder builder = TextHelpers.newBuilderWith("PropertiesSet: ").append(this.setName).append(" {").append(ReleaseProperties.NEWLINE);
            for (InfoKey infoKey : InfoKey.values()) {
                String property = this.properties.getProperty(infoKey.getPropString());
                if (!TextUtils.isEmpty(property)) {
                    builder.append("  ").append(infoKey.getPropString()).append("=").append(property).append(ReleaseProperties.NEWLINE);
                }
            }
            for (AppProperties appProperties : this.appPropertiesMap.values()) {
                builder.append(appProperties.toString());
            }
            builder.append("}");
            return builder.toString();
        }
    }

    public static class AppProperties {
        public final String appName;
        public final Properties properties = new Properties();

        public AppProperties(String appName) {
            this.appName = appName;
        }

        @Override
        public String toString() {
            StringBuilder builder = TextHelpers.newBuilderWith("  AppProperties: ").append(this.appName).append(ReleaseProperties.NEWLINE);
            for (PropertyKey propertyKey : PropertyKey.values()) {
                // A missing key makes getProperty return null, which StringBuilder appends as the
                // text "null".
                builder.append(TextHelpers.newBuilderWith("    ").append(propertyKey.getPropString()).append(": ").toString()).append(this.properties.getProperty(propertyKey.getPropString())).append(ReleaseProperties.NEWLINE);
            }
            return builder.toString();
        }
    }

    /**
     * A resource that is not found or fails to load is logged and skipped, so it never contributes
     * values; the referral lookup and loader thread follow once all files are read.
     */
    protected ReleaseProperties(Context appContext, AppType type) {
        this.context = appContext;
        this.appType = type;
        for (PropertyFile propFile : PropertyFile.values()) {
            Properties properties = new Properties();
            try {
                InputStream inputStream = this.context.getResources().openRawResource(propFile.getResourceId());
                try {
                    properties.load(inputStream);
                } finally {
                    inputStream.close();
                }
                TaggedLogger.verbose("propFile: " + propFile.getFileName() + " is now loaded");
            } catch (Resources.NotFoundException e) {
                TaggedLogger.verbose(TextHelpers.newBuilderWith("Failed to find prop file resource: ").append(propFile.getFileName()).toString());
                continue;
            } catch (IOException e) {
                TaggedLogger.verbose(e, TextHelpers.newBuilderWith("Failed to open ").append(propFile.getFileName()).append(" property file").toString());
                continue;
            }
            HashMap<AppType, AppProperties> hashMap = new HashMap<>();
            // Every AppType gets an AppProperties, even one with no keys, so getAppProperties is
            // non-null for any loaded file.
            for (AppType appTypeEntry : AppType.values()) {
                AppProperties appProperties = new AppProperties(appTypeEntry.getPropString());
                for (PropertyKey propertyKey : PropertyKey.values()) {
                    // For EVERNOTE and REFERRAL_CODE this looks up "evernote.referralCode"; absent
                    // keys are left out rather than stored as empty.
                    String property = properties.getProperty(appTypeEntry.getPropString() + "." + propertyKey.getPropString());
                    if (property != null) {
                        appProperties.properties.put(propertyKey.getPropString(), property);
                    }
                }
                hashMap.put(appTypeEntry, appProperties);
            }
            PropertiesSet propertiesSet = new PropertiesSet(propFile.getFileName(), hashMap, properties);
            this.propertySets.put(propFile, propertiesSet);
        }
        String referral;
        // Without privacy-policy agreement the file values are ignored and the referral starts as
        // the REFERRAL_CODE default, null.
        if (ComponentResolver.get(this.context, Navigator.Provider.class).getNavigator().isPrivacyPolicyAgreed()) {
            referral = null;
            for (PropertyFile propertyFile : PropertyFile.values()) {
                // Same precedence as getReleaseProperty: PLAY is consulted only when the Play
                // Store is installed, and the first non-empty value stops the search.
                if (propertyFile != PropertyFile.PLAY || AppInstaller.isPlayStoreInstalled(this.context)) {
                    referral = getPropertyFromFile(propertyFile, this.appType, PropertyKey.REFERRAL_CODE);
                    if (!TextUtils.isEmpty(referral)) {
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(referral)) {
                referral = PropertyKey.REFERRAL_CODE.getDefaultValue();
            }
        } else {
            referral = PropertyKey.REFERRAL_CODE.getDefaultValue();
        }
        this.referralCode = referral;
        // Set before starting the thread so a getReferralCode call made after construction waits
        // for the file load to finish.
        this.initialized = true;
        new ReferralLoaderThread(this).start();
        StringBuilder builder = new StringBuilder();
        builder.append("ReleaseProperties: ").append(NEWLINE);
        // Logging goes through getInfoValue, so before privacy agreement every logged value is the
        // default.
        for (InfoKey infoKey : InfoKey.values()) {
            builder.append("  ").append(infoKey.getPropString()).append("=").append(getInfoValue(infoKey)).append(NEWLINE);
        }
        TaggedLogger.verbose(builder.toString());
    }

    /**
     * Creates the instance on first use, detecting the app from the package name; throws
     * IllegalStateException if the package matches no AppType.
     */
    public static synchronized ReleaseProperties getInstance(Context appContext) {
        if (instance == null) {
            init(appContext);
        }
        return instance;
    }

    public static synchronized void init(Context appContext) throws IllegalStateException {
        initWithAppType(appContext, null);
    }

    /**
     * Only the first successful call builds the instance; later calls return without effect, even
     * with a different type.
     */
    public static synchronized void initWithAppType(Context appContext, @Nullable AppType type) throws IllegalStateException {
        if (instance == null) {
            if (type == null) {
                // With no explicit type, the context's package name is matched exactly against
                // each AppType package, so "com.evernote.skitch" selects SKITCH.
                String packageName = appContext.getPackageName();
                AppType[] values = AppType.values();
                int length = values.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    AppType value = values[i];
                    if (value.getPackageName().equals(packageName)) {
                        TaggedLogger.verbose("Current app is: " + value.getPropString());
                        type = value;
                        break;
                    }
                    i++;
                }
                if (type == null) {
                    throw new IllegalStateException("App package is not supported");
                }
            }
            instance = new ReleaseProperties(appContext, type);
        }
    }

    /**
     * Takes effect for PropertyFile.BUILD only if called before the PropertyFile enum is first
     * used, because that constant copies buildPropResId once at enum initialization.
     */
    public static void setBuildPropResId(int resId) {
        buildPropResId = resId;
    }

    public AppProperties getAppProperties(PropertyFile file, AppType type) {
        PropertiesSet propertiesSet = this.propertySets.get(file);
        if (propertiesSet == null || propertiesSet.appPropertiesMap == null) {
            return null;
        }
        return propertiesSet.appPropertiesMap.get(type);
    }

    public String getPropertyFromFile(PropertyFile file, AppType type, PropertyKey propKey) {
        AppProperties appProperties = getAppProperties(file, type);
        if (appProperties != null) {
            return appProperties.properties.getProperty(propKey.getPropString());
        }
        return null;
    }

    /**
     * Returns the first non-empty per-app value in precedence order, else the key default.
     * Example: RELEASE lacks the key and PLAY has "x"; with the Play Store installed the result is
     * "x", otherwise BASE and BUILD are tried. Unlike getInfoValue, this is not gated on
     * privacy-policy agreement.
     */
    public String getReleaseProperty(PropertyKey propObj) {
        String prop = null;
        if (this.appType != null) {
            for (PropertyFile propertyFile : PropertyFile.values()) {
                if (propertyFile != PropertyFile.PLAY || AppInstaller.isPlayStoreInstalled(this.context)) {
                    prop = getPropertyFromFile(propertyFile, this.appType, propObj);
                    if (!TextUtils.isEmpty(prop)) {
                        break;
                    }
                }
            }
        }
        return TextUtils.isEmpty(prop) ? propObj.getDefaultValue() : prop;
    }

    /**
     * Returns the InfoKey default until the privacy policy is agreed, then searches the files'
     * top-level properties in the same precedence order.
     */
    public String getInfoValue(InfoKey propObj) {
        if (!ComponentResolver.get(this.context, Navigator.Provider.class).getNavigator().isPrivacyPolicyAgreed()) {
            return propObj.getDefaultValue();
        }
        String prop = null;
        for (PropertyFile propertyFile : PropertyFile.values()) {
            if (propertyFile != PropertyFile.PLAY || AppInstaller.isPlayStoreInstalled(this.context)) {
                prop = getFileInfoValue(propertyFile, propObj);
                if (!TextUtils.isEmpty(prop)) {
                    break;
                }
            }
        }
        return TextUtils.isEmpty(prop) ? propObj.getDefaultValue() : prop;
    }

    public String getFileInfoValue(PropertyFile file, InfoKey propObj) {
        PropertiesSet propertiesSet = this.propertySets.get(file);
        if (propertiesSet != null) {
            return propertiesSet.properties.getProperty(propObj.getPropString());
        }
        return null;
    }

    /**
     * Looks up an arbitrary top-level key with no app prefix. Unlike the other lookups, an empty
     * string counts as found and stops the search; when no file has the key, the InfoKey default
     * is used, which is null for keys InfoKey does not define.
     */
    public String getPropertyByKey(String key) {
        String property = null;
        for (PropertyFile propertyFile : PropertyFile.values()) {
            if (propertyFile != PropertyFile.PLAY || AppInstaller.isPlayStoreInstalled(this.context)) {
                PropertiesSet propertiesSet = this.propertySets.get(propertyFile);
                property = propertiesSet != null ? propertiesSet.properties.getProperty(key) : null;
                if (property != null) {
                    break;
                }
            }
        }
        return property == null ? InfoKey.propertyToDefault(key) : property;
    }

    /**
     * Blocks while the loader thread started by the constructor is still running; an interrupt
     * ends the wait early and is swallowed.
     */
    public String getReferralCode() {
        synchronized (this.lock) {
            if (this.initialized) {
                try {
                    TaggedLogger.verbose("waiting for referral code init");
                    this.lock.wait();
                    TaggedLogger.verbose("done waiting for referral code init");
                } catch (InterruptedException e) {
                }
            }
        }
        // If the background load reported failure, or the wait ended before it finished, the load
        // is attempted again on the calling thread.
        if (!this.referralFromFile) {
            loadReferralFromFile();
        }
        // The returned value comes from ChannelReader for this context, with "No_Channel" passed
        // as the second argument; the referralCode field is not part of the result.
        return ChannelReader.getChannel(this.context, "No_Channel");
    }

    /**
     * Phase 1 gives "<external>/Evernote/code.txt", phase 2 gives "<external>/.enref", and any
     * other phase gives "<filesDir>/.enref". Phases 1 and 2 return null when external storage is
     * not mounted or has no directory.
     */
    protected String getPropertyPath(int phase) {
        boolean useOldMethod = true;
        if (phase != 1 && phase != 2) {
            return this.context.getFilesDir() + "/.enref";
        }
        if (phase != 1) {
            useOldMethod = false;
        }
        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equals("mounted")) {
            File exernalStorageDirectory = Environment.getExternalStorageDirectory();
            if (exernalStorageDirectory != null) {
                String path = exernalStorageDirectory.getPath();
                if (useOldMethod) {
                    return TextHelpers.concatTwo(path, "/Evernote/code.txt");
                }
                return TextHelpers.concatTwo(path, "/.enref");
            }
        } else {
            TaggedLogger.verbose(TextHelpers.concatTwo("getPropertyPath()::state not mounted=", externalStorageState));
        }
        return null;
    }

    /**
     * Build-type checks compare InfoKey.BUILD_TYPE exactly; before privacy agreement it reads as
     * the default "public", so isPublic is true and the others false.
     */
    public boolean isPrerelease() {
        return "prerelease".equals(getInfoValue(InfoKey.BUILD_TYPE));
    }

    public boolean isContinuousIntegration() {
        return "continuous_integration".equals(getInfoValue(InfoKey.BUILD_TYPE));
    }

    public boolean isDevelopment() {
        return "development".equals(getInfoValue(InfoKey.BUILD_TYPE));
    }

    public boolean isPublic() {
        return "public".equals(getInfoValue(InfoKey.BUILD_TYPE));
    }

    /**
     * Reads the referral code from the first readable file among the known locations.
     * When none is found, the current referral code is written to the internal file.
     */
    protected boolean loadReferralFromFile() {
        BufferedReader reader = null;
        try {
            File file = null;
            // Phases run 1, 2, 3, so the external files take priority over the internal one; null
            // or empty paths are skipped.
            for (int phase = 1; phase <= 3; phase++) {
                String path = getPropertyPath(phase);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File candidate = new File(path);
                if (candidate.exists() && candidate.isFile() && candidate.canRead()) {
                    file = candidate;
                    break;
                }
            }
            // With no readable file, the current code is written to the internal path so later
            // loads find it; the write result is ignored and the method still reports success.
            if (file == null) {
                writeTrackingFile(getPropertyPath(3), this.referralCode);
                return true;
            }
            reader = new BufferedReader(new FileReader(file));
            // Only the first line is used, trimmed; an empty or blank line leaves referralCode
            // unchanged.
            String line = reader.readLine();
            if (line != null) {
                String code = line.trim();
                if (code.length() > 0) {
                    this.referralCode = code;
                    TaggedLogger.verbose("From file referralCode=" + this.referralCode);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Creates parent directories and the file if missing, then overwrites its contents with code
     * in the platform default charset. Returns true only if writing and closing succeed; a null
     * code makes getBytes throw, which is caught and logged as a failure.
     */
    protected boolean writeTrackingFile(String fileName, String code) {
        boolean written = false;
        File file = new File(fileName);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(code.getBytes());
            } finally {
                fileOutputStream.close();
            }
            written = true;
        } catch (Exception e) {
            TaggedLogger.verbose(e, TextHelpers.newBuilderWith("writeTrackingFile()").append(e.toString()).toString());
        }
        return written;
    }
}

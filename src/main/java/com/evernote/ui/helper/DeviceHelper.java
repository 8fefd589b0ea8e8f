/*
 * Static helpers shared across the app: thread checks, connectivity, screen metrics and unit
 * conversion, soft keyboard, a per-install identifier, login and password checks, login
 * redirection, clipboard, URI and MIME classification, temp files, bitmap shrinking, geocoding and
 * batched provider inserts. Many public methods only delegate to one core method, so a change to
 * that core reaches each of its aliases. The only mutable state is the cached install identifier,
 * which is read and written under the class lock and backed by the app's preferences. Methods that
 * accept a null Context fall back to the application context. The batch-insert helpers expect the
 * caller to keep appending rows to one list and to make a last call with force set.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.client.AppAccountInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.AppLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, screen, network, keyboard, file and database-batch helpers that the screens and the
 * sync code share.
 */
public final class DeviceHelper {

    private static final TaggedLogger LOG = TaggedLogger.forClass(DeviceHelper.class);

    /** Rows collected before a batch insert is written without being forced. */
    private static final int BATCH_SIZE = 50;
    /**
     * Inclusive length limits: passwords must have 6 to 64 characters, plain user names 1 to 64,
     * and inputs containing '@' 6 to 255.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 64;
    private static final int MIN_USERNAME_LENGTH = 1;
    private static final int MAX_USERNAME_LENGTH = 64;
    private static final int MIN_EMAIL_LENGTH = 6;
    private static final int MAX_EMAIL_LENGTH = 255;
    /**
     * The URI authority that isEvernoteUri compares against; the note, resource and local URI
     * checks all rely on it.
     */
    private static final String PROVIDER_AUTHORITY = "com.obnevio.voicenote.yinxiangprovider";
    /**
     * Preference key under which getDeviceIdentifier stores the generated identifier, in the
     * "device_helper" preferences file.
     */
    private static final String PREF_DEVICE_ID = "DEVICE_IDENTIFIER";

    /** A runnable that does nothing, for callers that must return one. */
    public static final Runnable NO_OP = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Cache for getDeviceIdentifier. It is only read or written inside that synchronized method,
     * so two threads cannot each generate and store a different identifier.
     */
    private static String sDeviceId;

    private DeviceHelper() {
    }

    /** Result of a login, username or password check; callers switch on the declaration order. */
    public enum ValidationResult {
        /**
         * VALID is first, so a caller that switches on ordinal values must keep this order.
         */
        VALID, MIN_OR_MAX_LENGTH, BAD_EMAIL_FORMAT, BAD_FORMAT
    }

    /** Result of a sign-up password check: valid, empty, too short, too long, not accepted. */
    public enum PasswordCheck {
        VALID, EMPTY, TOO_SHORT, TOO_LONG, INVALID
    }

    /** Share of the account's monthly upload allowance already used, in percent. */
    public static final class Usage {
        /**
         * Percent value, worked out in getUsage. It can go above 100 when the upload exceeds the
         * limit.
         */
        private final int amount;

        Usage(int amount) {
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }
    }

    /**
     * Both exception types extend IOException, so a catch for IOException also catches them.
     */
    public static class NetworkUnreachableException extends IOException {
        public NetworkUnreachableException(String message) {
            super(message);
        }
    }

    public static class NetworkUnavailableException extends IOException {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }

    // ---- threads

    public static boolean isMainThread() {
        // Compares the calling thread's Looper with the main Looper. A worker thread that has no
        // Looper gets null here, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isOnMainThread() {
        return isMainThread();
    }

    public static boolean isUiThread() {
        return isMainThread();
    }

    /**
     * Throws when called on the main thread. checkWorkerThread below only logs in that case and
     * lets the call go on.
     */
    public static void assertNotMainThread() {
        if (isMainThread()) {
            throw new IllegalStateException("must not run on the main thread");
        }
    }

    public static void checkWorkerThread() {
        if (isMainThread()) {
            // The new Throwable is passed only so that the log entry shows the stack of the
            // caller.
            LOG.warn("called on the main thread", new Throwable());
        }
    }

    // ---- network

    private static NetworkInfo activeNetwork(Context context) {
        // A null context falls back to the application context, which lets the no-argument
        // isNetworkUnreachable pass null.
        Context ctx = context != null ? context : Evernote.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkUnavailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network and a network that is present but not connected both count as
        // unavailable. The five network predicates below all reduce to this check.
        return info == null || !info.isConnected();
    }

    public static boolean isNetworkUnreachable(Context context) {
        return isNetworkUnavailable(context);
    }

    public static boolean isNetworkUnreachable() {
        return isNetworkUnavailable(null);
    }

    public static boolean isOffline(Context context) {
        return isNetworkUnavailable(context);
    }

    public static boolean isNoNetwork(Context context) {
        return isNetworkUnavailable(context);
    }

    public static boolean isDeviceNetworkDown(Context context) {
        return isNetworkUnavailable(context);
    }

    // ---- screen

    public static DisplayMetrics getDisplayMetrics() {
        // Reads the application's resources, so the metrics describe the whole display, not the
        // window of an activity.
        return Evernote.getAppContext().getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static float getScreenDensity() {
        return getDensity();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth() {
        return getScreenWidth();
    }

    /**
     * Unlike the other screen helpers, this reads the configuration of the given context. The
     * value is in dp and can change on rotation.
     */
    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /** Height of the activity's visible window frame, in pixels. */
    public static int getVisibleHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // If the visible frame reports a height of zero, the full screen height is returned
        // instead.
        return rect.height() > 0 ? rect.height() : getScreenHeight();
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10dp at density 1.5 gives 15, and 3dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * getDensity());
    }

    public static int dpToPixels(float dp) {
        return dpToPx(dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }

    public static int spToPx(float sp) {
        // Uses scaledDensity, so the result follows the user's font-size setting as well as the
        // screen density.
        return Math.round(sp * getDisplayMetrics().scaledDensity);
    }

    public static int pxToDp(float px) {
        // Inverse of dpToPx with rounding, so a round trip can be off by one: 5px at density 1.5
        // gives 3.33, which rounds to 3dp, and 3dp then maps back to 5px.
        return Math.round(px / getDensity());
    }

    public static int pxToDp(int px) {
        // The cast sends int arguments to the float overload instead of calling this method again.
        return pxToDp((float) px);
    }

    public static int toDp(float px) {
        return pxToDp(px);
    }

    /** Converts a height given in CSS pixels (dp) by a web page to device pixels. */
    public static int toDeviceHeight(int height) {
        return dpToPx(height);
    }

    public static boolean isTablet() {
        // The 600dp smallest-width threshold decides tablet layout. It holds in both orientations
        // because smallest width does not change on rotation.
        return Evernote.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean hasUniformPadding(View view) {
        int p = view.getPaddingLeft();
        return view.getPaddingTop() == p && view.getPaddingRight() == p && view.getPaddingBottom() == p;
    }

    /** Whether the formatting toolbar is hidden while another toolbar takes its place: on phones. */
    public static boolean shouldHideDuringToolbarSwitch() {
        return !isTablet();
    }

    // ---- keyboard

    public static void showKeyboard(View view) {
        // Focus is requested first because the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(final View view, long delayMs) {
        // Posting to the main Looper means callers on any thread may use this, and the delay lets
        // layout or focus settle before the keyboard is shown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(view);
            }
        }, delayMs);
    }

    public static void showKeyboardDelayed(View view, long delayMs) {
        showKeyboard(view, delayMs);
    }

    public static void setKeyboardFocus(View view, long delayMs) {
        showKeyboard(view, delayMs);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so any view in the same window can close the keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setMaxInputLength(TextView view, int max) {
        // setFilters replaces every filter the view already had, so other input filters on the
        // view are lost.
        view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    // ---- device and identity

    /** A stable identifier for this install, made once and kept in the app's preferences. */
    public static synchronized String getDeviceIdentifier() {
        // The first call reads the preferences; every later call returns the cached value without
        // touching storage.
        if (sDeviceId == null) {
            android.content.SharedPreferences prefs = Evernote.getAppContext()
                    .getSharedPreferences("device_helper", Context.MODE_PRIVATE);
            sDeviceId = prefs.getString(PREF_DEVICE_ID, null);
            if (sDeviceId == null) {
                // A random UUID is made only when the preferences hold none, so the identifier
                // changes only when the app's data is cleared.
                sDeviceId = UUID.randomUUID().toString();
                // apply() writes in the background. The cached field already holds the value, so
                // later calls in this process do not depend on the write finishing.
                prefs.edit().putString(PREF_DEVICE_ID, sDeviceId).apply();
            }
        }
        return sDeviceId;
    }

    public static String getDeviceId() {
        return getDeviceIdentifier();
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(Evernote.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns an empty string, never null, when the system has no ANDROID_ID.
        return id != null ? id : "";
    }

    public static String getDeviceDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The last part of the device identifier, short enough to tell this device's edits apart. */
    public static String getDeviceSuffix() {
        // A UUID has 36 characters; removing its 4 hyphens leaves 32 hex digits, and the last 8 of
        // these are returned. A shorter stored value is returned whole.
        String id = getDeviceIdentifier().replace("-", "");
        return id.length() > 8 ? id.substring(id.length() - 8) : id;
    }

    public static boolean isSamsungDevice() {
        // The match ignores case, so a manufacturer string in any letter case counts.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether a restricted (managed or child) profile runs the app. */
    public static boolean isRestricted(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Reads only the DISALLOW_MODIFY_ACCOUNTS restriction and defaults to false when it is
        // absent.
        return um != null && um.getUserRestrictions().getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
    }

    public static void logDeviceState() {
        // network= prints true when connected, the negation of isNetworkUnavailable.
        LOG.info("device: " + getDeviceDescription() + " sdk=" + Build.VERSION.SDK_INT + " screen="
                + getScreenWidth() + "x" + getScreenHeight() + " density=" + getDensity()
                + " network=" + !isNetworkUnavailable(null), null);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException when the package is not installed, and that
            // exception is the false result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    /** Whether an editing lock waits with a timeout, rather than without end; on the main thread it must. */
    public static boolean shouldLockWithTimeout() {
        return isMainThread();
    }

    // ---- passwords and login input

    public static ValidationResult validateUsername(String username) {
        // Null is reported as a length error rather than a separate case.
        if (username == null) {
            return ValidationResult.MIN_OR_MAX_LENGTH;
        }
        // Only the trimmed text is checked, so surrounding blanks are ignored and an all-blank
        // input fails the minimum length of 1.
        username = username.trim();
        if (username.contains("@")) {
            if (username.length() < MIN_EMAIL_LENGTH || username.length() > MAX_EMAIL_LENGTH) {
                return ValidationResult.MIN_OR_MAX_LENGTH;
            }
            return Patterns.EMAIL_ADDRESS.matcher(username).matches() ? ValidationResult.VALID : ValidationResult.BAD_EMAIL_FORMAT;
        }
        if (username.length() < MIN_USERNAME_LENGTH || username.length() > MAX_USERNAME_LENGTH) {
            return ValidationResult.MIN_OR_MAX_LENGTH;
        }
        return ValidationResult.VALID;
    }

    /** Login input is a user name, an e-mail address or a phone number. */
    public static ValidationResult validateLoginInput(String input) {
        return validateUsername(input);
    }

    /** Checks a password and its confirmation: length first, then that the two match. */
    public static ValidationResult validatePassword(String password, String confirmation) {
        // The raw password is measured with no trimming, and a null password counts as a length
        // error.
        if (password == null || password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
            return ValidationResult.MIN_OR_MAX_LENGTH;
        }
        // A confirmation that does not match, null included, is reported as BAD_FORMAT.
        return password.equals(confirmation) ? ValidationResult.VALID : ValidationResult.BAD_FORMAT;
    }

    /**
     * Checks a new password. The trimmed form is measured; a password whose raw form has leading or
     * trailing blanks is not accepted.
     */
    public static PasswordCheck checkPassword(String trimmed, String raw) {
        // The order of checks sets which error is reported: empty, then too short, then too long,
        // and blanks around the raw text last.
        if (TextUtils.isEmpty(trimmed)) {
            return PasswordCheck.EMPTY;
        }
        if (trimmed.length() < MIN_PASSWORD_LENGTH) {
            return PasswordCheck.TOO_SHORT;
        }
        if (trimmed.length() > MAX_PASSWORD_LENGTH) {
            return PasswordCheck.TOO_LONG;
        }
        // For example, raw "  secret1 " trims to "secret1", which has 7 characters and passes the
        // length checks, but differs from raw, so the result is INVALID.
        return trimmed.equals(raw) ? PasswordCheck.VALID : PasswordCheck.INVALID;
    }

    /** SHA-256 of the passcode, as lowercase hex. */
    public static String hashPasscode(String passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Hashes the UTF-8 bytes of the passcode, so the result does not depend on the
            // platform's default charset. A null passcode throws a NullPointerException here.
            byte[] hash = digest.digest(passcode.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking gives an int from 0 to 255, so each byte becomes exactly two hex digits
                // and the 32-byte digest becomes 64 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // SHA-256 and UTF-8 are always present on Android, so this is reported as an unchecked
            // state error rather than returned to callers.
            throw new IllegalStateException(e);
        }
    }

    public static String encodePasscode(String passcode) {
        return hashPasscode(passcode);
    }

    /** Whether a cookie header holds the given token as one of its values. */
    public static boolean containsToken(String cookie, String token) {
        if (cookie == null || TextUtils.isEmpty(token)) {
            return false;
        }
        // Each part is split on its first '=' and only the value after it is compared with the
        // token. For "a=x; b=tok" with token "tok", the second part matches. A part with no '=' is
        // compared whole, and cookie names are never matched.
        for (String part : cookie.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (token.equals(eq >= 0 ? p.substring(eq + 1) : p)) {
                return true;
            }
        }
        return false;
    }

    // ---- login

    public static boolean ensureLoggedIn(Activity activity, int requestCode, boolean fromThirdParty) {
        return ensureLoggedIn(activity, requestCode, fromThirdParty, null, true);
    }

    /**
     * Returns true when an account is signed in. Otherwise it opens the landing screen (carrying
     * the intent to run after login, if any) and returns false; with finish set the caller closes.
     */
    public static boolean ensureLoggedIn(Activity activity, int requestCode, boolean fromThirdParty, Intent next,
                                         boolean finish) {
        // The account manager is asked first; when an account is active, nothing is started and
        // nothing is finished.
        if (AppLocator.accountManager().hasActiveAccount()) {
            return true;
        }
        startLoginActivity(activity, requestCode, fromThirdParty, next);
        // A caller reached from a third party is never finished, even with finish set. This leaves
        // that caller's task in place while login runs.
        if (finish && activity != null && !fromThirdParty) {
            activity.finish();
        }
        return false;
    }

    public static boolean ensureLoggedInForIntent(Activity activity, int requestCode, boolean fromThirdParty, Intent next) {
        return ensureLoggedIn(activity, requestCode, fromThirdParty, next, false);
    }

    /** Whether the intent may start now: true when signed in, else the landing screen opens first. */
    public static boolean canStartIntent(Activity activity, int requestCode, boolean fromThirdParty, Intent next) {
        return ensureLoggedIn(activity, requestCode, fromThirdParty, next, false);
    }

    public static void startLoginActivity(Activity activity, int requestCode, boolean fromThirdParty) {
        startLoginActivity(activity, requestCode, fromThirdParty, null);
    }

    private static void startLoginActivity(Activity activity, int requestCode, boolean fromThirdParty, Intent next) {
        // With no activity, the application context starts the landing screen.
        Context context = activity != null ? activity : Evernote.getAppContext();
        Intent intent = new Intent(context, LandingActivityV7.class);
        if (next != null) {
            // The intent to run after login travels as EXTRA_INTENT, so the landing screen can
            // start it once login succeeds.
            intent.putExtra(Intent.EXTRA_INTENT, next);
        }
        intent.putExtra("EXTRA_FROM_THIRD_PARTY", fromThirdParty);
        // A result comes back only when there is an activity and requestCode is zero or more.
        // Otherwise NEW_TASK is added, because a start from a non-activity context needs it.
        if (activity != null && requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the page that tells about the paid levels. */
    public static void showLearnMore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.obnevio.com/premium"));
        // The page is opened only if some app can handle the view intent. Without this check,
        // startActivity would throw ActivityNotFoundException on a device with no browser.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /** Upload used this month as a percent of the account's upload allowance. */
    public static Usage getUsage(AppAccountInfo info) {
        long limit = info.getUploadLimit();
        long used = info.getUploaded();
        // Multiplying before dividing keeps precision: 250 used of a 1000 limit gives 25. A limit
        // of zero or less gives 0 rather than dividing by zero.
        return new Usage(limit <= 0 ? 0 : (int) (used * 100 / limit));
    }

    public static void updateSyncStatus(Intent intent) {
        LOG.debug("sync status: " + intent.getAction() + " " + intent.getExtras(), null);
    }

    // ---- clipboard

    public static boolean copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false when the clipboard service is missing or the text is null, and nothing is
        // copied in either case.
        if (cm == null || text == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    public static void copyToClipboard(Context context, String text) {
        copyText(context, text);
    }

    // ---- uris and mime types

    public static boolean isEvernoteUri(Uri uri) {
        return uri != null && PROVIDER_AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isNoteContentUri(Uri uri) {
        // "notes" may appear at any place in the path, not only as the first segment.
        return isEvernoteUri(uri) && uri.getPathSegments().contains("notes");
    }

    public static boolean isResourceUri(Uri uri) {
        return isEvernoteUri(uri) && uri.getPathSegments().contains("resources");
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme());
    }

    public static boolean isLocalUri(Uri uri) {
        // Counts file-scheme URIs and the app's own provider URIs as local. Other content URIs are
        // not.
        return uri != null && ("file".equals(uri.getScheme()) || isEvernoteUri(uri));
    }

    public static boolean isLocalFileUri(String uri) {
        return uri != null && (uri.startsWith("file://") || uri.startsWith("/"));
    }

    public static boolean isExternalLink(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        // The scheme is compared ignoring case. A null URI or a URI with no scheme gives false,
        // because equalsIgnoreCase(null) is false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static String getUriMimeType(Uri uri) {
        if (uri == null) {
            return null;
        }
        // For content URIs, the type reported by the provider wins; the extension is used only
        // when the provider gives none, and it is the only source for other schemes.
        if (isContentUri(uri)) {
            String type = Evernote.getAppContext().getContentResolver().getType(uri);
            if (type != null) {
                return type;
            }
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // The extension is lowercased with Locale.US, so ".JPG" maps the same as ".jpg" under any
        // device locale.
        return TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }

    private static boolean mimeStarts(Uri uri, String prefix) {
        String type = getUriMimeType(uri);
        return type != null && type.startsWith(prefix);
    }

    public static boolean isImageUri(Uri uri) {
        return mimeStarts(uri, "image/");
    }

    public static boolean isVideoUri(Uri uri) {
        return mimeStarts(uri, "video/");
    }

    public static boolean isAudioUri(Uri uri) {
        return mimeStarts(uri, "audio/");
    }

    public static boolean isVideoFilePath(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return type != null && type.startsWith("video/");
    }

    // ---- files

    private static File tempDir() {
        File dir = new File(Evernote.getAppContext().getCacheDir(), "temp");
        // A failure to create the folder is only logged; the folder is returned anyway, so later
        // writes into it can fail.
        if (!dir.exists() && !dir.mkdirs()) {
            LOG.warn("could not make " + dir, null);
        }
        return dir;
    }

    public static File getTempFile() {
        // Each call gives a new random name in the temp folder. The file itself is not created.
        return new File(tempDir(), UUID.randomUUID().toString());
    }

    public static File newTempFile() {
        return getTempFile();
    }

    /** A file of that name in the temp folder; when unique is set an existing one gets a new name. */
    public static File getTempFile(String name, boolean unique) {
        File file = new File(tempDir(), name);
        if (unique && file.exists()) {
            // The new name puts a UUID before the original name and is not checked again; without
            // unique, an existing file of that name is returned as is.
            file = new File(tempDir(), UUID.randomUUID() + "_" + name);
        }
        return file;
    }

    public static File createFile(String name) {
        return getTempFile(name, true);
    }

    public static File createResourceFile(String name, String extension) {
        String fileName = TextUtils.isEmpty(extension) ? name : name + "." + extension;
        return getTempFile(fileName, true);
    }

    public static Uri createTempFileUri(String name, String mimeType, boolean unique) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        String fileName = TextUtils.isEmpty(name) ? UUID.randomUUID().toString() : name;
        // The extension for the MIME type is added only when the name lacks it: "scan" with
        // application/pdf becomes "scan.pdf", while "scan.pdf" is kept.
        if (!TextUtils.isEmpty(ext) && !fileName.endsWith("." + ext)) {
            fileName = fileName + "." + ext;
        }
        return Uri.fromFile(getTempFile(fileName, unique));
    }

    public static Uri createTempImageUri(boolean unique) {
        // The name goes down only to the second, so two calls in the same second give the same
        // name unless unique is set.
        return createTempFileUri("IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()), "image/jpeg", unique);
    }

    public static Uri buildFileUri(String name, String mimeType, boolean unique) {
        return createTempFileUri(name, mimeType, unique);
    }

    /** A name for a new recording: the date and time it starts. */
    public static String createRecordingName() {
        // Uses dots between time parts, so the name has no colons, and it follows the device
        // locale, unlike the US-locale temp image names.
        return new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault()).format(new Date());
    }

    public static String getFriendlySize(long bytes) {
        // Values under 1024, negative values included, are shown as plain bytes.
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes / 1024.0;
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB: 1536 gives "1.5 KB",
        // and 3,145,728 gives "3.0 MB". Sizes beyond TB stay in TB with a larger number.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    public static String formatSize(long bytes) {
        return getFriendlySize(bytes);
    }

    // ---- bitmaps

    /** JPEG bytes of the bitmap, lowering the quality until they fit maxBytes (or quality reaches 10). */
    public static byte[] compressToBytes(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The quality steps go 100, 90 and so on down to 10, so there are at most ten
        // compressions. At quality 10 the loop stops even if the output is still larger than
        // maxBytes.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            // reset() drops the previous attempt so that size() measures only the newest
            // compression.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /** The bitmap scaled down until its pixel data fits maxBytes. */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxBytes) {
        int bytes = bitmap.getByteCount();
        if (bytes <= maxBytes) {
            return bitmap;
        }
        // Both sides are scaled by the square root so that the area, and so the byte count,
        // shrinks by the ratio. A bitmap of 3,200,000 bytes at 1000x800 with maxBytes 800,000 gets
        // a scale of 0.5 and becomes 500x400.
        double scale = Math.sqrt((double) maxBytes / bytes);
        // Truncation can make the result a little smaller than the target, and each side is kept
        // at least 1 pixel.
        int w = Math.max(1, (int) (bitmap.getWidth() * scale));
        int h = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    // ---- location

    /** Name of the place at that point, or null when the geocoder has none. */
    public static String getLocationName(Context context, double latitude, double longitude) {
        try {
            // Only the first match is used. The locality is preferred, the admin area is the
            // fallback, and null results when both are missing.
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                return a.getLocality() != null ? a.getLocality() : a.getAdminArea();
            }
        } catch (Exception e) {
            LOG.warn("getLocationName failed", e);
        }
        return null;
    }

    /** Decimal places worth keeping for a box of this east-west width. */
    public static int locationPrecision(double east, double west) {
        double width = Math.abs(east - west);
        if (width <= 0) {
            // A width of zero gives the full 6 decimal places.
            return 6;
        }
        // One more decimal than the place of the width's first significant digit, clamped to 0 to
        // 6. A width of 0.5 gives 2, a width of 2 gives 1, and a width of 500 gives 0.
        int digits = (int) Math.ceil(-Math.log10(width)) + 1;
        return Math.max(0, Math.min(6, digits));
    }

    // ---- misc

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    // ---- database

    public static void copyCursorToValues(Cursor cursor, ContentValues values) {
        // Copies the row at the cursor's current position, so the cursor must already point at a
        // row.
        DatabaseUtils.cursorRowToContentValues(cursor, values);
    }

    /** Drops the columns that tie a note to a shared notebook, before it becomes a personal note. */
    public static void stripRestrictions(AbstractAccount account, ContentValues values) {
        values.remove("note_restrictions");
        values.remove("linked_notebook_guid");
    }

    /**
     * Writes the collected rows once there are enough of them, or whenever force is set, and
     * empties the list. Returns the number of rows written.
     */
    public static int bulkInsert(AbstractAccount account, List<ContentValues> values, boolean force, Uri uri) {
        // Without force, fewer than 50 rows are left untouched and 0 is returned. With force, any
        // non-empty list is written; null or empty always gives 0.
        if (values == null || values.isEmpty() || (!force && values.size() < BATCH_SIZE)) {
            return 0;
        }
        // The whole list goes to the account's sync-state provider in one call, and the count
        // comes from that provider.
        int count = account.getSyncStateProvider().bulkInsert(uri, values.toArray(new ContentValues[0]));
        // The list is cleared only after the insert returns, so a throwing insert leaves the rows
        // in place. Callers reuse the same list for the next batch.
        values.clear();
        return count;
    }

    public static int insertBatch(AbstractAccount account, List<ContentValues> values, boolean force, Uri uri) {
        return bulkInsert(account, values, force, uri);
    }

    public static int applyValues(AbstractAccount account, List<ContentValues> values, boolean force, Uri uri) {
        return bulkInsert(account, values, force, uri);
    }

    public static int insertAppData(AbstractAccount account, List<ContentValues> values, boolean force, Uri uri) {
        return bulkInsert(account, values, force, uri);
    }

    /**
     * The intent that makes a task of the note in the helper's row with the device's task app
     * (Motorola's taskify): the note's title as the subject, its link as the text.
     */
    public static Intent createTaskIntent(AbstractAccount account, NoteListHelper helper, int row, String linkedNotebookGuid) {
        String guid = helper.getGuid(row);
        // A non-null linkedNotebookGuid chooses the linked-notes URI; the guid itself is not used,
        // only the note's guid from the row is appended.
        Uri noteUri = Uri.withAppendedPath(linkedNotebookGuid != null ? NoteProviderUris.LinkedNotes.CONTENT_URI
                : NoteProviderUris.Notes.CONTENT_URI, guid);
        return new Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY")
                .putExtra(Intent.EXTRA_SUBJECT, helper.getTitle(row))
                .putExtra(Intent.EXTRA_TEXT, noteUri.toString());
    }
}

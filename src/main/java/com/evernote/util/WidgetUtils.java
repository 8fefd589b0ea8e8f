/*
 * Helpers shared by the home-screen widgets and the activities they launch. createWidgetIntent and
 * createIntentForNoteType map a widget type or quick-note kind to an app action string.
 * putNotebookGuid, copyNotebookExtras and getNotebookGuid carry the target notebook in one of two
 * extras, and addSettingsPendingIntent wires a widget's settings button. Account checks stop a
 * widget placed by another user from acting, sending its settings click to a toast broadcast
 * instead. Other helpers read a note's snippet and thumbnail and enable or disable the stub widget
 * component according to where the app is installed.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.ui.skittles.SkittleConfig;
import com.evernote.widget.Stub4x2WidgetActivity;
import com.evernote.widget.WidgetSettingsValues;
import com.evernote.widget.Widget4x1SettingsActivity;
import com.evernote.widget.Widget4x2SettingsActivity;
import com.obnevio.voicenote.R;
import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WidgetUtils {
    protected static final TaggedLogger logger;

    static {
        String simpleName = WidgetUtils.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * Enables the stub widget when the app is installed on the SD card and disables it when the app
     * is installed on internal device storage.
     */
    public static void updateStubWidgetState(Context context) {
        // Any failure, such as a PackageManager error, is swallowed unlogged and leaves the
        // component setting as it was.
        try {
            logger.debug("checkIfStubWidgetNeeded ...", null);
            long start = System.currentTimeMillis();
            final ApplicationInfo appInfo = context.getApplicationInfo();
            PackageManager pm = context.getPackageManager();
            // Only a sourceDir starting with "/data/" counts as internal and only "/mnt/" or
            // "/sdcard/" as external; any other path changes nothing. Each branch acts only when
            // the current state differs, so repeated calls are cheap no-ops.
            final ComponentName stubWidget = new ComponentName(context, Stub4x2WidgetActivity.class);

            // App is on internal device storage and the stub widget is enabled
            if (appInfo.sourceDir.startsWith("/data/") &&
                    pm.getComponentEnabledSetting(stubWidget) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {

                logger.debug("App is installed on internal device storage. Disabling stub widget", null);
                // DONT_KILL_APP lets the app toggle its own component without the system stopping
                // the running process.
                pm.setComponentEnabledSetting(stubWidget,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);

            }
            // App is on external storage and the stub widget is not enabled
            else if ((appInfo.sourceDir.startsWith("/mnt/") ||
                    appInfo.sourceDir.startsWith("/sdcard/")) &&
                    pm.getComponentEnabledSetting(stubWidget) != PackageManager
                            .COMPONENT_ENABLED_STATE_ENABLED) {

                logger.debug("App is installed on the SD card. Enabling stub widget", null);
                pm.setComponentEnabledSetting(stubWidget,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);

            }
            logger.debug("... took " + (System.currentTimeMillis() - start), null);
        } catch (Throwable throwable) {
            // ignored
        }

    }

    /**
     * The widget providers' hook when widgets are placed or removed, and the app start's: the stub
     * widget follows the install location ({@link #updateStubWidgetState}).
     */
    public static void updateWidgetsState(Context context, boolean appStarted) {
        updateStubWidgetState(context);
    }

    /** A note's snippet row: its text, and the mime type of the resource that stands for it. */
    public static class SnippetInfo {
        public String text;
        /** The mime type ("audio/..." shows the audio icon); the same as {@link #mimeType}. */
        public String summary;
        public String mimeType;
    }

    /** The snippet row of a note, empty when it has none. */
    public static SnippetInfo getSnippet(AbstractAccount account, boolean isLinked, String guid) {
        // Returned even on failure or when no row matches, with all fields left null.
        SnippetInfo info = new SnippetInfo();
        android.database.Cursor cursor = null;
        try {
            // The linked flag picks the snippets URI; the projection order fixes the column
            // indexes 0 and 1 read below, and only the first matching row is used.
            cursor = account.getNotebookProvider().query(
                    isLinked ? NoteProviderUris.Snippets.LINKED_CONTENT_URI : NoteProviderUris.Snippets.snippets,
                    new String[]{"snippet", "mime_type"}, "note_guid=?", new String[]{guid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                info.text = cursor.getString(0);
                info.mimeType = cursor.getString(1);
                info.summary = info.mimeType;
            }
        } catch (Exception e) {
            logger.error("getSnippet - " + guid, e);
        } finally {
            // Closed in finally so the cursor is released on both the success and the exception
            // paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /** Whether a thumbnail can be made for a resource of this mime type (an image or a PDF). */
    public static boolean startsWithKnownPrefix(String mimeType) {
        // A null mime type is treated as unsupported rather than throwing.
        return mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("application/pdf"));
    }

    /** The note's thumbnail at the given size ({@code debrand} changes nothing: it is the note's own). */
    public static android.graphics.Bitmap getThumbnail(AbstractAccount account, String guid, boolean debrand,
                                                       int width, int height) {
        // Whether the note is linked is looked up from the account's helper store rather than
        // passed in by the caller.
        boolean linked = account.getHelperStore().isLinkedNote(guid);
        return NoteThumbnails.getThumbnail(Evernote.getAppContext(), guid, linked, width, height,
                null, null, -1, false, account);
    }

    /** The list type's name as the widget tracker reads it ("last_viewed", "notebook"...). */
    @Nullable
    public static String getNoteListTypeName(int noteListType) {
        // An unknown list-type number yields null; Locale.US keeps the lowercase name stable on
        // devices with locale-specific casing rules.
        com.evernote.widget.WidgetNoteListType type = com.evernote.widget.WidgetNoteListType.getNoteListType(noteListType);
        return type == null ? null : type.name().toLowerCase(java.util.Locale.US);
    }

    public static void copyNotebookExtras(Intent source, Intent dest) {
        // Each extra is copied only if present, so a missing source extra leaves any existing
        // value in dest untouched, and both keys may end up set.
        if (source.hasExtra("LINKED_NOTEBOOK_GUID")) {
            dest.putExtra("LINKED_NOTEBOOK_GUID",
                    source.getStringExtra("LINKED_NOTEBOOK_GUID"));
        }

        if (source.hasExtra("NOTEBOOK_GUID")) {
            dest.putExtra("NOTEBOOK_GUID",
                    source.getStringExtra("NOTEBOOK_GUID"));
        }
    }

    /**
     * 将插件的通笔记本id 插入到 intent
     */
    public static void putNotebookGuid(Intent intent, WidgetSettingsValues settings) {
        // A null intent, null settings or null notebook guid makes this a no-op; the linked flag
        // decides which single key is written.
        if (intent != null && settings != null && settings.saveInNotebookGuid != null) {
            if (settings.saveInNotebookIsLinked)
                intent.putExtra("LINKED_NOTEBOOK_GUID", settings.saveInNotebookGuid);
            else
                intent.putExtra("NOTEBOOK_GUID", settings.saveInNotebookGuid);
        }
    }

    /**
     * Finishes the activity if the account stored in the widget intent isn't the current user's.
     *
     * @param i        The intent we inspecting for an account
     * @param activity The activity to end if the account doesn't match
     * @return true if the activity was finished, false otherwise
     */
    public static boolean finishIfNotOwnedByCurrentUser(Intent i, Activity activity) {
        final AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(i);
        // True when some account is signed in but the intent carries none or one that is not open.
        final boolean accountRemoved = isNotCurrentUser(account);

        if (accountRemoved) {
            // Current user is different from the one that placed the widget
            final Context ctx = Evernote.getAppContext();
            final Resources res = ctx.getResources();
            final String toastMsg = res.getString(R.string.widget_not_placed_by_current_user);

            // Shown on the application context so the toast stays visible after the activity
            // finishes.
            Toast.makeText(ctx, toastMsg, Toast.LENGTH_LONG).show();
            activity.finish();
            return true;
        }

        return false;
    }

    public static Intent createWidgetIntent(int widgetType, WidgetSettingsValues settings) {
        Intent intent = new Intent();
        String action = null;
        // NEW_TASK with CLEAR_TASK stays only for types 0 and 4; every other mapped type replaces
        // it with NEW_TASK alone, and an unmapped type gets no action and no flags but still
        // receives the extras below.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

        switch (widgetType) {
            case 0:
                action = "com.obnevio.voicenote.widget.action.CREATE_QUICK_NOTE";
                break;
            case 1:
                action = "com.obnevio.voicenote.widget.action.NEW_SNAPSHOT";
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;
            case 2:
                action = "com.obnevio.voicenote.widget.action.NEW_VOICE_NOTE";
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;
            case 3:
                action = "com.obnevio.voicenote.widget.action.NEW_HANDWRITING";
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;
            case 4:
                action = "com.obnevio.voicenote.widget.action.CREATE_NEW_QUICK_REMINDER";
                break;
            case 5:
                action = "com.obnevio.voicenote.widget.action.CREATE_NEW_NOTE";
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;
            case 9:
                action = "com.obnevio.voicenote.action.SEARCH";
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;
            case 11:
                action = "com.obnevio.voicenote.widget.action.NEW_ATTACHMENT";
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;
            case 14:
                action = "com.obnevio.voicenote.widget.action.NEW_QUICK_SNAPSHOT";
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;
            case 15:
                action = "com.obnevio.voicenote.widget.action.WIDGET_OCR";
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;
        }

        if (action != null) {
            intent.setAction(action).addFlags(flags);
        }
        putNotebookGuid(intent, settings);

        // settings must be non-null here: unlike putNotebookGuid above, this dereferences
        // settings.account.
        AppLocator.accountManager().putAccount(intent, settings.account);
        intent.putExtra("WIDGET_TYPE", WidgetTracker.getWidgetNameForSettings(settings));
        AppLocator.accountManager().putAccount(intent, settings.account);
        return intent;
    }

    public static PendingIntent createToastPendingIntent() {
        final Context ctx = Evernote.getAppContext();
        final Resources res = ctx.getResources();
        final String toastMsg = res.getString(R.string.widget_not_placed_by_current_user);

        // Broadcast to ToastUtils with the message and duration as extras, so the toast can be
        // shown from a widget click without opening any activity.
        Intent toastIntent = new Intent(Evernote.getAppContext(), ToastUtils.class);
        toastIntent.setAction("com.evernote.util.TOAST");
        // The cast selects the CharSequence overload of putExtra, so the receiver has to read
        // EXTRA_MSG as a CharSequence.
        toastIntent.putExtra("EXTRA_MSG", (CharSequence) toastMsg);
        toastIntent.putExtra("EXTRA_DURATION", Toast.LENGTH_LONG);

        // Request code 0 and FLAG_UPDATE_CURRENT mean every widget shares one PendingIntent, with
        // each call refreshing its extras.
        return PendingIntent.getBroadcast(
                Evernote.getAppContext(), 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    public static String getNotebookGuid(Intent intent) {
        // LINKED_NOTEBOOK_GUID is checked first, so when both extras are present the linked guid
        // wins; with neither present the result is null.
        List<String> notebookGuidExtras = new ArrayList<String>(Arrays.asList(
                "LINKED_NOTEBOOK_GUID", "NOTEBOOK_GUID"));

        for (final String extra : notebookGuidExtras) {
            if (intent.hasExtra(extra)) {
                return intent.getStringExtra(extra);
            }
        }
        return null;
    }

    public static void addSettingsPendingIntent(
            final Context context, final RemoteViews rv, final WidgetSettingsValues settings, final int id) {
        // Only a null context is handled here; rv and settings are dereferenced further down.
        if (context == null) {
            logger.error("Unexpected null values in addSettingsPendingIntent() context:" + context + " views:" + rv + " values:" + settings, null);
            return;
        }

        // A widget placed by a user who is no longer current gets the shared toast instead of its
        // settings screen.
        if (isWidgetForOtherUser(settings)) {
            rv.setOnClickPendingIntent(id, createToastPendingIntent());
            return;
        }

        Intent settingsIntent = new Intent();
        CommonUtils.setWidgetId(settingsIntent, settings.widgetId);
        Class<? extends Activity> settingsActivityClass = null;
        // Only types 0 and 3 have a settings activity mapped: 4x1 and 4x2 respectively.
        switch (settings.type) {
            case 0:
                settingsActivityClass = Widget4x1SettingsActivity.class;
                break;
            case 3:
                settingsActivityClass = Widget4x2SettingsActivity.class;
                break;
        }
        settingsIntent.setClass(context, settingsActivityClass);
        // Tells the settings screen, for tracking, which widget's button was pressed.
        settingsIntent.putExtra("settings_button_clicked", WidgetTracker.getWidgetNameForSettings(settings));

        AppLocator.accountManager().putAccount(settingsIntent, settings.account);

        // The widget id is the request code, so each widget keeps its own PendingIntent slot and
        // FLAG_UPDATE_CURRENT refreshes only that widget's extras.
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(
                context, settings.widgetId, settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                , PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(id, settingsPendingIntent);

    }

    public static Drawable getWidgetAppIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        Drawable widgetAppIcon;
        try {
            // The icon comes from a separate widget app package; when it is not installed the
            // lookup throws and null is returned.
            PackageInfo info = pm.getPackageInfo("com.evernote.widget", 0);
            widgetAppIcon = info.applicationInfo.loadIcon(pm);
        } catch (Exception e) {
            logger.debug("getWidgetAppIcon() - Widget App is NOT installed", null);
            widgetAppIcon = null;
        }
        return widgetAppIcon;
    }

    @Nullable
    public static Intent createIntentForNoteType(Context context, Intent intent, QuickNoteSkittle macro) {
        // The mapping follows QuickNoteSkittle's declaration order, so reordering or inserting
        // constants changes which action each kind gets. Ordinal 3 is handed to SkittleConfig and
        // returned as built, and any ordinal not listed is logged and yields null. The caller's
        // intent is modified and returned, not copied.
        String action = null;

        // cases are QuickNoteSkittle ordinals
        switch (macro.ordinal()) {
            case 0:
                action = "com.obnevio.voicenote.widget.action.CREATE_NEW_NOTE";
                break;
            case 2:
                action = "com.obnevio.voicenote.widget.action.NEW_VOICE_NOTE";
                break;
            case 3:
                return SkittleConfig.buildIntent(context, intent, macro, false, false);
            case 5:
                action = "com.obnevio.voicenote.widget.action.NEW_SNAPSHOT";
                break;
            case 6:
                action = "com.obnevio.voicenote.widget.action.NEW_HANDWRITING";
                break;
            case 7:
                action = "com.obnevio.voicenote.widget.action.WIDGET_OCR";
                break;
            case 12:
                action = "com.obnevio.voicenote.widget.action.NEW_SPEECH_TO_TEXT_NOTE";
                break;
        }

        if (action != null) {
            // NEW_TASK is added because the launch may come from outside an activity context, such
            // as a widget.
            intent.setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            logger.error("For note type:" + macro.getString() + ", unable to construct intent, returning null", null);
            return null;
        }

        return intent;
    }

    //region Login-related

    /**
     * Indicates whether or not the provided widget has a valid account.
     *
     * @param widgetConfig The widget's config.
     */
    public static boolean hasValidAccount(@Nullable WidgetSettingsValues widgetConfig) {
        // True only for a non-null config whose account is non-null and reports isLocalOnly().
        if (null != widgetConfig &&
                null != widgetConfig.account &&
                widgetConfig.account.isLocalOnly()) {
            return true;
        }
        return false;
    }

    /**
     * Every action a widget intent may carry, including several that the two builders above never
     * set; the set cannot be modified after class load.
     */
    private static final Set<String> widgetActions = Collections.unmodifiableSet(
            new HashSet<String>() {{
                add("com.obnevio.voicenote.widget.action.CREATE_NEW_NOTE");
                add("com.obnevio.voicenote.widget.action.CREATE_NEW_NOTE_NO_UI");
                add("com.obnevio.voicenote.widget.action.CREATE_QUICK_NOTE");
                add("com.obnevio.voicenote.widget.action.NEW_SNAPSHOT");
                add("com.obnevio.voicenote.widget.action.NEW_PAGE_CAMERA_SNAPSHOT");
                add("com.obnevio.voicenote.widget.action.NEW_SPEECH_TO_TEXT_NOTE");
                add("com.obnevio.voicenote.widget.action.NEW_QUICK_SNAPSHOT");
                add("com.obnevio.voicenote.widget.action.NEW_VIDEO_NOTE");
                add("com.obnevio.voicenote.widget.action.NEW_VOICE_NOTE");
                add("com.obnevio.voicenote.widget.action.NEW_SKITCH_NOTE");
                add("com.obnevio.voicenote.widget.action.NEW_ATTACHMENT");
                add("com.obnevio.voicenote.widget.action.CREATE_NEW_QUICK_REMINDER");
                add("com.obnevio.voicenote.widget.action.NEW_HANDWRITING");
                add("com.obnevio.voicenote.widget.action.WIDGET_NEW_BIZ_CARD_NOTE");
                add("com.obnevio.voicenote.widget.action.WIDGET_OCR");

            }});

    public static boolean isWidgetAction(Intent i) {
        String action = i.getAction();
        // A null action counts as not a widget action.
        if (action != null && widgetActions.contains(action)) {
            return true;
        }
        return false;
    }

    public static boolean isNotCurrentUser(AbstractAccount account) {
        boolean res = false;

        // With nobody signed in this returns false even for a null account, so widgets are flagged
        // only when a different user is active.
        if (AppLocator.accountManager().hasAccount() && (account == null || !account.isOpen())) {
            res = true;
        }
        return res;
    }

    public static boolean isWidgetForOtherUser(WidgetSettingsValues values) {
        // Null settings are treated like a missing account.
        return isNotCurrentUser(values != null ? values.account : null);
    }

    //endregion Login-related
}

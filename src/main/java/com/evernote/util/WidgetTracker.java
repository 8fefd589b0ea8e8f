/*
 * Reports home-screen widget activity to analytics through EventTracker2. Static helpers turn
 * widget settings, launch intents, list view options and action bar edits into events or custom
 * dimensions. onReceive turns widget status broadcasts into the WIDGET_STATUS and WIDGET_LIST_TYPE
 * dimensions. Each broadcast carrying extras sets or clears both dimensions, so the latest such
 * broadcast decides their values.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.common.util.AppInstaller;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.analytics2.AnalyticsKey;
import com.evernote.ui.ViewOptionsHelper;
import com.evernote.widget.WidgetActionsSettingsActivity;
import com.evernote.widget.WidgetSettingsCache;
import com.evernote.widget.WidgetSettingsValues;

import java.util.ArrayList;
import java.util.LinkedList;

public class WidgetTracker extends BroadcastReceiver {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(WidgetTracker.class);

    /**
     * Each kind pairs with a widget provider class name that is searched for in broadcasts.
     * Declaration order is the search order in onReceive, where the first match wins, so
     * reordering changes the reported label.
     */
    enum WidgetKind {
        GRID("com.evernote.widget.EvernoteWidgetProviderGrid"),
        LIST("com.evernote.widget.EvernoteWidgetListProvider"),
        SNIPPET("com.evernote.widget.EvernoteWidgetWSnippetProvider"),
        BAR("com.evernote.widget.EvernoteWidgetProvider"),
        BUTTON("com.evernote.widget.EvernoteWidgetProvider1x1");

        protected final String className;

        WidgetKind(String className) {
            this.className = className;
        }
    }

    @Nullable
    public static String getWidgetNameForId(Context context, int mWrapperWidgetID) {
        // Resolves the widget id through WidgetSettingsCache and names the result; if the cache
        // yields null, the result is null and an error is logged.
        WidgetSettingsValues wsv = WidgetSettingsCache.getSettings(context, mWrapperWidgetID);
        return getWidgetNameForSettings(wsv);
    }

    @Nullable
    public static String getWidgetNameForSettings(WidgetSettingsValues widgetSettingsValues) {
        if (widgetSettingsValues == null) {
            LOG.error("WidgetSettingsValues passed in was null", null);
            return null;
        }

        String widgetSize = null;
        // Only sizes 12, 13 and 0 have names, e.g. 13 gives widget_4x2; any other size returns
        // null without a log entry.
        switch (widgetSettingsValues.size) {
            case 12:
                widgetSize = "widget_4x1";
                break;
            case 13:
                widgetSize = "widget_4x2";
                break;
            case 0:
                widgetSize = "widget_button";
                break;
        }
        return widgetSize;
    }

    public static void trackWidgetNotInstalled(final Context context) {
        // The dimension is only written when the widget app is missing; an installed app leaves it
        // as set elsewhere.
        if (!AppInstaller.isAppInstalled(context, AppInstaller.AppId.EVERNOTE_WIDGET)) {
            LOG.debug("Set custom dim WidgetStatus: no_widget_installed", null);
            EventTracker2.setDimension(AnalyticsKey.WIDGET_STATUS, "no_widget_installed");
        }
    }

    public static void trackListViewOptions(final int viewOptions) {
        LOG.debug("widget-analytics widget list view options changed from the default", null);

        // Options are added in the fixed order text, tag, images and joined with underscores, e.g.
        // text plus images gives change_list_view_option_text_images; with none set, the label
        // ends in a bare underscore.
        LinkedList<String> activatedOptions = new LinkedList<>();
        if (ViewOptionsHelper.isTextOption(viewOptions))
            activatedOptions.add("text");

        if (ViewOptionsHelper.isTagOption(viewOptions))
            activatedOptions.add("tag");

        if (ViewOptionsHelper.isImagesOption(viewOptions))
            activatedOptions.add("images");

        String activatedOptionsList = TextUtils.join("_", activatedOptions);
        LOG.debug("widget-analytics list view options were changed: " + activatedOptionsList, null);
        EventTracker2.trackEvent("widget", "customize_list", "change_list_view_option_" + activatedOptionsList);
    }

    public static void trackNewNote(Intent intent) {
        if (intent.getAction() != null) {
            String gaAction = null;

            String widgetAction = intent.getAction();
            // Two different actions, CREATE_NEW_NOTE_NO_UI and CREATE_QUICK_NOTE, report the same
            // QUICK_NOTE tracker action.
            switch (widgetAction) {
                case "com.obnevio.voicenote.widget.action.CREATE_NEW_NOTE":
                    gaAction = WidgetActionsSettingsActivity.WidgetAction.TEXT_NOTE.getTrackerAction();
                    break;

                case "com.obnevio.voicenote.widget.action.CREATE_NEW_NOTE_NO_UI":
                    gaAction = WidgetActionsSettingsActivity.WidgetAction.QUICK_NOTE.getTrackerAction();
                    break;

                case "com.obnevio.voicenote.widget.action.CREATE_NEW_QUICK_REMINDER":
                    gaAction = WidgetActionsSettingsActivity.WidgetAction.REMINDER.getTrackerAction();
                    break;

                case "com.obnevio.voicenote.widget.action.NEW_ATTACHMENT":
                    gaAction = WidgetActionsSettingsActivity.WidgetAction.ATTACHMENT.getTrackerAction();
                    break;

                case "com.obnevio.voicenote.widget.action.NEW_HANDWRITING":
                    gaAction = WidgetActionsSettingsActivity.WidgetAction.HANDWRITING.getTrackerAction();
                    break;

                case "com.obnevio.voicenote.widget.action.NEW_SNAPSHOT":
                    gaAction = WidgetActionsSettingsActivity.WidgetAction.CAMERA.getTrackerAction();
                    break;

                case "com.obnevio.voicenote.widget.action.NEW_VOICE_NOTE":
                    gaAction = WidgetActionsSettingsActivity.WidgetAction.AUDIO.getTrackerAction();
                    break;

                case "com.obnevio.voicenote.widget.action.CREATE_QUICK_NOTE":
                    gaAction = WidgetActionsSettingsActivity.WidgetAction.QUICK_NOTE.getTrackerAction();
                    break;
            }


            // An action not handled by the switch is logged as a warning; only NEW_QUICK_SNAPSHOT
            // then gets a fixed label, and every other unknown action sends no event.
            if (gaAction == null) {
                LOG.warn("trackNewNote - hit legacy block for widgetAction = " + widgetAction, null);
                if ("com.obnevio.voicenote.widget.action.NEW_QUICK_SNAPSHOT".equals(widgetAction))
                    gaAction = "quick_snapshot";
            }

            if (gaAction != null) {
                // The WIDGET_TYPE extra becomes the event label, falling back to other when it is
                // absent.
                String widgetType = intent.getStringExtra("WIDGET_TYPE");
                EventTracker2.trackEvent("new_note", gaAction, widgetType == null ? "other" : widgetType);
            }
        }
    }

    public static void trackAppOpen(Intent intent) {
        if (intent != null) {
            String sourceApp = intent.getStringExtra("SOURCE_APP");
            // Only counts launches whose SOURCE_APP extra equals the EVERNOTE_WIDGET enum name; a
            // null intent or a missing extra sends nothing.
            if (TextUtils.equals(sourceApp, AppInstaller.AppId.EVERNOTE_WIDGET.name())) {
                EventTracker2.trackEventWithValue("widget", "open_app", null, 0);
            }
        }
    }

    public static void trackSearch(String gaLabel) {
        EventTracker2.trackEventWithValue("widget", "search", gaLabel, 0);
    }

    public static void trackCustomizeChanges(boolean listEditMode,
                                             int[] storedActionBarPositions,
                                             int[] widgetConfiguredActions) {
        final String gaAction =
                listEditMode ? "customize_list" : "customize_bar";

        // This compares references, so it returns only for the very same array; two distinct
        // arrays with equal contents still run the diff but send no events. Unless both arguments
        // are the same array, neither may be null.
        if (storedActionBarPositions == widgetConfiguredActions)
            return;

        ArrayList<Integer> chosenActions = new ArrayList<>(widgetConfiguredActions.length);
        for (int action : widgetConfiguredActions) {
            chosenActions.add(action);
        }

        ArrayList<Integer> storedActions = new ArrayList<>(storedActionBarPositions.length);
        for (int action : storedActionBarPositions) {
            storedActions.add(action);
        }

        // The arrays are compared as multisets. Each chosen action found in storedActions consumes
        // one copy; unmatched chosen actions become add_ events and leftovers become remove_
        // events. For stored [1, 2, 2] and chosen [2, 3], 3 is added, one 2 is consumed, and 1 and
        // the second 2 are reported removed. Labels come from getActionBarIconType, not the raw
        // ints.
        for (Integer chosenAction : chosenActions) {
            if (!storedActions.contains(chosenAction)) {
                String gaLabel = String.valueOf(
                        WidgetActionsSettingsActivity.WidgetAction.getActionBarIconType(chosenAction));

                EventTracker2.trackEvent("widget", gaAction, "add_" + gaLabel);
                LOG.debug("widget-analytics " +
                        gaLabel +
                        " was added - gaAction: " +
                        gaAction, null);
            } else {
                // chosenAction is an Integer, so this is remove(Object), which drops the first
                // equal element rather than an index.
                storedActions.remove(chosenAction);
            }
        }

        for (Integer action : storedActions) {
            String gaLabel = String.valueOf(
                    WidgetActionsSettingsActivity.WidgetAction.getActionBarIconType(action));

            EventTracker2.trackEvent("widget", gaAction, "remove_" + gaLabel);
            LOG.debug("widget-analytics " +
                    gaLabel +
                    " was removed - gaAction: " +
                    gaAction, null);
        }
    }

    @Override
    //for the widget tracking
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The whole intent is described only when diagnostics debugging is enabled.
        if (DiagnosticsReporter.DEBUG_ENABLED) {
            LOG.debug(new StringBuilder("Received widget status Broadcast:" + action + " ")
                    .append(DiagnosticsReporter.describeIntent(intent))
                    .toString(), null);
        }

        // Only broadcasts without a data URI and with extras are processed; anything else changes
        // no dimension.
        if (intent.getData() == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The not-placed flag sets the status and clears the list type; both may be
                // overwritten below when a known widget or a list type is present.
                if (extras.getBoolean("WIDGET_INSTALLED_NOT_PLACED", false)) {
                    EventTracker2.setDimension(AnalyticsKey.WIDGET_STATUS, "widget_installed_not_placed");
                    EventTracker2.setDimension(AnalyticsKey.WIDGET_LIST_TYPE, null);
                }
                String[] widgetsOnHomeScreen = extras.getStringArray("WIDGETS_ON_HOME_SCREEN");
                WidgetKind foundWidget = null;
                if (widgetsOnHomeScreen != null) {
                    // Kinds are tried in enum order, and the first whose class name appears in the
                    // array is used; its name is lowercased into the label, e.g. SNIPPET gives
                    // widget_installed_snippet.
                    for (WidgetKind wk : WidgetKind.values()) {
                        if (ClipboardUtils.containsString(wk.className, widgetsOnHomeScreen)) {
                            foundWidget = wk;
                            break;
                        }
                    }
                }

                String gaWidgetLabel = null;

                if (foundWidget != null) {
                    gaWidgetLabel = new StringBuilder("widget_installed_").append(foundWidget.name()).toString().toLowerCase();
                }
                // Choose the most descriptive widget if multiple found/
                // For ex installing a snippet widget and then barbutton widget should
                // still set the status to widget_installed_snippet.
                if (gaWidgetLabel != null) {
                    LOG.debug("Set custom dim WidgetStatus for widget:" + gaWidgetLabel, null);
                    EventTracker2.setDimension(AnalyticsKey.WIDGET_STATUS, gaWidgetLabel);
                } else if (!extras.getBoolean("WIDGET_INSTALLED_NOT_PLACED", false)) {
                    // Clears the status when no known widget is found, but keeps the
                    // "widget_installed_not_placed" value set just above.
                    EventTracker2.setDimension(AnalyticsKey.WIDGET_STATUS, null);
                }


                // reset or set the selected widet list type
                String[] listTypes = extras.getStringArray("WIDGET_LIST_TYPES");
                String currentListType = null;
                // A lone entry is always taken. Among several, last_viewed entries are skipped and
                // the first other entry wins, with last_viewed kept only when every entry is
                // last_viewed. For example, [last_viewed, notebook] gives notebook, while
                // [last_viewed, last_viewed] gives last_viewed.
                if (listTypes != null && listTypes.length != 0) {
                    for (String widgetListType : listTypes) {
                        if (TextUtils.equals(widgetListType, "last_viewed") && listTypes.length != 1) {
                            if (currentListType == null)
                                currentListType = widgetListType;
                            continue;
                        }
                        currentListType = widgetListType;
                        break;
                    }
                }

                if (currentListType != null) {
                    LOG.debug("Set custom dim WidgetListType: " + currentListType, null);
                    EventTracker2.setDimension(AnalyticsKey.WIDGET_LIST_TYPE, currentListType);
                } else {
                    // A null choice, including missing or empty list types, clears the dimension.
                    EventTracker2.setDimension(AnalyticsKey.WIDGET_LIST_TYPE, null);
                }
            }
        }
    }
}

package com.evernote.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.CommonUtils;
import com.evernote.util.WidgetTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where the user picks the actions on a widget's buttons. The widget comes as the intent's widget id
 * (its data, or the launcher's EXTRA_APPWIDGET_ID); the checked actions fill its buttons in list
 * order, as many as it has. Leaving the screen saves them and asks the widgets to redraw.
 */
public class WidgetActionsSettingsActivity extends Activity {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(WidgetActionsSettingsActivity.class);

    /**
     * An action a widget button starts: its id (stored in the widget's settings and mapped to an
     * intent by WidgetUtils.createWidgetIntent) and its name in the analytics events. The order is
     * the one a widget's free buttons are filled in.
     */
    public enum WidgetAction {
        TEXT_NOTE(5, "text_note", "Text note"),
        CAMERA(1, "camera", "Camera"),
        AUDIO(2, "audio", "Audio"),
        REMINDER(4, "reminder", "Reminder"),
        ATTACHMENT(11, "attachment", "Attachment"),
        HANDWRITING(3, "handwriting", "Handwriting"),
        QUICK_NOTE(0, "quick_note", "Quick note"),
        SEARCH(9, "search", "Search"),
        OCR(15, "ocr", "OCR"),
        SETTINGS(10, "settings", "Settings");

        private final int id;
        private final String trackerAction;
        private final String label;

        WidgetAction(int id, String trackerAction, String label) {
            this.id = id;
            this.trackerAction = trackerAction;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public String getTrackerAction() {
            return trackerAction;
        }

        /** The word that the action's choice and its widget button show. */
        public String getLabel() {
            return label;
        }

        /** The action that a stored button id stands for, null for an unknown id. */
        @Nullable
        public static WidgetAction getActionBarIconType(int id) {
            for (WidgetAction action : values()) {
                if (action.id == id) {
                    return action;
                }
            }
            return null;
        }
    }

    private final List<WidgetAction> choices = new ArrayList<>();
    private WidgetSettingsValues settings;
    private ListView list;

    /** The widget type whose settings this screen edits (0 the button bar, 3 the bar with a list). */
    protected int getWidgetType() {
        return 0;
    }

    /** The widget size (WidgetTracker's: 12 for 4x1, 13 for 4x2, 0 for one button). */
    protected int getWidgetSize() {
        return 12;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int widgetId = CommonUtils.getWidgetIdFromIntent(getIntent());
        if (widgetId == -1) {
            widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        }
        if (widgetId == -1) {
            LOG.error("onCreate - no widget id", null);
            finish();
            return;
        }
        settings = new WidgetSettingsValues(this, widgetId, getWidgetType(), getWidgetSize());
        List<String> labels = new ArrayList<>();
        for (WidgetAction action : WidgetAction.values()) {
            if (action != WidgetAction.SETTINGS) {
                choices.add(action);
                labels.add(action.label);
            }
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < choices.size(); i++) {
            list.setItemChecked(i, contains(settings.buttons, choices.get(i).getId()));
        }
        setContentView(list);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && settings != null) {
            save();
        }
    }

    private void save() {
        int count = settings.size == 0 ? WidgetSettingsValues.SMALL_BUTTON_COUNT : WidgetSettingsValues.LARGE_BUTTON_COUNT;
        if (settings.type == 3) {
            // the last button of this type is always the settings one
            count--;
        }
        int[] chosen = new int[settings.buttons.length];
        Arrays.fill(chosen, -1);
        SparseBooleanArray checked = list.getCheckedItemPositions();
        int slot = 0;
        for (int i = 0; i < choices.size() && slot < count; i++) {
            if (checked.get(i)) {
                chosen[slot++] = choices.get(i).getId();
            }
        }
        WidgetTracker.trackCustomizeChanges(false, settings.buttons, chosen);
        settings.buttons = chosen;
        WidgetSettingsCache.saveSettings(this, settings);
        // the bar takes its update only as an intent for its own class
        sendBroadcast(CommonUtils.createWidgetIntent(this, EvernoteWidgetProvider.class));
    }

    private static boolean contains(int[] ids, int id) {
        for (int value : ids) {
            if (value == id) {
                return true;
            }
        }
        return false;
    }
}

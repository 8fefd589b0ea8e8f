/*
 * Holds one widget's settings and moves them between that widget's SharedPreferences file, a
 * Bundle and WidgetSettingsCache. The Context constructor reads the preferences file. The Bundle
 * constructor and loadFromBundle read a bundle. All three then call normalizeButtons, so buttons
 * holds distinct action ids padded to the size's button count. save writes the same preference
 * keys back together with the account's user id, and toBundle writes the keys that readFromBundle
 * reads. syncFilterSettings and syncSaveSettings copy one group of fields into the cached instance
 * and save it.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.util.LinkedHashSet;
import java.util.Set;

public class WidgetSettingsValues {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(WidgetSettingsValues.class);

    public int widgetId;
    
    public AbstractAccount account;

    public int type;

    public int size;

    public int theme;

    /**
     * Five slots, one per BUTTON_PREF_KEYS entry; -1 marks a slot that had no stored value.
     */
    public int[] buttons = new int[5];

    public int noteListType;

    public String filterByKey;

    public String filterByNotebookName;

    public String saveInNotebookGuid;

    public String saveInNotebookName;

    public boolean saveInNotebookIsLinked;

    public boolean filterByNotebookIsLinked;

    /**
     * Read by ReminderWidgetListFactory: 1 selects its merged two-query list and any other value
     * its single query.
     */
    public int reminderSortOptions;

    public int viewOptions;

    public int listOptions;

    public int viewShows;

    public static int LARGE_BUTTON_COUNT = 5;

    public static int MEDIUM_BUTTON_COUNT = 4;

    public static int SMALL_BUTTON_COUNT = 1;

    /**
     * Index i of this array is the key for buttons[i] in preferences and bundles alike.
     */
    public static final String[] BUTTON_PREF_KEYS = {
            "WIDGET_BUTTON_1", "WIDGET_BUTTON_2", "WIDGET_BUTTON_3",
            "WIDGET_BUTTON_4", "WIDGET_BUTTON_5"
    };

    public WidgetSettingsValues(Context context, int widgetId, int type, int size) {
        this.widgetId = widgetId;

        try {
            // Each widget id has its own preferences file named from the fixed prefix plus the id.
            SharedPreferences preferences = context.getSharedPreferences("pref_widget_file_"
                    + this.widgetId, Context.MODE_PRIVATE);
            if (preferences == null) {
                LOG.error("preferences is null:pref_widget_file_" + this.widgetId, null);
            }
            if (preferences != null) {
                // When no user id is stored, the default account's id is used, and an id with no
                // matching account also falls back to the default account.
                int userId = preferences.getInt("WIDGET_USER_ID",
                        AccountUtils.getUserId(AppLocator.accountManager().getDefaultAccount()));
                account = AppLocator.accountManager().getAccountByUserId(userId);
                account = (account == null ? AppLocator.accountManager().getDefaultAccount() : account);
                theme = preferences.getInt("WIDGET_THEME", 0);
                // The constructor arguments only serve as defaults for type and size when nothing
                // is stored.
                this.type = preferences.getInt("WIDGET_TYPE", type);
                this.size = preferences.getInt("WIDGET_SIZE", size);
                listOptions = preferences.getInt("WIDGET_LIST_OPTIONS", 0);
                viewShows = preferences.getInt("WIDGET_LIST_VIEW_SHOWS", 0);
                
                for(int i = 0; i < buttons.length; i++) {
                    buttons[i] = preferences.getInt(BUTTON_PREF_KEYS[i], -1);
                }
                
                noteListType = preferences.getInt("WIDGET_NOTE_LIST_TYPE", 0);

                // Must run after account is resolved, because the default notebook guid is taken
                // from that account's session.
                String defaultNotebookGuid = this.defaultNotebookGuid();

                saveInNotebookGuid = preferences.getString("WIDGET_SAVE_IN_NOTEBOOK", defaultNotebookGuid);
                filterByKey = preferences.getString("WIDGET_FILTER_BY_KEY", defaultNotebookGuid);
                filterByNotebookName = preferences.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
                saveInNotebookName = preferences.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");
                // Without a stored value, both linked flags default to whether the account is
                // local-only.
                saveInNotebookIsLinked = preferences.getBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED",
                        account.isLocalOnly());
                filterByNotebookIsLinked = preferences.getBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED",
                        account.isLocalOnly());
                reminderSortOptions = preferences.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);
                viewOptions = preferences.getInt("WIDGET_VIEW_OPTIONS", 6);
            }
        } catch (Exception e) {
            // On any exception the remaining fields keep their Java defaults and normalizeButtons
            // still runs.
            LOG.error("error while querying for widget settings for widget id=" + widgetId, e);
        }

        normalizeButtons();
    }

    public WidgetSettingsValues(Bundle bundle) {
        readFromBundle(bundle);
        normalizeButtons();
    }

    private void normalizeButtons() {
        // Size 0 uses one button; every other size uses five.
        int buttonsCount = (size == 0) ? SMALL_BUTTON_COUNT : LARGE_BUTTON_COUNT;
        // A LinkedHashSet drops repeated ids while keeping the order in which they were first
        // stored.
        Set<Integer> s = new LinkedHashSet<Integer>(buttonsCount);

        for(int btn: buttons) {
            if(btn != -1) {
                s.add(btn);
            }
        }

        // These action ids are never offered as widget buttons.
        s.remove(10);
        s.remove(7);
        s.remove(8);
        s.remove(13);

        int i = 0;
        // Pads with action ids in enum order, and the set skips any already present. Example: five
        // buttons stored as 4, 4, 10, -1, -1 reduce to the set {4}, and enum ids are then appended
        // until it holds five.
        while(s.size() < buttonsCount) {
            s.add(WidgetActionsSettingsActivity.WidgetAction.values()[i++].getId());
        }

        int j = 0;
        // Only the first set-size slots are overwritten; with size 0 the slots after the first
        // keep their earlier values.
        for(Integer v: s) {
            buttons[j++] = v;
        }

        // Type 3 always has the settings action in the last of the five slots, replacing whatever
        // normalizing put there.
        if(type == 3) {
            buttons[LARGE_BUTTON_COUNT-1] = WidgetActionsSettingsActivity.WidgetAction.SETTINGS.getId();
        }
    }

    private String defaultNotebookGuid() {
        // Without an account no default notebook can be chosen, so the save and filter defaults
        // become null.
        if (account == null) {
            return null;
        }
        return account.isBusinessAccount() ? account.getSessionInfo().getBusinessNotebookGuid() :
                account.getSessionInfo().getDefaultNotebookGuid();
    }

    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("WIDGET_ID", widgetId);
        bundle.putInt("WIDGET_THEME", theme);
        bundle.putInt("WIDGET_TYPE", type);
        bundle.putInt("WIDGET_SIZE", size);
        bundle.putInt("WIDGET_LIST_OPTIONS", listOptions);
        bundle.putInt("WIDGET_LIST_VIEW_SHOWS", viewShows);
        
        for(int i = 0; i < buttons.length; i++) {
            bundle.putInt(BUTTON_PREF_KEYS[i], buttons[i]);
        }
        
        bundle.putInt("WIDGET_NOTE_LIST_TYPE", noteListType);
        bundle.putString("WIDGET_SAVE_IN_NOTEBOOK", saveInNotebookGuid);
        bundle.putString("WIDGET_FILTER_BY_KEY", filterByKey);
        bundle.putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", filterByNotebookName);
        bundle.putString("WIDGET_SAVE_IN_NOTEBOOK_NAME", saveInNotebookName);
        bundle.putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", saveInNotebookIsLinked);
        bundle.putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", filterByNotebookIsLinked);
        bundle.putInt("WIDGET_REMINDER_SORT_OPTIONS", reminderSortOptions);
        bundle.putInt("WIDGET_VIEW_OPTIONS", viewOptions);
        // The account is carried by the account manager's own bundle format, which readFromBundle
        // reads back with getAccountFromBundle.
        AppLocator.accountManager().putAccountInBundle(bundle, account);
        return bundle;
    }

    public void loadFromBundle(Bundle bundle) {
        // The settings are expected nested under WIDGET_SETTINGS_VALUE_BUNDLE; readFromBundle
        // itself reads a flat bundle.
        Bundle readFrom = bundle.getBundle("WIDGET_SETTINGS_VALUE_BUNDLE");
        readFromBundle(readFrom);
        normalizeButtons();
    }

    public void readFromBundle(Bundle readFrom) {
        // A missing widget id reads as -1. Unlike the preferences constructor, both linked flags
        // here default to false.
        widgetId = readFrom.getInt("WIDGET_ID", -1);
        theme = readFrom.getInt("WIDGET_THEME", 0);
        type = readFrom.getInt("WIDGET_TYPE", 0);
        size = readFrom.getInt("WIDGET_SIZE", 0);
        listOptions = readFrom.getInt("WIDGET_LIST_OPTIONS", 0);
        viewShows = readFrom.getInt("WIDGET_LIST_VIEW_SHOWS", 0);
        
        for(int i = 0; i < buttons.length; i++) {
            buttons[i] = readFrom.getInt(BUTTON_PREF_KEYS[i], -1);
        }
        
        noteListType = readFrom.getInt("WIDGET_NOTE_LIST_TYPE", 0);
        // The account is resolved before the notebook-guid defaults below, which depend on it.
        account = AppLocator.accountManager().getAccountFromBundle(readFrom);
        account = (account == null) ? AppLocator.accountManager().getDefaultAccount() : account;
        saveInNotebookGuid = readFrom.getString("WIDGET_SAVE_IN_NOTEBOOK", defaultNotebookGuid());
        filterByNotebookName = readFrom.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
        saveInNotebookName = readFrom.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");
        saveInNotebookIsLinked = readFrom.getBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", false);
        filterByKey = readFrom.getString("WIDGET_FILTER_BY_KEY", defaultNotebookGuid());
        filterByNotebookIsLinked = readFrom.getBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", false);
        reminderSortOptions = readFrom.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);
        viewOptions = readFrom.getInt("WIDGET_VIEW_OPTIONS", 6);
    }

    public void save(Context context) {
        String settingsKey = new StringBuilder().append("pref_widget_file_").append(widgetId).toString();

        SharedPreferences.Editor edit = context.getSharedPreferences(settingsKey, Context.MODE_PRIVATE).edit();

        for(int i = 0; i < buttons.length; i++) {
            edit.putInt(BUTTON_PREF_KEYS[i], buttons[i]);
        }

        StringBuilder b = new StringBuilder("Saving widgetId: ").append(widgetId).append(" [");
        for (int btn : buttons) {
            b.append(btn).append(",");
        }
        b.append("]");
        
        LOG.debug(b.toString(), null);
        
        // apply queues the write, so the data may not be on disk yet when this returns. The user
        // id stored here is what the Context constructor uses to find the account again.
        edit.putInt("WIDGET_ID", widgetId)
            .putInt("WIDGET_THEME", theme)
            .putInt("WIDGET_TYPE", type)
            .putInt("WIDGET_SIZE", size)
            .putInt("WIDGET_LIST_OPTIONS", listOptions)
            .putInt("WIDGET_LIST_VIEW_SHOWS", viewShows)
            .putInt("WIDGET_NOTE_LIST_TYPE", noteListType)
            .putString("WIDGET_SAVE_IN_NOTEBOOK", saveInNotebookGuid)
            .putString("WIDGET_FILTER_BY_KEY", filterByKey)
            .putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", filterByNotebookName)
            .putString("WIDGET_SAVE_IN_NOTEBOOK_NAME", saveInNotebookName)
            .putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", saveInNotebookIsLinked)
            .putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", filterByNotebookIsLinked)
            .putInt("WIDGET_VIEW_OPTIONS", viewOptions)
            .putInt("WIDGET_REMINDER_SORT_OPTIONS", reminderSortOptions)
            .putInt("WIDGET_USER_ID", AccountUtils.getUserId(account))
            .apply();
    }

    public void syncFilterSettings(Context ctx) {
        // Does nothing when the cache holds no settings for this widget id; otherwise only the
        // three filter fields are copied before saving.
        WidgetSettingsValues cached = WidgetSettingsCache.getSettings(ctx, widgetId);
        if (cached != null) {
            cached.filterByKey = filterByKey;
            cached.filterByNotebookIsLinked = filterByNotebookIsLinked;
            cached.filterByNotebookName = filterByNotebookName;
            WidgetSettingsCache.saveSettings(ctx, cached);
        }
    }

    public void syncSaveSettings(Context ctx) {
        WidgetSettingsValues cached = WidgetSettingsCache.getSettings(ctx, widgetId);

        if (cached != null) {
            // Copies the save-in notebook fields and also the filter notebook name.
            cached.saveInNotebookGuid = saveInNotebookGuid;
            cached.saveInNotebookIsLinked = saveInNotebookIsLinked;
            cached.saveInNotebookName = saveInNotebookName;
            cached.filterByNotebookName = filterByNotebookName;
            WidgetSettingsCache.saveSettings(ctx, cached);
        }
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        buffer.append("WidgetSettingsValues {");
        buffer.append(newLine);
        buffer.append("  mAppVersion=");
        buffer.append(0);
        buffer.append(newLine);
        buffer.append("  mWidgetId=");
        buffer.append(widgetId);
        buffer.append(newLine);
        buffer.append("  mWidgetType=");
        buffer.append(type);
        buffer.append(newLine);
        buffer.append("  mWidgetSize=");
        buffer.append(size);
        buffer.append(newLine);
        buffer.append("  mWidgetTheme=");
        buffer.append(theme);
        // Theme 0 is labelled Classic; any other value is labelled Dark.
        buffer.append(" (")
                .append(theme == 0 ? "Classic" : "Dark")
                .append(")")
                .append(newLine);

        buffer.append("  mWidgetButton1=");
        buffer.append(buttons[0]);
        buffer.append(newLine);
        buffer.append("  mWidgetButton2=");
        buffer.append(buttons[1]);
        buffer.append(newLine);
        buffer.append("  mWidgetButton3=");
        buffer.append(buttons[2]);
        buffer.append(newLine);
        buffer.append("  mWidgetButton4=");
        buffer.append(buttons[3]);
        buffer.append(newLine);
        buffer.append("  mWidgetButton5=");
        buffer.append(buttons[4]);
        buffer.append(newLine);

        buffer.append("  mNoteListType=");
        buffer.append(noteListType);
        buffer.append(" (");
        buffer.append(WidgetNoteListType.getNoteListType(noteListType));
        buffer.append(")");
        buffer.append(newLine);

        buffer.append("  mWidgetFilterByKey=");
        buffer.append(filterByKey);
        buffer.append(newLine);

        buffer.append("  mFilterByNotebookName=");
        buffer.append(filterByNotebookName);
        buffer.append(newLine);

        buffer.append("  mWidgetSaveInNotebook=");
        buffer.append(saveInNotebookGuid);
        buffer.append(newLine);

        buffer.append("  mSaveInNotebookName=");
        buffer.append(saveInNotebookName);
        buffer.append(newLine);

        buffer.append("  mWidgetSaveInNotebookIsLinked=");
        buffer.append(saveInNotebookIsLinked);
        buffer.append(newLine);

        buffer.append("  mAccount=");
        buffer.append(account);
        buffer.append(newLine);

        buffer.append("}");
        return buffer.toString();
    }
}

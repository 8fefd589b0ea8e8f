/*
 * Builds the notification settings screen and reacts to its toggles: the quick-note notification,
 * document collection that needs storage permission, push messages and clipper reminders.
 * setupPreferences inflates the screen and wires every listener. It runs from onCreate and again
 * whenever the quick-note preference changes, which the fragment hears only between onStart and
 * onStop. Turning on document collection without storage permission opens an explanation activity
 * with request code 79, and onActivityResult then sets the option to whether permission is now
 * granted.
 */
package com.evernote.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.AppPrefs;
import com.evernote.android.collect.permission.ExplainStoragePermissionActivity;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.NotificationHelper;
import com.obnevio.voicenote.R;

import app.market.PushRegistrar;
import app.text.TextHelpers;

public class NotificationsPreferenceFragment extends EvernotePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept as a field so onActivityResult can update the checkbox after the permission flow.
     */
    private CheckBoxPreference storagePref;

    static {
        TaggedLogger.forClass(NotificationsPreferenceFragment.class);
    }

    private void setupPreferences() {
        // Clearing the screen first lets setupPreferences run again without stacking a second copy
        // of the entries.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.notifications_preferences);
        NotificationHelper.isSupported();
        Preference quickNoteNotificationPref = findPreference(AppPrefs.quickNoteNotification.getKey());
        if (quickNoteNotificationPref != null) {
            quickNoteNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // isChecked is read after the click has toggled it, so it is the new state;
                    // both branches set up notification channels and differ only in the tracked
                    // event.
                    if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                        EvernotePreferenceActivity hostActivity = NotificationsPreferenceFragment.this.activity;
                        NotificationHelper.initNotificationChannels();
                        EventTracker2.sendEvent("settings", "notification", "notification_widget_on", 0);
                    } else {
                        EvernotePreferenceActivity hostActivity = NotificationsPreferenceFragment.this.activity;
                        NotificationHelper.initNotificationChannels();
                        EventTracker2.sendEvent("settings", "notification", "notification_widget_off", 0);
                    }
                    return true;
                }
            });
        }
        storagePref = (CheckBoxPreference) findPreference(AppPrefs.collectDocumentsEnabled.getKey());
        storagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only an attempt to turn the option on without storage permission is intercepted;
                // turning it off, or any change while permission is held, is accepted.
                if (!PermissionHelper.getInstance().isGranted(Permission.STORAGE) ) {
                    boolean enabled = false;
                    if (newValue instanceof Boolean) {
                        enabled = (boolean) newValue;
                    }
                    if (enabled ) {
                        startActivityForResult(ExplainStoragePermissionActivity.createIntent(activity, "notification"), 79);
                        // Returning false rejects the change, so the checkbox stays off until
                        // onActivityResult sets it.
                        return false;
                    }
                }
                return true;
            }
        });

        // Without multi-account the whole collect category is removed. With it, a permission that
        // is neither granted nor requestable forces the option off in both the stored value and
        // the checkbox.
        if (!AppLocator.features().isMultiAccountOn()) {
            PreferenceScreen notificationsPreferenceScreen = (PreferenceScreen) findPreference("notifications");
            notificationsPreferenceScreen.removePreference(findPreference("CollectCategory"));
        } else if (!PermissionHelper.getInstance().isGranted(Permission.STORAGE)
                && !PermissionHelper.getInstance().canRequest(Permission.STORAGE)) {
            AppPrefs.collectDocumentsEnabled.setValue(Boolean.valueOf(false));
            storagePref.setChecked(false);
        }
        PreferenceScreen notificationsPreferenceScreen = (PreferenceScreen) findPreference("notifications");
        // The push-message and clipper entries are kept only when the account flag is set, and are
        // removed from the notifications screen otherwise.
        if (TextHelpers.isAccountFlagSet()) {
            CheckBoxPreference xgMessageNotification = (EvernoteCheckBoxPreference) findPreference(AppPrefs.xgMessageNotificationEnabled.getKey());
            if (xgMessageNotification != null) {
                // The checkbox is set from the stored value each time the screen is rebuilt.
                xgMessageNotification.setChecked(AppPrefs.xgMessageNotificationEnabled.getValue());
                xgMessageNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The cast unboxes the new value; a value that is not a Boolean would
                        // throw.
                        boolean bChecked = (boolean) newValue;
                        if (bChecked) {
                            PushRegistrar.configurePush();
                        } else {
                            PushRegistrar.unregisterPush();
                        }
                        String pushStatusValue = bChecked ? "0" : "1"; //if User turn on, then the value is 0 else 1
                        EventTracker2.sendEventWithLabel("push_notification", "system_push_switch", pushStatusValue, null);
                        // Returning true lets the preference store the new value; this listener
                        // does not write the value itself.
                        return true;
                    }

                });
            }
        } else {
            notificationsPreferenceScreen.removePreference(findPreference("xg_message"));
        }

        if (TextHelpers.isAccountFlagSet()) {
            CheckBoxPreference clipperNotification = (EvernoteCheckBoxPreference) findPreference(AppPrefs.remindClipperEnabled.getKey());
            if (clipperNotification != null) {
                clipperNotification.setChecked(AppPrefs.remindClipperEnabled.getValue());
                clipperNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean bChecked = (boolean) newValue;
                        // Unlike the push toggle, this listener writes the value to AppPrefs
                        // itself, and it tracks an event only when reminders are turned off.
                        AppPrefs.remindClipperEnabled.setValue(bChecked);
                        if (!bChecked) {
                            EventTracker2.sendEventWithLabel("app_clipper", "switch_urlclipper_close", " ", null);
                        }
                        return true;
                    }
                });
            }
        } else {
            notificationsPreferenceScreen.removePreference(findPreference("remind_clipper"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 79:
                // The result code is ignored; the stored value and the checkbox follow whether
                // storage permission is granted now.
                boolean granted = PermissionHelper.getInstance().isGranted(Permission.STORAGE);
                AppPrefs.collectDocumentsEnabled.setValue(granted);
                storagePref.setChecked(granted);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker2.sendScreenView("/notificationsSettings");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a quick-note change rebuilds the screen; changes to other keys are ignored.
        if (AppPrefs.quickNoteNotification.getKey().equals(key)) {
            setupPreferences();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        NotificationHelper.isSupported();
        // Registered in onStart and removed in onStop, so rebuilds happen only while the fragment
        // is started.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationHelper.isSupported();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}

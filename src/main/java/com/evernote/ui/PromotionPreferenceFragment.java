/*
 * Shows two promotion toggles and exposes their stored values. The static getters read
 * ENABLE_PROMOTION_TOP and ENABLE_PROMOTION_FLOAT from the app preferences and default to true
 * when a key is unset. onCreate inflates checkboxes with the same keys, and each click sends an
 * analytics event for the toggle's new state.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.analytics.EventTracker2;
import com.obnevio.voicenote.R;

public class PromotionPreferenceFragment extends EvernotePreferenceFragment {

        /**
         * Returns true when the key was never written, so the top promotion is on by default;
         * isFloatPromotionEnabled follows the same rule.
         */
        public static boolean isTopPromotionEnabled() {
            return Prefs.getAppPrefs(Evernote.getAppContext()).getBoolean("ENABLE_PROMOTION_TOP", true);
        }

        public static boolean isFloatPromotionEnabled() {
            return Prefs.getAppPrefs(Evernote.getAppContext()).getBoolean("ENABLE_PROMOTION_FLOAT", true);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.promotion_preferences);
            Preference topButtonPromotion = findPreference("ENABLE_PROMOTION_TOP");
            topButtonPromotion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // isChecked reflects the state after the click, so the on label is sent when
                    // the user enables the toggle.
                    if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                        EventTracker2.sendEventWithLabel("2020_double_11_promotion", "click_home_lottery_7_top", "set_multishot_on", null);
                    } else {
                        EventTracker2.sendEventWithLabel("2020_double_11_promotion", "click_home_lottery_7_top", "set_multishot_off", null);
                    }
                    return true;
                }
            });

            // Handled like the top toggle, with the float event action.
            Preference homeFloatPromotion = findPreference("ENABLE_PROMOTION_FLOAT");
            homeFloatPromotion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                        EventTracker2.sendEventWithLabel("2020_double_11_promotion", "click_home_lottery_7_float", "set_multishot_on", null);
                    } else {
                        EventTracker2.sendEventWithLabel("2020_double_11_promotion", "click_home_lottery_7_float", "set_multishot_off", null);
                    }
                    return true;
                }
            });
        }
    }

/*
 * Builds the about settings screen from a resource, shows the installed version under the VERSION
 * entry, and opens the legal pages from the LEGAL entry.
 */
package com.evernote.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.obnevio.voicenote.R;

/**
 * The "about" settings page: the installed version, and the legal pages.
 */
public class AboutPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preferences);

        Preference version = findPreference("VERSION");
        try {
            version.setSummary(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this package, the version entry shows no summary.
            version.setSummary(null);
        }

        findPreference("LEGAL").setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(getActivity(), EvernotePreferenceActivity.class);
            // The legal pages open as LegalPreferenceFragment inside a new
            // EvernotePreferenceActivity, chosen by class name through the standard extra;
            // returning true marks the click handled.
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, LegalPreferenceFragment.class.getName());
            startActivity(intent);
            return true;
        });
    }
}

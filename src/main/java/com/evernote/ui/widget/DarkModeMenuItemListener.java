/*
 * Toolbar handler for the dark-mode settings screen. The done item opens the fragment's restart
 * dialog.
 */
package com.evernote.ui.widget;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.obnevio.voicenote.R;

class DarkModeMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final DarkModePreferenceFragment fragment;

    DarkModeMenuItemListener(DarkModePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A null item, or any other item, is still reported as handled by returning true.
        if (null == item) {
            return true;
        }
        if (item.getItemId() == R.id.dark_mode_done) {
            DarkModePreferenceFragment.showRestartDialog(fragment);
        }
        return true;
    }
}

package com.obnevio.wallet;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Keeps the text selection menu (copy, paste) from opening on the trade code field of the
 * security verification screen.
 */
class NoSelectionActionModeCallback implements ActionMode.Callback {

    final WalletSecurityVerificationActivity activity;

    NoSelectionActionModeCallback(WalletSecurityVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}

/*
 * Action mode callback that turns the action bar into a search field for a SearchModeController.
 * Each method first forwards to the controller's optional callback, then does its own work.
 * Creation inflates the search container, wires the text watcher and hint, fills in the initial
 * query and turns search mode on. Destruction clears the mode, closes search and detaches the
 * view.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.widget.EditTextContainerView;
import com.obnevio.voicenote.R;

class SearchActionModeCallback implements ActionMode.Callback {

    final SearchModeController owner ;
    final String initialQuery ;
    SearchActionModeCallback(SearchModeController controller, String query) {
        owner = controller ;
        initialQuery = query ;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (owner.callback != null) {
            owner.callback.onActionItemClicked(mode, item);
        }
        // The forwarded result is ignored; returning false leaves the click unhandled here.
        return false;
    }

    @SuppressLint("InflateParams") @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (owner.callback != null) {
            owner.callback.onCreateActionMode(mode, menu);
        }
        owner.actionMode = mode;
        owner.searchContainer =
                (EditTextContainerView) owner.activity.getLayoutInflater().inflate(
                        R.layout.search_actionbar_layout, null, false);
        // With no initial query the container starts invisible, though it is still installed as
        // the custom view.
        if (initialQuery == null) {
            owner.searchContainer.setVisibility(View.INVISIBLE);
        }
        owner.searchContainer.setupListeners();
        owner.searchEditText = owner.searchContainer.getEditText();
        // The watcher is added before setText, so it also receives the initial query.
        owner.searchEditText.addTextChangedListener(owner.textWatcher);
        owner.searchEditText.setHint(owner.hintText);
        owner.searchEditText.setText(initialQuery);
        DeviceHelper.showKeyboardDelayed(owner.searchEditText, 500L);
        mode.setCustomView(owner.searchContainer);
        owner.setSearchMode(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (owner.callback != null) {
            owner.callback.onDestroyActionMode(mode);
        }

        owner.actionMode = null;
        owner.closeSearch();
        // Detaches the inflated container; the next creation inflates a fresh one.
        mode.setCustomView(null);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (owner.callback != null) {
            owner.callback.onPrepareActionMode(mode, menu);
        }
        // Returns false, reporting the menu as unchanged whatever the forwarded callback did.
        return false;
    }
}

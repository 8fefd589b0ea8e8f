/*
 * Handles the offline switch on a notebook's note list. When the offline notebook feature is
 * enabled for the account, the selected notebook is set offline or online through the account's
 * linked provider and a long toast confirms it. Otherwise, turning the switch on is undone and an
 * upsell is shown for that notebook.
 */
package com.evernote.ui;

import android.widget.CompoundButton;

import com.evernote.provider.NotebookUtil;
import com.evernote.util.AppLocator;
import com.evernote.util.Features;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class NoteListOfflineToggleListener implements CompoundButton.OnCheckedChangeListener {
    final NoteListFragment fragment;

    NoteListOfflineToggleListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String curNotebookGuid = fragment.getSelectedNotebookGuid();
        if(AppLocator.features().isEnabledForAccount(Features.Feature.OFFLINE_NOTEBOOK, fragment.getAccount())) {
            fragment.getAccount().getLinkedProvider().setNotebookOffline(curNotebookGuid, fragment.isLinked, isChecked);
            // The toast text follows the new switch state: checked picks the available-offline
            // string.
            ToastUtils.showToast(fragment.mActivity.getString(isChecked?R.string.notebook_available_offline:R.string.notebook_unavailable_offline), 1);
        } else if(isChecked) {
            // The switch is reset to off before the upsell, so it does not stay on while the
            // feature is unavailable.
            fragment.offlineSwitch.setCheckedDontNotify(false);
            NotebookUtil notebookUtil = fragment.getAccount().getLinkedProvider();
            notebookUtil.showOfflineNotebookUpsell(fragment.mActivity, fragment, 2131, NoteListFragment.LOG5, curNotebookGuid);
        }
    }
}

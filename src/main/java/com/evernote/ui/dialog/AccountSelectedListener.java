/*
 * Reacts to a change in the quick note dialog's account spinner by picking the target notebook and
 * switching the activity to the chosen account. A personal account uses its personal notebook. A
 * business account uses its default business notebook; if it has none, a picker screen opens under
 * request code 1003 and the spinner is moved back without switching. A completed switch stores the
 * account in quickNotificationNoteContext, which the activity's onCreate reads to preselect the
 * spinner.
 */
package com.evernote.ui.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.util.AppLocator;

import app.text.TextHelpers;

class AccountSelectedListener implements AdapterView.OnItemSelectedListener {
    final QuickNoteDialogActivity activity;

    AccountSelectedListener(QuickNoteDialogActivity quickNoteDialogActivity) {
        this.activity = quickNoteDialogActivity;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AbstractAccount account = activity.accountSpinnerAdapter.getAccount(position);
        // getAccount() still returns the previously chosen account here, because setAccount is
        // only called at the end.
        QuickNoteDialogActivity.LOG.debug(TextHelpers.newBuilderWith("onItemSelected(): switch from ").append(activity.getAccount().getUserId()).append(" to ").append(account.getUserId()).toString(), null);
        if (account.isPersonal()) {
            activity.notebookGuid = account.getSessionInfo().getPersonalNotebookGuid();
            activity.isBusinessNotebook = false;
            activity.isLinkedNotebook = false;
        } else {
            String businessNotebookGuid = account.getSessionInfo().getBusinessNotebookGuid();
            // An empty business notebook guid opens the picker unless the test preference
            // suppresses it; with the preference set, the empty guid is used as is.
            if (TextUtils.isEmpty(businessNotebookGuid) && !AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.get()) {
                Intent intent = new Intent(activity, DefaultBusinessNotebookActivity.class);
                AppLocator.accountManager().putAccountInto(intent, account);
                activity.startActivityForResult(intent, 1003);
                // Returning early leaves notebookGuid, the stored context and the current account
                // unchanged; onActivityResult in the activity handles the 1003 result.
                int index = activity.accountSpinnerAdapter.indexOfRemoteAccount();
                // Only an index inside the adapter's range is applied, so a negative result leaves
                // the spinner where it is.
                if (index >= 0 && index < activity.accountSpinnerAdapter.getCount()) {
                    activity.accountSpinner.setSelection(index);
                }
                return;
            }

            activity.notebookGuid = businessNotebookGuid;
            activity.isBusinessNotebook = true;
            activity.isLinkedNotebook = true;
        }

        // Runs only after a notebook was chosen, so the next dialog opens on this account.
        AppPrefs.quickNotificationNoteContext.set(AccountUtils.buildParticipant(account));

        activity.setAccount(account, false);
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }
}

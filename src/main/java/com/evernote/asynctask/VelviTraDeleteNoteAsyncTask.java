package com.evernote.asynctask;

import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.util.Map;

/**
 * The second step of deleting notes of a shared space: once the space has answered for every
 * note (guid to whether the space let it go), the notes that left the space are deleted from the
 * list's notes; the others stay, and a toast says that some failed. The list is built again.
 */
public class VelviTraDeleteNoteAsyncTask extends MultiNoteAsyncTask {

    private final NoteListFragment listFragment;
    private final Map<?, ?> spaceResults;

    public VelviTraDeleteNoteAsyncTask(NoteListFragment fragment, AbstractAccount account, Map<?, ?> spaceResults) {
        super(fragment, account);
        this.listFragment = fragment;
        this.spaceResults = spaceResults;
    }

    /** Runs the deletes off the main thread, beside other tasks. */
    public void executeMultiNoteTask() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean showCancelButton() {
        return false;
    }

    @Override
    protected MultiNoteTaskResult doInBackground(Void... params) {
        MultiNoteTaskResult result = new MultiNoteTaskResult(account, TaskType.DELETE, 0);
        Uri notes = NoteProviderUris.noteUriFor(false, listFragment.isLinked);
        for (Map.Entry<?, ?> entry : spaceResults.entrySet()) {
            String guid = String.valueOf(entry.getKey());
            if (Boolean.TRUE.equals(entry.getValue())) {
                listFragment.requireContext().getApplicationContext().getContentResolver()
                        .delete(notes.buildUpon().appendPath(guid).build(), null, null);
                result.addSucceeded(guid);
            } else {
                result.addFailed(guid);
            }
            result.processedCount++;
        }
        return result;
    }

    @Override
    protected void showFinalDialog(FragmentManager fragmentManager) {
        if (result != null && !result.failed.isEmpty()) {
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
        }
        listFragment.selectedNotes.clear();
        NoteListFragment.reloadFragment(listFragment, 0, 0);
    }
}

/*
 * Per-note callback for a batch delete from a shared space. Each response records a Boolean under
 * its entry key in the results map: onStart stores true and onError stores false. When the map
 * holds at least as many entries as expectedEntries, the multi-note delete task starts with the
 * collected results. The completion check works only if every callback of one batch shares the
 * same results map and expectedEntries.
 */
package com.evernote.ui;

import e.s.q.error.ErrorHandler.ApiException;
import e.s.q.listener.RequestListener;

import com.evernote.asynctask.VelviTraDeleteNoteAsyncTask;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.bezier.ClientUtils;

import java.util.HashMap;
import java.util.Map;

class VelviTraDeleteCallback implements RequestListener
{

    final Map.Entry entry;

    final NoteListFragment fragment;

    final HashMap results;

    final Map expectedEntries;

    VelviTraDeleteCallback(NoteListFragment fragment, HashMap results, Map.Entry entry, Map expectedEntries)
    {
        this.fragment = fragment;
        this.results = results;
        this.entry = entry;
        this.expectedEntries = expectedEntries;
    }

    @Override
    public void onStart()
    {
        int size;
        results.put(entry.getKey(), Boolean.valueOf(true));
        EventTracker2.trackEventWithExtra("SPACE", "Move_Note_to_Trash", "Success", null);
        NoteListFragment.LOGGER.debug("coop_space: delete note from co_space success. ", null);
        size = results.size();
        // Repeated keys overwrite instead of adding, so a duplicate response doesn't advance the
        // count. With 3 expected entries, the task starts once the third distinct key has arrived.
        if (size >= expectedEntries.size()) {
            (new VelviTraDeleteNoteAsyncTask(fragment, fragment.getAccount(), results)).executeMultiNoteTask();
        }
    }

    @Override
    public void onError(ApiException error)
    {
        // A failure shows an error toast for the error code and records false for its key, so the
        // task still runs once every response is in.
        ClientUtils.showErrorToast(error.getCode());
        NoteListFragment.LOGGER.debug("coop_space: delete note from co_space failed. ", null);
        results.put(entry.getKey(), Boolean.valueOf(false));
        if (results.size() >= expectedEntries.size()) {
            (new VelviTraDeleteNoteAsyncTask(fragment, fragment.getAccount(), results)).executeMultiNoteTask();
        }
    }
}

/*
 * Loads up to five recently viewed personal notes for the account when subscribed and emits one
 * SearchResult flagged recent. It queries the notebook provider for the guid and title columns,
 * copies each row into a RecentNote, and closes the cursor afterwards. Errors are logged, not
 * rethrown, so a result is emitted even on failure.
 */
package com.evernote.search.presenter;

import android.database.Cursor;

import com.evernote.provider.NoteQueryHelper;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.search.model.RecentNote;
import com.evernote.search.model.SearchResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

//这里仅仅是获取最近查看笔记的数据，并非查询
class RecentNotesSource implements ObservableOnSubscribe<SearchResult> {


    final NoteSearchPresenter presenter;

    RecentNotesSource(NoteSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void subscribe(ObservableEmitter<SearchResult> emitter) throws Exception {

        SearchResult searchResult = new SearchResult();
        Cursor cursor = null;
        //通过排除查询获取最近的五个最新笔记
        try {
            NoteQueryHelper notebookProvider = presenter.account.getNotebookProvider();

            cursor = notebookProvider.query(NoteProviderUris.RecentlyViewedPersonalNotesExcludeVelvitra.recentlyViewedPersonalNotesExcludeNotOwnedVelvitraNotes.buildUpon()
                    .appendQueryParameter("limit", String.valueOf(5))
                    .build(), new String[]{"guid", "title"}, null, null, null);

            // Set only after the query returns; if the query throws, recent stays false and the
            // result renders as an empty keyword search.
            searchResult.recent = true;

            // With a null or empty cursor, notes stays null; renderResults treats that as an empty
            // list and still caches it as the recent notes.
            if (cursor != null && cursor.getCount() > 0) {
                List<RecentNote> notes = new ArrayList<>();
                while (cursor.moveToNext()) {
                    RecentNote recentNote = new RecentNote();
                    recentNote.guid = cursor.getString(cursor.getColumnIndex("guid"));
                    recentNote.title = cursor.getString(cursor.getColumnIndex("title"));
                    notes.add(recentNote);
                }
                searchResult.notes = notes;
            }
        } catch (Exception e) {
            NoteSearchPresenter.logger.error("Get recently viewed notes get exception : " + e, null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        emitter.onNext(searchResult);
    }
}

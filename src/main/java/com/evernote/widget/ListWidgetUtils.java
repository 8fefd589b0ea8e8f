/*
 * Builds provider queries for the list widget and answers small questions about notes.
 * queryListCursor turns a list type, a key and the linked flag into a provider URI, a column set
 * and a sort order. For saved searches it first looks up the search's query text. The column
 * arrays differ only by the "linked_notes." table prefix. isReminderSetForNote runs its own
 * one-row query, and isLinkedNotebookEntry is a pure check on three values.
 */
package com.evernote.widget;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.provider.Cursors;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.SearchHelper;

/**
 * Utilities for the List Widget
 *
 */
public class ListWidgetUtils {

	protected static final TaggedLogger LOG = TaggedLogger.forClass(ListWidgetUtils.class);

	public static class ListWidgetColumns {
		/**
		 * Unprefixed column names used for the account's own notes.
		 */
		protected static final String[] NOTE_COLUMNS = new String[] { 
				"guid", "title", "task_due_date", 
				"task_complete_date", "task_date", "updated", 
				"created", "content_class"
		};

		/**
		 * Unprefixed source for LINKED_NOTE_COLUMNS. It is also used as-is for linked recently
		 * viewed notes, whose query takes plain names.
		 */
		protected static final String[] NOTE_COLUMNS_SOURCE = new String[] { 
				"guid", "title", "task_due_date", 
				"task_complete_date", "task_date", "updated", 
				"created", "content_class"
		};

		protected static final String[] LINKED_NOTE_COLUMNS = new String[NOTE_COLUMNS_SOURCE.length];

		static {
			// Copy first, then prefix each entry, so "guid" becomes "linked_notes.guid". Both
			// arrays keep the same order, so a column index means the same field in either one.
			System.arraycopy(NOTE_COLUMNS_SOURCE, 0, LINKED_NOTE_COLUMNS, 0, NOTE_COLUMNS_SOURCE.length);
			for (int i = 0; i < LINKED_NOTE_COLUMNS.length; i++) {
				LINKED_NOTE_COLUMNS[i] = new StringBuilder("linked_notes.")
													.append(LINKED_NOTE_COLUMNS[i])
													.toString();
			}	
		}
	}

	/**
	 * Get a cursor to query for notes, given the user account, note list type (i.e. notebook, reminder, etc) and note list
	 * key string, which is so notebook guid or tag guid or saved search guid, etc.
	 */
	@Nullable
	public static Cursor queryListCursor(AbstractAccount account, WidgetNoteListType noteListType, @Nullable String listKey, boolean isLinkedItem) {
		// Returns null, not an empty cursor, when there is no account or it is logged out.
		if (account == null || !account.isLoggedIn()) {
			return null;
		}

		// scursor is closed right after its single read, and again in the catch if a failure
		// happens before that.
		Cursor cursor = null, scursor = null;
		try {
			String sq = null;
			if (noteListType == WidgetNoteListType.SAVED_SEARCH) {
				Uri uri = NoteProviderUris.SavedSearchList.savedSearchList;
				// Linked lookups accept only business searches. Otherwise the search must be a
				// personal linked one, or an included non-business, non-personal-linked one.
				String where = isLinkedItem? "guid" + "=? AND " + "is_business" + "=1" :
						"guid" + "=? AND (" + 
						"is_personal_linked_notebooks" + "=1 "  + 
						" OR (" + 
						"is_include_account" + "=1 AND " + 
						"is_business" + "=0 AND " + 
						"is_personal_linked_notebooks" + "=0))";
				String[] whereArgs = new String[] {listKey};

				scursor = account.getNotebookProvider().query(uri,
						new String[] { "name", "query" }, 
						where, whereArgs, null);
				if (scursor != null && scursor.moveToFirst()) {
					// Index 1 is "query" in the projection above. sq stays null when no row
					// matches.
					sq = scursor.getString(1);
				}
				if (scursor != null) {
					scursor.close();
					scursor = null;
				}
			}

			String[] columns = isLinkedItem? ListWidgetColumns.LINKED_NOTE_COLUMNS : ListWidgetColumns.NOTE_COLUMNS;
			String sortOrder = "updated" + " DESC ";
			Uri uri = null;
			
			if (noteListType == WidgetNoteListType.NOTEBOOK) {
				Uri baseUri = isLinkedItem? NoteProviderUris.LinkedNotebooks.linkedNotebooks : NoteProviderUris.Notebooks.notebooks;
				// Builds base/{listKey}/notes, for example notebooks/abc/notes for a notebook guid
				// abc.
				uri = baseUri.buildUpon().appendPath(listKey).appendEncodedPath("notes").build();
			} else if (noteListType == WidgetNoteListType.TAG) {
				Uri baseUri = isLinkedItem? NoteProviderUris.LinkedTags.linkedTags : NoteProviderUris.Tags.tags;
				uri = baseUri.buildUpon().appendPath(listKey).appendEncodedPath("notes").build();
			} else if (noteListType == WidgetNoteListType.SAVED_SEARCH) {
				Uri baseUri = isLinkedItem? NoteProviderUris.LinkedSearches.linkedSearches : NoteProviderUris.Searches.searches;
				// A missing saved search gives an empty cursor rather than null, so callers can
				// tell "no notes" from a failed query.
				if (sq == null) return Cursors.EMPTY_CURSOR;
				uri = baseUri.buildUpon().appendPath(SearchHelper.joinSearchTerms(sq)).build();
			} else if (noteListType == WidgetNoteListType.LAST_VIEWED) {
				uri = isLinkedItem? NoteProviderUris.RecentlyViewedBusinessNotes.recentlyViewedBusinessNotes : NoteProviderUris.RecentlyViewedPersonalNotes.recentlyViewedPersonalNotes;
				// Recently viewed notes keep the provider's own order, and the linked variant
				// takes unprefixed column names.
				if (isLinkedItem) columns = ListWidgetColumns.NOTE_COLUMNS_SOURCE;
				sortOrder = null;
			} else if (noteListType == WidgetNoteListType.REMINDERS) {
				uri = isLinkedItem? NoteProviderUris.ReminderNotes.businessReminderNotes : NoteProviderUris.ReminderNotes.reminderNotes;
			} else {
				// LAST_UPDATED, SHORTCUTS and any other type fall through to the plain notes URIs,
				// sorted by updated descending.
				uri = isLinkedItem? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
			}
			
			// The returned cursor belongs to the caller, who must close it.
			cursor = account.getNotebookProvider().query(uri, columns, null, null, sortOrder);
			return cursor;
		} catch (Exception e) {
			// On any exception the method logs and falls through to return null.
			Log.e("ListWidgetUtils", "error in getCursor", e);
			if (scursor != null) {
				scursor.close();
			}
		}
		return null;
	}

	/**
	 * determine if reminder is set for a note with given guid
	 */
	public static  boolean isReminderSetForNote(AbstractAccount account, String noteGuid) {
		Cursor csr = null;
		try {
			// A reminder counts as set when task_date is present and task_complete_date is absent
			// for that guid.
			csr = account.getNotebookProvider().query(NoteProviderUris.Notes.notes,
		                new String[] {"guid"},
		                "task_date" + " IS NOT NULL AND " +
						"task_complete_date" + " IS NULL AND " +
						"guid" + "=?",
		                new String[] {noteGuid},
		                null);
			if (csr != null && csr.moveToFirst()) {
				return !csr.isAfterLast();
			}
		} catch(Exception ex) {
			Log.e("ListWidgetUtils", "isReminderSetForNote:", ex);
		} finally {
            if (csr != null) {
            	csr.close();
            }
		}
		// Reached when no row matches or the query fails.
		return false;
	}

	/**
	 * To determine if a note belongs to linked notebook: the first two values are set and the third is not
	 */
	public static boolean isLinkedNotebookEntry(long codeNotebookGuidColumn, long codeNotebookProviderColumn,
			long codeLinkedNotebookAccountColumn) {
		// For example, (5, 3, 0) gives true, while (5, 3, 1) or (0, 3, 0) gives false.
		return codeNotebookGuidColumn != 0 && codeNotebookProviderColumn != 0 && codeLinkedNotebookAccountColumn == 0;
	}	
}

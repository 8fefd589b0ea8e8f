/*
 * Lists the list kinds a widget can show, each with a display string resource and a numeric id.
 * The numeric id is the form stored in widget settings and resolved back through getNoteListType.
 */
package com.evernote.widget;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.obnevio.voicenote.R;

/**
 * available data types for widget.
 *
 */
public enum WidgetNoteListType {
	LAST_VIEWED(R.string.widget_type_recently_viewed, 0),
	LAST_UPDATED(R.string.widget_type_recently_updated, 1),
	REMINDERS(R.string.widget_type_reminders, 2),
	NOTEBOOK(R.string.widget_type_notebook, 3),
	TAG(R.string.widget_type_tags, 4),
	SAVED_SEARCH(R.string.widget_type_saved_searches, 5),
	SHORTCUTS(R.string.widget_type_shortcuts, 6);

	int mStringId;
	int mId;

	WidgetNoteListType(int stringId, int id) {
		mStringId = stringId;
		mId = id;
	}

	@Nullable
	public static WidgetNoteListType getNoteListType(int id) {
		for (WidgetNoteListType type: values()) {
			if (type.getId() == id) {
				return type;
			}
		}
		return null;
	}

	public int getId() {
		return mId;
	}

	@Override
	public String toString() {
		return Evernote.getAppContext().getString(mStringId);
	}
}

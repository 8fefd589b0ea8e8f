package com.evernote.note.composer.richtext;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obnevio.voicenote.R;

/**
 * Action-mode callback for text selection that swaps the system menu for the app's own and shows
 * the formatting toolbar while the selection mode lives.
 */
class SelectionActionCallback implements ActionMode.Callback
{

	// The editor we're actually interested in.
	private final FormattingToolbarManager editor;

	// Returned when the toolbar is activated; run when the action mode is destroyed.
	private Runnable cleanupTask;

	public SelectionActionCallback(FormattingToolbarManager editor)
	{
		this.editor = editor;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		if (item.getItemId() != R.id.format) {
			return false;
		}
		editor.toggleVisibility();
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		final MenuInflater menuInflater = mode.getMenuInflater();

		// Need a sneaky check to see whether we can show the 'paste' action item.
		MenuItem paste = menu.findItem(android.R.id.paste);
		// Must be read before menu.clear(), since the system paste item is gone afterwards.
		final boolean showPaste = paste != null && paste.isVisible();

		// Now clear the old menu, and inflate the new one.
		mode.setTitle("");
		menu.clear();
		menuInflater.inflate(R.menu.edittext_selection, menu);

		// If the paste item wasn't visible before, remove it from the new menu.
		if (!showPaste) {
			// The app menu always inflates a paste item, so it is dropped whenever the system had
			// hidden or omitted it.
			menu.removeItem(android.R.id.paste);
		}

		// Now, activate the toolbar.
		cleanupTask = this.editor.autoShowToolbar(false);

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		// Null when the action mode is destroyed before onCreateActionMode ran.
		if (cleanupTask != null) {
			cleanupTask.run();
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// False tells the framework the menu was not changed here.
		return false;
	}
}

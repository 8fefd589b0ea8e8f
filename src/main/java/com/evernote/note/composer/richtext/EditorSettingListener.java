/*
 * Copies a boolean into the editor event hub's settings enabled flag and refreshes the editor only
 * when the flag actually changed.
 */
package com.evernote.note.composer.richtext;

import com.evernote.util.callback.Consumer;

class EditorSettingListener implements Consumer<Boolean>
{
	final RichTextComposerCe composer;
	
	EditorSettingListener(RichTextComposerCe composer)
	{
		this.composer = composer;
	}
	
	@Override
	public void accept(Boolean value)
	{
		boolean isChanged = composer.editorEventHub.settings().isEnabled() != value.booleanValue();
		composer.editorEventHub.settings().setEnabled(value);
		if (isChanged)
			composer.editorHost.refreshEditor();
	}
}

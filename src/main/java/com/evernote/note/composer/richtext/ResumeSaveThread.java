/*
 * Background thread that, when started, calls the outer composer's saveNote with false and true.
 */
package com.evernote.note.composer.richtext;

class ResumeSaveThread extends Thread
{
	final RichTextComposerCe.SaveHandler owner;
	
	ResumeSaveThread(RichTextComposerCe.SaveHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.outer.saveNote(false, true);
	}
}

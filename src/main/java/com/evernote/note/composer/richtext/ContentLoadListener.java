/*
 * Reacts to the end of a keyword search by calling the owning load listener's finish callback, if
 * one was given; the received string is ignored.
 */
package com.evernote.note.composer.richtext;

import com.evernote.util.callback.Consumer;

class ContentLoadListener implements Consumer<String>
{
	final ContentLoadRunnable runnable;
	ContentLoadListener(ContentLoadRunnable runnable)
	{
		this.runnable = runnable;
	}
	
	@Override
	public void accept(String value)
	{
		if (runnable.owner.listener != null)
		{
			runnable.owner.listener.onLoadFinished();
		}
	}
}

/*
 * Continues note loading by handing the composer's count update a ContentLoadRunnable, which reads
 * this object's composer and optional finish callback.
 */
package com.evernote.note.composer.richtext;

import com.evernote.AppPrefs;
import com.evernote.util.callback.Consumer;

class DelayedLoadListener implements Consumer<Integer>
{
    final RichTextComposerCe composer;
    final RichTextComposer.Callback listener;

    DelayedLoadListener(RichTextComposerCe composer, RichTextComposer.Callback listener) {
        this.composer = composer;
        this.listener = listener;
    }

    @Override
    public void accept(final Integer progress)
    {
    	final Long delay = AppPrefs.TestPrefs.delayCeNoteContentLoadMs.value();
    	// A positive test delay, e.g. 2000 ms, posts that step on the UI handler instead of
    	// running it now.
    	if (delay > 0) {
    		composer.uiHandler.postDelayed(new DeferredPostRunnable(this, progress), delay.longValue());
    		return;
    	}
    		
		composer.updateCount(new ContentLoadRunnable(this));
	}
}

/*
 * Continues note loading once the composer's character count is updated: notes over 500000
 * characters are locked, then resources are fetched. When the fetch reports back, loading is
 * marked complete, an optional keyword search is started, the finish callback is reported, and the
 * code decides whether to run onContentLoaded. The owner DelayedLoadListener supplies both the
 * composer and the optional callback.
 */
package com.evernote.note.composer.richtext;

import android.content.Intent;
import android.os.AsyncTask;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.util.callback.Consumer;

class ContentLoadRunnable implements Runnable
{
	final DelayedLoadListener owner;
	
	ContentLoadRunnable(DelayedLoadListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		// Notes above this character count are locked for editing.
		if (owner.composer.charCountWithSpaces > 500000) {
			// Locking only logs, tracks and locks the note; loading still goes on below.
			RichTextComposerCe.CE_LOGGER.info(
					new StringBuilder("Locking note, too long for editing: ").append(owner.composer.charCountWithSpaces)
							.append(" characters").toString(), null);
			EventTracker2.trackEvent("internal_android_ce", "note_editor_action", "note_editor_text_size_over_limit", owner.composer.charCountWithSpaces);
			owner.composer.editorHost.lockNote();
		}
		RichTextComposerCe.CE_LOGGER.debug("we get resources from the client out of order and without CE references, get them from CE", null);
		// The fetch result string is not read; the callback only drives the completion steps.
		owner.composer.fetchResources(true, new Consumer<String>() {
			@Override
			public void accept(String value) {
				try {
					RichTextComposerCe.CE_LOGGER.debug("****** loadContent(): Content loaded! selection:" + owner.composer.selection, null);
					owner.composer.setContentLoadingState(RichTextComposerCe.ContentLoadState.COMPLETED);
					final Intent intent = owner.composer.activity.getIntent();
					final String key = intent.getStringExtra("EXTRA_KEY");
					// With a search key, the finish callback is reported by ContentLoadListener
					// after the search; without one it is reported here.
					if (key != null)
					{
						new KeywordSearchTask(owner.composer, key, new ContentLoadListener(ContentLoadRunnable.this))
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					}
					else if (owner.listener != null)
					{
						owner.listener.onLoadFinished();
					}
					
					boolean forceEdit = owner.composer.activity.getIntent().hasExtra("force_edit");
					boolean isSharedNote = owner.composer.editorHost.isSharedNote();
					boolean isNoteShownFromAppWidget = owner.composer.selection != null;
					RichTextComposerCe.CE_LOGGER.debug("****** loadContent(): " + forceEdit + "/" + isSharedNote + "/" + isNoteShownFromAppWidget + "/" + owner.composer.showKeyboardOnResume, null);
					
					// Example: no force_edit, not shared, selection set. The Uno editor gets true
					// (no edit request), while the other editor gets false, so only the latter can
					// reach onContentLoaded.
					boolean noEditRequest = owner.composer.isUnoEditor() ? !forceEdit && !isSharedNote : !forceEdit && !isSharedNote && !isNoteShownFromAppWidget;

					if (!noEditRequest && owner.composer.showKeyboardOnResume) {
						owner.composer.onContentLoaded();
					}
					// The keyboard flag is cleared after each load, whether or not it was used.
					owner.composer.showKeyboardOnResume = false;
				}
				finally
				{
					// finishContentLoad runs even if a step above throws.
					owner.composer.editorHost.finishContentLoad();
				}
			}
		});
	}
}

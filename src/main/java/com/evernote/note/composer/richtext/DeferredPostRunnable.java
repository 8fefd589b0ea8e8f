/*
 * Runs after the delay posted by DelayedLoadListener and hands the composer's count update a
 * ContentLoadRunnable to continue loading.
 */
package com.evernote.note.composer.richtext;

class DeferredPostRunnable implements Runnable
{
	final DelayedLoadListener owner;
	final Integer value;
	DeferredPostRunnable(DelayedLoadListener owner, Integer value)
	{
		this.owner = owner;
		this.value = value;
	}
	
	@Override
	public void run()
	{
		owner.composer.updateCount(new ContentLoadRunnable(owner));
	}
}

/*
 * Removes a stamp's tail as an undoable command: apply sets the tail angle to null and unapply
 * restores the angle read at construction, which may itself be null.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomStamp;

public class RemoveTailOperation implements Command {

    private Integer mOldStampDegrees;

    private final SkitchDomStamp mStamp;
    
    public RemoveTailOperation(final SkitchDomStamp mStamp) {
        this.mStamp = mStamp;
        // Read at construction, so unapply restores the value from that moment and not the one
        // present when apply ran.
        mOldStampDegrees = mStamp.getTailAngleInDegrees();
    }

    @Override
    public void apply() {
        mStamp.setTailAngleInDegrees(null);
    }


    @Override
    public void unapply() {
        mStamp.setTailAngleInDegrees(mOldStampDegrees);
    }

	@Override
	public String getAnalyticsString() {
		return "tail_removed";
	}

	@Override
	public boolean shouldAddToBackstack() {
		return true;
	}
	
	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay() {
		return false;
	}
	
	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately() {
		return false;
	}
	
	@Override
	public boolean shouldResetToDefaultTool() {
		return false;
	}

}

package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomStamp;

/**
 * Sets the tail position angle on a Stamp DOM Node.
 * 
 * @see Command
 *
 */
public class AddTailOperation implements Command {

    /* The stamp whose tail position is to be set */
    private final SkitchDomStamp mStamp;

    /* An Integer storing the tail position angle to be set on the stamp */
    private Integer mTailPos;

    /* An Integer storing the tail position angle before this operation
    * Note: this is @Nullable
    */
   private Integer mOldStampDegrees;
    
    /**
     * Constructor that sets the tail position angle to 180 degrees.
     * 
     * @param stamp the stamp on which we are attempting to set the tail position angle.
     */
    public AddTailOperation(final SkitchDomStamp stamp) {
        // With no angle given, the tail is set to 180 degrees.
        this(stamp, 180);
    }
    
    /**
     * Constructor that lets the caller set the new tail position angle.
     * 
     * @param stampPlacer the stamp on which we are attempting to set the tail position angle.
     * @param tailPos an integer storing the new position angle to be set on the stamp
     */
    public AddTailOperation(final SkitchDomStamp stampPlacer, final Integer tailPos) {
    	mStamp = stampPlacer;
        mTailPos = tailPos;
        // The previous angle is read once, at construction, so unapply restores that value even if
        // the stamp changes between construction and apply.
        mOldStampDegrees = mStamp.getTailAngleInDegrees();
    }
    
    /**
     * Sets the tail position angle that was passed in when the operation was constructed.
     */
	@Override
	public void apply() {
		mStamp.setTailAngleInDegrees(mTailPos);
	}

	/**
     * Restores the tail position angle the stamp had when the operation was constructed.
	 */
	@Override
	public void unapply() {		
		mStamp.setTailAngleInDegrees(mOldStampDegrees);
	}
	
	@Override
	public String getAnalyticsString() {
		return "tail_added";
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

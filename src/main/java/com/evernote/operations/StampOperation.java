/*
 * Places a new stamp in the document as an undoable command. The constructor maps the placer's
 * frame into model space and builds a stamp node with that frame, the placer's tail angle and
 * stamp name, and a fresh random GUID. It keeps the mapped rect as the command's bounds. apply
 * adds the stamp and unapply removes it. The analytics name maps five known stamp names to short
 * event names and otherwise falls back to the lowercased stamp name.
 */
package com.evernote.operations;

import android.graphics.RectF;

import com.evernote.stamps.StampPackLoader;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.views.active.StampPlacer;

import java.util.Locale;
import java.util.UUID;

public class StampOperation implements BoundedCommand, Command {	
    private SkitchDomStamp mStamp;

    public StampOperation(final StampPlacer placer, final SkitchMatrix mapping, final SkitchDomDocument document, final StampPackLoader stampPackLoader) {
        final SkitchDomRect r = placer.getFrame(); 
        // transformRect works on a new rect built from the placer's frame rather than on the frame
        // object itself.
        final SkitchDomRect mappedRect = new SkitchDomRect(r);
        mapping.transformRect(mappedRect);

        mStamp = new SkitchDomStampImpl();
        mStamp.setFrame(mappedRect);
        mStamp.setTailAngleInDegrees(placer.getTailAngleInDegrees());
        
        mStamp.setStampName(placer.getStampName());
        // Each operation gets its own random GUID, so two placements of the same stamp carry
        // different ids.
        mStamp.setGuid(UUID.randomUUID());
        
        
        // The pack loader is only checked for null and is otherwise unused; this check runs after the
        // stamp is already built.
        if (stampPackLoader == null)
        	throw new NullPointerException();
        
        mDocument = document;
        // The bounds are taken after mapping, so they are in model coordinates.
        mBounds = mappedRect.getRectF();
    }    

    @Override
    public void apply() {
    	if (mDocument != null&& mStamp != null) {
            mDocument.add(mStamp);
        }
    }
    
    /**
     * This gets used to determine the name of the analytics event to fire
     */
	@Override
	public String getAnalyticsString() {
		String stampName = mStamp.getStampName();
		
		// Names are compared ignoring case.
		if(stampName.equalsIgnoreCase("com.evernote.skitch.approved")) {
			return "stamp_check";
		}
		else if(stampName.equalsIgnoreCase("com.evernote.skitch.exclaim")) {
			return "stamp_bang";
		}
		else if(stampName.equalsIgnoreCase("com.evernote.skitch.perfect")) {
			return "stamp_heart";
		}
		else if(stampName.equalsIgnoreCase("com.evernote.skitch.question")) {
			return "stamp_question";
		}
		else if(stampName.equalsIgnoreCase("com.evernote.skitch.rejected")) {
			return "stamp_x";
		}
		else {
			// Locale.US keeps lowercasing independent of the device locale, where rules such as
			// the Turkish dotted and dotless i would change the result.
			return stampName.toLowerCase(Locale.US);
		}
	}


    private transient RectF mBounds;
    @Override
    public RectF getDomBounds() {
        return mBounds;
    }

    
    @Override
    public void unapply() {
    	if(mDocument != null && mStamp != null) {
    		mDocument.remove(mStamp);
    	}
    }
    
    /**
     * Used by apply and unapply; when it is null, both do nothing.
     */
    private SkitchDomDocument mDocument;
    
	@Override
	public boolean shouldAddToBackstack() {
		return true;
	}

	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay() {
		return true;
	}

	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately() {
		return false;
	}

	@Override
	public boolean shouldResetToDefaultTool() {
		return true;
	}
}

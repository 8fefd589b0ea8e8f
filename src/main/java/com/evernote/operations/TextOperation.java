/*
 * Adds a text node to the document as an undoable command. The constructor builds a new text node
 * from the given text's origin, font, colours, text and style, then measures it with the
 * renderer's matrix to get its model bounds. apply and unapply add and remove that node only when
 * shouldApply holds, so empty text never enters the document.
 */
package com.evernote.operations;

import android.graphics.RectF;
import android.text.TextUtils;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.views.measure.TextMeasurer;
import com.evernote.skitchkit.views.measure.TextMeasurerImpl;
import com.evernote.skitchkit.views.render.CanvasRenderer;
import com.evernote.skitchkit.views.render.DomCanvasRenderer;

public class TextOperation implements BoundedCommand{
	
	//TextOperation will always make a copy of the SkitchDomText that is sent into the constructor
	//This is to protect our dom from erroneous modifications done to the passed-in object
	private SkitchDomTextImpl mDomText;
	
	private SkitchDomRect mDomBounds;
	
	public TextOperation(SkitchDomText text, SkitchDomDocument document, CanvasRenderer renderer) {
		
		// renderer is not null-checked; it must be a DomCanvasRenderer, or the cast below throws
		// ClassCastException.
		if(document == null) {
			throw new NullPointerException("document cannot be null");
		}
		
		mDocument = document;
		
		mDomText = new SkitchDomTextImpl();
		mDomText.setOrigin(new SkitchDomPoint(text.getOrigin()));
		mDomText.setFont(new SkitchDomFont(text.getFont()));
		
		mDomText.setFillColor(text.getFillColor());
		mDomText.setStrokeColor(text.getStrokeColor());
		mDomText.setText(text.getText());
		mDomText.setTextStyle(text.getTextStyle());
		
		// the renderer is expected to be a DomCanvasRenderer
		TextMeasurer measurer = new TextMeasurerImpl(((DomCanvasRenderer)renderer).getMatrix()).create();

        // Measured after every field is set, because the font and the text decide the size.
        mDomBounds = new SkitchDomRect(measurer.measure(mDomText));
	}
	
	@Override
	public void apply() {
		if(shouldApply()) {
            mDocument.add(mDomText);
        }

	}
	
	/**
	 * False when the document or node is missing, or when the text is null or empty;
	 * TextUtils.isEmpty treats both as empty.
	 */
	public boolean shouldApply() {
		if (mDocument == null || mDomText == null || TextUtils.isEmpty(mDomText.getText())) {
		    return false;
		} else {
		    return true;
		}
	}

	@Override
	public void unapply() {
		// Uses the same test as apply, so an empty text that was never added is not removed.
		if(shouldApply()) {
		    mDocument.remove(mDomText);
		}
	}

	@Override
	public RectF getDomBounds() {
		return mDomBounds.getRectF();
	}
	
	private SkitchDomDocument mDocument;

	@Override
	public String getAnalyticsString() {
		return "text";
	}
	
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

package com.evernote.operations;

import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;

/**
 * The job of this operation is to grow the document's frame so that the
 * given bounds can fit inside it, as long as the largest background is not
 * smaller than the current frame.
 * 
 */
public class ExpandFrameOperation implements Command
{
	private SkitchDomDocument mDocument;
	private transient RectF boundingRect;

	private SkitchDomRect mPreviousDomRect;
	private SkitchDomRect mNewDocRect;
	
	/**
	 * With a null document or bounding rect nothing is stored, and apply and unapply then do
	 * nothing.
	 */
	public ExpandFrameOperation(SkitchDomDocument document, RectF boundingRect) 
	{
		if (document != null && boundingRect != null)
		{
			setDocument(document);
			setBoundingRect(boundingRect);
		}
	}
	
	public ExpandFrameOperation()
	{
		
	}

	/**
	 * The object that we extract the bounding rect from doesn't matter as long
	 * as it implements BoundedCommand.
	 */
	public ExpandFrameOperation(SkitchDomDocument document,
			BoundedCommand boundedCommand)
	{
		this(document, boundedCommand.getDomBounds());
	}
	
	@Override
	public void apply()
	{
		if (mDocument != null && mNewDocRect != null) 
		{
			mDocument.setFrame(mNewDocRect);
		}
	}
	
	public RectF getBoundingRect()
	{
		return boundingRect;
	}
	
	protected SkitchDomDocument getDocument() 
	{
		return mDocument;
	}
	
	public void setBoundingRect(RectF rectF)
	{
		boundingRect = rectF;
		if (mDocument != null && boundingRect != null)
		{
			
			SkitchDomRect skitchRect = mDocument.getFrame();

			RectF rect = skitchRect.getRectF();

			PointF defaultBmpSize = mDocument.getLargestHeightWidthBackground();

			// Each axis may grow only when the largest background is at least as large as the
			// current frame on that axis.
			boolean growWidth = defaultBmpSize.x >= rect.width();
			boolean growHeight = defaultBmpSize.y >= rect.height();

			// now we need to check the bounding boxes and make sure that the
			// document is growing as needed.
			if (boundingRect.left < rect.left && growWidth)
			{
				// Grows to the bounds plus 20 units of padding; e.g. bounds left 5 with frame left
				// 10 gives a new left of -15.
				rect.left = boundingRect.left; // grow to min
				rect.left = rect.left - 20; // pad past the bounds
			}

			if (boundingRect.top < rect.top && growHeight)
			{
				rect.top = boundingRect.top;
				rect.top = rect.top - 20;
			}

			if (boundingRect.right > rect.right && growWidth)
			{
				rect.right = boundingRect.right; // grow to max
				rect.right = rect.right + 20; // pad past the bounds
			}

			if (boundingRect.bottom > rect.bottom && growHeight)
			{
				rect.bottom = boundingRect.bottom; // grow to max
				rect.bottom = rect.bottom + 20; // pad past the bounds
			}

			// The new and previous frames are captured here, so apply and unapply only swap stored
			// rects and never recompute.
			mNewDocRect = new SkitchDomRect(rect);
			mPreviousDomRect = skitchRect;
			
		}
	}
	
	protected void setDocument(SkitchDomDocument domDocument) 
	{
		mDocument = domDocument;
	}
	
	@Override
	public void unapply()
	{
		// Unapply checks the bounding rect rather than the new frame, so it restores the previous
		// frame whenever both inputs were given.
		if (mDocument != null && boundingRect != null)
		{
			mDocument.setFrame(mPreviousDomRect);
		}
	}

	@Override
	public boolean shouldResetToDefaultTool()
	{
		return true;
	}

	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately()
	{
        return false;
	}

	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay()
	{
		return true;
	}

	@Override
	public boolean shouldAddToBackstack()
	{
		return true;
	}

	@Override
	public String getAnalyticsString()
	{
		return null;
	}
}

package com.evernote.skitchkit.graphics;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * This Paint object is aware of SkitchMatrix and has methods on it for setting scaled versions of properties on the Paint object.
 *
 */
public class ScaledPaint extends Paint {

	private SkitchMatrix scale;
	
	/**
	 * Default constructor
	 */
	public ScaledPaint() {
		super();
		this.scale = new SkitchMatrix();
	}
	
	/**
	 * Constructor taking the scale matrix to be used
	 * 
	 * @param scaleMatrix the scale to apply to sizes
	 */
	public ScaledPaint(SkitchMatrix scaleMatrix) {
		super();
		this.scale = scaleMatrix;
	}
	
	/**
	 * Sets the scale matrix to the scale that is passed in
	 * 
	 * @param scaleMatrix the scale to apply to sizes
	 */
	public void setScale(SkitchMatrix scaleMatrix) {
		this.scale = scaleMatrix;
	}
	
	/**
	 * Set the stroke width in scaled pixels
	 */
	public void setScaledStrokeWidth(float width) {
		// With no scale matrix, the width is used unscaled.
		if (scale != null)
			super.setStrokeWidth(width * scale.getFactor());
		else
			super.setStrokeWidth(width);
	}
	
	/**
	 * Set the text size in scaled pixels
	 */
	public void setScaledTextSize(float textSize) {
		if (scale != null)
			super.setTextSize(textSize * scale.getFactor());
		else
			super.setTextSize(textSize);
	}
	
	/**
	 * Calculate the bounds of the text within the text box
	 */
	@Override
	public void getTextBounds(String text, int start, int end, Rect bounds) {
		// Multi-line bounds are the union of each line's bounds, plus one line height per line.
		Rect b = new Rect();
		
		// measure spaces as 'i' and end every line with '|' so blank lines
		// still get a height
		text = text.replace(" ", "i").replace("\n", "|\n");
		
		// A trailing newline would be dropped by split, so a "|" is added to keep the last blank
		// line.
		if (text.endsWith("\n"))
			text = text + "|";
		
		// Empty text is measured as "|" so the bounds still get one line's height.
		String workingText = text.equals("") ? "|" : text; 
		
		String[] lines = workingText.split("\n");
		
		for (int i = 0; i < lines.length; i++) {
			if (i == 0)
				super.getTextBounds(lines[i], 0, lines[i].length(), bounds);
			else {
				// create new bounds based on line, add to existing bounds
				super.getTextBounds(lines[i], 0, lines[i].length(), b);
				bounds.union(b);
			}
			
			// grow the bottom by one line height per line
			bounds.bottom += -this.ascent() + this.descent();
		}
	}
}

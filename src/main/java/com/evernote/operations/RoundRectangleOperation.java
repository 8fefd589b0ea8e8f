/*
 * Works like the rectangle command but also copies the shape's corner radius onto the node and
 * reports its own analytics name.
 */
package com.evernote.operations;

import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.views.active.ActiveRoundRect;

public class RoundRectangleOperation extends RectangleOperation {

    public RoundRectangleOperation(final ActiveRoundRect shape, final SkitchMatrix mapping, final SkitchDomDocument document) {
        super(shape, mapping, document);

        // Must come after super, which creates mNode.
        mNode.setCornerRadius(shape.getCornerRadius());
    }

	@Override
	public String getAnalyticsString() {
		return "round_rect";
	}
	
}

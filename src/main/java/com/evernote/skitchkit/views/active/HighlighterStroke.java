/*
 * A pen stroke whose width is always twice the requested value and whose colour is the highlighter
 * variant of the selected colour.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.views.editor.EditorState;

public class HighlighterStroke extends PenStroke
{
  public HighlighterStroke(EditorState state)
  {
	  if(state != null){
	    setLineWidth(state.getMatrixAdjustedLineWidth());
	    setStrokeColor(new SkitchDomColor(state.getCurrentlySelectedColor().getHighlighterColor()));
	  }
 }

  public HighlighterStroke() {

  }
  
  @Override
  public void setLineWidth(float desiredWidth)
  {
    // Example: a matrix-adjusted width of 3 is stored as 6. The constructor also goes through this
    // override.
    super.setLineWidth(desiredWidth * 2F);
  }

  @Override
  public void acceptProducerVisitor(ToolVisitor visitor) {
      visitor.execute(this);
  }
}

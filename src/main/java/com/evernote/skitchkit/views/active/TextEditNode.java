/*
 * Runs in-place text editing over the drawing view, using an EditTextHelper overlay placed at the
 * text's origin. The constructor switches the view into text-edit mode, registers this node as the
 * change listener, and records the starting text and origin. It also takes the renderer's
 * model-to-view matrix and builds its inverse. The first tap-up, while the editor is hidden, sets
 * the origin in model coordinates and shows the editor. A later tap outside the editor finishes
 * the edit. Each text change is written to the wrapped node; for right-to-left text the origin
 * shifts so the end of the text stays in place. Scale gestures multiply the font size.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.measure.TextMeasurer;
import com.evernote.skitchkit.views.measure.TextMeasurerBase;
import com.evernote.skitchkit.views.measure.TextMeasurerBuilder;
import com.evernote.skitchkit.views.render.DomCanvasRenderer;

public class TextEditNode implements SkitchEditModeNode, ActiveNode, EditTextHelper.TextChangeListener {

  protected SkitchDomText text;

  protected EditTextHelper editor;
  protected TextMeasurerBase measurer;

  /**
   * currentText follows the editor's content on every change, while startText keeps the text from
   * construction, so the two can be compared after editing.
   */
  protected String currentText; //Current and initial text in the editor
  protected String startText;

  private SkitchMatrix viewToModelMatrix;
  private SkitchMatrix modelToViewMatrix;
  /**
   * Set only once, in startEdit, to the text origin mapped through the renderer's current view
   * matrix.
   */
  private SkitchDomPoint originalOrigin;   //The original origin of the text after the first editor was displayed

  protected SkitchDomPoint editOrigin;        //The origin of the text when editing starts.  In model coordinates

  protected SkitchActiveDrawingView drawingView;

  public TextEditNode(SkitchDomText text, SkitchActiveDrawingView drawingView) {
    this.drawingView = drawingView;
    drawingView.beginTextEdit();
    if (drawingView != null) {
      editor = new EditTextHelper(drawingView.getEditorContainer());
      editor.setTextChangeListener(this);
    }

    this.text = text;
    this.currentText = text.getText();
    this.startText = this.text.getText();

    // Both matrices are taken once, here. viewToModelMatrix converts tap positions into model
    // coordinates in onSingleTapUp. moveEditorTo and updateEditorFontSize instead read the
    // renderer matrix again on each call.
    modelToViewMatrix = ((DomCanvasRenderer) drawingView.getRenderer()).getMatrix();

    viewToModelMatrix = new SkitchMatrix();
    modelToViewMatrix.invert(viewToModelMatrix);
    measurer = new TextMeasurerBuilder(((DomCanvasRenderer) drawingView.getRenderer()).getMatrix()).build();

    // A copy of the starting origin. It stays null when the text has no origin yet, until
    // onSingleTapUp assigns one.
    if (this.text.getOrigin() != null) {
      editOrigin = new SkitchDomPoint(this.text.getOrigin());
    }
  }

  public String getStartText() {
    return startText;
  }

  @Override
  public void acceptProducerVisitor(ToolVisitor pv) {
    pv.execute(this);
  }

  @Override
  public void acceptVisitor(SkitchDomVisitor visitor) {

  }

  @Override
  public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
    visitor.execute(this);
  }

  public SkitchDomPoint getOriginalOrigin() {
    return originalOrigin;
  }

  public SkitchDomText getTextNode() {
    return text;
  }

  public SkitchDomPoint getEditOrigin() {
    return editOrigin;
  }

  @Override
  public boolean isDraggableWhileDrawing() {
    return true;
  }

  @Override
  public boolean isFinishedOnNewScale() {
    return false;
  }

  @Override
  public boolean isFinishedOnScaleEnd() {
    return false;
  }

  @Override
  public boolean isFinishedOnTouchUp() {
    return false;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return true;
  }

  @Override

  public void onNewPoint(MotionEvent e, MotionEvent tailPoint, float distX, float distY, Traversable depthUpdater) {

    //Override this
    //Amount moved is available in distX and distY
  }

  protected void moveEditorTo(SkitchDomPoint point) {
    // The matrix is read fresh so the editor follows the current zoom and pan. Mapping a copy
    // leaves the model point unchanged.
    SkitchMatrix viewMatrix = ((DomCanvasRenderer) drawingView.getRenderer()).getMatrix();
    SkitchDomPoint newPoint = new SkitchDomPoint(point);

    viewMatrix.mapDomPoint(newPoint);
    editor.moveTo(newPoint.getX(), newPoint.getY());

  }

  protected void updateEditorFontSize(float fontSize) {
    SkitchMatrix viewMatrix = ((DomCanvasRenderer) drawingView.getRenderer()).getMatrix();
    // The editor's size is the model font size times the view scale. For example, 20 at a scale of
    // 1.5 gives 30.
    editor.setTextSize(viewMatrix.getScale() * fontSize);
  }


  @Override
  public void onScale(ScaleEvent scale) {
    SkitchDomFont font = text.getFont();
    float fontSize = font.getSize();

    // Each event multiplies the stored size, so successive factors compound. For example, 20 x 1.1
    // x 1.1 = 24.2.
    font.setSize(scale.getScaleFactor() * fontSize);

    if (editor != null) {
      updateEditorFontSize(font.getSize());
      editor.refresh();
    }
  }


  @Override
  public void finish() {
    if (editor != null) {
      // Hides the overlay and ends text-edit mode on the view, but only when an editor was
      // created.
      editor.hide();
      drawingView.endTextEdit();
    }
  }

  public String getText() {
    return currentText;
  }

  @Override
  public SkitchDomNode getWrappedNode() {
    return text;
  }

  @Override
  public void onSingleTapUp(MotionEvent upPoint) {
    // A hidden editor means this tap places the text. A showing editor means the tap may end the
    // edit.
    if (!editor.isShowing()) {

      // Save the touch position transformed to the model coordinate system
      SkitchDomPoint origin = new SkitchDomPoint(upPoint);
      // The origin is stored in model coordinates so it keeps its place on the drawing when the
      // view is zoomed or panned.
      viewToModelMatrix.mapDomPoint(origin);
      text.setOrigin(origin);
      editOrigin = origin;

      startEdit(drawingView);
      // Makes the wrapped text node the controller's active node once editing has started.
      drawingView.getController().setActiveNode(text);


    } else {
      //If the touch point is inside the editor rect, ignore it
      if (!editor.containsEvent(upPoint)) {
        // finish hides the editor and ends text-edit mode before the view closes the current
        // drawing.
        finish();
        drawingView.finishCurrentDrawing();
      }

    }
  }

  /**
   * @see EditTextHelper.TextChangeListener#onTextChange(String)
   */
  @Override
  public void onTextChange(String newText) {
    text.setDirection(SkitchDomText.TextDirection.getDirectionFromText(newText));
    if (text.getDirection() == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
      // Align the text right but keep the cursor under it.  We do this by
      // calculating the difference in the length of the new text and assume we want to keep the
      // origin anchored in the same place.  We re-set the origin accordingly.
      final SkitchDomPoint at = ((TextMeasurer) measurer).measureEnd(text);
      text.setText(newText);
      final SkitchDomPoint newAt = ((TextMeasurer) measurer).measureEnd(text);
      float[] delta = new float[] { newAt.getX() - at.getX(), 0.0f };
      text.getOrigin().translate(-delta[0], delta[1]);
      // Keeps the overlay lined up with the shifted origin.
      moveEditorTo(text.getOrigin());
    } else {
      // No special alignment modifications needed
      text.setText(newText);
    }
    currentText = newText;
    // Refreshes the contextual popup so it reflects the new text.
    drawingView.getController().updateContextualPopupView();
  }

  @Override
  public void startEdit(SkitchActiveDrawingView tv) {
    // The guard stops repeated calls from resetting the text, style and position of an editor that
    // is already showing.
    if (!editor.isShowing()) {
      editor.prepare();
      editor.setText(currentText);
      editor.setTextStyle(text.getTextStyle());
      updateEditorFontSize(text.getFont().getSize());
      SkitchDomPoint modelOriginalOrigin = text.getOrigin();

      // Only the first call sets originalOrigin, so it keeps the position where the editor was
      // first shown.
      if (originalOrigin == null) {
        SkitchMatrix viewMatrix = ((DomCanvasRenderer) drawingView.getRenderer()).getMatrix();
        SkitchDomPoint newPoint = new SkitchDomPoint(modelOriginalOrigin);

        viewMatrix.mapDomPoint(newPoint);
        originalOrigin = newPoint;
      }
      moveEditorTo(text.getOrigin());
      editor.setTextChangeListener(this);
      editor.show();


    }
  }

  @Override
  public void wipeDelayedDrawingState() {
  }
}

/*
 * Edits the caption of a stamp through an on-screen text field placed beside the stamp.
 * Construction signals the view that editing started and seeds the caption with the stamp's text,
 * or with the hint when that is empty. startEdit attaches the field, sizes and positions it and
 * shows the keyboard. Each text change is written into both the caption and the stamp, and then
 * shiftOrigin recomputes the field's placement from the stamp frame and the renderer matrix.
 * Tapping outside the field, Enter or Done asks the view to finish editing, and finish detaches
 * the field and signals the view, pairing with the constructor.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.render.DomCanvasRenderer;

public class TextStampEditor extends TransformedDomStamp implements SkitchDomStamp, ActiveNode, SkitchEditModeNode,
                                                                    EditTextHelper.TextChangeListener, EditTextHelper.TextSelectListener, TextView.OnEditorActionListener
{
  SkitchActiveDrawingView mActiveView;
  private EditTextHelper mEditText;
  /**
   * The caption model; it holds the text shown in the field, which is either the stamp's text or
   * the hint.
   */
  private SkitchDomTextImpl mDomText;
  /**
   * The text the stamp had when editing began, or empty when it had none and the hint was shown
   * instead.
   */
  private String mOldText;

  public TextStampEditor(SkitchDomStamp stamp, SkitchActiveDrawingView view, String hintText)
  {
	super(stamp, ((DomCanvasRenderer) view.getRenderer()).getMatrix());
    mActiveView = view;
    view.onEditStarted();
    mEditText = new EditTextHelper(mActiveView.getTextEditContainer());
    mEditText.setTextChangeListener(this);
    mEditText.setTextSelectListener(this);
    mEditText.setMaxLength(24);

    mDomText = new SkitchDomTextImpl();

    if (TextUtils.isEmpty(stamp.getText()))
    {
      mDomText.setText(hintText);
      mOldText = "";
    }
    else
    {
      mDomText.setText(stamp.getText());
      mOldText = stamp.getText();
    }

    // The field is not attached yet; shiftOrigin only queues its work, so the placement is
    // computed later.
    shiftOrigin();
  }
  
  public String getOldText()
  {
    return mOldText;
  }

  /**
   * Scale in view space: the frame is mapped through the matrix first, so a frame drawn 50 pixels
   * high gives 0.5.
   */
  public float getScale(SkitchMatrix matrix)
  {
    RectF frame = mStamp.getFrame().getRectF();
    matrix.mapRect(frame);
    return 1F*frame.height()/100F;
  }

  /**
   * Scale in model space: a frame 200 units high gives 2.
   */
  public float getScale()
  {
    return 1F*mStamp.getFrame().getRectF().height()/100F;
  }

  /**
   * Returns the model-space point where the caption field is anchored. It sits at the frame's
   * vertical centre, offset sideways from the stamp centre by an amount that grows with the scale.
   */
  private SkitchDomPoint calculateTextPoint(SkitchDomRect frame)
  {
	if (renderTextOnRight())
	{
      float scale = getScale();
      float[] edgeLocations = new float[2];
      edgeLocations[0] = 21.63F;// scaled to be relative to a 100x100 point rect
      edgeLocations[1] = 16.15f;
      Matrix firstXForm = new Matrix();
      firstXForm.postScale(scale, scale);
      firstXForm.mapPoints(edgeLocations);
      // Example at scale 2: 21.63 maps to 43.26, and adding 28 gives newX 71.26 to the right of
      // centre.
      float newX = edgeLocations[0] + (14F*scale);
      float translateX = mStamp.getFrame().getCenterX() + newX;
      float translateY = frame.getCenterY();
      return new SkitchDomPoint(translateX, translateY);
	}
	else
	{
	  float scale = getScale();
	  float[] edgeLocations = new float[2];
	  edgeLocations[0] = -19.63F;// scaled to be relative to a 100x100 point rect
	  edgeLocations[1] = 16.15f;
	  Matrix firstXForm = new Matrix();
	  firstXForm.postScale(scale, scale);
	  firstXForm.mapPoints(edgeLocations);
	  // Example at scale 2: -19.63 maps to -39.26, and subtracting 28 gives newX -67.26, to the
	  // left of centre.
	  float newX = edgeLocations[0] - (14F*scale);
	  float translateX = mStamp.getFrame().getCenterX() + newX;
	  float translateY = frame.getCenterY();
	  return new SkitchDomPoint(translateX, translateY);
	}
  }
  
  /**
   * Queues the placement through the edit helper rather than running it now, so it reads the
   * field's width and the renderer matrix when it runs.
   */
  public void shiftOrigin()
  {
	mEditText.post(new Runnable()
	{
		
	  @Override
	  public void run()
	  {
		SkitchMatrix matrix = ((DomCanvasRenderer) mActiveView.getRenderer()).getMatrix();
        SkitchDomPoint pt = calculateTextPoint(mStamp.getFrame());
        // place the edit text at the point mapped into view coordinates
        SkitchDomPoint viewPt = new SkitchDomPoint(pt);
        matrix.mapPoint(viewPt);
        mEditText.setPosition(viewPt.getX(), viewPt.getY());
        
        float origPadding_u = 14F;
        float origPadding_v = 0F;
        // Example: a view-space scale of 0.5 gives a padding_u of 7.
        float padding_u = getScale(matrix)*origPadding_u;
        // origPadding_v is 0, so skosh is always 0 and the origin reduces to (width, padding_u) on
        // the left side or (0, padding_u) on the right.
        float skosh = ((DomCanvasRenderer) mActiveView.getRenderer()).getPaint().getTextSize()*origPadding_v;
        // When text goes on the left, the origin depends on the field's current width, which
        // changes as text is typed.
        if (!renderTextOnRight())
        {
          mEditText.setOrigin(mEditText.getWidth() - skosh, padding_u + skosh);
        }
        else
        {
          mEditText.setOrigin(0 - skosh, padding_u + skosh);
        }
	  }
	});
  }

  @Override
  public boolean isFinishedOnTouchDown()
  {
    // Touch events never end this editor; it ends only through the view's finishEditing.
    return false;
  }

  @Override
  public boolean isFinishedOnTouchUp()
  {
    return false;
  }

  @Override
  public boolean isDraggableWhileDrawing()
  {
    // The stamp stays movable while its caption is being edited.
    return true;
  }

  @Override
  public void acceptVisitor(SkitchDomVisitor visitor)
  {
    // render the wrapped stamp
    visitor.execute(getWrappedNode());
  }

  @Override
  public void acceptVisitor(SkitchCurrentDrawingVisitor visitor)
  {
    visitor.execute(this);
  }

  @Override
  public void acceptProducerVisitor(ToolVisitor visitor)
  {
    visitor.execute(this);
  }

  @Override
  public void onSingleTapUp(MotionEvent ev)
  {
    super.onSingleTapUp(ev);
    if (!mEditText.containsEvent(ev))
    {
      // tapping outside the edit text means the user is done
      mActiveView.finishEditing();
    }
  }

  @Override
  public void onTextChange(String text)
  {
    // Both the caption and the stamp are updated, so the stamp's text follows every keystroke.
    mDomText.setText(text);
    mStamp.setText(text);

    shiftOrigin();
  }

  @Override
  public void onTextSelected(int selStart, int selEnd, String text)
  {
    shiftOrigin();
  }

  @Override
  public void onNewPoint(MotionEvent startEvent, MotionEvent endEvent, float distanceX,
      float distanceY, Traversable parent)
  {
  }

  @Override
  public void finish()
  {
    // Detaching and onEditFinished pair with the attach in startEdit and the onEditStarted call in
    // the constructor.
    super.finish();
    mEditText.detach();
    mActiveView.onEditFinished();
  }

  @Override
  public void wipeDelayedDrawingState()
  {
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    if ( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
            actionId == EditorInfo.IME_ACTION_DONE )
    {
      mActiveView.finishEditing();
    }
    // Returning false leaves the action unconsumed, so the TextView still applies its default
    // handling.
    return false;
  }

  @Override
  public void startEdit(SkitchActiveDrawingView activeView)
  {
    // An attached field means editing is already under way; returning here keeps a second call
    // from resetting the field.
    if (mEditText.isAttached())
    {
      return;
    }

    // set the initial EditText settings
    mDomText.setTextStyle(SkitchDomText.TextStyle.PARAGRAPH_TEXT);
    mEditText.attach();
    mEditText.setText(mDomText.getText());
    mEditText.setTextStyle(mDomText.getTextStyle());
    mEditText.setSingleLine(true);
    // Text size is 20 times the view-space stamp scale, so a stamp drawn 50 pixels high gets size
    // 10.
    mEditText.setTextSize(20f*getScale(((DomCanvasRenderer) activeView.getRenderer()).getMatrix()));
    SkitchDomPoint pt = calculateTextPoint(mStamp.getFrame());
    SkitchMatrix modelToViewMatrix = getModelToViewMatrix();
    SkitchDomPoint viewPt = new SkitchDomPoint(pt);
    modelToViewMatrix.mapPoint(viewPt);
    // Positions the field once right away with the model-to-view matrix; shiftOrigin below then
    // queues a recomputation that also sets the origin.
    mEditText.setPosition(viewPt.getX(), viewPt.getY());
    mEditText.getEditText().setOnEditorActionListener(this);
    mEditText.showKeyboard();
    shiftOrigin();
  }

}

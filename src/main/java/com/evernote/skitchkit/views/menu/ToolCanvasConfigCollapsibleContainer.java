/*
 * Collapsible dot menu that shows and selects drawing tools on a shared editor state. It observes
 * the editor, so on each editor notification it re-selects the dot for the current tool or stamp
 * and hides itself during full-screen text editing or cropping. A dot tap goes the other way
 * through onDotSelected, which sets the tool on the editor and reports it to the state tracker.
 * Read-only and pan-lock flags decide when the menu may show and whether PAN can be selected.
 * Subclasses reuse this logic with their own layout and dot ids.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.bezier.settings.DrawingTool;
import com.evernote.bezier.settings.FillPaint;
import com.evernote.p0.k.stamps.ApprovedStamp;
import com.evernote.p0.k.stamps.ExclaimStamp;
import com.evernote.p0.k.stamps.PerfectStamp;
import com.evernote.p0.k.stamps.QuestionStamp;
import com.evernote.p0.k.stamps.RejectedStamp;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.ToolOverlayState;
import com.evernote.skitchkit.views.editor.EditorState;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ToolCanvasConfigCollapsibleContainer extends CanvasConfigCollapsibleContainer implements Observer, ConfigContainer {


  private EditorState canvasView;
  /**
   * While true, show() does nothing; setToReadOnlyMode sets it and showPanTool clears it.
   */
  private boolean readOnly = false;
  /**
   * Set by enablePanTool; while it is set the pan dot is never selected and onToolChanged swaps a
   * PAN tool for PEN.
   */
  private boolean panLocked = false;

  /**
   * Records whether the one-time switch to yellow on the first highlighter pick has happened; the
   * controller seeds it from the saved preference.
   */
  private boolean autoHighlightApplied;

  /**
   * When true, each tool refresh or tool change posts a TemplateApplier for this container after
   * 1000 ms.
   */
  boolean hideAfterDelay = false;

  /**
   * Expected to be a CanvasStateTracker, because onDotSelected casts it to that type.
   */
  private StateChangedListener stateListener;

  private ToolOverlayState toolOverlay;

  public ToolCanvasConfigCollapsibleContainer(final Context context) {
    super(context);
    initViews(context);
  }

  public ToolCanvasConfigCollapsibleContainer(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public ToolCanvasConfigCollapsibleContainer(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public void initViews(Context context) {

    toolOverlay = new ToolOverlayState();

    ArrayList<Integer> trackedViewIds = new ArrayList<>();
    trackedViewIds.add(R.id.arrow_tool_dot);
    trackedViewIds.add(R.id.text_tool_dot);
    trackedViewIds.add(R.id.vector_tool_dot);
    trackedViewIds.add(R.id.pen_highlight_tool_dot);
    trackedViewIds.add(R.id.stamp_tool_dot);
    trackedViewIds.add(R.id.pixelate_tool_dot);
    trackedViewIds.add(R.id.pan_tool_dot);

    setViewId(R.layout.skchk_tool_canvas_config_view);
    setViewIds(trackedViewIds);

    inflateLayout();

    // The main tool menu expands vertically in portrait and horizontally in landscape.
    if (isLandscape()) {
      setIsExpandVertically(false);
    } else {
      setIsExpandVertically(true);
    }

    setIsSubMenu(false);
  }

  @Override
  public void show() {
    if (!readOnly) {
      setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hideContainer() {
    setVisibility(View.INVISIBLE);
  }

  @Override
  public void collapseIfOpen() {
    if (isExpanded()) {
      collapse();
    }
  }

  @Override
  public void setViewState(final EditorState canvas) {
    // The reveal runs after the delay, so dot positioning happens after this call has returned.
    postDelayed(new ContainerRevealRunnable(this), 500);

    // Moves the observer registration from the old editor to the new one, so notifications from a
    // replaced editor no longer arrive.
    if (canvasView != null) {
      canvasView.deleteObserver(this);
    }
    this.canvasView = canvas;
    if (this.canvasView != null) {
      this.canvasView.addObserver(this);
    }

    // canvas must be non-null here; with no document or an empty background the pixelate dot is
    // hidden.
    if (canvasView.getDocument() == null || canvasView.getDocument().hasEmptyBackground()) {
      hideDot(R.id.pixelate_tool_dot);
    }

    updateToolDot();

  }

  @Override
  public void setStateChangedListener(final StateChangedListener stateListener) {
    this.stateListener = stateListener;
  }

  public void setAutoHighlightColor(boolean value) {
    autoHighlightApplied = value;
  }

  /**
   * Making the container visible also shows the selected dot at the container's alpha, even if
   * that dot was hidden on its own.
   */
  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);

    if (visibility == View.VISIBLE) {
      View container = getSelectedDot();
      if (container != null) {
        container.setVisibility(VISIBLE);
        container.setAlpha(getAlpha());
      }
    }
  }

  /**
   * Runs on each editor notification; the cropping check comes after the text check, so cropping
   * hides the menu even right after show() was called.
   */
  @Override
  public void update(final Observable observable, final Object data) {
    if (observable == canvasView) {

      updateToolDot();

      if (canvasView.isEditingTextFullScreen()) {
        collapseIfOpen();
        setVisibility(INVISIBLE);
      } else {
        // show() respects readOnly, so a read-only menu stays hidden.
        show();
      }

      if (canvasView.isCropping()) {
        collapseIfOpen();
        setVisibility(INVISIBLE);
      }

      if (canvasView.hasActiveNode()) {
        updateToolDot();
      }
    }
  }

  /**
   * Forces PAN and hides the menu; show() stays a no-op until showPanTool runs.
   */
  public void setToReadOnlyMode() {
    if (canvasView != null) {
      canvasView.setCurrentlySelectedTool(DrawingTool.PAN);
    }
    readOnly = true;
    setVisibility(INVISIBLE);
  }

  /**
   * No shown code clears panLocked, so the lock lasts for the life of the container.
   */
  public void enablePanTool() {
    hideDot(R.id.pan_tool_dot);
    panLocked = true;
  }

  public void showPanTool() {
    if (canvasView != null) {
      canvasView.setCurrentlySelectedTool(DrawingTool.PAN);
    }
    readOnly = false;
    show();
  }

  /**
   * Selects the dot for the editor's tool; if no tool is set, PEN is first written to the editor,
   * so this can change editor state.
   */
  private void updateToolDot() {
    if (canvasView == null) return;

    if (canvasView.getCurrentlySelectedTool() == null) {
      canvasView.setCurrentlySelectedTool(DrawingTool.PEN);
    }

    // Stamps are matched by name, so com.evernote.skitch.rejected selects the x dot; an unknown
    // name leaves the id at 0, and that 0 goes to selectDot. STAMP with no current stamp falls
    // through to the switch, which has no STAMP case and leaves the selection unchanged.
    if (canvasView.getCurrentStamp() != null && canvasView.getCurrentlySelectedTool() == DrawingTool.STAMP) {
      SkitchDomStamp selectedStamp = canvasView.getCurrentStamp();
      // Map the stamp model to the dot that represents it
      int selectedStampViewId = 0;
      if (selectedStamp != null) {
        if (selectedStamp.getStampName().equals("com.evernote.skitch.question")) {
          selectedStampViewId = R.id.stamp_tool_dot_question;
        } else if (selectedStamp.getStampName().equals("com.evernote.skitch.rejected")) {
          selectedStampViewId = R.id.stamp_tool_dot_x;
        } else if (selectedStamp.getStampName().equals("com.evernote.skitch.approved")) {
          selectedStampViewId = R.id.stamp_tool_dot_check;
        } else if (selectedStamp.getStampName().equals("com.evernote.skitch.exclaim")) {
          selectedStampViewId = R.id.stamp_tool_dot_notice;
        } else if (selectedStamp.getStampName().equals("com.evernote.skitch.perfect")) {
          selectedStampViewId = R.id.stamp_tool_dot_heart;
        }
      }
      selectDot(selectedStampViewId);
      return;
    }

    switch (canvasView.getCurrentlySelectedTool()) {
      case TEXT:
        selectDot(R.id.text_tool_dot);
        break;
      case LINE:
        selectDot(R.id.line_tool_dot);
        break;
      case MARKER:
        selectDot(R.id.highlighter_tool_dot);
        break;
      case PEN:
        selectDot(R.id.pen_tool_dot);
        break;
      case PIXELATOR:
        selectDot(R.id.pixelate_tool_dot);
        break;
      case RECTANGLE:
        selectDot(R.id.rect_dot);
        break;
      case ROUND_RECT:
        selectDot(R.id.round_rect_dot);
        break;
      case ARROW:
        selectDot(R.id.arrow_tool_dot);
        break;
      case CIRCLE:
        selectDot(R.id.ellipse_tool_dot);
        break;
      case PAN:
        // With pan locked, a PAN tool leaves the selected dot as it was.
        if (!panLocked) selectDot(R.id.pan_tool_dot);
        break;
    }
  }

  @Override
  public void refreshToolDot() {
    this.updateToolDot();

    if (hideAfterDelay) {
      postDelayed(new TemplateApplier(this), 1000);
    }
  }

  /**
   * A PAN tool under a pan lock is first changed to PEN, so the editor ends on PEN before the dot
   * is refreshed.
   */
  @Override
  public void onToolChanged() {
    if (canvasView != null && canvasView.getCurrentlySelectedTool() == DrawingTool.PAN && panLocked) {
      canvasView.setCurrentlySelectedTool(DrawingTool.PEN);
    }

    this.updateToolDot();
    if (hideAfterDelay) {
      postDelayed(new TemplateApplier(this), 1000);
    }
  }

  /**
   * Maps a tapped dot id to a tool on the editor; each stamp dot installs a new stamp object and
   * then selects STAMP, and ids that are not listed change nothing.
   */
  @Override
  protected void onDotSelected(int viewId, boolean fromCont) {
    if (canvasView != null) {

      if (viewId == R.id.arrow_tool_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.ARROW);
      } else if (viewId == R.id.line_tool_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.LINE);
      } else if (viewId == R.id.rect_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.RECTANGLE);
      } else if (viewId == R.id.pixelate_tool_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.PIXELATOR);
      } else if (viewId == R.id.ellipse_tool_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.CIRCLE);
      } else if (viewId == R.id.pen_tool_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.PEN);
      } else if (viewId == R.id.text_tool_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.TEXT);
      } else if (viewId == R.id.highlighter_tool_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.MARKER);

        // Only the first highlighter pick forces yellow, through the notifying setter; later picks
        // keep the user's color.
        if (!autoHighlightApplied) {
          canvasView.setCurrentlySelectedColorNotify(FillPaint.YELLOW);
          autoHighlightApplied = true;
        }
      } else if (viewId == R.id.round_rect_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.ROUND_RECT);
      } else if (viewId == R.id.pan_tool_dot) {
        canvasView.setCurrentlySelectedTool(DrawingTool.PAN);
      } else if (viewId == R.id.stamp_tool_dot_x) {
        canvasView.setCurrentStamp(new RejectedStamp());
        canvasView.setCurrentlySelectedTool(DrawingTool.STAMP);
      } else if (viewId == R.id.stamp_tool_dot_heart) {
        canvasView.setCurrentStamp(new PerfectStamp());
        canvasView.setCurrentlySelectedTool(DrawingTool.STAMP);
      } else if (viewId == R.id.stamp_tool_dot_check) {
        canvasView.setCurrentStamp(new ApprovedStamp());
        canvasView.setCurrentlySelectedTool(DrawingTool.STAMP);
      } else if (viewId == R.id.stamp_tool_dot_question) {
        canvasView.setCurrentStamp(new QuestionStamp());
        canvasView.setCurrentlySelectedTool(DrawingTool.STAMP);
      } else if (viewId == R.id.stamp_tool_dot_notice) {
        canvasView.setCurrentStamp(new ExclaimStamp());
        canvasView.setCurrentlySelectedTool(DrawingTool.STAMP);
      }


      // Tool changes are reported only when fromCont is true and a listener is set; a listener of
      // any type other than CanvasStateTracker would make the cast throw.
      if (stateListener != null && fromCont) {
        ((CanvasStateTracker) this.stateListener).trackToolChange();
      }
    }
  }

}

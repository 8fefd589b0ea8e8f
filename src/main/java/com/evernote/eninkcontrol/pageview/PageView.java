/*
 * Draws the controller's selection outline, an optional toolbar and an optional floating shape
 * button over the page. It routes touches to the toolbar before the default view handling.
 * setController creates the toolbar and the shape button from the host and settings; until then
 * both stay null, and every path that uses them checks first. positionButton shows or hides the
 * shape button next to a recognised shape, keeping it inside the view. onButtonTouch turns a touch
 * on the button into a delayed click on the controller. onLayout recomputes the toolbar
 * rectangles, whose negative tops count from the visible bottom.
 */
package com.evernote.eninkcontrol.pageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.evernote.eninkcontrol.ENInkControl;
import com.evernote.eninkcontrol.animation.BaseAnimation;
import com.evernote.eninkcontrol.bar.ENInkToolBar;
import com.evernote.eninkcontrol.bar.IconButton;
import com.evernote.eninkcontrol.bar.ToolBarListener;
import com.evernote.eninkcontrol.bar.ToolButton;
import com.evernote.eninkcontrol.config.InkSettings;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.obnevio.voicenote.R;

import java.util.HashMap;

public class PageView extends View implements ToolBarListener
{
  PageController controller;
  ENInkToolBar toolBar;
  IconButton iconButton = null;

  class ViewAnimation extends BaseAnimation
  {
    protected ViewAnimation()
    {
      super(0, 0L);
    }
  }

  public PageView(Context context)
  {
    super(context);
  }

  public PageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public PageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  public void requestRedraw()
  {
    postInvalidate();
  }

  /**
   * Maps the controller's current index to an icon; 0, 5 and unknown values leave shapeIndex 0,
   * which hides the button, as does showLasso 0.
   */
  public synchronized void positionButton(int showLasso, PURectF bounds, PUPointF touch)
  {
    if (iconButton == null || controller.settings.shapeButtonMode == 0)
    {
      return;
    }
    int shapeIndex = controller.getCurrentIndex();
    int shapeId = R.drawable.shape_line_bg_black;
    switch (shapeIndex)
    {
      case 0:
        shapeIndex = 0;
        break;
      case 1:
        shapeId = R.drawable.shape_square_bg_black;
        break;
      case 2:
        shapeId = R.drawable.shape_circle_bg_black;
        break;
      case 3:
        shapeId = R.drawable.shape_oval_bg_black;
        break;
      case 4:
        shapeId = R.drawable.shape_arrow_bg_black;
        break;
      case 5:
        shapeIndex = 0;
        break;
      case 6:
        shapeId = R.drawable.shape_trinagle_bg_black;
        break;
      default:
        shapeIndex = 0;
        break;
    }
    // The hide time is recorded so onButtonTouch still accepts a touch arriving within 100 ms.
    if (shapeIndex == 0 || showLasso == 0)
    {
      lastHideTime = SystemClock.uptimeMillis();
      iconButton.setVisible(false);
      postInvalidate();
      return;
    }
    // The drawable is reloaded only when the shape changes.
    if (iconButton.iconId != shapeId)
    {
      Drawable icon = getContext().getResources().getDrawable(shapeId);
      iconButton.setIcon2(shapeId,icon,null);
    }
    Rect rect = iconButton.getBounds();
    if (controller.settings.shapeButtonMode == 1)
    {
      // centered over the shape
      float cx = bounds.centerX();
      float cy = bounds.centerY();
      rect.offsetTo((int) (cx) - rect.width() / 2, (int) (cy) - rect.height()/ 2);
    }
    else
    {
      // placed just outside the bounds edge closest to the touch point
      rect.offsetTo((int) (touch.x) - rect.width() / 2, (int) (touch.y) - rect.height() / 2);
      float dl = Math.abs(touch.x - bounds.left);
      float dr = Math.abs(touch.x - bounds.right);
      float dt = Math.abs(touch.y - bounds.top);
      float db = Math.abs(touch.y - bounds.bottom);
      // The touch is compared with the nearer side edge and the nearer top or bottom edge, and the
      // button moves out past whichever is closer, keeping the touch's other coordinate. Example:
      // bounds 100..300 by 100..200 and touch (150, 190) give 50 against 10, so the button goes
      // below the shape with top 200.
      if (Math.min(dl, dr) > Math.min(dt, db))
      {
        if (dt > db)
        {
          rect.offsetTo(rect.left, (int) (bounds.bottom));
        }
        else
        {
          rect.offsetTo(rect.left, (int) (bounds.top) - rect.height());
        }
      }
      else
      {
        if (dl > dr)
        {
          rect.offsetTo((int) (bounds.right), rect.top);
        }
        else
        {
          rect.offsetTo((int) (bounds.left) - rect.width(), rect.top);
        }
      }
    }
    // Moves the button back inside the view where it sticks out on one side, first horizontally,
    // then vertically.
    if (rect.left < 0)
    {
      rect.offsetTo(0, rect.top);
    }
    else if (rect.right > getWidth())
    {
      rect.offsetTo(getWidth() - rect.width(), rect.top);
    }
    if (rect.top < 0)
    {
      rect.offsetTo(rect.left, 0);
    }
    else if (rect.bottom > getHeight())
    {
      rect.offsetTo(rect.left, getHeight() - rect.height());
    }
    iconButton.setBounds(rect);
    iconButton.setVisible(true);
    postInvalidate();
  }

  private long lastHideTime = 0;
  /**
   * Returns true when the touch hits the button, padded by the touch tolerance on each side, so
   * the caller can consume it. On release the button hides and the click reaches the controller 10
   * ms later through the view's message queue.
   */
  public boolean onButtonTouch(int x, int y, boolean goUp)
  {
    // a button hidden less than 100 ms ago still accepts the touch
    if (iconButton == null || controller.settings.shapeButtonMode == 0 || (!iconButton.isVisible() && SystemClock.uptimeMillis() - lastHideTime >= 100))
    {
      return false;
    }
    IconButton iconButton = this.iconButton;
    int i = controller.settings.touchTolerance;
    if (iconButton.hitTest(x, y, i, i))
    {
      if (goUp)
      {
        this.iconButton.setVisible(false);
        postDelayed(new Runnable() {
          @Override
          public void run() {
            controller.onShapeButtonClicked();
          }
        }, 10);
      }
      return true;
    }
    return false;
  }

  @Override
  public void invalidate()
  {
    super.invalidate();
  }

  BaseAnimation animation = null;
  float animValue = 0;

  /**
   * The layout's rectangles are copied so the shift below never changes the ones stored in the
   * layout. The view's context must be an Activity. Nothing is updated when the visible height is
   * zero or less.
   */
  public void updateToolBarBounds()
  {
    if (toolBar == null)
    {
      return;
    }

    PageLayout layoutInfo = controller.layoutInfo;
    HashMap<String, Rect> rectMap = new HashMap();
    for (String key : layoutInfo.toolRects.keySet())
    {
      Rect srcRect = layoutInfo.toolRects.get(key);
      Rect copyRect = null;
      if (srcRect != null)
      {
        copyRect = new Rect(srcRect);
      }
      rectMap.put(key, copyRect);
    }
    // visible height: clipped by the bottom of the screen
    int fixedHeight = getHeight();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int screenHeight = displayMetrics.heightPixels;
    int[] point = new int[]{0,0};
    getLocationOnScreen(point);
    // Example: a 500 px view whose top is at 1800 on a 2000 px screen leaves 200 visible.
    if (point[1] + fixedHeight > screenHeight)
    {
      fixedHeight = screenHeight - point[1];
    }
    if (fixedHeight <= 0)
    {
      return;
    }
    // negative tops are measured from the bottom of the visible area
    for (Rect rect : rectMap.values())
    {
      // Example: top -120 with fixedHeight 500 moves by 500, giving top 380, i.e. 120 px above the
      // visible bottom. The rect is shifted, so its height is kept.
      if (rect != null && rect.top < 0)
      {
        rect.offset(0, fixedHeight);
      }
    }
    toolBar.setBarBounds(rectMap.get("PageLayout:PageToolsRect"),rectMap.get("PageLayout:PageUndosRect"),rectMap.get("PageLayout:PageSettingsRect"));
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // A started animation is dropped when its type is not 1 or once it has ended.
    Animation anim = animation;
    if (anim != null && anim.hasStarted())
    {
      if (animation.type != 1)
      {
        animation = null;
      }
      else
      {
        animValue = 0 + ((ViewAnimation)animation).progress * 0.0F;
      }
      if (animation != null && animation.hasEnded())
      {
        animation = null;
      }
    }

    // The outline is drawn once the selection path has content, and while selecting only if it is
    // closed.
    if (controller != null && !controller.selection.path.isEmpty() && (!controller.isSelecting() || controller.selection.isClosed())) {
      float boldSize = controller.selection.isDragging() ? controller.strokeWidthDrag : controller.strokeWidthSteady;
      // Starts from identity, applies the selection transform and inverts it. Widths mapped
      // through the inverse therefore come out near boldSize pixels once the canvas applies the
      // transform.
      controller.zoomMatrix.set(null);
      controller.zoomMatrix.preConcat(controller.selection.getTransform());
      controller.zoomMatrix.invert(controller.matrixCache);
      float renderStrokeWidth = controller.matrixCache.mapRadius(boldSize);
      if (controller.isSelecting()) {
        float dashSize = controller.matrixCache.mapRadius(controller.dashSize);
        // One dash, then a gap, a dash and a gap each half as long; a mapped size of 8 gives 8, 4,
        // 4, 4.
        controller.dashIntervals[0] = dashSize;
        controller.dashIntervals[3] = dashSize / 2.0F;
        controller.dashIntervals[2] = dashSize / 2.0F;
        controller.dashIntervals[1] = dashSize / 2.0F;
        controller.strokePaint.setPathEffect(new DashPathEffect(controller.dashIntervals, 0.0F));
        renderStrokeWidth += 0.1F;
      } else {
        controller.strokePaint.setPathEffect(null);
      }
      controller.strokePaint.setColor(-7829368);
      controller.strokePaint.setStrokeWidth(renderStrokeWidth);
      canvas.save();
      canvas.concat(controller.selection.getTransform());
      canvas.drawPath(controller.selection.path, controller.strokePaint);
      canvas.restore();
    }
    if (toolBar != null)
    {
      // Toolbar and shape button are drawn after the outline, so they cover it.
      toolBar.updateButtons(false);
      toolBar.draw(canvas, animValue);
    }
    if (iconButton != null && controller.settings.shapeButtonMode != 0 && iconButton.isVisible())
    {
      iconButton.draw(canvas, iconButton.getState(), 0.0F);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // The page is refreshed only when the bounds changed. The toolbar is repositioned on every
    // layout, because it depends on the view's position on screen.
    if (changed && controller != null)
    {
      controller.refreshPage(this);
    }
    if (toolBar != null)
    {
      updateToolBarBounds();
      invalidate();
    }
  }

  @Override
  @SuppressLint({"ClickableViewAccessibility"})
  public boolean onTouchEvent(MotionEvent event)
  {
    // Only touches the toolbar declines reach the default view handling.
    if (toolBar != null && toolBar.onTouch(event))
    {
      return true;
    }

    return super.onTouchEvent(event);
  }

  @Override
  public void onButtonClick(ToolButton btn)
  {

  }

  @Override
  public void postInvalidate()
  {
    super.postInvalidate();
  }

  public void setController(PageController pageController)
  {
    controller = pageController;
    com.evernote.eninkcontrol.ENInkPageHost host = controller.host;
    // The toolbar exists only for an ENInkControl host with the toolbar enabled.
    if (host instanceof  ENInkControl && ((ENInkControl) host).toolBarEnabled) {
      this.toolBar = new ENInkToolBar(this.controller, this, this);
    }

    InkSettings settings = this.controller.settings;
    // The shape button starts hidden and only positionButton shows it.
    if (settings.shapeButtonEnabled && settings.shapeButtonMode != 0) {
      this.iconButton = new IconButton(1, 786432);
      this.iconButton.setAlpha(64);
      this.iconButton.setVisible(false);
    }
  }
}

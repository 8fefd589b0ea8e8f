/*
 * Stamp submenu that reuses the tool container's behavior with a layout of five stamp dots. It
 * expands vertically in landscape and horizontally in portrait, which is the opposite of the main
 * tool menu.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.voicenote.R;

import java.util.ArrayList;

public class StampToolCanvasConfigCollapsibleContainer extends ToolCanvasConfigCollapsibleContainer {


  public StampToolCanvasConfigCollapsibleContainer(final Context context) {
    super(context);
    initViews(context);
  }

  public StampToolCanvasConfigCollapsibleContainer(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public StampToolCanvasConfigCollapsibleContainer(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  /**
   * The superclass constructor also calls initViews, and dispatch reaches this override there, so
   * the stamp layout takes the place of the tool layout; each constructor here then calls it once
   * more.
   */
  @Override
  public void initViews(Context context) {


    ArrayList<Integer> trackedViewIds = new ArrayList<>();
    trackedViewIds.add(R.id.stamp_tool_dot_check);
    trackedViewIds.add(R.id.stamp_tool_dot_question);
    trackedViewIds.add(R.id.stamp_tool_dot_notice);
    trackedViewIds.add(R.id.stamp_tool_dot_heart);
    trackedViewIds.add(R.id.stamp_tool_dot_x);

    setViewId(R.layout.skchk_stamp_tool_canvas_config);
    setViewIds(trackedViewIds);

    inflateLayout();


    if (isLandscape()) {
      setIsExpandVertically(true);
    } else {
      setIsExpandVertically(false);
    }

    setIsSubMenu(true);

  }


}

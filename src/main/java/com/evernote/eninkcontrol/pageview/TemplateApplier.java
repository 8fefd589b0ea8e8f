/*
 * Declares the calls for an object bound to a PageController: apply a rectangle, pause, resume,
 * request rendering and set a render mode.
 */
package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.model.PURectF;

public interface TemplateApplier
{
  abstract void applyRect(PURectF rect);

  abstract void onPause();

  abstract void onResume();

  abstract void requestRender();

  void setController(PageController controller);

  abstract void setRenderMode(int mode);
}

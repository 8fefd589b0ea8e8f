/*
 * Callback pair fired when a canvas config container opens or closes.
 */
package com.evernote.skitchkit.views.menu;

public interface ContainerEventListener {

  void onContainerOpened(CanvasConfigCollapsibleContainer canvasConfigCollapsibleContainer);
  void onContainerClosed(CanvasConfigCollapsibleContainer canvasConfigCollapsibleContainer);
}

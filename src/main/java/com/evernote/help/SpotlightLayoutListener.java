/*
 * Watches global layout passes of a window's view tree for a spotlight controller. On each pass it
 * refreshes the controller's anchor from the stored index. Once the controller reports layout
 * done, it clears the controller's listener reference, detaches itself and calls onLayoutSettled.
 */
package com.evernote.help;

import android.view.ViewTreeObserver;
import android.view.Window;

import com.evernote.util.ViewUtils;

/**
 * Used to monitor the layout of the host UI.
 */
class SpotlightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final SpotlightView.SpotlightController owner;
  final int index;
  final Window window;

  SpotlightLayoutListener(SpotlightView.SpotlightController controller, int index, Window window) {
    this.owner = controller;
    this.index = index;
    this.window = window;
  }

  @Override
  public void onGlobalLayout() {
    owner.anchor = owner.anchorAt(index);
    if (owner.isLayoutDone()) {
      owner.layoutListener = null;
      // Any failure to detach is swallowed so that onLayoutSettled still runs.
      try {
        ViewUtils.removeLayoutListener(window.getDecorView().getViewTreeObserver(), this);
      } catch (Exception e) {
      }
      owner.onLayoutSettled();
    }
  }
}

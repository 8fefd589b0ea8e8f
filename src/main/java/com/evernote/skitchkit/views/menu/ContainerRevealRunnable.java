/*
 * Runs the deferred setup of a collapsible container, posted by setViewState with a 500 ms delay.
 * It prepares the layout, selects the first dot if none is selected, records that dot's position,
 * positions the dots, attaches the container as its own touch listener, syncs the dots with the
 * current tool and applies the expand state.
 */
package com.evernote.skitchkit.views.menu;

import android.view.View;

class ContainerRevealRunnable implements Runnable {

  final CanvasConfigCollapsibleContainer container;

  ContainerRevealRunnable(final CanvasConfigCollapsibleContainer obj) {
    this.container = obj;
  }

  @Override
  public void run() {
    container.prepareLayout();

    if (container.getSelectedDot() == null) {
      container.setSelectedDot((View) container.dotViews.get(0));
    }

    container.selectedDotX = container.getSelectedDot().getX();
    container.selectedDotY = container.getSelectedDot().getY();

    CanvasConfigCollapsibleContainer.positionDots(container);

    container.setupDots();
    container.setOnTouchListener(container);

    container.onToolChanged();
    container.refreshDots();
    CanvasConfigCollapsibleContainer.applyExpandState(container);

    // Only a visible container fades in, from transparent to opaque over 200 ms.
    if (container.getVisibility() == View.VISIBLE) {
      container.setAlpha(0);
      container.animate().alpha(1).setDuration(200).start();
    }
  }
}

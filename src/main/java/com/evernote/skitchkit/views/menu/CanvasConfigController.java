/*
 * Coordinates the six collapsible canvas config containers found in the activity layout. Each
 * container reports its open and close events back here. Calls that set view state, the state
 * tracker and visibility are passed on to all of them. The tool group (tool, stamp, shape and pen)
 * and the attribute group (color and size) exclude each other, so opening a container in one group
 * collapses and hides the other group. When the color container closes, any color or size change
 * becomes one tracked, undoable operation before the event goes on to the outer listener.
 */
package com.evernote.skitchkit.views.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.evernote.bezier.settings.DrawingTool;
import com.evernote.bezier.settings.FillPaint;
import com.evernote.bezier.settings.StrokeSettings;
import com.evernote.skitchkit.views.editor.EditorState;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

public class CanvasConfigController implements ContainerEventListener {

    private ToolCanvasConfigCollapsibleContainer toolContainer;

    private StampToolCanvasConfigCollapsibleContainer stampContainer;
    private ShapeToolCanvasConfigCollapsibleContainer shapeContainer;
    private SizeCanvasConfigCollapsibleContainer sizeContainer;
    private AttributeCanvasConfigCollapsibleContainer attributeContainer;
    private PenToolCanvasConfigCollapsibleContainer penContainer;

    /**
     * Holds each container in the order it was added; every bulk call iterates this list, so a
     * container missing from it gets no view state, listener or refresh.
     */
    private ArrayList<ConfigContainer> containers;

    /**
     * Receives each open and close event after this class has adjusted the other containers.
     */
    private ContainerEventListener listener;
    private CanvasStateTracker stateTracker;

    /**
     * Set by setViewState; resetToPanTool and setReadOnlyMode return early while it is null, and
     * the color container's open and close handlers read from it.
     */
    private EditorState canvasView;
    /**
     * Color and size captured when the color container opens, then compared and restored on close
     * to build a single change.
     */
    private StrokeSettings previousSize;
    private FillPaint previousColor;

    public CanvasConfigController(Activity activity, ContainerEventListener listener, boolean readOnly) {
        containers = new ArrayList<>();

        toolContainer = (ToolCanvasConfigCollapsibleContainer) activity.findViewById(R.id.tool_canvas_config);
        containers.add(toolContainer);
        stampContainer = (StampToolCanvasConfigCollapsibleContainer) activity.findViewById(R.id.stamp_tool_dot);
        containers.add(stampContainer);
        shapeContainer = (ShapeToolCanvasConfigCollapsibleContainer) activity.findViewById(R.id.vector_tool_dot);
        containers.add(shapeContainer);

        attributeContainer = (AttributeCanvasConfigCollapsibleContainer) activity.findViewById(R.id.color_canvas_config);
        containers.add(attributeContainer);
        sizeContainer = (SizeCanvasConfigCollapsibleContainer) activity.findViewById(R.id.size_dot);
        containers.add(sizeContainer);
        penContainer = (PenToolCanvasConfigCollapsibleContainer) activity.findViewById(R.id.pen_highlight_tool_dot);
        // The saved flag tells the pen container whether its one-time yellow highlighter color was
        // already applied; it reads false when the key is absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        penContainer.setAutoHighlightColor(prefs.getBoolean("last_highlight_pref", false));
        containers.add(penContainer);

        for (ConfigContainer container : containers) {
            container.setOpenCloseListener(this);
        }

        this.listener = listener;


        // Only editable canvases call enablePanTool on the four tool-group containers; on the tool
        // container this hides the pan dot and makes a later PAN selection fall back to PEN.
        if (!readOnly) {
            toolContainer.enablePanTool();
            shapeContainer.enablePanTool();
            penContainer.enablePanTool();
            stampContainer.enablePanTool();
        }

    }

    public void refreshAll() {
        for (ConfigContainer container : containers) {
            container.refreshDisplay();
        }
    }

    /**
     * Asks each container to collapse if it is open; this never calls show.
     */
    public void showAllDisplays() {
        for (ConfigContainer container : containers) {
            container.collapseIfOpen();
        }
    }

    public void hideAllDisplays() {
        for (ConfigContainer container : containers) {
            container.hideDisplay();
        }

    }

    /**
     * Selects PAN on the editor and takes every container out of read-only mode, the tool group
     * through showPanTool and the color and size containers through exitReadOnlyMode.
     */
    public void resetToPanTool() {
        if (canvasView == null) return;

        canvasView.setCurrentlySelectedTool(DrawingTool.PAN);
        toolContainer.showPanTool();
        stampContainer.showPanTool();
        shapeContainer.showPanTool();
        attributeContainer.exitReadOnlyMode();
        sizeContainer.exitReadOnlyMode();

        penContainer.showPanTool();
    }

    public void collapseAll() {
        for (ConfigContainer container : containers) {
            container.hideContainer();
        }

    }

    /**
     * Keeps the tracker for onContainerClosed and gives it to each container as its state
     * listener; the tool container casts it back to CanvasStateTracker to report tool changes.
     */
    public void setStateTracker(CanvasStateTracker tracker) {
        this.stateTracker = tracker;

        for (ConfigContainer container : containers) {
            container.setStateChangedListener(stateTracker);
        }
    }

    /**
     * Forces PAN and puts every container into read-only mode; on the tool container later show
     * calls then do nothing until showPanTool runs.
     */
    public void setReadOnlyMode() {
        if (canvasView == null) return;

        canvasView.setCurrentlySelectedTool(DrawingTool.PAN);
        toolContainer.setToReadOnlyMode();
        stampContainer.setToReadOnlyMode();
        shapeContainer.setToReadOnlyMode();
        attributeContainer.setToReadOnlyMode();
        sizeContainer.setToReadOnlyMode();

        penContainer.setToReadOnlyMode();


    }

    /**
     * Must run before the color container is opened or closed, because those handlers read color
     * and size from this state.
     */
    public void setViewState(EditorState view) {

        canvasView = view;
        for (ConfigContainer container : containers) {
            container.setViewState(view);
        }

    }

    public void showAll() {
        for (ConfigContainer container : containers) {
            container.show();
        }

    }

    /**
     * Only the two groups' visibility is changed here; the outer listener is told last.
     */
    @Override
    public void onContainerOpened(CanvasConfigCollapsibleContainer container) {
        if (container == toolContainer ||
                container == stampContainer ||
                container == shapeContainer ||
                container == penContainer) {

            attributeContainer.collapseIfOpen();
            sizeContainer.collapseIfOpen();

            attributeContainer.setVisibility(View.INVISIBLE);
            sizeContainer.setVisibility(View.INVISIBLE);

        }
        if (container == attributeContainer ||
                container == sizeContainer) {
            toolContainer.collapseIfOpen();
            stampContainer.collapseIfOpen();
            shapeContainer.collapseIfOpen();

            penContainer.collapseIfOpen();

            toolContainer.setVisibility(View.INVISIBLE);
            stampContainer.setVisibility(View.INVISIBLE);
            shapeContainer.setVisibility(View.INVISIBLE);

            penContainer.setVisibility(View.INVISIBLE);


        }

        // Snapshot taken before the user edits, so onContainerClosed can tell whether anything
        // changed.
        if (container == attributeContainer) {
            previousColor = canvasView.getCurrentlySelectedColor();
            previousSize = canvasView.getCurrentSize();
        }

        listener.onContainerOpened(container);
    }

    @Override
    public void onContainerClosed(CanvasConfigCollapsibleContainer container) {
        if (container == attributeContainer || container == sizeContainer) {
            toolContainer.show();
            stampContainer.show();
            shapeContainer.show();

            penContainer.show();


        }
        // && binds tighter than ||, so closing the tool container always brings color and size
        // back, while closing the stamp, shape or pen container does so only if the tool container
        // is not open; for example, closing the stamp submenu while the main tool menu stays
        // expanded keeps color and size hidden.
        if (container == toolContainer || (container == stampContainer ||
                container == shapeContainer ||
                container == penContainer) && !toolContainer.isOpen()) {
            attributeContainer.show();
            sizeContainer.show();

            for (ConfigContainer child : containers) {
                child.refreshToolDot();
            }
        }

        if (container == attributeContainer) {

            // Compares by reference, so choosing the same color and size again produces no
            // operation and no analytics.
            if (previousColor != canvasView.getCurrentlySelectedColor() || previousSize != canvasView.getCurrentSize()) {

                FillPaint currentColor = canvasView.getCurrentlySelectedColor();
                StrokeSettings currentSize = canvasView.getCurrentSize();

                // Put the active node back to the previous color and size, then apply the new ones as one change
                canvasView.setCurrentlySelectedColor(previousColor);
                canvasView.setSize(previousSize);

                // At this point the editor holds the previous color and size, so these calls put
                // the active node back to its old look before the combined operation runs.
                stateTracker.applyColorToActiveNode();
                stateTracker.applySizeToActiveNode();

                canvasView.setCurrentlySelectedColor(currentColor);
                canvasView.setSize(currentSize);

                // The previous values become the operation's starting state, so one undo reverts
                // both color and size; this call also sends the color and size analytics.
                stateTracker.applyColorAndSize(previousColor, previousSize);
            }

        }
        listener.onContainerClosed(container);
    }

}

/*
 * Drives the ink editing toolbar of a RichTextComposer. Item selections become calls on the
 * composer's page control, cast to PageController, covering undo/redo, pen, cut and erase modes,
 * page clearing and page navigation. onMenuPrepared refreshes each item's enabled state,
 * visibility and icon from that same controller's mode, history and pen settings. The done button
 * saves the ink being edited. Every action needs a non-null page control, and navigation also uses
 * the composer's navigationEnabled flag to ignore taps until the ink control calls back.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.eninkcontrol.ENInkControl;
import com.evernote.eninkcontrol.ENInkControlCallback;
import com.evernote.eninkcontrol.InkPageControl;
import com.evernote.eninkcontrol.cache.PenKitUtils;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageHolder;
import com.evernote.util.ToolbarUtils;
import com.obnevio.voicenote.R;

import app.util.ThemeUtils;

/**
 * The toolbar callback implementation for Ink.
 * Ink modes: 1 = pen, 2 = cut, 3 = erase.
 */
class InkToolbarCallback extends FormattingToolbarManager.NoOpToolbarCallbacks
{
    // The composer we're actually interested in.
    final RichTextComposer composer;

    InkToolbarCallback(RichTextComposer composer)
    {
        this.composer = composer;
    }

    /**
     * Handles selection of a toolbar menu item.
     * OR a bottom navbar button
     */
    @Override
    public boolean onItemSelected(MenuItem item)
    {
        // Without a page control no item is handled, and false reports the item as not consumed.
        if (composer.pageControl == null) {
            return false;
        }
        
        switch (item.getItemId()) {
            case R.id.btn_ink_undo:
                // Undo and redo report the event before delegating; onMenuPrepared enables them
                // from canUndo2 and canRedo2.
                EventTracker2.trackEvent("note", "ink", "undo", 0L);
                ((PageController) composer.pageControl).undo2();
                return true;

            case R.id.btn_ink_redo:
                EventTracker2.trackEvent("note", "ink", "redo", 0L);
                ((PageController) composer.pageControl).redo2();
                return true;

            case R.id.btn_ink_pen:
                // Tapping pen while already in pen mode (1) opens the palette; from any other mode
                // it only switches to pen mode.
                if (((PageController) composer.pageControl).getMode() == 1) {
                    PopupWindow colorPopup = composer.toolbarManager.getInkPalettePopup(R.layout.ink_pen_selector_layout);
                    // Listeners and colors are set up only while the composer has no cached popup;
                    // later taps show the cached popup without wiring it again.
                    if (composer.inkPenPopup == null) {
                        composer.inkPenPopup = colorPopup;
                        View root = colorPopup.getContentView();

                        ImageView colorOne = (ImageView)root.findViewById(R.id.color_one);
                        colorOne.setOnClickListener(composer.inkPenClickListener);
                        int colorOneVal = composer.hostContext.getResources().getColor(R.color.ink_color_one);
                        colorOne.setColorFilter(colorOneVal);
                        // Each swatch is tinted with its resolved color and keeps that color as a
                        // tag under ink_selected_color_id; all four swatches and the three stroke
                        // buttons share the composer's pen click listener.
                        colorOne.setTag(R.id.ink_selected_color_id, Integer.valueOf(colorOneVal));

                        ImageView colorTwo = (ImageView)root.findViewById(R.id.color_two);
                        colorTwo.setOnClickListener(composer.inkPenClickListener);
                        int colorTwoVal = composer.hostContext.getResources().getColor(R.color.ink_color_two);
                        colorTwo.setColorFilter(colorTwoVal);
                        colorTwo.setTag(R.id.ink_selected_color_id, Integer.valueOf(colorTwoVal));

                        ImageView colorThree = (ImageView)root.findViewById(R.id.color_three);
                        colorThree.setOnClickListener(composer.inkPenClickListener);
                        int colorThreeVal = composer.hostContext.getResources().getColor(R.color.ink_color_three);
                        colorThree.setColorFilter(colorThreeVal);
                        colorThree.setTag(R.id.ink_selected_color_id, Integer.valueOf(colorThreeVal));

                        ImageView colorFour = (ImageView)root.findViewById(R.id.color_four);
                        colorFour.setOnClickListener(composer.inkPenClickListener);
                        int colorFourVal = composer.hostContext.getResources().getColor(R.color.ink_color_four);
                        colorFour.setColorFilter(colorFourVal);
                        colorFour.setTag(R.id.ink_selected_color_id, Integer.valueOf(colorFourVal));

                        ((ImageView)root.findViewById(R.id.stroke_one)).setOnClickListener(composer.inkPenClickListener);
                        ((ImageView)root.findViewById(R.id.stroke_two)).setOnClickListener(composer.inkPenClickListener);
                        ((ImageView)root.findViewById(R.id.stroke_three)).setOnClickListener(composer.inkPenClickListener);

                        // Runs once per popup setup, after every listener and tag is in place.
                        composer.updateInkPenSelection();
                    }

                    // open the popup anchored to the tapped button
                    View anchor = composer.activity.findViewById(item.getItemId());
                    // The anchor is found in the activity by the tapped item's id.
                    composer.toolbarManager.showPopupBelow(anchor);
                }
                else {
                    ((PageController) composer.pageControl).setMode(1);
                }
                return true;

            case R.id.btn_ink_erase:
                EventTracker2.trackEvent("note", "ink", "erase", 0L);
                // Erase only switches into mode 3; tapping it again does not toggle back, unlike
                // cut.
                if(((PageController) composer.pageControl).getMode() != 3) {
                    ((PageController) composer.pageControl).setMode(3);
                }
                return true;

            case R.id.btn_ink_erase_page:
                EventTracker2.trackEvent("note", "ink", "erase_page", 0L);

                // The page's write lock is held across the empty transaction, save, stroke copy
                // and full re-render, and finally releases it even if a step throws.
                final PageController controller = ((PageController) composer.pageControl);
                final PageHolder holder = controller.getCurrentPage();
                // With no current page nothing is cleared, but the mode still returns to pen.
                if (holder != null) {
                    holder.lockWrite();
                    try {
                        holder.model.beginTransaction();
                        holder.model.endTransaction();
                        holder.saveChanges(0L);
                        holder.copyStrokes();
                        controller.renderEntirePage2();
                    }
                    finally {
                        holder.unlockWrite();
                    }
                }
                ((PageController) composer.pageControl).setMode(1);
                return true;

            case R.id.btn_ink_cut:
                // Cut toggles: from mode 2 it goes back to pen (1), from any other mode it enters
                // cut, and only entering cut is tracked.
                if(((PageController) composer.pageControl).getMode() != 2) {
                    EventTracker2.trackEvent("note", "ink", "cut", 0L);
                    ((PageController) composer.pageControl).setMode(2);
                }
                else {
                    ((PageController) composer.pageControl).setMode(1);
                }
                return true;

            case R.id.nav_up_button: {
                // navigationEnabled is cleared here and set again only by the onNavigated
                // callback, so taps made before the ink control calls back are consumed and
                // ignored.
                if(!composer.navigationEnabled.get()) {
                    return true;
                }
                composer.navigationEnabled.set(false);
                EventTracker2.trackEvent("note", "ink", "redo", 0L);
                InkPageControl pageControl = composer.pageControl;
                Context context = composer.getContext();
                Runnable onNavigated = new Runnable() {
                    public void run() {
                        composer.navigationEnabled.set(true);
                    }
                };
                PageController navController = (PageController) pageControl;
                // A new View with id up_navbutton_id is passed to onNavigationButtonClick together
                // with the callback that re-enables navigation.
                View navButton = new View(context);
                int upButtonId = ENInkControl.NAV_BUTTON_UP;
                navButton.setId(R.id.up_navbutton_id);
                navController.inkControl.onNavigationButtonClick(navButton, onNavigated);
                return true;
            }

            case R.id.nav_down_button: {
                if(!composer.navigationEnabled.get()) {
                    return true;
                }
                composer.navigationEnabled.set(false);
                EventTracker2.trackEvent("note", "ink", "undo", 0L);
                InkPageControl pageControl = composer.pageControl;
                Context context = composer.getContext();
                Runnable onNavigated = new Runnable() {
                    public void run() {
                        composer.navigationEnabled.set(true);
                    }
                };
                // On the last page the down button is sent with the add id: isLastPage true gives
                // add_navbutton_id, false gives down_navbutton_id.
                boolean addPage = composer.isLastPage;
                PageController navController = (PageController) pageControl;
                View navButton = new View(context);
                if (addPage) {
                    int addButtonId = ENInkControl.NAV_BUTTON_ADD;
                    navButton.setId(R.id.add_navbutton_id);
                }
                else {
                    int downButtonId = ENInkControl.NAV_BUTTON_DOWN;
                    navButton.setId(R.id.down_navbutton_id);
                }
                navController.inkControl.onNavigationButtonClick(navButton, onNavigated);
                return true;
            }

            // Any other id opens the note options and still returns false.
            default:
                composer.toolbarManager.openNoteOptions();
                break;
        }
        return false;
    }

    /**
     * Maps the 'done' action (normally the done tick button) to saving the note.
     */
    @Override
    public void onButtonPressed(View action)
    {
        // Saving needs both an edited ink index of 0 or more and an edited ink object; otherwise
        // the done press is ignored.
        if (composer.editedInkIndex < 0 || composer.editedInk == null) {
            return;
        }
        EventTracker2.trackEvent("note","note_editor_action", "save_ink", 0L);
        composer.saveInk(ENInkControlCallback.SaveReason.ReasonSave);
    }

    /**
     * Prepares the menu for display by verifying actions.
     */
    @Override
    public void onMenuPrepared(Menu menu)
    {
        if( null == menu )
            return;

        // Every item is recomputed on each call from the controller's current state, so icons and
        // enabled flags match the latest mode and history.
        for( MenuItem item : ToolbarUtils.getMenuItems(menu) ) {
            // Without a page control every item is disabled.
            if (composer.pageControl == null) {
                item.setEnabled(false);
                continue;
            }

            // by default every menu item is enabled at the point
            item.setEnabled(true);

            switch (item.getItemId()) {
                case R.id.btn_ink_undo:
                    // Undo and redo are enabled only while canUndo2 and canRedo2 report true.
                    item.setEnabled(((PageController) composer.pageControl).canUndo2());
                    break;

                case R.id.btn_ink_redo:
                    item.setEnabled(((PageController) composer.pageControl).canRedo2());
                    break;
                // The navigation buttons are hidden in this menu, though onItemSelected still
                // handles their ids.
                case R.id.nav_up_button:
                    item.setVisible(false);
                    break;
                case R.id.nav_down_button:
                    item.setVisible(false);
                    break;
                case R.id.btn_ink_pen:
                    item.setVisible(true);
                    int pWidth = ((PageController) composer.pageControl).getPenWidthIndex();
                    // Pen width index 0, 1 and 2 pick the thin, medium and thick icons; any other
                    // value keeps the current icon and logs a warning.
                    if (0 == pWidth)
                        item.setIcon(R.drawable.ab_ink_pen_thin_active);
                    else if (1 == pWidth)
                        item.setIcon(R.drawable.ab_ink_pen_medium_active);
                    else if (2 == pWidth)
                        item.setIcon(R.drawable.ab_ink_pen_thick_active);
                    else
                        RichTextComposer.LOGGER.warn("Unrecognized pen thickness!", null);

                    // In pen mode the icon is tinted with the controller's color index value and
                    // gets the spinner overlay; in other modes the tint is cleared.
                    if (((PageController) composer.pageControl).getMode() == 1) {
                        final int color = ((PageController) composer.pageControl).getColorIndex();
                        DrawableCompat.setTint(item.getIcon(), color);
                        ToolbarUtils.addIconOverlay( item, composer.getResources().getDrawable(R.drawable.spinner_ink_action) );
                    }
                    else {
                        DrawableCompat.setTintList(item.getIcon(), null);
                    }
                    // When PenKitUtils reports ready, pen, cut and erase are hidden whatever the
                    // mode set above.
                    if (PenKitUtils.isReady()) {
                        item.setVisible(false);
                    }
                    break;
                case R.id.btn_ink_cut:
                    item.setVisible(true);
                    // The active cut icon shows only in mode 2.
                    if(((PageController) composer.pageControl).getMode() == 2) {
                        item.setIcon(R.drawable.vd_ink_cut_active);
                    }
                    else {
                        item.setIcon(R.drawable.vd_ink_cut);
                    }
                    if (PenKitUtils.isReady()) {
                        item.setVisible(false);
                    }
                    break;
                case R.id.btn_ink_erase:
                    item.setVisible(true);
                    // In erase mode (3) the icon gets an accent-tinted spinner overlay and the
                    // erase-page submenu entry is shown. Outside that mode the entry is hidden, so
                    // clearing a page is offered only while erasing.
                    if(((PageController) composer.pageControl).getMode() == 3) {
                        item.setIcon(R.drawable.vd_ink_eraser_active);
                        Drawable erase_node = ContextCompat.getDrawable(composer.hostContext, R.drawable.vd_spinner_ink);
                        if( null != erase_node ) {
                            erase_node.setTint(ThemeUtils.getThemeColor(composer.activity, R.attr.accentGreen));
                        }
                        ToolbarUtils.addIconOverlay( item, erase_node );
                        item.getSubMenu().findItem(R.id.btn_ink_erase_page).setVisible(true);
                    }
                    else {
                        item.setIcon(R.drawable.vd_ink_eraser);
                        item.getSubMenu().findItem(R.id.btn_ink_erase_page).setVisible(false);
                    }
                    if (PenKitUtils.isReady()) {
                        item.setVisible(false);
                    }
                    break;
            }
        }
    }
}

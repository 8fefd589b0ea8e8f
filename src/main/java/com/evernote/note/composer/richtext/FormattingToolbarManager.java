/*
 * Keeps a rich-text formatting bar's visibility and button states in step with the note editor and
 * its stored preferences. bindFormattingBar must run first: it looks up each button, fills the
 * name map, and builds the format and list arrays that most other methods walk. Every visibility
 * change sets the state field and goes through scheduleTransition, which posts a
 * VisibilityTransition on the container. Under stateLock, only the most recently posted transition
 * sets visibility and notifies the ToolbarListener. Preferences hold the toolbar-visible flag, the
 * button to restore scroll to, the list style and up to three recent format buttons, all stored by
 * button name.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActivityTracker;
import com.evernote.util.ClipboardUtils;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FormattingToolbarManager
  implements EvernoteEditText.BackPressListener
{
  protected static final TaggedLogger LOG = TaggedLogger.forTag(FormattingToolbarManager.class.getSimpleName());
  /**
   * Indent button ids. onToolbarButtonClick matches a clicked view's id against this list and
   * resets that view to not activated.
   */
  private static final Collection<Integer> INDENT_BUTTON_IDS = Arrays.asList(new Integer[] { Integer.valueOf(R.id.indent_left), Integer.valueOf(R.id.indent_right) });
  /**
   * Created lazily by getInkPalettePopup and reused afterwards; showPopupBelow does nothing until
   * then.
   */
  private PopupWindow inkPalettePopup;
  /**
   * Replaced on every scheduleTransition call, and compared against by VisibilityTransition.run
   * under stateLock.
   */
  private VisibilityTransition visibilityTransition;
  /**
   * When set, the next scheduled transition waits 300 ms instead of 100 ms; scheduleTransition
   * clears it after use, so it affects one transition.
   */
  private boolean useLongDelay;
  /**
   * Bold, italic, underline and highlight buttons, in that order; saveSelectedButton scans them in
   * this order and picks the first visible one.
   */
  private View[] formatViews;
  /**
   * Checkbox, bullet and numbered-bullet buttons; the last entry is the one saved when the bar is
   * scrolled to its end.
   */
  private View[] listViews;
  private FormattingBar formattingBar;
  private ViewGroup toolbarContainer;
  private ToolbarListener toolbarListener;
  public ToolbarCallbacks toolbarCallbacks;
  /**
   * Holds the negation of the flag passed to setSuppressed. While true, a transition sets the
   * container to GONE and reports HIDDEN to the listener.
   */
  private boolean suppressed = false;
  /**
   * Guards state reads in scheduleTransition and in the transition runnable, which runs later
   * through postDelayed.
   */
  private final Object stateLock = new Object();
  public View boldButton = null;
  public View italicButton = null;
  public View underlineButton = null;
  public View strikethroughButton = null;
  public View superscriptButton = null;
  public View subscriptButton = null;
  public View horizontalRuleButton = null;
  public View bulletButton = null;
  public View numberedBulletButton = null;
  public View checkboxButton = null;
  public View indentLeftButton = null;
  public View indentRightButton = null;
  public View highlightButton = null;

  /**
   * Name-to-button map filled by bindFormattingBar. Its keys are what preferences store, so a
   * stored name with no matching key restores nothing. The indent buttons are not in it.
   */
  private Map<String, View> buttonsByName = new HashMap();
  private Context context;
  
  public FormattingToolbarManager(Context paramContext)
  {
    TaggedLogger.verbose("ToolbarManager::create");
    this.context = paramContext;
  }


  /**
   * Builds a transition whose first argument is the current state and whose second is the caller's
   * state, then posts it on the container after 100 or 300 ms. Assigning the new transition to
   * visibilityTransition makes any earlier pending one stale, so that one does nothing when it
   * runs.
   */
  private void scheduleTransition(ToolbarState paramToolbarState)
  {
    synchronized (this.stateLock)
    {
      ToolbarState localToolbarState = this.state;
      LOG.debug("onRichTextBarStateChanged " + localToolbarState, null);
      // On devices where DeviceHelper asks for it, the container is made invisible right away; the
      // posted transition sets the final visibility later.
      if (DeviceHelper.shouldHideDuringToolbarSwitch()) {
        toolbarContainer.setVisibility(View.INVISIBLE);
      }
      long l = 100L;
      if (useLongDelay) {
        l = 300L;
      }
      visibilityTransition = new VisibilityTransition(localToolbarState, paramToolbarState);
      this.toolbarContainer.postDelayed(this.visibilityTransition, l);
      this.useLongDelay = false;
      return;
    }
  }

  /**
   * Starts as HIDDEN; attachToContainer replaces it with the state read from the visibility
   * preference.
   */
  private ToolbarState state = ToolbarState.HIDDEN;

  /**
   * Looks up the button name saved by saveSelectedButton and passes that button to
   * setRestoreScrollToChild. Nothing happens while the toolbar is hidden or when the stored name
   * is absent or unknown.
   */
  private void restoreScrollPosition()
  {
    if (isHidden()) {
      return;
    }    
    View view = this.buttonsByName.get(AppPrefs.LastToolbarButtonPref.value());
    if (view != null) {
      this.formattingBar.setRestoreScrollToChild(view);
    }
  }

  /**
   * A null argument leaves the activated or enabled flag of the list buttons unchanged. The indent
   * buttons are disabled on every call, whatever the arguments.
   */
  private void setListViewsState(Boolean paramBoolean1, Boolean paramBoolean2)
  {
    for (View view : listViews) {
      if (paramBoolean1 != null) {
        view.setActivated(paramBoolean1.booleanValue());
      }
      if (paramBoolean2 != null) {
        view.setEnabled(paramBoolean2.booleanValue());
      }
    }
    setIndentEnabled(false);
  }

  /**
   * Format buttons are always deactivated; their enabled flag changes only for a non-null
   * argument.
   */
  private void setFormatViewsState(Boolean paramBoolean)
  {
    for (View view : formatViews) {
      view.setActivated(false);
      if (paramBoolean != null) {
        view.setEnabled(paramBoolean.booleanValue());
      }
    }
  }

  /**
   * Reverse lookup by identity over the name map; it returns null for views that are not in the
   * map, such as the indent buttons.
   */
  private String getViewName(View paramView)
  {
    for (Map.Entry localEntry : this.buttonsByName.entrySet()) {
      if (localEntry.getValue() == paramView) {
        return (String)localEntry.getKey();
      }
    }
    return null;
  }

  /**
   * The visible state depends only on orientation: LANDSCAPE in landscape, FULL otherwise.
   */
  private ToolbarState getDefaultState()
  {
    if (ActivityTracker.isLandscape(context)) {
      return ToolbarState.LANDSCAPE;
    }
    return ToolbarState.FULL;
  }

  /**
   * Returns HIDDEN unless the visibility preference is true.
   */
  private ToolbarState computeVisibleState()
  {
    if (AppPrefs.ToolbarVisiblePref.value().booleanValue()) {
      return getDefaultState();
    }
    return ToolbarState.HIDDEN;
  }

  /**
   * True only when all three list buttons are enabled. The activate methods do nothing otherwise,
   * so locked lists are never marked active.
   */
  private boolean areEditButtonsEnabled()
  {
    return (numberedBulletButton.isEnabled()) && (bulletButton.isEnabled()) && (checkboxButton.isEnabled());
  }

  /**
   * For a visible toolbar, saves the scroll anchor, refreshes the bar, and switches to the
   * orientation's default state if it differs. Then, after 150 ms, it restores the anchor and
   * requests layout. Example: rotating to landscape while FULL sets LANDSCAPE and schedules a
   * transition with FULL as the caller's state.
   */
  public void refreshToolbar()
  {
    if (isHidden()) {
      return;
    }
    saveSelectedButton();
    this.formattingBar.refresh();
    ToolbarState localToolbarState1 = this.state;
    ToolbarState localToolbarState2 = getDefaultState();
    if (localToolbarState2 != localToolbarState1)
    {
      boolean f = localToolbarState2.allowKeyBoard;
      this.state = localToolbarState2;
      scheduleTransition(localToolbarState1);
    }
    this.toolbarContainer.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        FormattingToolbarManager.this.restoreScrollPosition();
        FormattingToolbarManager.this.toolbarContainer.requestLayout();
      }
    }, 150L);
  }

  /**
   * Requires the listener to be a NewNoteFragment, or the cast throws; it only asks that fragment
   * to refresh its editor.
   */
  public void openNoteOptions()
  {
    ((NewNoteFragment)toolbarListener).refreshEditor();
  }

  /**
   * Locking disables the list buttons and, through setListViewsState, the indent buttons.
   * Unlocking re-enables the list buttons but leaves indenting disabled.
   */
  public void setListViewsLocked(boolean paramBoolean)
  {
    setListViewsState(null, Boolean.valueOf(!paramBoolean));
  }

  /**
   * Re-reads the visibility preference into state and schedules a transition with the old state.
   * The highlight button's enabled flag follows the argument only while that button is VISIBLE
   * (0).
   */
  public void refreshVisibility(boolean paramBoolean)
  {
    ToolbarState localToolbarState = this.state;
    this.state = computeVisibleState();
    boolean f = state.allowKeyBoard;
    scheduleTransition(localToolbarState);
    if (this.highlightButton.getVisibility() == 0) {
      this.highlightButton.setEnabled(paramBoolean);
    }
    restoreScrollPosition();}

  /**
   * With the experiment enabled, the stored flag is always true; otherwise it records whether the
   * toolbar is currently shown.
   */
  public void toggleToolbarPreference() {
      if(FormattingBarExperiment.Companion.isEnabled()) {
          AppPrefs.ToolbarVisiblePref.updateValue(true);
      }else{
          AppPrefs.ToolbarVisiblePref.updateValue(!isHidden());
      }
  }

  /**
   * Stores the name of the first visible format button, or else the first visible list button;
   * when scrolled to the end, it stores the last list button. It is skipped when the bar cannot
   * scroll or is hidden, and nothing is written when no candidate is visible.
   */
  public void saveSelectedButton()
  {
    if ((!this.formattingBar.isScrollable()) || (isHidden())) {
      return;
    }
    View localView = null;
    if (!this.formattingBar.isScrolledToEnd())
    {
      for (View localObject1 : formatViews) {
        if (formattingBar.isChildVisible(localObject1)) {
          localView = localObject1;
          break;
        }
      }
      if (localView == null) {
        for (View localObject2 : listViews) {
          if (formattingBar.isChildVisible(localObject2))
          {
            localView = localObject2;
            break;
          }
        }
      }
    } else {
      localView = this.listViews[(this.listViews.length - 1)];
    }
    if (localView == null) {
      return;
    }
    AppPrefs.LastToolbarButtonPref.updateValue(getViewName(localView));
  }

  /**
   * Scrolls to the checkbox button now, and also passes it to setRestoreScrollToChild, as
   * restoreScrollPosition does for the saved button.
   */
  public void restoreCheckboxFocus() {
    View localView = this.buttonsByName.get("checkbox");
    if (localView != null) {
      this.formattingBar.scrollToChild(localView);
      this.formattingBar.setRestoreScrollToChild(localView);
    }
  }

  /**
   * The argument works as an allowed flag: suppressed becomes its negation, and a transition is
   * scheduled only when that value changes. Example: starting unsuppressed, passing true changes
   * nothing, while passing false sets suppressed and schedules a transition.
   */
  public void setSuppressed(boolean isSuppressed)
  {
    if (this.suppressed != !isSuppressed)
    {
      this.suppressed = (!isSuppressed);
      scheduleTransition(state);
    }
  }

  /**
   * Moves an already bound bar into the new container at full size (-1 is MATCH_PARENT), then
   * stores the listener and loads the state from preferences. Last, it applies the listener's
   * allowed flag. If bindFormattingBar has not run yet, no bar is added.
   */
  public void attachToContainer(ViewGroup paramViewGroup, ToolbarListener paramRichTextToolbarListener)
  {
    this.toolbarContainer = paramViewGroup;
    if (this.formattingBar != null)
    {
      this.toolbarContainer.removeAllViews();
      this.toolbarContainer.addView(this.formattingBar, new FrameLayout.LayoutParams(-1, -1));
    }
    this.toolbarListener = paramRichTextToolbarListener;
    this.state = computeVisibleState();
    setSuppressed(paramRichTextToolbarListener.isToolbarAllowed());
  }

  public void setIndentEnabled(boolean paramBoolean)
  {
    this.indentRightButton.setEnabled(paramBoolean);
    this.indentLeftButton.setEnabled(paramBoolean);
  }

  /**
   * Shows the popup under the anchor only once getInkPalettePopup has created it; any exception
   * thrown while showing is swallowed.
   */
  public void showPopupBelow(View anchor) {
    try {
        if (inkPalettePopup != null)
            inkPalettePopup.showAsDropDown(anchor, 0, 0);
    } catch (Exception e) {
    }
  }

  /**
   * Makes a hidden toolbar visible first. Then, if the highlight button is VISIBLE, it enables or
   * disables that button by the flag.
   */
  public void applyNoteFlag(boolean isFlourishEnabled)
  {
    if (isHidden()) {
      toggleVisibility();
    }
    if (this.highlightButton.getVisibility() == 0) {
      this.highlightButton.setEnabled(isFlourishEnabled);
    }
  }

  /**
   * Flips between HIDDEN and the orientation default. The scroll anchor is saved before hiding and
   * restored after showing, and the transition is scheduled with the previous state.
   */
  public void toggleVisibility()
  {
    if (!isHidden()) {
      saveSelectedButton();
    }
    ToolbarState from = this.state;
    this.state = (isHidden() ? getDefaultState() : ToolbarState.HIDDEN);
    if (!isHidden()) {
      restoreScrollPosition();
    }
    scheduleTransition(from);
  }

  /**
   * Activating a bullet list also enables the indent buttons; activateCheckbox does not.
   */
  public void activateBullet()
  {
    if (areEditButtonsEnabled()) {
      this.bulletButton.setActivated(true);
      setIndentEnabled(true);
    }
  }

    /**
     * On the first call, builds the popup from the given layout. It is sized by the ink selector
     * dimensions, focusable, touchable outside, and needs no input method. Later calls return the
     * same popup and ignore the layout id.
     */
    public PopupWindow getInkPalettePopup(int rooViewResId)
    {
      if (inkPalettePopup == null)
      {
        View popupView = ClipboardUtils.getLayoutInflater(context).inflate(rooViewResId, null);
        inkPalettePopup = new PopupWindow(popupView);
        int width = (int) context.getResources().getDimension(R.dimen.ink_selector_toolbar_width);
        int height = (int) context.getResources().getDimension(R.dimen.ink_selector_toolbar_height);
        this.inkPalettePopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_ink_palette_bg));
        this.inkPalettePopup.setWidth(width);
        this.inkPalettePopup.setHeight(height);
        this.inkPalettePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);  
        this.inkPalettePopup.setFocusable(true);
        this.inkPalettePopup.setOutsideTouchable(true);
        popupView.bringToFront();
        this.inkPalettePopup.update(); }
      return inkPalettePopup;
    }

  public void activateCheckbox()
  {
    if (areEditButtonsEnabled()) {
      this.checkboxButton.setActivated(true);
    }
  }

  public void activateNumberedBullet() {
    if (areEditButtonsEnabled()) {
      this.numberedBulletButton.setActivated(true);
      setIndentEnabled(true);
    }
  }

    /**
     * Must run before any other method that touches buttons. It resolves each button by id,
     * registers it under its preference name, and builds the format and list arrays. Changing a
     * name here changes what is read from and written to preferences.
     */
    public void bindFormattingBar(FormattingBar fb) {
    this.formattingBar = fb;
    FormattingBarExperiment.Companion.isEnabled();

     View boldbutton = fb.findViewById(R.id.bold);
     boldButton = boldbutton;
     buttonsByName.put("bold", boldbutton);

    View italicbutton = fb.findViewById(androidx.core.R.id.italic);
    italicButton = italicbutton;
    buttonsByName.put("italics", italicbutton);

    View underlinebutton = fb.findViewById(R.id.underline);
    underlineButton = underlinebutton;
    buttonsByName.put("underline", underlinebutton);

    View strikethrough = fb.findViewById(R.id.strikethrough);
    strikethroughButton = strikethrough;
    buttonsByName.put("strikethrough", strikethrough);

      View highlight = fb.findViewById(R.id.highlight);
      highlightButton = highlight;
      buttonsByName.put("highlight", highlight);

      View superscript = fb.findViewById(R.id.superscript);
      superscriptButton = superscript;
      buttonsByName.put("superscript", superscript);

      View subscript = fb.findViewById(R.id.subscript);
      subscriptButton = subscript;
      buttonsByName.put("subscript", subscript);

      View horizontalrule = fb.findViewById(R.id.horizontal_rule);
      horizontalRuleButton = horizontalrule;
      buttonsByName.put("horizontalrule", horizontalrule);

      View bullet = fb.findViewById(R.id.bullet);
      bulletButton = bullet;
      buttonsByName.put("bullet", bullet);

      View numbullet = fb.findViewById(R.id.numbered_bullet);
      numberedBulletButton = numbullet;
      buttonsByName.put("numbullet", numbullet);

      View checkbox = fb.findViewById(androidx.appcompat.R.id.checkbox);
      checkboxButton = checkbox;
      buttonsByName.put("checkbox", checkbox);

      indentRightButton = fb.findViewById(R.id.indent_right);
      indentLeftButton = fb.findViewById(R.id.indent_left);

    formatViews = new View[] { boldButton, italicButton, underlineButton, highlightButton };
    listViews = new View[] { checkboxButton, bulletButton, numberedBulletButton };
  }

  /**
   * The indent buttons are set separately because they are not in the name map; call this after
   * bindFormattingBar.
   */
  public void setButtonClickListener(View.OnClickListener listener) {
      for (View view : buttonsByName.values()) {
          view.setOnClickListener(listener);
      }
      indentLeftButton.setOnClickListener(listener);
      indentRightButton.setOnClickListener(listener);
  }

  /**
   * Never returns null. When hidden and the fragment reports canExit, applyNoteFlag shows the
   * toolbar at once and the returned runnable calls showToolbarIfHidden. In every other case the
   * runnable does nothing.
   */
  public Runnable autoShowToolbar(boolean flag)
  {
    if (isHidden())
    {
      NewNoteFragment canExit = (NewNoteFragment)toolbarListener;
      if (canExit.canExit()) {
        applyNoteFlag(flag);
        return new Runnable() {

            @Override
            public void run() {
                showToolbarIfHidden();
            }
        };
      }
      LOG.debug("autoShowRichTextToolbar(): not auto showing rich text toolbar", null);
    }
    return new Runnable()
    {
      @Override
      public void run()
      {
      }
    };
  }

  /**
   * Deactivates all format and list buttons without touching their enabled flags, though the
   * indent buttons end up disabled.
   */
  public void resetState()
  {
    setFormatViewsState(null);
    setListViewsState(Boolean.FALSE, null);
  }

  /**
   * Requires the listener to be a NewNoteFragment; switches that fragment in or out of ink editor
   * mode.
   */
  public void setNoteFragmentFlag(boolean isInkNote)
  {
    NewNoteFragment localNewNoteFragment = (NewNoteFragment)this.toolbarListener;
    localNewNoteFragment.setInkEditorMode(isInkNote);
  }

  /**
   * Disables and deactivates every format and list button; the toolbar state and container
   * visibility are not changed.
   */
  void hideToolbar()
  {
    setFormatViewsState(Boolean.FALSE);
    setListViewsState(Boolean.FALSE, Boolean.FALSE);
  }

  void showAllButtons()
  {
    setFormatViewsState(Boolean.TRUE);
    setListViewsState(Boolean.FALSE, Boolean.TRUE);
  }

  /**
   * Format buttons stay usable while list buttons, and with them the indent buttons, are disabled.
   */
  public void enableFormatButtonsOnly()
  {
    setFormatViewsState(Boolean.TRUE);
    setListViewsState(Boolean.FALSE, Boolean.FALSE);
  }

  public void showToolbarIfHidden()
  {
    if (!isHidden()) {
      toggleVisibility();
    }
  }

  public boolean isHidden()
  {
    return state == ToolbarState.HIDDEN;
  }

  /**
   * Acts only on activated views. List buttons store their name as the list style; format buttons
   * update the comma-separated recent-buttons preference.
   */
  public void onToolbarButtonClick(View paramView) {
    if (!paramView.isActivated()) {
      return;
    }

    String[] arrayOfString;
    if (ClipboardUtils.contains(paramView, listViews)) {
      AppPrefs.ListStylePref.setValue(getViewName(paramView));
    }
    else if (ClipboardUtils.contains(paramView, formatViews)) {
      String str1 = AppPrefs.RecentToolbarButtonsPref.value();
            if (TextUtils.isEmpty(str1))
                arrayOfString = new String[0];
            else
                arrayOfString = str1.split(",");

      ArrayList localArrayList = new ArrayList();
      for (String str2 : arrayOfString) {
        localArrayList.add((View) buttonsByName.get(str2));
      }

      // Move the clicked button to the front, keeping at most three recent buttons
      if (localArrayList.contains(paramView)) {
        localArrayList.remove(paramView);
      }
      else if (localArrayList.size() == 3) {
        localArrayList.remove(localArrayList.size() - 1);
      }

      // Example: with "italics,bold,underline" stored, a click on highlight drops underline and
      // stores "highlight,italics,bold". A click on bold instead stores "bold,italics,underline".
      localArrayList.add(0, paramView);
      arrayOfString = new String[localArrayList.size()];
      for (int k = 0; k < arrayOfString.length; k++) {
        arrayOfString[k] = getViewName((View)localArrayList.get(k));
      }
      AppPrefs.RecentToolbarButtonsPref.setValue(TextUtils.join(",", arrayOfString));
    }

    // Indent buttons are not in either array, so they reach only this step, which resets them to
    // not activated.
    if (((paramView instanceof TextView)) || ((paramView instanceof ImageView))) {
      if (INDENT_BUTTON_IDS.contains(Integer.valueOf(paramView.getId())))
        paramView.setActivated(false);
    }
  }

  @Override
  public void onBackPressed()
  {
  }

  /**
   * Implemented by the host editor. isToolbarAllowed feeds setSuppressed in attachToContainer.
   * onVisibilityChanged receives the caller's state, then the effective state, which is HIDDEN
   * while suppressed.
   */
  public static abstract interface ToolbarListener
  {
    public abstract boolean isToolbarAllowed();

    public abstract void onVisibilityChanged(FormattingToolbarManager.ToolbarState paramToolbarState1, FormattingToolbarManager.ToolbarState paramToolbarState2);
  }

  public static abstract interface ToolbarCallbacks
  {
    public abstract void onButtonPressed(View paramView);

    public abstract void onMenuPrepared(Menu paramMenu);

    public abstract boolean onItemSelected(MenuItem paramMenuItem);
  }

  /**
   * Posted by scheduleTransition. fromState holds the manager's state at scheduling time, and
   * toState holds the state the caller passed.
   */
  private class VisibilityTransition
    implements Runnable
  {
    private final FormattingToolbarManager.ToolbarState fromState;
    private final FormattingToolbarManager.ToolbarState toState;

    VisibilityTransition(FormattingToolbarManager.ToolbarState paramToolbarState1, FormattingToolbarManager.ToolbarState paramToolbarState2)
    {
      this.fromState = paramToolbarState1;
      this.toState = paramToolbarState2;
    }

    @Override
    public void run()
    {
      synchronized (FormattingToolbarManager.this.stateLock)
      {
        // A newer transition has been scheduled; skip this one
        if (this != visibilityTransition) {
          return;
        }
        FormattingToolbarManager.LOG.debug("Switching visibility " + fromState, null);
        // GONE (8) when the scheduling-time state was HIDDEN or the toolbar is suppressed,
        // otherwise VISIBLE (0).
        int visibility = (fromState == FormattingToolbarManager.ToolbarState.HIDDEN) || (suppressed) ? 8 : 0;
        boolean visibilityChanged = toolbarContainer.getVisibility() != visibility;
        if (visibilityChanged)
        {
          toolbarContainer.setVisibility(visibility);
        }
        else {
          toolbarContainer.requestLayout();
        }
        // state is read at run time, so the listener sees changes made after scheduling.
        toolbarListener.onVisibilityChanged(this.toState, suppressed ? FormattingToolbarManager.ToolbarState.HIDDEN : state);
        return;
      }
    }
  }

  public static enum ToolbarState
  {
 FULL(true),
 LANDSCAPE(false),
 HIDDEN(true);

    boolean allowKeyBoard;

    private ToolbarState(boolean x) { this.allowKeyBoard = x;}
  }

    /**
     * Callbacks that ignore every event; onItemSelected returns false, reporting the item as not
     * handled.
     */
    public static class NoOpToolbarCallbacks implements FormattingToolbarManager.ToolbarCallbacks {
        @Override
        public void onButtonPressed(View view) {}

        @Override
        public void onMenuPrepared(Menu menu) {

        }

        @Override
        public boolean onItemSelected(MenuItem item) {
            return false;
        }
    }
}

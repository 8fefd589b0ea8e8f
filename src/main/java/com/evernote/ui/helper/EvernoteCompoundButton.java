/*
 * Image button that keeps a checked flag, flips it on every click and exposes it through the
 * drawable state set, so a state-list image can show distinct checked and unchecked looks. The
 * image given at construction becomes the button drawable, whose state follows the view's; the
 * flag is also reported to accessibility and carried across instance-state save and restore
 * through SavedState.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageButton;

import app.text.TextHelpers;

import java.util.HashSet;

/**
 * An ImageButton that is checkable like a CompoundButton, with a simple two-state behaviour.
 */
public class EvernoteCompoundButton extends ImageButton implements Checkable {
  private boolean checked;

  public EvernoteCompoundButton(Context context) {
    this(context, null);
  }

  public EvernoteCompoundButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EvernoteCompoundButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Uses the image from the attributes, if any, as the drawable whose state tracks the checked
    // flag.
    setButtonDrawable(getDrawable());

    setChecked(false);
  }

  private Drawable buttonDrawable;

  private static final int[] checkedStateSet = { android.R.attr.state_checked };

  /**
   * Notified after every click; a HashSet ignores duplicates and gives no call order.
   */
  private HashSet<View.OnClickListener> clickListeners = new HashSet<View.OnClickListener>();

  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    boolean populated = super.dispatchPopulateAccessibilityEvent(event);
    // The checked or not-checked text is added only when the superclass did not populate the
    // event.
    if (!populated) {
      String text = String.valueOf((checked) ? "checked" : "not checked");
      event.getText().add(text);
      event.setChecked(checked);
    }
    return populated;
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();

    if (buttonDrawable != null) {
      int[] myDrawableState = getDrawableState();

      // Set the state of the Drawable
      buttonDrawable.setState(myDrawableState);

      invalidate();
    }
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // Asks for one extra slot so mergeDrawableStates has room for state_checked.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, checkedStateSet);
    }

    return drawableState;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The cast fails for any state that did not come from this class's onSaveInstanceState.
    final SavedState ss = (SavedState) state;

    super.onRestoreInstanceState(ss.getSuperState());
    setChecked(ss.checked);
    requestLayout();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // Force our ancestor class to save its state
    Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState(superState);

    ss.checked = isChecked();
    return ss;
  }

  @Override
  public boolean performClick() {
    // Toggling before super.performClick means the ordinary click listener already sees the new
    // state.
    toggle();
    boolean handled = super.performClick();
    for (View.OnClickListener listener : clickListeners) {
      listener.onClick(this);
    }
    return handled;
  }

  public void setButtonDrawable(Drawable backgroundDrawable) {
    buttonDrawable = backgroundDrawable;
  }

  @Override
  public void setChecked(boolean checked) {
    // An unchanged value returns early and skips the drawable refresh.
    if (this.checked == checked) {
      return;
    }

    this.checked = checked;
    // Rebuilds the drawable state through onCreateDrawableState, which drawableStateChanged then
    // pushes to the button drawable.
    refreshDrawableState();
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }

  @Override
  protected boolean verifyDrawable(Drawable who) {
    // Lets invalidations from the button drawable redraw this view.
    return super.verifyDrawable(who) || who == buttonDrawable;
  }

  static class SavedState extends BaseSavedState {
    boolean checked;

    SavedState(final Parcelable superState) {
      super(superState);
    }

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(final Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(final int size) {
        return new SavedState[size];
      }
    };

    @Override
    public String toString() {
      // For example CompoundButton.SavedState{1b6d3586 checked=true}.
      return TextHelpers.newBuilderWith("CompoundButton.SavedState{").
          append(Integer.toHexString(System.identityHashCode(this))).
          append(" checked=").
          append(checked).
          append("}").toString();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
      super.writeToParcel(out, flags);
      // Written as a Boolean value after the superclass data, so the Parcel constructor reads it
      // back with readValue in the same order.
      out.writeValue(checked);
    }

    protected SavedState(final Parcel in) {
      super(in);
      checked = (Boolean) in.readValue(null);
    }
  }
}

/*
 * Spotlight dialog that differs from its parent only by inflating the text-only help layout; each
 * constructor passes its arguments unchanged to the matching parent constructor.
 */
package com.evernote.help;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.obnevio.voicenote.R;

public class TextOnlyHelpDialog extends SpotlightDialog {

  public TextOnlyHelpDialog(Activity activity, Fragment fragment) {
    super(activity, fragment);
  }

  public TextOnlyHelpDialog(Activity activity, Fragment fragment, Tutorial.TutorialStep step) {
    super(activity, fragment, step);
  }

  public TextOnlyHelpDialog(Activity activity, Fragment fragment, boolean noDimView) {
    super(activity, fragment, noDimView);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.help_dialog_text_only;
  }
}

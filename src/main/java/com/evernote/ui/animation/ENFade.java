package com.evernote.ui.animation;

import android.transition.Fade;

/** The fade that a page gets when it enters or leaves in a fragment switch. */
public class ENFade extends Fade {
}

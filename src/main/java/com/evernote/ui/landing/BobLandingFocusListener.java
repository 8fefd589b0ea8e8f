/*
 * Recolours the fragment's divider when focus changes: yxcommon_day_2dbe60 while the view has
 * focus, primary_rule_line otherwise. Nothing happens when the fragment has no divider view.
 */
package com.evernote.ui.landing;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.obnevio.voicenote.R;

class BobLandingFocusListener implements View.OnFocusChangeListener {
    final BobLandingFragment fragment;

    BobLandingFocusListener(BobLandingFragment fragment) { this.fragment = fragment; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (this.fragment.dividerView != null) {
            this.fragment.dividerView.setBackgroundColor(ContextCompat.getColor(this.fragment.activity, (hasFocus ? R.color.yxcommon_day_2dbe60 : R.color.primary_rule_line)));
        }
    }
}

/*
 * Tints the name field's divider green while the field has focus and back to the rule-line colour
 * when focus leaves.
 */
package com.evernote.ui.expungeuser.fragment;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.obnevio.voicenote.R;

class FocusColorListener implements View.OnFocusChangeListener{
    final VerifyAccountFragment fragment;
    FocusColorListener(VerifyAccountFragment fragment) {
        this.fragment=fragment;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // divider is only set once onCreateView has run, so earlier focus changes are ignored.
        if (fragment.divider == null) {
            return;
        }
        int colorRes = hasFocus ? R.color.en_green : R.color.primary_rule_line;
        int color = ContextCompat.getColor(fragment.mActivity, colorRes);
        fragment.divider.setBackgroundColor(color);
    }
}

/*
 * Click listener that passes a tap on the action bar home icon to the activity's
 * onActionBarHomeIconClicked.
 */
package com.evernote.ui;

import android.view.View;

class HomeIconClickListener implements View.OnClickListener {


    final EvernoteFragment fragment;


    HomeIconClickListener(EvernoteFragment fragment) {
        this.fragment = fragment;
    }


    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        fragment.mActivity.onActionBarHomeIconClicked();
    }
}

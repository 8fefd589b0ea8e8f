/*
 * Click handler that passes a tap on the Evernote login button to
 * BobLandingFragment.onEvernoteLoginClicked for its fragment.
 */
package com.evernote.ui.landing;

import android.view.View;

class BobLandingClickListener implements View.OnClickListener {
    final BobLandingFragment fragment;

    BobLandingClickListener(BobLandingFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        BobLandingFragment.onEvernoteLoginClicked(fragment);
    }
}

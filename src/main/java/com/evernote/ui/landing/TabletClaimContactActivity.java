/*
 * Swaps a portrait and a landscape drawer layout inside one container as the device rotates, and
 * shows the hamburger button only in portrait. setUpDrawers inflates both layouts once and
 * attaches the one that fits the current orientation. onConfigurationChanged reuses those two
 * views, so it needs setUpDrawers to have run first.
 */
package com.evernote.ui.landing;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.voicenote.R;

public class TabletClaimContactActivity extends ClaimContactActivity {
    /**
     * Cached so that a configuration change that keeps the same orientation skips the rebuild.
     */
    private int orientation;
    private ViewGroup fakeDrawerContainer;
    private View portDrawerView;
    private View landDrawerView;
    private View hamburgerButton;

    @Override
    protected void setUpDrawers() {
        LayoutInflater inflater = getLayoutInflater();
        orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        fakeDrawerContainer = (ViewGroup) findViewById(R.id.fake_drawer_container);
        // Both layouts are inflated without attaching, so either can be added later without
        // inflating again.
        portDrawerView = inflater.inflate(R.layout.claim_tablet_drawer_port, fakeDrawerContainer, false);
        landDrawerView = inflater.inflate(R.layout.claim_tablet_drawer_land, fakeDrawerContainer, false);
        fakeDrawerContainer.addView(isPortrait ? portDrawerView : landDrawerView);

        hamburgerButton = findViewById(R.id.hamburger_button);
        // INVISIBLE rather than GONE keeps the button's space in the layout in landscape.
        hamburgerButton.setVisibility(isPortrait ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;

            fakeDrawerContainer.removeAllViews();

            // Any orientation other than landscape, including undefined, takes the portrait
            // branch.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fakeDrawerContainer.addView(landDrawerView);
                hamburgerButton.setVisibility(View.INVISIBLE);
            } else {
                fakeDrawerContainer.addView(portDrawerView);
                hamburgerButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.claim_contact_tablet;
    }
}

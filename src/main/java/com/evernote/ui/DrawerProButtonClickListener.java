/*
 * Drawer button listener that opens the tier screen for the current account and then closes the
 * drawer. It reaches the fragment through the item holder's parent adapter.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.bezier.ClientUtils;
import com.evernote.account.ServiceLevel;

class DrawerProButtonClickListener implements View.OnClickListener {


    final HomeDrawerFragment.DrawerAdapter.DrawerItemHolder drawerFragment;


    DrawerProButtonClickListener(HomeDrawerFragment.DrawerAdapter.DrawerItemHolder drawerItemHolder) {
        this.drawerFragment = drawerItemHolder;
    }


    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // One isPremium check picks both the target tier and the source tag. A premium session
        // gets PRO with pro_drawerTop_btn, and any other session gets PREMIUM with
        // prem_drawerTop_btn.
        this.drawerFragment.parent.fragment.startActivity(ClientUtils.createTierIntent(this.drawerFragment.parent.fragment.getAccount(), this.drawerFragment.parent.fragment.mActivity, this.drawerFragment.parent.fragment.getAccount().getSessionInfo().isPremium() ? ServiceLevel.PRO : ServiceLevel.PREMIUM, this.drawerFragment.parent.fragment.getAccount().getSessionInfo().isPremium() ? "pro_drawerTop_btn" : "prem_drawerTop_btn"));
        this.drawerFragment.parent.fragment.closeDrawer();
    }
}

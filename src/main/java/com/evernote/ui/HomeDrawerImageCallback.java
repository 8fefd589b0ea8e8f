package com.evernote.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.b;
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager;

/**
 * Reloads the drawer avatar image whenever the profile reports a new URL.
 */
class HomeDrawerImageCallback
        implements UserProfileManager.AvatarCallback {
    final HomeDrawerFragment.DrawerAdapter.DrawerItemHolder holder;
    final com.bumptech.glide.o.g_2 requestOptions;

    HomeDrawerImageCallback(HomeDrawerFragment.DrawerAdapter adapter, HomeDrawerFragment.DrawerAdapter.DrawerItemHolder drawerItemHolder, com.bumptech.glide.o.g_2 requestOptions) {
        this.holder = drawerItemHolder;
        this.requestOptions = requestOptions;
    }

    @Override
    public void onAvatarChanged(String url) {
        com.bumptech.glide.h_2<Drawable> request = b.p(this.holder.imageView).k();
        request.m0(url);
        // The shared request options are applied before loading into the holder's image view.
        request.a(this.requestOptions).g0(this.holder.imageView);
    }

}

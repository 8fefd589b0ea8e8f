/*
 * Loads a new avatar image into a drawer item's image view whenever the profile manager reports a
 * changed URL. Glide binds the request to that view and applies the request options given at
 * construction; the adapter argument is not kept.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager;

class HomeDrawerImageCallback
        implements UserProfileManager.AvatarCallback {
    final HomeDrawerFragment.DrawerAdapter.DrawerItemHolder holder;
    final RequestOptions requestOptions;

    HomeDrawerImageCallback(HomeDrawerFragment.DrawerAdapter adapter, HomeDrawerFragment.DrawerAdapter.DrawerItemHolder drawerItemHolder, RequestOptions requestOptions) {
        this.holder = drawerItemHolder;
        this.requestOptions = requestOptions;
    }

    @Override
    public void onAvatarChanged(String url) {
        // Glide.with(view) ties the request to the image view, so a later load into the same view
        // takes its place.
        RequestBuilder<Drawable> request = Glide.with(this.holder.imageView).asDrawable();
        request = request.load(url);
        request.apply(this.requestOptions).into(this.holder.imageView);
    }

}

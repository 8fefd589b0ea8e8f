/*
 * Forwards folder row clicks to the listener the adapter holds at the moment of the click, and
 * does nothing while none is set.
 */
package com.obnevio.album.adapter;

import android.view.View;

import app.album.listener.ItemClickListener;

class FolderClickListener implements ItemClickListener {

    final AlbumFolderAdapter adapter;

    FolderClickListener(AlbumFolderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter.folderClickListener != null) {
            adapter.folderClickListener.onItemClick(view, position);
        }
    }
}

/*
 * Repaints a file's check icon through AlbumFileAdapter.updateCheckIcon when a selection result is
 * true, using the adapter, file and holder held by its ItemCheckClickListener. A false result
 * changes nothing.
 */
package com.obnevio.album.adapter;

import app.album.listener.BooleanResultListener;

class SelectCallback implements BooleanResultListener {

    final ItemCheckClickListener listener;

    SelectCallback(ItemCheckClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean isSelect) {
        if (isSelect) {
            AlbumFileAdapter.updateCheckIcon(listener.adapter, listener.file,
                    (AlbumFileAdapter.ItemHolder) listener.holder);
        }
    }
}

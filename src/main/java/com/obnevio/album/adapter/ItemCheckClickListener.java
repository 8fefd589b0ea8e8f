package com.obnevio.album.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.album.bean.AlbumFile;

/**
 * Click on a file's check box: hands the file to the adapter's select listener, whose answer
 * (SelectCallback) refreshes the check icon of this holder.
 */
class ItemCheckClickListener implements View.OnClickListener {

    final AlbumFileAdapter adapter;

    final AlbumFile file;

    final RecyclerView.ViewHolder holder;

    ItemCheckClickListener(AlbumFileAdapter adapter, AlbumFile file, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.file = file;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onSelect(file, new SelectCallback(this));
        }
    }
}

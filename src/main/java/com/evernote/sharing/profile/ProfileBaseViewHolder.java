package com.evernote.sharing.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a profile sharing list; a selected row is shown as picked.
 */
public class ProfileBaseViewHolder extends RecyclerView.ViewHolder {

    public ProfileBaseViewHolder(View itemView) {
        super(itemView);
    }
}

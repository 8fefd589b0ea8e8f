/*
 * Inflates a row from the subclass's layout when the given view cannot be reused and builds a
 * holder for it; otherwise it reads the holder back from the row's tag. It then binds the data and
 * returns the row.
 */
package com.evernote.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.Evernote;

public abstract class RowAdapter<ViewHolder, Data> {

    public View getView(View row, ViewGroup parent, Data data) {
        Object viewHolder;
        if (!isReusable(row)) {
            row = LayoutInflater.from(Evernote.getAppContext()).inflate(getLayoutId(), parent, false);
            viewHolder = createViewHolder(row);
        } else {
            // getView never sets the tag itself, so any row that isReusable accepts must already
            // carry its holder there.
            viewHolder = row.getTag();
        }

        bindViewHolder((ViewHolder) viewHolder, data);

        return row;
    }

    protected abstract int getLayoutId();

    protected abstract ViewHolder createViewHolder(View view);

    protected abstract void bindViewHolder(ViewHolder viewHolder, Data data);

    public abstract boolean isReusable(View row);


}

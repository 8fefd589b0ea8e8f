/*
 * Binds an empty-state row: a title, a subtitle and an action button whose text and click handler
 * come from the CoSpaceBlankItem. One enabled flag on the binder governs every row's button,
 * deciding both whether it is enabled and which of two color resources its text uses.
 */
package com.evernote.ui.cooperation.itemview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.cooperation.model.CoSpaceBlankItem;
import com.obnevio.voicenote.R;

import me.drakeet.multitype.ItemViewBinder;

public class VelviTraBlankViewBinder extends ItemViewBinder {

    /**
     * Shared by all rows; a change shows only on rows bound after it, so rows already on screen
     * need a rebind.
     */
    private boolean enabled = true;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        BlankViewHolder viewHolder = (BlankViewHolder) holder;
        CoSpaceBlankItem spaceItem = (CoSpaceBlankItem) item;
        viewHolder.descText.setText(spaceItem.title);
        viewHolder.subDescText.setText(spaceItem.subtitle);
        viewHolder.actionButton.setText(spaceItem.buttonText);
        // The item's listener replaces any left from a recycled row, and a null listener clears
        // it.
        viewHolder.actionButton.setOnClickListener(spaceItem.clickListener);
        viewHolder.actionButton.setEnabled(enabled);
        // Text color follows the same flag, so an enabled and a disabled button also look
        // different.
        viewHolder.actionButton.setTextColor(
                viewHolder.itemView.getContext().getResources()
                        .getColor(enabled ? R.color.new_evernote_green : R.color.profile_gray_be)
        );
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.co_space_blank_view, parent, false);
        return new BlankViewHolder(itemView);
    }

    /**
     * Takes effect on the next bind.
     */
    public void setButtonEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    static class BlankViewHolder extends RecyclerView.ViewHolder {
        TextView descText;
        TextView subDescText;
        TextView actionButton;

        public BlankViewHolder(@NonNull View view) {
            super(view);
            descText = view.findViewById(R.id.desc);
            subDescText = view.findViewById(R.id.sub_desc);
            actionButton = view.findViewById(R.id.btn);
        }
    }
}

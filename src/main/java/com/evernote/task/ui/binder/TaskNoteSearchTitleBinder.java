/*
 * Binds the header rows of the note list. Each header item is an Integer string resource ID, and
 * its text becomes the header title.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.voicenote.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The fragment registers this binder for Integer.class, so every Integer in the adapter's items is
 * drawn by this binder as a header.
 */
public class TaskNoteSearchTitleBinder extends ItemViewBinder<Integer, TaskNoteSearchTitleBinder.TaskNoteTitleViewHolder> {

  @NonNull
  @Override
  protected TaskNoteTitleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup
    parent) {
    return new TaskNoteTitleViewHolder(inflater.inflate(R.layout.task_note_search_title, parent, false));
  }

  @Override
  protected void onBindViewHolder(@NonNull TaskNoteTitleViewHolder holder, @NonNull @StringRes Integer item) {
    // Integer is not a CharSequence, so the item unboxes to int and TextView.setText(int) loads
    // the string resource. A null item would throw when unboxed, which the NonNull contract rules
    // out.
    holder.titleView.setText(item);
  }

  public static class TaskNoteTitleViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TaskNoteTitleViewHolder(@NonNull View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.tv_task_note_title);
    }
  }
}

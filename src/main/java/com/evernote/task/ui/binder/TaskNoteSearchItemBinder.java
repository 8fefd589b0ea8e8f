/*
 * Binds each RecentNote row of the note list. It shows the note's title and shows a check icon
 * when the note's guid is in the selected GUID list given at construction. It also attaches a
 * click listener holding this binder and the note. The selected list is checked on every bind, not
 * stored per row.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.search.model.RecentNote;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

import me.drakeet.multitype.ItemViewBinder;

public class TaskNoteSearchItemBinder extends ItemViewBinder<RecentNote, TaskNoteSearchItemBinder.TaskNoteSearchItemViewHolder> {

  /**
   * Package-private so TaskNoteSearchItemClickListener can read it. That listener casts it to
   * TaskNoteSearchFragment, so any other implementation would fail there on click.
   */
  NoteSelectListener selectListener;
  /**
   * May be null, and then no row is ever marked as selected.
   */
  private ArrayList<String> selectedGuids = null;

  public TaskNoteSearchItemBinder(NoteSelectListener selectListener, ArrayList<String> selectedGuids) {
    this.selectListener = selectListener;
    this.selectedGuids = selectedGuids;
  }

  @NonNull
  @Override
  protected TaskNoteSearchItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    return new TaskNoteSearchItemViewHolder(inflater.inflate(R.layout.task_note_search_item, parent, false));
  }

  @Override
  protected void onBindViewHolder(@NonNull TaskNoteSearchItemViewHolder holder, @NonNull RecentNote item) {
    holder.titleView.setText(item.title);
    // Matching is by guid string equality. Example: a list holding one note's guid marks only that
    // note's row, and every other row hides the icon.
    if (selectedGuids != null && selectedGuids.contains(item.guid)) {
      holder.selectedIcon.setVisibility(View.VISIBLE);
    } else{
      holder.selectedIcon.setVisibility(View.GONE);
    }
    // A fresh listener is made on each bind, so a recycled row reports the note it shows now, not
    // the one it showed before.
    holder.container.setOnClickListener(new TaskNoteSearchItemClickListener(this, item));
  }

  /**
   * Declares no methods; the fragment implements it so it can be passed in as the listener.
   */
  public interface NoteSelectListener {
  }

  public static class TaskNoteSearchItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public LinearLayout container;
    public ImageView selectedIcon;

    public TaskNoteSearchItemViewHolder(@NonNull View itemView) {
      super(itemView);
      container= itemView.findViewById(R.id.ll_task_note_search_item);
      titleView = itemView.findViewById(R.id.tv_note_title);
      selectedIcon = itemView.findViewById(R.id.iv_task_note_selected);
    }
  }
}

/*
 * Runs a note picker for a task. Each edit to the search box is passed to NoteSearchPresenter,
 * whose item list the MultiTypeAdapter shows. Integer items render as headers and RecentNote items
 * as rows, with already linked GUIDs marked. Tapping a row returns RESULT_OK with the note's guid
 * and title and finishes; the close icon returns RESULT_CANCELED. onCreateView must run before the
 * other methods, because it builds the presenter, adapter and views they use.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.search.model.RecentNote;
import com.evernote.search.config.SearchConfig;
import com.evernote.search.presenter.NoteSearchPresenter;
import com.evernote.search.view.NoteSearchView;
import com.evernote.task.ui.binder.TaskNoteSearchItemBinder;
import com.evernote.task.ui.binder.TaskNoteSearchTitleBinder;
import com.evernote.task.ui.widget.TaskNoteSearchItemDecoration;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

import me.drakeet.multitype.MultiTypeAdapter;

public class TaskNoteSearchFragment extends EvernoteFragment implements
  NoteSearchView, TaskNoteSearchItemBinder.NoteSelectListener, TextWatcher {

  private TaskTitleBar titleBar;
  /**
   * Package-private so TaskNoteSearchClearListener can empty it.
   */
  EditText searchEditText;
  private ImageView clearButton;
  private RecyclerView recyclerView;
  private ViewGroup emptyView;

  private NoteSearchPresenter presenter;
  private MultiTypeAdapter adapter;

  private TaskNoteSearchTitleBinder titleBinder;
  private TaskNoteSearchItemBinder itemBinder;
  private ViewStub emptyViewStub;

  /**
   * Stays null when there are no arguments or the key is missing; in that case no row is marked.
   */
  private ArrayList<String> originTaskNoteGuids;

  private SearchConfig analytics = new SearchConfig();

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.task_note_search_layout, container, false);
    if (getArguments() != null) {
      originTaskNoteGuids = getArguments().getStringArrayList("extra_origin_task_note_guid");
    }
    presenter = new NoteSearchPresenter(this);
    adapter = new MultiTypeAdapter();

    titleBar = view.findViewById(R.id.task_title_bar);
    searchEditText = view.findViewById(R.id.et_search_content);
    recyclerView = view.findViewById(R.id.rv_task_notes);
    clearButton = view.findViewById(R.id.iv_search_clear);
    emptyViewStub = view.findViewById(R.id.vs_empty_view);

    // Each edit calls onTextChanged, which starts a new search, and then afterTextChanged, which
    // toggles the clear button.
    searchEditText.addTextChangedListener(this);
    clearButton.setOnClickListener(new TaskNoteSearchClearListener(this));

    titleBar.setLeftIconState(R.drawable.ic_close, new TaskNoteSearchCloseListener(this));
    titleBar.setTitleState(getString(R.string.task_detail_notes), false, null);
    // Type -1 reaches the default case of TaskTitleBar.setRightMenuState, which hides both the
    // single menu icon and the button row.
    titleBar.setRightMenuState(-1, -1, null, null);

    titleBinder = new TaskNoteSearchTitleBinder();
    // Both binders are registered before setItems, so the adapter has a binder for each item class
    // it will show.
    adapter.register(Integer.class, titleBinder);

    itemBinder = new TaskNoteSearchItemBinder(this, originTaskNoteGuids);
    adapter.register(RecentNote.class, itemBinder);
    // The adapter shows the presenter's items; updateListState calls notifyDataSetChanged to
    // redraw them.
    adapter.setItems(presenter.getAdapter());

    // Sets dividers 0.5 dp tall, inset 17 dp at the start and 0 at the end, with a white fill
    // behind the inset. The row at position 0 gets no divider.
    recyclerView.addItemDecoration(new TaskNoteSearchItemDecoration(getContext(), R.color.divider_primary, R.color.white,
      0.5f, 17f, 0f));
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the soft keyboard on leaving. The checks skip this when the fragment has no context or
    // its view was never built.
    if (getContext() != null && searchEditText != null) {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (presenter != null) {
      // The current query runs on every resume, so the list matches the search text again
      // each time the screen comes back.
      presenter.search(searchEditText.getText().toString());
    }
    EventTracker2.trackEvent("task", "relate_notes", "realated_note_show", null);
  }

  // Lets the close listener set the fragment result; the result data is always null.
  static void setResultFromListener(TaskNoteSearchFragment fragment, int resultCode, Intent data) {
    fragment.setResult(resultCode, null);
  }

  /**
   * Called by TaskNoteSearchItemClickListener. It puts the note's guid and title into the result
   * intent, sets RESULT_OK and finishes the host activity.
   */
  public void returnSelectedNote(RecentNote note) {
    Intent data = new Intent();
    data.putExtra("extra_result_note_guid", note.guid);
    data.putExtra("extra_result_note_title", note.title);
    this.setResult(Activity.RESULT_OK, data);
    this.finishActivity();
  }

  /**
   * When notifyChange is true, the list is shown and redrawn; when false, it is hidden. isEmpty
   * controls the empty-results view separately, so both can be visible at once.
   */
  public void updateListState(boolean notifyChange, boolean isEmpty, boolean listHasAnim) {
    if (notifyChange) {
      recyclerView.setVisibility(View.VISIBLE);
      adapter.notifyDataSetChanged();
    } else {
      recyclerView.setVisibility(View.GONE);
    }

    if (isEmpty) {
      // A ViewStub can be inflated only once, so the result is kept in emptyView and its texts are
      // set only that first time.
      if (emptyView == null) {
        emptyView = (ViewGroup) emptyViewStub.inflate();
        TextView puck = emptyView.findViewById(R.id.empty_list_icon);
        TextView title = emptyView.findViewById(R.id.empty_list_title);
        TextView text = emptyView.findViewById(R.id.empty_list_text);
        puck.setText(R.string.puck_search);
        title.setText(R.string.help_no_notes_search_title);
        text.setText(R.string.help_no_notes_search_text);
      }
      emptyView.setVisibility(View.VISIBLE);
    } else if (emptyView != null) {
      emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Every keystroke searches with the whole current text, not just the changed part. A null
    // sequence is passed on as null.
    presenter.search(s == null ? null : s.toString());
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // The clear button shows only while the box holds text.
    if (TextUtils.isEmpty(s)) {
      clearButton.setVisibility(View.GONE);
    } else {
      clearButton.setVisibility(View.VISIBLE);
    }
  }
}

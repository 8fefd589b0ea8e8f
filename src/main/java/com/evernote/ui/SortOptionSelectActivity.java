package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnevio.voicenote.R;

/**
 * Picks how a note list is sorted (EvernoteFragment.openSortOptions opens it): the options of
 * R.array.note_sort_options by index (0 date updated, 1 date created, 2 title, 3 notebook, 4 note
 * size), the current one checked. The chosen index goes back in SELECT_INDEX_EXTRA, with the
 * SELECT_IS_LINKED and SELECT_IS_FILTER_BY_NOTEBOOK extras that came in.
 */
public class SortOptionSelectActivity extends EvernoteActivity {

    public static final String EXTRA_SELECT_INDEX = "SELECT_INDEX_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.note_sort_options)));
        list.setItemChecked(getIntent().getIntExtra(EXTRA_SELECT_INDEX, 0), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent(getIntent()).putExtra(EXTRA_SELECT_INDEX, position);
            setResult(Activity.RESULT_OK, result);
            finish();
        });
        setContentView(list);
    }
}

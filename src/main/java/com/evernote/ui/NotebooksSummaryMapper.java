/*
 * Turns a list of per-notebook sizes into a summary line: the plural notebooks string with N set
 * to the list length, a " · " separator, then the summed size formatted by DeviceHelper.
 */
package com.evernote.ui;

import app.text.TextHelpers;

import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

import io.reactivex.functions.Function;

import java.util.List;

class NotebooksSummaryMapper implements Function<List<Long>, String> {
    final NotebooksPreferenceFragment fragment;

    NotebooksSummaryMapper(NotebooksPreferenceFragment notebooksPreferenceFragment) {
        this.fragment = notebooksPreferenceFragment;
    }

    @Override
    public String apply(List<Long> list) throws Exception {
        // For [1024, 2048] the count is 2 and the formatted total is of 3072; an empty list gives
        // a count of 0 and a size of 0. A null element would throw on unboxing.
        long count = 0;
        for (Long l : list) {
            count = l.longValue() + count;
        }
        return TextHelpers.newBuilderPair(this.fragment.pluralsHelper.format(R.string.plural_notebooks, "N", String.valueOf(list.size())), " · ").append(DeviceHelper.formatSize(count)).toString();
    }
}

package com.evernote.ui.cooperation;

import androidx.fragment.app.Fragment;

import com.evernote.ui.cooperation.model.CoSpaceMember;

import java.util.Collections;
import java.util.List;

/**
 * A space's trash: its trashed notebooks and notes, ordered by {@link #sortMode} (0 last update, 1
 * creation, else name) through {@link TrashListSorter}.
 */
public class CooperationSpaceTrashFragment extends Fragment {
    int sortMode;

    /** Orders the trashed notebooks and the trashed notes, each list on its own. */
    class TrashListSorter {
        final CooperationSpaceTrashFragment fragment = CooperationSpaceTrashFragment.this;

        @SuppressWarnings("unchecked")
        void sort(List<CoSpaceMember> notebooks, List<CoSpaceMember> notes) {
            Collections.sort(notebooks, new TrashNotebookComparator(this));
            Collections.sort(notes, new TrashNoteComparator(this));
        }
    }
}

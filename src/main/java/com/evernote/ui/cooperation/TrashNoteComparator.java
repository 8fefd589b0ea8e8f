/*
 * Comparator for trash note entries that reads the sort mode from the owning trash fragment on
 * each comparison.
 */
package com.evernote.ui.cooperation;

import com.evernote.ui.cooperation.model.CoSpaceMember;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Same ordering as TrashNotebookComparator: mode 0 by update time, mode 1 by creation time, else by
 * name.
 */
class TrashNoteComparator implements Comparator {
    final CooperationSpaceTrashFragment.TrashListSorter owner;

    TrashNoteComparator(final CooperationSpaceTrashFragment.TrashListSorter owner) {
        this.owner = owner;
    }

    @Override
    public int compare(final Object o, final Object o2) {
        final CoSpaceMember s = (CoSpaceMember)o;
        final CoSpaceMember s2 = (CoSpaceMember)o2;
        if (this.owner.fragment.sortMode == 0) {
            // Newest first; equal times return 0.
            return Long.compare(s2.updateTime, s.updateTime);
        }
        else if (this.owner.fragment.sortMode == 1) {
            // Same newest-first rule for creation time; e.g. times 200 and 100 put the 200 entry
            // first.
            return Long.compare(s2.createTime, s.createTime);
        }
        else {
            // Titles are compared in ascending order by a Chinese-locale Collator, obtained anew
            // for each comparison.
            return Collator.getInstance(Locale.CHINA).compare(s.title, s2.title);
        }
    }
}

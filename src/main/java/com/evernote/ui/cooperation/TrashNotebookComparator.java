/*
 * Orders trash notebook entries by the owning fragment's sortMode: newest update time first for 0,
 * newest creation time first for 1, and by title with Chinese-locale collation otherwise.
 */
package com.evernote.ui.cooperation;

import com.evernote.ui.cooperation.model.CoSpaceMember;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class TrashNotebookComparator implements Comparator {
    final CooperationSpaceTrashFragment.TrashListSorter owner;

    TrashNotebookComparator(final CooperationSpaceTrashFragment.TrashListSorter owner) {
        this.owner = owner;
    }

    @Override
    public int compare(final Object o, final Object o2) {
        final CoSpaceMember s = (CoSpaceMember)o;
        final CoSpaceMember s2 = (CoSpaceMember)o2;
        if (this.owner.fragment.sortMode == 0) {
            // Equal times compare as 0. Subtracting long times
            // is fine for real timestamps.
            if (s2.updateTime == s.updateTime) {
                return 0;
            }
            // Example: s at 100 and s2 at 200 give a difference of 100, which is not below 0, so
            // the result is 1 and s2 sorts first.
            if (s2.updateTime - s.updateTime < 0L) {
                return -1;
            }
            return 1;
        }
        else if (this.owner.fragment.sortMode == 1) {
            if (s2.createTime == s.createTime) {
                return 0;
            }
            // Same newest-first rule as above, applied to creation time.
            if (s2.createTime - s.createTime < 0L) {
                return -1;
            }
            return 1;
        }
        else {
            return Collator.getInstance(Locale.CHINA).compare(s.title, s2.title);
        }
    }
}

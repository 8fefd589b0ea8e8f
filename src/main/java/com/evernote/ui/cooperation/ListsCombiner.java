package com.evernote.ui.cooperation;

import io.reactivex.functions.BiFunction;

import java.util.List;

/**
 * Zip function that stores the notebook list and the member list on the fragment. A null list
 * keeps the previous value.
 */
class ListsCombiner implements BiFunction {
    final CooperationSpaceDetailFragment.ListsLoader owner;

    ListsCombiner(final CooperationSpaceDetailFragment.ListsLoader owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(final Object o, final Object o2) throws Exception {
        final List list = (List) o;
        final List list2 = (List) o2;
        if (list != null) {
            this.owner.fragment.spaceNotebooks = list;
        }
        if (list2 != null) {
            this.owner.fragment.spaceMembers = list2;
        }
        // The return value only signals completion. The data is passed on through the fields set
        // above.
        return Boolean.TRUE;
    }
}

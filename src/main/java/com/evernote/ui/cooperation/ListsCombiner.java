/*
 * RxJava BiFunction that combines notebook and member lists for the detail screen, storing each
 * non-null list on the fragment.
 */
package com.evernote.ui.cooperation;

import io.reactivex.functions.BiFunction;

import java.util.List;

class ListsCombiner implements BiFunction {
    final CooperationSpaceDetailFragment.ListsLoader owner;

    ListsCombiner(final CooperationSpaceDetailFragment.ListsLoader owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(final Object o, final Object o2) throws Exception {
        final List notebooks = (List) o;
        final List members = (List) o2;
        if (notebooks != null) {
            this.owner.fragment.spaceNotebooks = notebooks;
        }
        if (members != null) {
            this.owner.fragment.spaceMembers = members;
        }
        // A null list leaves the fragment's previous value; the result is always TRUE and only
        // signals that both inputs arrived.
        return Boolean.TRUE;
    }
}

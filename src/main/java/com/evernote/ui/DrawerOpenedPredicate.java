/*
 * Passes only events equal to the OPENED drawer state; the fragment given to the constructor is
 * not kept.
 */
package com.evernote.ui;

class DrawerOpenedPredicate
        implements io.reactivex.functions.Predicate<Object> {
    DrawerOpenedPredicate(HomeDrawerFragment homeDrawerFragment) {
    }

    @Override
    public boolean test(Object object) throws Exception {
        return object.equals(DrawerAbstractActivity.DrawerState.OPENED);
    }

}

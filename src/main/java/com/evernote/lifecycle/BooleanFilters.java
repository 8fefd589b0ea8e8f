/*
 * Holds one shared predicate that passes only a non-null Boolean equal to true, so null counts as
 * false.
 */
package com.evernote.lifecycle;

public final class BooleanFilters {
    public static final io.reactivex.functions.Predicate<Boolean> TRUE_PREDICATE = new io.reactivex.functions.Predicate<Boolean>() {
        @Override
        public boolean test(Boolean aBoolean) throws Exception {
            return aBoolean != null && aBoolean;
        }
    };

}

package com.evernote.lifecycle;

public final class BooleanFilters {
    public static final i.a.k0.k_2<Boolean> TRUE_PREDICATE = new i.a.k0.k_2<Boolean>() {
        @Override
        public boolean test(Boolean aBoolean) throws Exception {
            // A null Boolean counts as false instead of throwing on unboxing.
            return aBoolean != null && aBoolean;
        }
    };

}

package com.evernote.ui;

/**
 * Passes only refresh events whose value is true.
 */
final class RefreshFilter implements i.a.k0.k_2 {

    RefreshFilter() {
    }

    @Override
    public boolean test(Object o) throws Exception {
        Boolean filter = (Boolean) o;
        HomeActivity.log.debug("refreshObs(): filter:" + filter, null);
        // Unboxing means a null value would throw here.
        return filter.booleanValue();
    }
}

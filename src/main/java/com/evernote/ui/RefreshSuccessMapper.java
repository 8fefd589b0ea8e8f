package com.evernote.ui;

/**
 * Passes the refresh result through and records a success in the launch results.
 */
final class RefreshSuccessMapper implements i.a.k0.j_2 {
    final HomeActivity.LaunchResults holder;

    RefreshSuccessMapper(HomeActivity.LaunchResults holder) {
        this.holder = holder;
    }

    @Override
    public Object apply(Object o) throws Exception {
        Boolean refreshSuccess = (Boolean) o;
        HomeActivity.log.debug("refreshObs/refreshSuccess - OEMEngine - " + refreshSuccess, null);

        // Only success sets firstResult; a false result leaves it unchanged.
        if (refreshSuccess) {
            holder.firstResult = true;
        }

        return refreshSuccess;
    }
}

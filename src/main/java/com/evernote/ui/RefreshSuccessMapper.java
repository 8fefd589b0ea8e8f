/*
 * Passes each refresh result through unchanged after logging it. A true result sets firstResult on
 * the shared LaunchResults holder; false never resets it.
 */
package com.evernote.ui;

final class RefreshSuccessMapper implements io.reactivex.functions.Function<Boolean, Boolean> {
    final HomeActivity.LaunchResults holder;

    RefreshSuccessMapper(HomeActivity.LaunchResults holder) {
        this.holder = holder;
    }

    @Override
    public Boolean apply(Boolean refreshSuccess) throws Exception {
        HomeActivity.log.debug("refreshObs/refreshSuccess - OEMEngine - " + refreshSuccess, null);

        if (refreshSuccess) {
            holder.firstResult = true;
        }

        return refreshSuccess;
    }
}

/*
 * Runnable that logs a message and then removes the thumbnail files stored for the owning helper's
 * account user id.
 */
package com.evernote.provider;

class KratiCleaner
implements Runnable {
    final EvernoteDatabaseHelper owner;

    KratiCleaner(EvernoteDatabaseHelper eDH) {
        this.owner = eDH;
    }

    @Override
    public void run() {
        EvernoteDatabaseHelper.LOG.info("clearing krati", null);
        ProviderUtils.removeThumbnailFiles(this.owner.account.getUserId());
    }
}

/*
 * Save callback for the off-main-thread path of ImageCache.savePage: once the meta file is saved
 * it raises flag 3, queues a page render, waiting when waitForDone is set, and tells the host the
 * page changed.
 */
package com.evernote.eninkcontrol.cache;

import com.evernote.eninkcontrol.pageview.PageHolder;

class ImageSaveCallback implements PageSaver.SaveCallback {

        final ImageCache cache;
        final long pageId;
        final String pageName;
        final boolean waitForDone;
        final PageHolder holder;

        ImageSaveCallback(ImageCache cache, long pageId, String pageName, boolean waitForDone, PageHolder holder) {
            this.cache = cache;
            this.pageId = pageId;
            this.pageName = pageName;
            this.waitForDone = waitForDone;
            this.holder = holder;
        }

        @Override
    public void onSaved(boolean isModify){
        cache.setPageFlags(pageId, pageName, 3);
        ImageCache.updatePageResources(cache, pageId, pageName, waitForDone);
        cache.view.onPageChanged(holder.model);
    }

}

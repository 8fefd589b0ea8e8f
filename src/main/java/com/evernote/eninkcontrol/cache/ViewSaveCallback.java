/*
 * Save callback for the main-thread path of ImageCache.savePage: once the meta file is saved, it
 * commits the ink, raises flag 3, queues a render and notifies the host, but only while the canvas
 * is still shown.
 */
package com.evernote.eninkcontrol.cache;

import android.util.Log;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.PageHolder;

class ViewSaveCallback implements PageSaver.SaveCallback {

    final ImageCache cache;
    final long pageId;
    final String pageName;
    final boolean waitForDone;
    final PageHolder holder;

    ViewSaveCallback(ImageCache cache, long pageId, String pageName, boolean waitForDone, PageHolder holder) {
        this.cache = cache;
        this.pageId = pageId;
        this.pageName = pageName;
        this.waitForDone = waitForDone;
        this.holder = holder;
    }

    @Override
    public void onSaved(boolean isModify) {
        try {
            // The casts expect an ENInkHuaWeiControl host with a HuaWeiParentView parent; a hidden
            // canvas skips every step.
            if (((HuaWeiParentView) ((ENInkHuaWeiControl) cache.view).parentView).getCanvasView().isShown()) {
                ((HuaWeiParentView)((ENInkHuaWeiControl) cache.view).parentView).commitInk();
                cache.setPageFlags(pageId, pageName, 3);
                ImageCache.updatePageResources(cache, pageId, pageName, waitForDone);
                cache.view.onPageChanged(holder.model);
            }
        } catch (Exception e) {
            // An exception at any step is logged here and stops the remaining steps; steps already
            // done are not undone.
            Log.e("ViewSaveCallback", "onSaved failed for page " + pageId, e);
        }
    }
}

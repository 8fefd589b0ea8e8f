/*
 * Waits on one image load. A result with status 20 records resultUri on the owning task, and every
 * result counts the latch down, so a waiting thread wakes on failure too. The write comes before
 * countDown, so it is visible once await returns.
 */
package com.evernote.cardscan;

import android.net.Uri;

import com.evernote.client.download.AsyncBitmapListener;

import java.util.concurrent.CountDownLatch;

class LatchResultListener implements AsyncBitmapListener {
    final MagicCardscanActivity.ImageLoadTask owner;
    final Uri resultUri;
    final CountDownLatch doneLatch;

    LatchResultListener(MagicCardscanActivity.ImageLoadTask owner, Uri resultUri, CountDownLatch doneLatch) {
        this.owner = owner;
        this.resultUri = resultUri;
        this.doneLatch = doneLatch;
    }

    @Override
    public void onResult(Uri srcUri, int status, Object result, long requestTime, Object[] objArray) {
        if(status == 20) {
            owner.loadedImageUri = resultUri;
        }
        doneLatch.countDown();
    }
}

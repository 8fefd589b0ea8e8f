/*
 * Runs a background loop that takes page numbers from the document's queue, renders each with
 * loadPageSynchronously, and posts the page number and bitmap as a Pair to a main-looper Handler,
 * which calls notifyPageLoaded on the main thread. Interrupting the thread ends the loop while it
 * waits on the queue, and a failure on one page is logged before the loop moves on to the next
 * page.
 */
package com.evernote.pdf.document;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.evernote.pdf.cache.PooledBitmap;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * Loads queued pages in the background and hands them to the main thread
 */
public class PageLoader implements Runnable {

	private final PdfDocument document;
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Pair<Integer, PooledBitmap> pageInfo = (Pair<Integer, PooledBitmap>)msg.obj;

			document.notifyPageLoaded(pageInfo.first, pageInfo.second);
		}
	};

	public PageLoader(PdfDocument document) {
		this.document = document;
	}

	@Override
	@SuppressLint("LongLogTag")
	public void run() {
		document.checkLoaded();
		while (true) {
			Integer pageNumber;
			try {
				pageNumber = document.getPageQueue().take();
			} catch (InterruptedException e) {
				TaggedLogger.verbose(e.toString(), e);
				return;
			}
			try {
				// A null result from loadPageSynchronously is still posted to the main thread.
				PooledBitmap bitmap = document.loadPageSynchronously(pageNumber);
				Pair<Integer, PooledBitmap> bitmapPair = new Pair<Integer, PooledBitmap>(pageNumber, bitmap);
				Message msg = new Message();
				msg.obj = bitmapPair;
				handler.sendMessage(msg);
			}
			catch (Exception e) {
				TaggedLogger.verbose(e.toString(), e);
			}
		}
	}
}

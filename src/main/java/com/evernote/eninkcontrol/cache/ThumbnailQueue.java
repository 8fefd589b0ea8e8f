/*
 * Renders in-memory pages to bitmaps on one background thread, taking requests in list order from
 * a shared list. Type 0 ends the thread. Types 1 and 3 render the page under its read lock with
 * the requested size, and type 3 also writes the bitmap as a PNG to the store's page file. Every
 * request except type 0 counts down its done latch when processing ends.
 */
package com.evernote.eninkcontrol.cache;

import android.graphics.Bitmap;

import com.evernote.eninkcontrol.ENInkPageHost;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.config.AppConfig;
import com.evernote.eninkcontrol.gl.GlPageRenderer;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageBitmapRenderer;
import com.evernote.eninkcontrol.pageview.PageHolder;
import com.evernote.eninkcontrol.pageview.SoftwarePageRenderer;
import com.evernote.logging.tagged.TaggedLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class ThumbnailQueue {

	ENInkPageHost view = null;

	private ThumbnailThread thread;
	ArrayList<ThumbnailRequest> queue = new ArrayList<ThumbnailRequest>();

	private boolean gl;

	public ThumbnailQueue(final ENInkPageHost view) {
		this.view = view;
		gl = AppConfig.getInstance(view.getContext()).useGl;
		thread = new ThumbnailThread();
		thread.start();
	}

	/**
	 * Appended after all waiting requests, so those run first; the thread exits when it reaches
	 * this request, without counting down a latch.
	 */
	public void stop() {
		ThumbnailRequest rq = new ThumbnailRequest();
		rq.type = 0;
		synchronized (queue) {
			queue.add(rq);
		}
		synchronized (thread) {
			thread.notify();
		}
	}

	public class ThumbnailRequest {
		public PageHolder page;
		public int type;
		public PUSizeF size;
		public int width, height;
		public CountDownLatch done;
	}

	class ThumbnailThread extends Thread {

		PageBitmapRenderer renderer;
		@Override
		public void run() {
			boolean stopped = false;


			renderer = new GlPageRenderer(view.getContext().getApplicationContext());
			// GL or software rendering is chosen from the app config read when the queue was
			// built.
			if (gl)
				renderer = new GlPageRenderer(view.getContext().getApplicationContext());
			else
				renderer = new SoftwarePageRenderer(view);

			while (!stopped) {
				try {
					ThumbnailRequest rq = null;
					synchronized (queue) {
						while (!queue.isEmpty()) {
							rq = queue.remove(0);
							if (rq != null)
								break;
						}
					}
					if (rq != null) {
						if (rq.type == 0) {
							stopped = true;
							break;
						}
						else
								processRequest(rq);
					} else {
						// The list is checked again while holding the thread's monitor, which is
						// the lock stop notifies under, so a request added after the first check
						// is not missed by wait.
						synchronized (this) {
							synchronized (queue) {
								if (!queue.isEmpty())
									continue;
							}
							this.wait();
						}
					}
				} catch (InterruptedException e) {
					TaggedLogger.verbose("============= run(): interrupted");
					stopped = true;
				}
			}

		}

		private void processRequest(ThumbnailRequest rq) {
			try {
			if (renderer == null)
				return;
			if (rq.type == 1 || rq.type == 3) {
				PageHolder page = rq.page;
				if (page == null)
					return;
				PUSizeF size = rq.size;
				if (size == null)
					return;

				// Width and height must each be within 20..2000 pixels. For example, a 10 x 500
				// request is dropped, but its latch still counts down in the finally block.
				int width = rq.width;
				if (width < 20 || width > 2000)
					return;
				int height = rq.height;
				if (height < 20 || height > 2000)
					return;

				renderer.resize(size, width, height);

				// The read lock is held only while rendering, not while the PNG is saved.
				page.lockRead();
				long t0 = System.nanoTime();
				Bitmap bitmap = null;
				try {
					bitmap = renderer.renderPage(page, false);
				} finally {
					page.unlockRead();
				}
				long t1 = System.nanoTime();
				TaggedLogger.verbose("============= proceedRequest(): thumbnail created for time(ms):" + ((t1 - t0) / (1000 * 1000)));

				if (bitmap == null)
					return;

				if (rq.type == 1) {
					// nothing is stored for this request type
				} else {
					PageStore store = view.getPageBundle();
					long pageID = page.pageId;
					// The output file comes from the host's store, keyed by the page id and the
					// model's page name.
					File thumbFile = store.pageFile(pageID, page.model.getPageName());
					EInkGlHelper.saveBitmapAsPng(bitmap, thumbFile, true);
				}
				bitmap.recycle();
			}
			} finally {
			if (rq.done != null) {
				rq.done.countDown();
			}
			}
		}

	}
}

/*
 * Renders stored pages to PNG files on one background thread fed by a shared request list. enqueue
 * puts a request at the front or back of the list under the list's lock and then wakes the thread,
 * which takes requests one at a time from index 0. For each request, proceedRequest loads the page
 * from the store, renders it, saves the PNG, and then, depending on the flag bits, writes a
 * downsampled copy and streams a generated resource file to the callback. A request with flags 8
 * ends the thread and clears renderThread, after which ensureThread can start a new one.
 */
package com.evernote.eninkcontrol.cache;

import android.graphics.Bitmap;

import com.evernote.eninkcontrol.ENInkPageHost;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.PageException;
import com.evernote.eninkcontrol.config.AppConfig;
import com.evernote.eninkcontrol.gl.GlPageRenderer;
import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageBitmapRenderer;
import com.evernote.eninkcontrol.pageview.SoftwarePageRenderer;
import com.evernote.logging.tagged.TaggedLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class PageRequestQueue {

	private ENInkPageHost				view;

	private boolean useGl = false;
	/**
	 * Page store taken from the host; it loads page models, picks output files and builds resource
	 * files for requests.
	 */
	private PageStore				store;

	/**
	 * Volatile because the render thread sets it to null on stop while enqueue and ensureThread
	 * read it from other threads; null means no thread is running.
	 */
	private volatile RenderThread renderThread = null;
	/**
	 * Pending requests, guarded by synchronizing on the list itself; index 0 is served next.
	 */
	ArrayList<RenderRequest> queue = new ArrayList<RenderRequest>();

	public PageRequestQueue(final ENInkPageHost view) {
		this.view = view;
		useGl = AppConfig.getInstance(view.getContext()).useGl;
		store = this.view.getPageBundle();
		renderThread = new RenderThread();
		renderThread.start();
	}


	/**
	 * atFirst makes the request run before those already waiting, e.g. a list [A, B] becomes [rq,
	 * A, B].
	 */
	public void enqueue(RenderRequest rq, boolean atFirst) {
		synchronized (queue) {
			if (atFirst)
				queue.add(0,rq);
			else
				queue.add(rq);
		}
		// The volatile field is read once so the null check and the notify use the same thread. If
		// no thread is running, the request waits in the list until ensureThread starts one.
		final RenderThread thread = renderThread;
		if (thread != null) {
			synchronized (thread) {
				thread.notify();
			}
		}
	}

	/**
	 * Synchronized on this queue so that two callers of this method cannot both see null and start
	 * two threads.
	 */
	public synchronized void ensureThread() {
		if (renderThread == null) {
			renderThread = new RenderThread();
			renderThread.start();
		}
	}


	public void stop() {
		// add stop request
		RenderRequest stopRequest = new RenderRequest(8, 0, null, 0, null, null);
		// Flags 8 with no other bit set skips rendering in proceedRequest. Because it is appended,
		// requests already waiting run first, but a later atFirst request still jumps ahead of it.
		enqueue(stopRequest, false);

	}

	public class RenderRequest {
		public int flags = 0;
		public long pageId;
		public String pageName;
		public int mode = 0;
		public String tag;
		public RenderCallback callback;
		/**
		 * Optional latch, counted down in proceedRequest's finally block whether the request
		 * succeeded or not; the constructor leaves it null.
		 */
		public CountDownLatch done;

		public RenderRequest(int type, final long pageId2, final String pageName2, final int mode2, String tag2, RenderCallback callback2) {
			flags = type;
			pageId = pageId2;
			pageName = pageName2;
			mode = mode2;
			tag = tag2;
			callback = callback2;
		}
	}

	public interface RenderCallback {

	}

	class RenderThread extends Thread {


		/**
		 * Created inside run, so it is used only on the render thread.
		 */
		PageBitmapRenderer renderer;
		@Override
		public void run() {

			// The choice between GL and software rendering comes from the app config read when the
			// queue was built.
			if (useGl)
				renderer = new GlPageRenderer(view.getContext().getApplicationContext());
			else
				renderer = new SoftwarePageRenderer(view);
			boolean stopped = false;

			while (!stopped) {
				try {
					RenderRequest rq = null;
					synchronized (queue) {
						// Null entries in the list are skipped until a real request or the end of
						// the list is reached.
						while (!queue.isEmpty()) {
							rq = queue.remove(0);
							if (rq != null)
								break;
						}
					}
					if (rq != null) {
						proceedRequest(rq);
						// the stop request also releases the thread so it can be restarted
						if (rq.flags == 8) {
							// Cleared before the loop ends so that ensureThread can start a fresh
							// thread afterwards.
							renderThread = null;
							stopped = true;
						}
					} else {
						// The thread waits only when the queue is empty. The queue is checked again
						// while holding this lock, so a notify sent before wait() is not lost.
						synchronized (this) {
							boolean empty;
							synchronized (queue) {
								empty = queue.isEmpty();
							}
							if (empty)
								this.wait();
						}
					}
				} catch (InterruptedException e) {
					TaggedLogger.verbose("============= run(): interrupted");
					stopped = true;
				}
			}

		}

        /**
         * Bits 1, 2 and 4 (mask 7) ask for rendering; with none of them set, the request only
         * releases its latch. Any exception is logged and reported to the host as a PageException.
         * The finally block releases the latch and recycles a bitmap still held after an early
         * exit.
         */
        private void proceedRequest(final RenderRequest rq) {
			Bitmap bitmap = null;
			File pageBitmapFile = null;
			InkDocument2 pageModelObj = null;
			try {
				if (renderer != null && (rq.flags & 7) != 0) {
						// request is to process bitmap
					pageModelObj = store.loadPage(rq.pageId, rq.pageName);
					if (pageModelObj == null) {
						TaggedLogger.verbose("============= proceedRequest(): loadPageModelObject failed");
						return;
					}
					// create file for page
					final PUSizeF sizeUi = pageModelObj.getPageSize();
					// Rounds the page size to whole pixels, e.g. 612.4 x 791.6 gives (int)612.9 =
					// 612 by (int)792.1 = 792.
					renderer.resize(sizeUi, (int)(sizeUi.x + 0.5f), (int)(sizeUi.y + 0.5f));

					System.nanoTime();

					bitmap = renderer.renderBitmap(rq.pageId, pageModelObj, true);
					if (bitmap == null) {
						TaggedLogger.verbose("============= proceedRequest(): snapshot file creation [getBitmapForPage()] failed");
						return;
					}
					pageBitmapFile = store.pageFile(rq.pageId, pageModelObj.getPageName());
					// A failed save sets the file to null so that the check below ends the
					// request.
					if (!EInkGlHelper.saveBitmapAsPng(bitmap, pageBitmapFile, true))
						pageBitmapFile = null;
					// Recycled as soon as the PNG is written, and nulled so that the finally block
					// does not recycle it again.
					bitmap.recycle();
					bitmap = null;

					if (pageBitmapFile == null) {
						TaggedLogger.verbose("============= proceedRequest(): snapshot file creation failed");
						return;
					}

						//-------------------------------------
						// first - create thumb if requested
						//-------------------------------------
					if ((rq.flags & 7) != 0) {
						if ((rq.flags & 1) != 0) {
							// Bit 1 writes a version of the page PNG downsampled to 200 x 200; a
							// failure is only logged and the remaining steps still run.
							if (!EInkGlHelper.downsampleAndSavePng(pageBitmapFile, null,
									200, 200, false)) {
								TaggedLogger.verbose("============= proceedRequest(): data==>thumb convertion FAILED");
							}
						}

						//-------------------------------------
						// second - decode resources if requested, or final data otherwise
						//-------------------------------------
						if ((rq.flags & 6) != 0) {
							File resourceDataFile = store.generateResourceFile(rq.pageId, pageModelObj, pageBitmapFile);
							if (resourceDataFile == null) {
								TaggedLogger.verbose("============= proceedRequest(): _store.generateResourceDataFileForPage() failed");
								return;
							}
							// The stream is closed in the finally below as soon as saveImage
							// returns, so the callback must read it within that call.
							final InputStream is = new BufferedInputStream(new FileInputStream(resourceDataFile), 16 * 1024);
							try {
								if ((rq.flags & 4) != 0) {
									// flag 4 is unsupported here; the request fails and is reported below
									throw new NullPointerException();
								} else if ((rq.flags & 2) != 0 && rq.callback != null) {
									((ImageWriter)rq.callback).saveImage(rq.pageId, pageModelObj.getPageName(), true, pageModelObj.isSyncable(), is);

								}
							} finally {
								is.close();
							}
						} else {
							store.setPageFlags(rq.pageId, pageModelObj.getPageName(), 1<<2);
							if (rq.callback != null) {
								((ImageWriter)rq.callback).saveImage(rq.pageId, pageModelObj.getPageName(), false, false, null);

							}
						}
					}
				}
			} catch (final Exception e) {
				TaggedLogger.verbose(e, "============= proceedRequest(): exception");
				// The store's host view is reached directly because this class is in the same
				// package.
				store.view.reportException(new PageException("proceedRequest(): exception:", false, e));
			} finally {
				if (rq.done != null)
					rq.done.countDown();
				if (bitmap != null)
					bitmap.recycle();
			}
		}

	}

}

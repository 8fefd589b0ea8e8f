/*
 * Wraps one PDF file for rendering: load() opens a PdfPageRenderer and starts a PageLoader thread,
 * and requestPage() queues page numbers for that thread, which renders them through
 * loadPageSynchronously and passes each one to the PageCallback listener through notifyPageLoaded.
 * Call setFile and setViewWidth, and setPagePool if a pool is used, before load. Pages are scaled
 * so their width matches viewWidth.
 */
package com.evernote.pdf.document;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.evernote.bezier.util.BitmapHelper;
import com.evernote.pdf.PageCallback;
import com.evernote.pdf.PageSource;
import com.evernote.pdf.cache.PooledBitmap;
import com.evernote.logging.tagged.TaggedLogger;

import lib.concurrent.pool.ObjectPool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * PDF Document abstraction layer
 */
public class PdfDocument implements PageSource {
	/**
	 * Holds at most 128 pending page numbers; once it is full, add in requestPage throws
	 * IllegalStateException instead of waiting.
	 */
	private final BlockingQueue<Integer> pageQueue = new ArrayBlockingQueue<Integer>(128);
	private int pageCount;
	private Renderer renderer = null;
	private File file;
	private PageCallback listener;
	private int viewWidth;
	private PdfPermissionChecker checker;
	private Thread loaderThread;
	private ObjectPool<PooledBitmap> pagePool;

	public interface Renderer {
	}

	/**
	 * The checker is created on the first call and then kept. A PdfLockedException gives true,
	 * while an IOException from reading the file reaches the caller.
	 */
	public boolean isProtected() throws IOException {
		try {
			if (checker == null) {
				checker = new PdfPermissionChecker();
			}
			checker.checkPermissions(file);
			return false;
		} catch (PdfLockedException e) {
			return true;
		}
	}

	public synchronized void load() throws Exception {
		TaggedLogger.verbose("load() start mFile=" + file);

		// Load
		if (file != null) {
			// The old loader thread is interrupted, so it stops at its next wait on the queue, and
			// the old renderer is released before the file is opened again.
			if (loaderThread != null) {
				loaderThread.interrupt();
				loaderThread = null;
			}
			if (renderer != null) {
				((PdfPageRenderer) renderer).release(this);
				renderer = null;
			}
			renderer = PdfPageRenderer.open(file, this);

			loaderThread = new Thread(new PageLoader(this));
			loaderThread.start();

			// This check runs after the new loader thread has started, and pageCount changes only
			// when the renderer reports at least one page.
			if (renderer == null || !((PdfPageRenderer) renderer).isLoaded()
					|| ((PdfPageRenderer) renderer).getPageCount() == 0) {
				throw new IllegalStateException("PDF could not be loaded.");
			}

			pageCount = ((PdfPageRenderer) renderer).getPageCount();
		}
	}

	public void requestPage(int pagenum) throws Exception {
		if (renderer == null || !((PdfPageRenderer) renderer).isLoaded())
			throw new IllegalStateException(
					"Must load document before you can load pages");
		pageQueue.add(Integer.valueOf(pagenum));
	}

	public synchronized final PooledBitmap loadPageSynchronously(int pagenum)
			throws Exception {
		TaggedLogger.verbose("loadPageSynchronously() start for page "
				+ pagenum);

		if (renderer == null || !((PdfPageRenderer) renderer).isLoaded())
			throw new IllegalStateException(
					"Must load before you can load a page");

		PooledBitmap bitmap;
		// Without a pool, each call allocates a bitmap sized by getScaledPageSize; with a pool,
		// the bitmap comes from acquire. A null or recycled bitmap ends the call with null.
		if (pagePool == null) {
			Point scaledSize = getScaledPageSize(pagenum);
			Bitmap rawBitmap = BitmapHelper.createBitmap("PDFViewProducer",
					scaledSize.x, scaledSize.y, BitmapHelper.getDefaultConfig());
			bitmap = new PooledBitmap();
			bitmap.setBitmap(rawBitmap);
		} else {
			bitmap = pagePool.acquire();
		}
		if (bitmap == null) {
			return null;
		}
		// Rendering scales by viewWidth divided by the page width truncated to int; for example,
		// 1224 / 612 gives 2.0.
		final Bitmap bmp = bitmap.getBitmap();
		if (bmp == null || bmp.isRecycled()) {
			return null;
		}

		((PdfPageRenderer) renderer).renderPage(bmp, pagenum, getPageSize(pagenum),
				(float) viewWidth / (int) (getPageSize(pagenum)).x);

		TaggedLogger.verbose("loadPageSynchronously() end for page " + pagenum);

		return bitmap;
	}

	public void checkLoaded() {
		// nothing to verify once the renderer has been created
	}

	/**
	 * Runs on the main thread through PageLoader's handler; after close() the listener is null and
	 * results are dropped.
	 */
	protected void notifyPageLoaded(int pageNumber, PooledBitmap bmp) {
		if (this.listener != null)
			this.listener.onPageLoaded(pageNumber, bmp);
    }

	public void setPagePool(ObjectPool<PooledBitmap> pagePool) {
		this.pagePool = pagePool;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setListener(PageCallback listener) {
		this.listener = listener;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	/**
	 * This is only valid after load has started a loader thread.
	 */
	public void stopLoading() {
		// The interrupt makes the loader's take() throw, which ends its loop.
		loaderThread.interrupt();

	}

	@Override
	public void close() throws IOException {
		// Releases the renderer and the listener but does not stop the loader thread.
		if(renderer != null) {
			((PdfPageRenderer) renderer).release(this);
			renderer = null;
		}
		listener = null;
	}

	public File getFile() {
		return file;
	}

	public synchronized PointF getPageSize(int pageNumber) {
		if (renderer == null) {
			return null;
		}
		return ((PdfPageRenderer) renderer).getPageSize(pageNumber);
	}

	public int getPageCount() {
		return pageCount;
	}

	protected BlockingQueue<Integer> getPageQueue() {
		return pageQueue;
	}

	/**
	 * Needs a renderer, because getPageSize returns null without one. For a 612x792 page and
	 * viewWidth 306 the scale is 0.5, giving 306x396, and each compound assignment truncates back
	 * to int.
	 */
	public Point getScaledPageSize(int pageNum) {
		PointF pageSize = getPageSize(pageNum);
		int pageHeight = (int) pageSize.y;
		int pageWidth = (int) pageSize.x;
		float scale = (float) viewWidth / pageWidth;
		pageHeight *= scale;
		pageWidth *= scale;
		return new Point(pageWidth, pageHeight);
	}

	public String getTitle() {
		return "";
	}
}

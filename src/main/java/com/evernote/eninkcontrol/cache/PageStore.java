/*
 * Abstract base for page storage. Subclasses load and save page models, map a page id and name to
 * its image file, build resource files, set page flags, and list or create pages and notebooks.
 * The base keeps only the host view and a store version number given at construction.
 */
package com.evernote.eninkcontrol.cache;

import com.evernote.eninkcontrol.ENInkPageHost;
import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageHolder;

import java.io.File;
import java.util.List;

/**
 * Abstract class for page cache.
 */
public abstract class PageStore {

	/**
	 * Package-private so that PageRequestQueue and PageSaver can report exceptions to the host
	 * through it.
	 */
	ENInkPageHost view;

	int storeVersion;

	protected PageStore(final ENInkPageHost view, final int storeVer) {
		this.view = view;
		storeVersion = storeVer;
	}

	public abstract void flush();

	public abstract void release();


	public abstract InkDocument2 loadPage(final long pageID, final String pageName);
	public abstract boolean convertPage(final long pageID, InkDocument2 pageModelObject, final int flags,
	                                 final String imageDataFileName, final boolean ingoreCorruptDataOnWarn);
	/**
	 * Package-private; the render queue calls it after a request that has neither bit 2 nor bit 4
	 * set.
	 */
	abstract void setPageFlags(final long pageID, final String pageName, final int newFlags);
	public abstract File pageFile(final long pageID, final String pageName);
	public abstract File generateResourceFile(long pageID, InkDocument2 hwPenkitPageObject, File dataFile);

	public abstract List<NotebookInfo2> listPages();
	public abstract List<NotebookInfo> listNotebooks(boolean includeContent);
	public abstract NotebookInfo2 createPage(String templateName, PUSizeF size, boolean templaty);

	public abstract void savePage(PageHolder holder, boolean moveToCache, boolean newPage);

}

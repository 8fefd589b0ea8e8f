/*
 * Reads and writes page models as XML files, either on the caller's thread or on a new thread for
 * each save. Asynchronous saves are recorded in pendingPages until they are written. Until then,
 * loadPage returns that page's in-memory model instead of reading a file that may still be being
 * written. Writes hold the page's write lock. Failures are reported to the host as PageException
 * and yield false or null.
 */
package com.evernote.eninkcontrol.cache;

import android.util.Xml;

import com.evernote.eninkcontrol.PageException;
import com.evernote.eninkcontrol.model.InkDocument;
import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.pageview.PageHolder;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Loads and saves page XML files.
 */
public class PageSaver {
	private PageStore				store;

	private ArrayList<PageHolder> pendingPages = new ArrayList<>();

  public PageSaver(final PageStore store2) {
	    store = store2;
    }


    /**
     * Holds the page's write lock only while serializing. The callback is called after the lock is
     * released, so a slow callback does not hold the page.
     */
    private void savePageSync(final PageHolder page, final File fileToSaveTo, final SaveCallback callback) {
        page.lockWrite();
        boolean written = false;
        try {
            final InkDocument2 model = page.model;
            written = writePage(model, fileToSaveTo);
        } finally {
            page.unlockWrite();
        }
        if (callback != null)
            callback.onSaved(written);
    }


    /**
     * Checks the pending saves first, then parses the file with a SAX reader into an InkDocument.
     * Returns null when the file does not exist or parsing fails.
     */
    public InkDocument2 loadPage(final long pageID, final String pageName, final File fileToLoadFrom) {
        InkDocument2 retPageModelObj = null;
	    synchronized (this) {
		    // A pending page matches by its notebook id and its model's name, the key savePage
		    // writes the file under.
		    for (final PageHolder pending : pendingPages) {
			    if (pending.pageId == pageID && pending.model.getName().equals(pageName))
				    return pending.model;
		    }
	    }
        if (fileToLoadFrom.exists()) {
                // try loading it
            System.nanoTime();
            final InputStream inputStream;
            // A scratch file beside the page file, named from a fixed prefix plus the page name,
            // which the InkDocument constructor receives.
            final File yxTempFile = new File(fileToLoadFrom.getParentFile(), TextHelpers.concatTwo("penkit_yx_to_penkit_file_", pageName));
            try {
                final SAXParserFactory spFactory = SAXParserFactory.newInstance();
                final SAXParser sp = spFactory.newSAXParser();
                final XMLReader xmlReader = sp.getXMLReader();
		        final int bufferSize = 16 * 1024;
		        inputStream = new BufferedInputStream(new FileInputStream(fileToLoadFrom), bufferSize);
                try {
                    retPageModelObj = new InkDocument(xmlReader, inputStream, yxTempFile);
                } finally {
                    inputStream.close();
                }
            } catch (final Exception e) {
                store.view.reportException(new PageException(TextHelpers.newBuilderWith("Failed to read page : ").append(
                        fileToLoadFrom.getAbsolutePath()).toString(), false, e));
                retPageModelObj = null;
            }
        }
        return retPageModelObj;
    }

	/**
	 * Called by SaveThread after the write, so later loads read the file again.
	 */
	synchronized void removePending(PageHolder pageHolder) {
		pendingPages.remove(pageHolder);
	}


	public void savePage(final PageHolder page, final File file, final boolean sync, final SaveCallback callback) {
		if (sync) {
			savePageSync(page, file, callback);
		} else {
			synchronized (this) {
				// Added under the same lock that loadPage checks, and before the thread starts, so
				// a load right after this call gets the in-memory model.
				pendingPages.add(page);
				// The constructor starts the thread itself; no reference to it is kept.
				new SaveThread(this, page, file, callback);
			}
		}
	}

	class SaveThread extends Thread {
		PageHolder page = null;
		File file = null;
		PageSaver owner = null;
		SaveCallback callback;
		public SaveThread(final PageSaver owner, final PageHolder page, final File file, final SaveCallback callback) {
			super();
			this.page = page;
			this.file = file;
			this.owner = owner;
			this.callback = callback;
			start();
		}
		@Override
		public void run() {
			// Takes the write lock around savePageSync, which locks it again, and keeps it until
			// the page has been removed from pendingPages.
			page.lockWrite();
			try {
				savePageSync(page, file, callback);
				owner.removePending(page);
			} finally {
				page.unlockWrite();
			}

		}
	}


    /**
     * Serializes with the platform XmlSerializer and a UTF-8 standalone declaration. Returns true
     * only after the model is written and the stream is flushed without an exception.
     */
    public boolean writePage(final InkDocument2 model, final File fileToSaveTo) {
        boolean written = false;
        OutputStream os;
        try {
            final int bufferSize = 16 * 1024;
            os = new BufferedOutputStream(new FileOutputStream(fileToSaveTo), bufferSize);
            try {
                final XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(new OutputStreamWriter(os));
                serializer.startDocument("UTF-8", Boolean.TRUE);
                model.writeTo(serializer);
                serializer.endDocument();
                os.flush();
                written = true;
            } finally {
                os.close();
            }
        } catch (final Exception e) {
            TaggedLogger.verbose("============= saveNotebookPage(): pageName:" + model.getPageName()
                    + " exception:", e);
            store.view.reportException(new PageException("saveNotebookPage(): pageName:" + model.getPageName()
                    + " exception:", false, e));
        }
        return written;
    }

	/**
	 * Receives the result of writePage; for asynchronous saves it is called on the save thread.
	 */
	public interface SaveCallback {
		public void onSaved(boolean saveResult);

	}

}

/*
 * Keeps ink notebooks on disk under an InkStore directory, with one note{id} folder per notebook
 * holding each page's meta, snapshot and resource files, and a storeMeta plist listing every
 * notebook. The constructor either reloads that plist or, given a list of NotebookInfo entries,
 * wipes the store, rebuilds notebook 1 by extracting the pages of each image, and hands the loaded
 * documents to the host. Page saves go through the shared PageSaver, whose callbacks raise page
 * flags and queue a render on the host's PageRequestQueue, while flags 2 and 5 also rewrite
 * storeMeta. Notebook ids are 1-based positions in the notebooks list, so findNotebook(1) returns
 * the first entry.
 */
package com.evernote.eninkcontrol.cache;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.ENInkPageHost;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.PageException;
import com.evernote.eninkcontrol.model.InkDocument;
import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.util.StreamUtil;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.PageHolder;
import com.evernote.eninkcontrol.plist.BPListDecoder;
import com.evernote.eninkcontrol.plist.BinaryPlistWriter;
import com.evernote.eninkcontrol.plist.PListArray;
import com.evernote.eninkcontrol.plist.PListDictionary;
import com.evernote.eninkcontrol.plist.PListObject;
import com.evernote.eninkcontrol.png.PngMultiPageFile;
import com.evernote.eninkcontrol.png.PngPageFile;
import com.evernote.logging.tagged.TaggedLogger;

import i.a.b0;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 *  Page store that keeps notebooks, their pages and page meta data in the app's
 *  files directory, or in the external files directory when the external dir
 *  lies outside the app's files directory.
 *
 *	<p>
 *	The ImageCache layout is like this:
 *	<br>
 *	[files dir]/InkStore/note{notebook-id}/...
 */
public class ImageCache extends PageStore {
    boolean useExternalStorage; // true when externalDir lies outside the app's files dir
    /**
     * findNotebook looks a notebook up by position, at index id-1, and createPage assigns localId
     * as size()+1 to match.
     */
    private List<Notebook> notebooks = new ArrayList<Notebook>();
    /**
     * Reads and writes page meta files; the callbacks given to its savePage drive the flag updates
     * and renders.
     */
    private PageSaver saver = null;
    /**
     * Documents rebuilt from the NotebookInfo images, in input order, handed to the host through
     * updateDocuments; blank pages are not in it.
     */
    private List<InkDocument2> documents = new ArrayList<>();
    /**
     * Directory that listNotebooks moves finished page files into; when null they stay in the
     * store.
     */
    private String externalDir = null;
    /**
     * Suffix counter shared by the temporary meta names and the renamed store directory in flush,
     * so repeated uses in one instance never reuse a name.
     */
    private int tempCounter = 0;

    /**
     * When true, a savePage with a HuaWeiParentView parent saves only on the main thread with the
     * canvas shown; savePage sets it back to true after each such call.
     */
    private boolean renderOnUi = true;


    public ImageCache(ENInkPageHost view, List<NotebookInfo> notebookInfos, String externalDir) throws Exception {
        super(view, 3);
        saver = new PageSaver(this);
        this.externalDir = externalDir;
        if(externalDir==null){
            this.useExternalStorage = false;
        }else{
            // Prefix test against the files dir: with files dir <files>, an externalDir of
            // <files>/out gives false and the store stays under the files dir, while any path
            // outside it gives true and storeDir switches to the external files dir.
            this.useExternalStorage = !externalDir.startsWith(view.getContext().getFilesDir().getAbsolutePath());
        }
// Try to load existing store meta data.
        if(null==notebookInfos){
            // Holds the same monitor that saveStore takes as a synchronized method, so a save
            // can't interleave with this load.
            synchronized(this) {
                File storeMeta = storeMetaFile();
                if(storeMeta.exists()) {
                    try (BufferedInputStream bufIn = new BufferedInputStream(new FileInputStream(storeMeta), 8192)) {
                        // The whole file is decoded in one pass, with its length as the byte
                        // count; a root that isn't a dictionary throws ClassCastException, caught
                        // below like any other load failure.
                        PListDictionary dict = (PListDictionary)BPListDecoder.decode(bufIn, (int)storeMeta.length(), false);
                        PListArray pads = (PListArray) dict.getPlist("pads", null);
                        if (pads != null) {
                            for (PListObject obj : pads) {
                                Notebook notebook = new Notebook((PListDictionary) obj);
                                // Notebooks reporting isEmpty() are skipped and never added.
                                if (notebook.isEmpty()) {
                                    continue;
                                }
                                for (Page2 page : notebook.getPages()) {
                                    File meta = EInkGlHelper.metaFile(notebookDir(notebook.localId, true), page.name);
                                    if (!meta.exists()) {
                                        // flush also clears notebooks already added from earlier
                                        // entries, so a single missing meta file leaves the whole
                                        // store empty.
                                        flush();
                                        return; // a page's meta file is missing: don't load the store
                                    }
                                }
                                notebooks.add(notebook);
                            }
                        }
                    } catch (Exception e) {
                        // If something didn't work out loading persisted data, init store to empty.
                        view.reportError(new PageException("openStore() caught exception", false, e));
                        flush();
                    }
                }
                else {
                    flush(); // no store meta data: reset the store
                }
            }
        }else {
            // Any previous store is wiped first; every page built here belongs to notebook 1 and
            // lives in note1.
            flush();
            documents.clear();
            boolean hasPads = !notebookInfos.isEmpty();
            Notebook notebook = null;
            // Counts blank entries seen before the first image, so that image's page gets its
            // position in the input; for [blank, blank, image] it ends at 2.
            int pageIndex = 0;
            File refDir = notebookDir(1, true);
            if(hasPads) {
                // Preserve page order from original and make resources for the new ones.
                for (NotebookInfo notebookInfo : notebookInfos) {
                    if (notebookInfo.uri == null) {
                        // This is a blank page: added to the notebook once it exists, counted before that.
                        if (null != notebook) {
                            // Blank entries after the first image are added as they come, with
                            // index -1 and an empty refId.
                            if (!addBlankPage(notebook, -1, ""))
                                throw new PageException("setStoreWithPageDataImages: Failed to add empty page", false);
                        } else {
                            pageIndex++;
                        }
                    } else {
                        // Opened through the ContentResolver and closed in the finally block, even
                        // when extraction throws.
                        InputStream in = view.getContext().getContentResolver().openInputStream(notebookInfo.uri);
                        // Each image is extracted under a unique temporary name, e.g.
                        // tempMetaFile0 then tempMetaFile1, because the page's own name is known
                        // only after its meta file is loaded.
                        String name = "tempMetaFile" + tempCounter++;
                        boolean extracted;
                        try {
                            extracted = PngPageFile.extractPages(in, refDir, name);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                        if (!extracted) {
                            TaggedLogger.verbose("=========== setStoreWithPageResources: PUPng.expandPageResource() returned false");
                            throw new PageException("setStoreWithPageDataImages: PUPng.expandPageResource() returned false", false);
                        }
                        File meta = EInkGlHelper.metaFile(refDir, name);
                        if (!meta.exists()) {
                            TaggedLogger.verbose("=========== setStoreWithPageDataImages: !meta.exists()");
                            throw new PageException("setStoreWithPageDataImages: metadata file failed to be created", false);
                        }
                        InkDocument2 ics = saver.loadPage(1, name, meta);
                        if (null != notebook) {
                            // A page of the same name would share the meta file name the rename
                            // below targets, so the document gets a fresh random uuid and is
                            // written back first.
                            Page2 dup = notebook.findPage(ics.getName());
                            if (null != dup) {
                                // Assign a new uuid when there is an id collision.
                                ics.setUuid(UUID.randomUUID().toString());
                                saver.writePage(ics, meta);
                            }
                        }
                        // Moves the meta file from its temporary name to the name loadPage later
                        // looks up; on failure the temp file is deleted and the constructor
                        // throws.
                        if (!meta.renameTo(EInkGlHelper.metaFile(refDir, ics.getName()))) {
                            TaggedLogger.verbose("=========== setStoreWithPageDataImages: meta.renameTo() failed");
                            meta.delete();
                            throw new PageException("setStoreWithPageDataImages: meta.renameTo() failed", false);
                        }

                        // Construct correct Page2 object for the new model
                        Page2 page = new Page2(1, ics, "", pageIndex);
                        page.origin = notebookInfo;
                        if (notebook == null) {
                            PointF sz = ics.getSize(); // notebook takes its page size from the first image
                            notebook = new Notebook();
                            notebook.localId = 1;
                            notebook.name = UUID.randomUUID().toString();
                            // Rounds to nearest: a width of 612.5 gives (int)613.0 = 613, and
                            // 612.4 gives (int)612.9 = 612.
                            notebook.width = (int) (sz.x + 0.5f);
                            notebook.height = (int) (sz.y + 0.5f);
                            notebooks.add(notebook);
                            {
                                // Leading entries without image become blank pages
                                Iterator<NotebookInfo> it = notebookInfos.iterator();
                                // Restarts at the first entry and adds a blank page at index 0 for
                                // each entry without a uri until the first image; [blank, blank,
                                // image] adds two blanks, matching the pageIndex of 2 counted
                                // above.
                                while (it.hasNext() && it.next().uri == null) {
                                    if (!addBlankPage(notebook, 0, ""))
                                        throw new PageException("setStoreWithPageDataImages: Failed to add empty page", false);
                                }
                            }
                        }
                        notebook.addPage(-1, page, false);

                        documents.add(ics);
                    }
                }
                // Reached only for a non-empty list; an empty list just leaves the store flushed.
                view.updateDocuments(documents);
            }
            // Flag 5 notifies listeners with notebook id 0 and also makes setPageFlags save
            // storeMeta.
            setPageFlags(0, null, 5);
        }
    }

    /** Queues a render request for the page; waits until it is done when sendCompletion is set. */
    static public void updatePageResources(ImageCache store, long notebookId, String pageName, boolean sendCompletion) {
        ENInkPageHost view= store.view;
        ImageWriter msgHandler = new ImageWriter(store);
        PageRequestQueue pageUpdateQueue = view.getPageLayout();
        if (pageUpdateQueue != null) {
            // Builds an inner-class RenderRequest of this queue for the given notebook and page,
            // with an ImageWriter bound to the store as its handler.
            PageRequestQueue.RenderRequest reqRecord = pageUpdateQueue.new RenderRequest(2, notebookId, pageName, -1, null, msgHandler);
            if (sendCompletion){
                // The latch is attached before enqueueing so it is in place before the request can
                // run; the caller then blocks until it reaches zero.
                CountDownLatch latch = reqRecord.done = new CountDownLatch(1);
                pageUpdateQueue.enqueue(reqRecord, false);
                try {
                    latch.await(); // blocking/waiting
                } catch (InterruptedException e) {
                    // On interrupt the method returns without the render finished, and the
                    // interrupt flag is restored.
                    Thread.currentThread().interrupt();
                    TaggedLogger.verbose("============= createThumbnailFile(): interrupted before latch down to 0");
                }
            }
            else {
                pageUpdateQueue.enqueue(reqRecord, false);
            }
        } else {
            // Without a page queue nothing renders, and a caller that asked to wait returns at
            // once.
            TaggedLogger.verbose("============= updatePageResContentData(): PageUpdateService is null");
        }
    }

    /**
     * 检查是否有 华为 移动笔记本
     */
    private boolean hasHuaWeiParent() {
        // A null view or a view that isn't an ENInkHuaWeiControl gives false, which guards the
        // casts that callers make after this check.
        return view != null && view instanceof ENInkHuaWeiControl && ((ENInkHuaWeiControl) view).parentView != null
                && ((ENInkHuaWeiControl) view).parentView instanceof HuaWeiParentView;
    }

    /**
     * Writes the document's meta file through the saver and wraps the document in a Page2; the old
     * meta file is deleted first so the exists() check below reflects only this save.
     */
    private Page2 newPage(Notebook notebook, InkDocument2 document, int index, String refId) {
        File meta = EInkGlHelper.metaFile(notebookDir(notebook.localId, true), document.getName());
        if (meta.exists()) {
            meta.delete();
        }

        // With a HuaWeiParentView parent the document is marked as having a binary before its
        // first save.
        if (hasHuaWeiParent()) {
            document.setHasBinary(true);
        }

        PageHolder vh = new PageHolder(document, notebook.localId, null, false);
        // No save callback is passed, unlike in savePage, so no flag or render request is made
        // here.
        saver.savePage(vh, meta, true, null);
        // null tells the caller that saving failed; addBlankPage then reports failure without
        // calling addPage.
        if (!meta.exists()) {
            TaggedLogger.verbose("============= addPage(): meta file saving failed");
            return null;
        }
        Page2 page = new Page2(notebook.localId, document, refId, index);
        return page;
    }

    @Nullable
    private HuaWeiParentView getHuaWeiParent() {
        // Same checks as hasHuaWeiParent, so the cast is reached only when they hold.
        if (hasHuaWeiParent()) {
            return (HuaWeiParentView) ((ENInkHuaWeiControl) view).parentView;
        }
        return null;
    }

    /**
     * Creates an empty InkDocument sized to the notebook's pages, saves it via newPage and inserts
     * it at index; returns false for a null notebook or a failed meta save, leaving the notebook
     * unchanged.
     */
    private boolean addBlankPage(Notebook notebook, int index, String refId) {
        if (null == notebook)
            return false;
        PUSizeF size = new PUSizeF(notebook.width, notebook.height);
        InkDocument2 document = new InkDocument(size);
        document.setIndex(index);
        Page2 page = newPage(notebook, document, index, refId);
        if (page == null)
            return false;
        notebook.addPage(index, page, false);
        return true;
    }

    /**
     * Writes the store meta data through a temp file; an empty store is flushed instead.
     */
    private synchronized void saveStore() {
        if (notebooks.isEmpty()) {
            flush();
            return;
        }
        try {
            // Each notebook serializes itself through toBundle under the pads key, the same key
            // the constructor reads back.
            PListDictionary meta = new PListDictionary();
            PListArray pads = new PListArray();
            for (Notebook notebook : notebooks) {
                pads.add(notebook.toBundle());
            }
            meta.putPlist("pads", pads);
            File metaFile = storeMetaFile();
            // Writing to a temp file in the store dir and then deleting and renaming means a
            // failed write leaves the existing storeMeta untouched.
            File tempFile = File.createTempFile("TEMPSTORE", ".tempstore", storeDir());
            BufferedOutputStream bufOut = new BufferedOutputStream(new FileOutputStream(tempFile), 32768);
            boolean ok = false;
            try {
                ok = BinaryPlistWriter.write(meta, bufOut);
            } finally {
                // A write that throws, not just one that returns false, also gets here with ok
                // still false, so the temp file is removed in both cases.
                if (!ok) {
                    tempFile.delete();
                }
                bufOut.close();
            }
            if (!ok) {
                throw new RuntimeException("Store: save store error");
            }
            metaFile.delete();
            tempFile.renameTo(storeMetaFile());
        } catch (Exception e) {
            // Errors are reported to the host rather than thrown, so callers such as setPageFlags
            // and release never see them.
            view.reportError(new PageException("closeStore(): Exception caught", false, e));
        }
    }

    /**
     * Adds an existing document as a page of notebook notebookId at index, writing its meta file
     * first; returns false when the id is out of range or the save fails, and flag 2 also saves
     * the store.
     */
    @Override
    public boolean convertPage(long notebookId, InkDocument2 model, int index, String refId, boolean dirty) {
        Notebook notebook = (Notebook) findNotebook(notebookId);
        if (notebook == null)
            return false;
        Page2 page = newPage(notebook, model, index, refId);
        if (page == null)
            return false;
        notebook.addPage(index, page, dirty);
        setPageFlags(notebook.localId, page.name, 2);
        return true;
    }

    /**
     * Clears all notebooks and deletes the store directory.
     */
    @Override
    public void flush() {
        notebooks.clear();
        File dir = storeDir();
        if (dir.exists()) {
            // move the store directory aside, then delete it
            String from = dir.getAbsolutePath()+tempCounter++;
            dir.renameTo(new File(from));
            StreamUtil.deleteRecursively(new File(from), true);
        }
        // Flag 6 only notifies listeners; it does not trigger saveStore.
        setPageFlags(0, null, 6);
    }

    /**
     * Saves the store meta data.
     */
    @Override
    public void release() {
        saveStore();
    }

    /**
     *  Creates a notebook whose pages have the given size. Listeners are notified
     *  when asScratchPage is set.
     */
    @Override
    public NotebookInfo2 createPage(String refId, PUSizeF size, boolean asScratchPage) {
        Notebook notebook = new Notebook();
        // localId size()+1 equals the 1-based position findNotebook expects while notebooks are
        // only appended; sizes round to nearest as in the constructor.
        notebook.localId = notebooks.size()+1;
        notebook.name = UUID.randomUUID().toString();
        notebook.width = (int)(size.x+0.5f);
        notebook.height = (int)(size.y+0.5f);
        notebooks.add(notebook);
        if(asScratchPage) {
            setPageFlags(notebook.localId, null, 2);
        }
        return notebook;
    }

    /**
     *  Builds the resource file of a page from its snapshot image and its meta data.
     *  The snapshot file is deleted afterwards.
     *  @return Resource file for this particular page, or null on failure. */
    @Override
    public File generateResourceFile(long pageId, InkDocument2 model, File snapshotFile) {
        // pageId names the notebook directory; both the snapshot and the page meta file must
        // exist, otherwise null is returned and nothing is deleted.
        if (!snapshotFile.exists()) {
            TaggedLogger.verbose("============= generateResourceDataFileForPage(): snapsshot file for page does not exist; snapshotFile="+snapshotFile.getName());
            return null;
        }
        File refDir = notebookDir(pageId, true);
        File meta = EInkGlHelper.metaFile(refDir, model.getName());
        if (!meta.exists()) {
            TaggedLogger.verbose("============= generateResourceDataFileForPage(): meta file for page does not exist; metaFile="+meta.getName());
            return null;
        }
        HashMap<UUID, File> pics = new HashMap<UUID, File>();
        String baseStr = model.getName();
        File resourceFile = new File(refDir, baseStr + ".tdata");
        try {
            byte[] copyBuf = new byte[8192];
            // The whole meta file is buffered in memory so its bytes can be embedded in the
            // resource file.
            ByteArrayOutputStream meta_out = new ByteArrayOutputStream(8192);
            try (BufferedInputStream metaIn = new BufferedInputStream(new FileInputStream(meta), 8192)) {
                StreamUtil.copyStream(metaIn, meta_out, -1, copyBuf);
            }
            meta_out.flush();
            byte[] metaDataContent = meta_out.toByteArray();
            //
            if(pics.size() == 0) {
                // The tag written with the meta data depends on the host: headerTag for an
                // ENInkHuaWeiControl view, metaTag otherwise.
                if (view instanceof ENInkHuaWeiControl) {
                    PngPageFile.appendPageData(snapshotFile, metaDataContent, model.getMeta().toJson(), resourceFile, PngPageFile.headerTag);
                } else {
                    PngPageFile.appendPageData(snapshotFile, metaDataContent, model.getMeta().toJson(), resourceFile, PngPageFile.metaTag);
                }
            } else {
                PngMultiPageFile.appendPages(refDir, snapshotFile, metaDataContent, pics, resourceFile);
            }
        } catch (Exception e) {
            TaggedLogger.verbose(e, "============= generateResourceDataFileForPage(): exception while createPageResourceFile");
            view.reportError(new PageException("generateResourceDataFileForPage(): exception while createPageResourceFile", false, e));
            return null;
        }
        // The snapshot is deleted only after appending returned normally; on an exception it stays
        // in place.
        snapshotFile.delete();
        if (!resourceFile.exists()) {
            return null;
        }
        return resourceFile;
    }

    @Override
    public List<NotebookInfo2> listPages() {
        // A new list, so callers can't change the store's list, though the notebook objects
        // themselves are shared.
        return new ArrayList<NotebookInfo2>(notebooks);
    }

    /**
     *  @param blankOmitted If blank pages should be left out.
     */
    @Override
    public List<NotebookInfo> listNotebooks(boolean blankOmitted) {
        // Only the first notebook's pages are walked, and their files are looked up under notebook
        // 1; the result is null when there is no notebook, no page or no entry to return.
        if (notebooks.size() <= 0)
            return null;
        ArrayList<PageInfo> pageChain = notebooks.get(0).copyPages();
        if (pageChain.size() < 1)
            return null;
        List<NotebookInfo> result = new ArrayList<>();
        boolean rewriteStore = false;
        for (PageInfo pageInfo : pageChain) {
            Page2 page = (Page2) pageInfo;
            if (blankOmitted && page.blank) {
                continue;
            }
            // A page has new output when its .data resource file exists; otherwise its earlier
            // origin, if any, is returned unchanged.
            File pageFile = resourceFile(1, page.name);
            String title = page.origin == null?null:page.origin.title; // preserve original "context title"
            if (pageFile.exists()) {
                if (externalDir != null) {
                    File newDir = new File(externalDir);
                    // Skips the page when externalDir names an existing non-directory or mkdir
                    // fails; mkdir makes only the last level, so the parent must already exist.
                    if (!newDir.isDirectory() && (newDir.exists() || !newDir.mkdir())) {
                        TaggedLogger.verbose("=========== getPageImages: external dir can not be created: "+externalDir);
                        continue;
                    }
                    try {
                        // The file is moved to a unique UpdatedInkFile name, not copied, so a
                        // later call finds no .data file for this page and returns the origin set
                        // here instead.
                        File newName = File.createTempFile("UpdatedInkFile", "", new File(externalDir));
                        if (pageFile.renameTo(newName)) {
                            pageFile = newName;
                        }else {
                            TaggedLogger.verbose("=========== getPageImages: error while page file renaming: ");
                            continue;
                        }
                        // origin is replaced by the new file's Uri with the old title kept, and
                        // saveStore below persists the change.
                        page.origin = new NotebookInfo(title, Uri.fromFile(pageFile), page.mime, null);
                        result.add(page.origin);
                    } catch (IOException e) {
                        view.reportError(new PageException("getPageDataImages caught exception", false, e));
                        continue;
                    }
                }
                else {
                    page.origin = new NotebookInfo(title, Uri.fromFile(pageFile), page.mime, null);
                    result.add(page.origin);
                }
                // Skipped pages leave this loop through continue earlier, so only pages whose file
                // was reported force the store rewrite.
                rewriteStore = true;
            }
            else if (page.origin != null) {
                result.add(page.origin);
            }
            else {
                TaggedLogger.verbose("=========== getPageImages: no image for page: "+page.name);
            }
        }

        if(rewriteStore) {
            saveStore();
        }

        if(result.isEmpty()) {
            return null;
        }
        else {
            return result;
        }

    }

    /** Snapshot file of a page. */
    public File pageFile(long pageId, String pageName) {
        File refDir = notebookDir(pageId, true);
        return new File(refDir, pageName + ".shot");
    }

    @Override
    public InkDocument2 loadPage(long notebookId, String refId) {
        // refId doubles as the page name for the meta file lookup.
        File meta = EInkGlHelper.metaFile(notebookDir(notebookId, true), refId);
        return saver.loadPage(notebookId, refId, meta);
    }

    /** Notifies listeners of the flags; flags 2 and 5 also save the store. */
    @Override
    void setPageFlags(long notebookId, String refId, int flags) {
        // Listeners are notified before the store is saved; with no view or no notebook manager
        // only the save step runs.
        if (view != null) {
            NotebookManager updater = view.getNotebookManager();
            if (updater != null) updater.notifyListeners(notebookId, flags);
        }
        if(flags==2 || flags==5) {
            saveStore();
        }
    }

    /** Saves the page meta data. With a Huawei parent view, the canvas snapshot and binary
     * are saved as well, either directly or, when rendering on the UI thread, asynchronously.
     */
    @Override
    public void savePage(final PageHolder holder, final boolean sync, final boolean waitForDone) {
        System.nanoTime();
        // holder.pageId is the notebook id, used both for the lookup and for the directory.
        final long pageId = holder.pageId;
        final String pageName = holder.model.getName();
        Notebook notebook = (Notebook)findNotebook(pageId);
        if (null != notebook) {
            Page2 page = notebook.findPage(pageName);
            if (null != page) {
                // Records whether the page is now blank, which listNotebooks(true) uses to leave
                // it out; an unknown notebook or page is skipped silently.
                page.blank = holder.model.isBlank();
            }
        }

        File meta = EInkGlHelper.metaFile(notebookDir(pageId, true), pageName);
        if (hasHuaWeiParent()) {
            boolean shown;
            try {
                // Any failure reaching the canvas view counts as not shown.
                shown = ((HuaWeiParentView) ((ENInkHuaWeiControl) view).parentView).getCanvasView().isShown();
            } catch (Exception ignored) {
                shown = false;
            }
            if (renderOnUi) {
                // Compares thread ids to tell whether the caller runs on the main thread;
                // otherwise, or with the canvas hidden, this branch saves nothing.
                if (shown && Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                    // The second lambda does the save: it writes the canvas thumbnail to a
                    // penkit_snapshot_file_ snapshot, saves the canvas binary to a
                    // penkit_binary_save_file_ file, points the model at it and saves the meta
                    // file with a ViewSaveCallback; the first lambda logs errors.
                    b0.g(TrueSingle.INSTANCE).E(i.a.q0.a.c()).v(i.a.h0.b.a.b()).i(error -> {
                        TaggedLogger.Companion.error("OneNoteStoreController async() e = " + error.getMessage());
                    }).B(aBoolean -> {
                        File snapshotFile = pageFile(pageId, "penkit_snapshot_file_" + pageName);
                        PenKitUtils.saveThumbnail(((HuaWeiParentView) ((ENInkHuaWeiControl) view).parentView).getCanvasView(), snapshotFile);
                        File saveFile = storeFile(pageId, "penkit_binary_save_file_" + pageName);
                        HuaWeiParentView parentView = getHuaWeiParent();
                        if (parentView != null) {
                            parentView.getCanvasView().save(saveFile.getPath());
                        }
                        holder.model.setHasBinary(true);
                        holder.model.setBinaryFile(saveFile);
                        saver.savePage(holder, meta, waitForDone, new ViewSaveCallback(this, pageId, pageName, waitForDone, holder));
                    });
                }
            } else {
                // With renderOnUi false the same steps run directly on the calling thread whenever
                // the canvas is shown, ending with an ImageSaveCallback.
                if (shown) {
                    File snapshotFile = pageFile(pageId, "penkit_snapshot_file_" + pageName);
                    PenKitUtils.saveThumbnail(((HuaWeiParentView) ((ENInkHuaWeiControl) view).parentView).getCanvasView(), snapshotFile);
                    // Same path storeFile would return for this name.
                    File saveFile = new File(notebookDir(pageId, true), "penkit_binary_save_file_" + pageName);
                    HuaWeiParentView parentView = null;
                    if (hasHuaWeiParent()) {
                        parentView = (HuaWeiParentView) ((ENInkHuaWeiControl) view).parentView;
                    }
                    if (parentView != null) {
                        parentView.getCanvasView().save(saveFile.getPath());
                    }
                    holder.model.setHasBinary(true);
                    holder.model.setBinaryFile(saveFile);
                    saver.savePage(holder, meta, waitForDone, new ImageSaveCallback(this, pageId, pageName, waitForDone, holder));
                }
            }
            // Runs after every call with a HuaWeiParentView parent, so setRenderOnUi(false)
            // affects only the next such save.
            renderOnUi = true;
        }
        else {
            // Without that parent only the meta file is saved; once it is saved, flag 3 is raised
            // and a render is queued, blocking when waitForDone is set.
            saver.savePage(holder, meta, waitForDone, new PageSaver.SaveCallback() {
                @Override
                public void onSaved(boolean isModify) {
                    setPageFlags(pageId, pageName, 3);
                    updatePageResources(ImageCache.this, pageId, pageName, waitForDone);
                }
            });
        }
    }

    /** @return This note / book's base directory. */
    public File notebookDir(long pageId, boolean autoCreate) {
        // Id 1 gives InkStore/note1; with autoCreate the directories are made when missing.
        File dir = new File(storeDir(), "note" + pageId);
        if(autoCreate && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public NotebookInfo2 findNotebook(long pageId) {
        // Ids are 1-based: id 1 maps to index 0, while 0, negatives and ids past the end give
        // null.
        long i = pageId-1;
        if (i >= 0 && i < notebooks.size())
            return notebooks.get((int) i);
        return null;
    }

    /** Simple locator for thumbnail file or note resource data. */
    File resourceFile(long pageId, String pageName) {
        File refDir = notebookDir(pageId, true);
        // For page abc in notebook 1 this is note1/abc.data, the file listNotebooks reports and
        // moves.
        return new File(refDir, pageName + ".data");
    }

    public File storeFile(long pageId, String pageName) {
        File refDir = notebookDir(pageId, true);
        return new File(refDir, pageName);
    }

    File storeDir() {
       // The root follows useExternalStorage, fixed in the constructor; InkStore is created when
       // missing, which also restores it after flush.
       File rootDir = useExternalStorage ? view.getContext().getExternalFilesDir(null) : view.getContext().getFilesDir();
        File dir = new File(rootDir, "InkStore");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    File storeMetaFile() {
        return new File(storeDir(), "storeMeta");
    }


    public void setRenderOnUi(boolean renderOnUi) {
        this.renderOnUi = renderOnUi;
    }
}

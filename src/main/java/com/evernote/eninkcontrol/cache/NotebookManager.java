/*
 * Tracks the notebooks listed by a PageStore, which notebook is current, its page list and which
 * page is being edited, and reports notebook events and page switches to registered listeners.
 * loadNotebooks fetches the list and picks a notebook, setEditingNotebook copies that notebook's
 * pages from stored metadata, and setEditingPage restores the notebook's remembered page. Most
 * queries and selections return false, null or -1 until a load has succeeded. New pages go through
 * insertPage, which hands the repository a blank InkDocument sized to the notebook.
 */
package com.evernote.eninkcontrol.cache;

import android.content.Context;

import com.evernote.eninkcontrol.ENInkPageHost;
import com.evernote.eninkcontrol.DocumentView;
import com.evernote.eninkcontrol.errors.ErrorCode;
import com.evernote.eninkcontrol.model.InkDocument;
import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.Settings2;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageHolder;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotebookManager {

    public interface Listener {

        void onNotebookEvent(long notebookId, int event);

        void onPageChanged();

    }

    /**
     * Guarded by synchronizing on the set itself; every add, remove and iteration over it takes
     * that lock.
     */
    Set<Listener> listeners = new HashSet<Listener>();
    Context context;
    /**
     * Set to true only when repository.listNotebooks returned a non-null list.
     */
    boolean loaded = false;
    List<NotebookInfo2> notebooks = null;
    private List<PageInfo> currentPages;
    private NotebookInfo2 currentNotebook;
    private PageInfo editingPage;
    private boolean creatingNotebook = false;
    PageStore repository = null;
    Settings2 settings = Settings2.getInstance();
    ENInkPageHost controller;

    public NotebookManager(ENInkPageHost controller2, PageStore repository2) {
        controller = controller2;
        repository = repository2;
    }

    /**
     * Works on the manager returned by the controller, not necessarily this one. It loads only if
     * that manager is not yet loaded, and logs when a load attempt still leaves it unloaded.
     */
    public void loadMetadata() {
        NotebookManager metadata = controller.getNotebookManager();
        metadata.context = controller.getContext();
        if (!metadata.loaded) {
            metadata.loadNotebooks();
        }
        if (!metadata.loaded) {
            TaggedLogger.verbose("============= Notebooks metadata load is failed");
            new ErrorCode(8);
        }
    }

    /**
     * Clears the modified flag after saving so the page is no longer treated as changed.
     */
    public void renderPage(PageHolder page, boolean highres, boolean nocache) {
        repository.savePage(page, highres, nocache);
        page.model.setModified(false);
    }

    public boolean selectPageByName(String page) {
        int index;
        PageInfo info;

        if (!loaded || currentNotebook == null || currentPages == null) {
            return false;
        }
        // Asking for the page already being edited is reported as no change.
        if (editingPage != null && ((com.evernote.eninkcontrol.cache.Page2) editingPage).name.equals(page)) {
            return false;
        }
        // Default -1 makes an unknown name fail instead of falling back to a page.
        index = indexOfPage(page, -1);
        if (index < 0) {
            return false;
        }
        info = currentPages.get(index);
        return setEditingPage(info);
    }

    public NotebookInfo2 getEditingNotebook() {
        if (!loaded) {
            return null;
        }
        return currentNotebook;
    }

    public long getNotebookId() {
        if (loaded && currentNotebook != null) {
            return currentNotebook.getId();
        }
        return -1;
    }

    public List<PageInfo> getPages() {
        return currentPages;
    }

    public int getPageCount() {
        return (currentPages == null) ? 0 : currentPages.size();
    }

    /**
     * Throws rather than returning null when nothing is loaded; the returned page itself can still
     * be null.
     */
    public PageInfo getEditingPage2() {
        if (loaded && currentPages != null) {
            return editingPage;
        } else {
            throw new RuntimeException(" getEditingPage() - not available"); 
        }
    }

    /**
     * The current notebook is checked before the full list; null when the id matches neither.
     */
    public NotebookInfo2 findNotebook(long notebookId) {
        if (currentNotebook != null && currentNotebook.getId() == notebookId) {
            return currentNotebook;
        }
        if (notebooks != null) {
            for (NotebookInfo2 info : notebooks) {
                if (info.getId() == notebookId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The notebook must be a Notebook, since its width, height and localId are read directly.
     */
    private boolean insertPage(NotebookInfo2 notebook, int code, String reference, boolean append) {
        if (!loaded || notebook == null) {
            return false;
        }
        Notebook metadata = (Notebook) notebook;
        InkDocument2 page = new InkDocument(new PUSizeF(metadata.width, metadata.height));
        page.setPageIndex(code);
        return repository.addEmptyPage(metadata.localId, page, code, reference, append);
    }

    /**
     * Inserts an empty page at pageNo, taking the paper of the page just before it. Example:
     * pageNo 2 with 3 pages uses the paper of the page at index 1; pageNo 0 or a pageNo beyond the
     * count uses the default paper.
     */
    public void selectPage(int pageNo, boolean append) {
        if (currentNotebook != null) {
            String reference;
            if (pageNo > 0 && currentPages != null && currentPages.size() >= pageNo) {
                reference = ((com.evernote.eninkcontrol.cache.Page2)currentPages.get(pageNo - 1)).paper;
            } else {
                reference = settings.getDefaultPaper();
            } 
            insertPage(currentNotebook, pageNo, reference, append);
        }
    }

    public InkDocument2 loadPageModel(long notebookId, String pageName, int pageNo) {
        InkDocument2 page = repository.loadPage(notebookId, pageName);
        // A negative pageNo leaves the index stored with the page unchanged.
        if (pageNo >= 0 && page != null) {
            page.setPageIndex(pageNo);
        }
        return page;
    }

    public void notifyListeners(long notebookId, int event) {
        // Event 6 drops all cached state, and events 2, 3 and 5 reload the list; both happen
        // before listeners are called, so they see the updated state.
        if (event == 6) {
            notebooks = null;
            currentNotebook = null;
            currentPages = null;
            editingPage = null;
        } else if (event == 2 || event == 3 || event == 5) {
            loadNotebooks();
        }
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onNotebookEvent(notebookId, event);
            }
        }
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            // Keeps removing until remove reports that nothing was removed.
            while (listeners.remove(listener)) {
            }
        }
    }

    /**
     * Keeps the current notebook if its id is still listed (the last match wins) and otherwise
     * picks the first one. A null list marks the manager as unloaded and clears the selection
     * through setEditingNotebook.
     */
    public synchronized void loadNotebooks() {
        NotebookInfo2 info = null;
        List<NotebookInfo2> list = repository.listNotebooks();
        if (currentNotebook != null && list != null) {
            long id = currentNotebook.getId();
            for (NotebookInfo2 info2 : list) {
                if (info2.getId() == id) {
                    info = info2;
                }
            }
        }
        if (info == null && list != null && !list.isEmpty()) {
            info = list.get(0);
        }
        notebooks = list;
        loaded = list != null;
        setEditingNotebook(info);

        // An empty store gets one notebook created automatically, except when storeVersion is 1
        // or while resyncing after a failed notebook creation.
        if (loaded && !creatingNotebook && repository.storeVersion != 1 && notebooks.isEmpty()) {
            createNotebook();
        }
    }

    /**
     * Before a load this returns true without changing anything. The repository must be a
     * DefaultPageStore. If no metadata is found, currentPages is null, the size call throws, and
     * the catch clears the selection and returns false.
     */
    public boolean setEditingNotebook(NotebookInfo2 notebook) {
        if (!loaded) {
            return true;
        } else {
            if (notebook == null) {
                currentPages = null;
                currentNotebook = null;
                editingPage = null;
                return true;
            }
            try {
                Notebook meta = (Notebook) ((DefaultPageStore) repository).loadNotebookMetadata(((Notebook) notebook).localId);
                List<PageInfo> cachedPages = (meta == null) ? null : meta.copyPages();
                currentPages = cachedPages;
                currentNotebook = notebook;
                if (currentPages.size() == 0) {
                    // setEditingPage(null) always returns false here, so the explicit assignment
                    // is what clears the edited page.
                    setEditingPage(null);
                    editingPage = null;
                } else {
                    String editingPageName = ((Notebook) notebook).currentPage;
                    // Default 0 sends a remembered name that is not in the list to the first page.
                    int pageIndex = (editingPageName == null) ? 0 : indexOfPage(editingPageName, 0);
                    if (pageIndex < 0) {
                        pageIndex = 0;
                    }
                    setEditingPage(currentPages.get(pageIndex));
                }
                return true;
            } catch (Exception e) {
                TaggedLogger.verbose(e, "============= setCurrentlyEditingNotebook(): exception");
                currentPages = null;
                currentNotebook = null;
                return false;
            }
        }
    }

    /**
     * Returns -1 for a null list or name, and defaultIndex when no page has that name.
     */
    private int indexOfPage(String page, int defaultIndex) {
        if (currentPages == null || page == null) {
            return -1;
        }
        int index = 0;
        for (PageInfo pageInfo : currentPages) {
            if (page.equals(((com.evernote.eninkcontrol.cache.Page2) pageInfo).name)) {
                return index;
            }
            index++;
        }
        return defaultIndex;
    }

    /**
     * The notebook record is created through repository.createPage and given a first page at index
     * 0 with the default paper. If that insert fails, creatingNotebook stops the reload from
     * creating another notebook for an empty store, and the finally block resets the flag even if
     * the reload throws. The new info is returned even when the page insert failed.
     */
    public NotebookInfo2 createNotebook() {
        if (!loaded) {
            return null;
        }
        NotebookInfo2 info = repository.createPage("UNKNOWN FROM ANDROID", controller.getDefaultPageSize(), false);
        notebooks.add(info);
        if (!insertPage(info, 0, settings.getDefaultPaper(), true)) {
            TaggedLogger.verbose("============= createNewNotebook(): addEmptyPageIntoPad failed");
            creatingNotebook = true;
            try {
                loadNotebooks();
            } finally {
                creatingNotebook = false;
            }
        }
        return info;
    }

    /**
     * Rejects the page already being edited, a page not in currentPages, and null. Listeners get
     * onPageChanged only when the name differs; two different objects both named "a" trigger no
     * event.
     */
    private boolean setEditingPage(PageInfo page) {
        if (!loaded || page == editingPage || currentNotebook == null || currentPages == null) {
            return false;
        }
        if (!currentPages.contains(page)) {
            return false;
        }
        if (page == null) {
            return false;
        }
        String oldPageName = editingPage == null ? null : ((com.evernote.eninkcontrol.cache.Page2)editingPage).name;
        String pageName = ((com.evernote.eninkcontrol.cache.Page2)page).name;
        editingPage = page;
        if (pageName != null) {
            // The notebook remembers its currently edited page.
            ((Notebook) currentNotebook).currentPage = pageName;
        }
        // Reference check first, then a null-safe equals, so two null names count as unchanged.
        if (pageName != oldPageName && (pageName == null || !pageName.equals(oldPageName))) {
            synchronized (listeners) {
                for (Listener listener : listeners) {
                    listener.onPageChanged();
                }
            }
        }
        return true;
    }

    /**
     * Actually resizes the pages. It returns false for either dimension under 50 (for example 40 ×
     * 300), for a missing viewer, during a selection, or when canEditAt(false) is true. After
     * finishEditing it requires every page to be blank, both in the stored metadata and in the
     * visible models.
     */
    public synchronized boolean canInsertPage(int width, int height) {
        if (width < 50 || height < 50) {
            return false;
        }
        DocumentView vc = controller.getPageViewer();
        if (vc == null) {
            return false;
        }
        PageController pvc = (PageController) vc;
        if (pvc.isSelecting()) {
            return false;
        }
        if (pvc.canEditAt(false)) {
            return false;
        }
        pvc.finishEditing();
        // Only possible while every page is still blank.
        if (currentPages == null) {
            return false;
        }
        for (PageInfo pageInfo : currentPages) {
            if (!((com.evernote.eninkcontrol.cache.Page2)pageInfo).blank) {
                return false;
            }
        }
        ArrayList<PageHolder> pages = new ArrayList<PageHolder>();
        pvc.getVisiblePages(pages, null, null);
        for (PageHolder page : pages) {
            if (page.model != null && !page.model.isBlank()) {
                return false;
            }
        }
        PageLayout layout = pvc.getLayoutInfo();
        if (layout == null) {
            return false;
        }
        if (!controller.setPageSize(width, height, layout, false)) {
            return false;
        }
        // Order matters: the store is flushed, then the notebook lists are reloaded, then the
        // viewer reloads its pages.
        repository.flush();
        loadNotebooks();
        pvc.reloadPages();
        return true;
    }
}

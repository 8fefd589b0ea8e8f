/*
 * Keeps the window of page holders that a scrolling page view shows, and decides which one takes
 * input. layoutPages turns the view's scroll offset and page size into a range of page indices. It
 * reuses holders already in that range and gets the rest through obtainPage, either as a recycled
 * holder with the same page name or as a freshly loaded model. Holders that leave the range are
 * rendered and moved to a small recycle queue. scrollToIndex and resetCurrentPage2 move the view
 * to a page, and touch coordinates map back to a window slot through the same page-size
 * arithmetic. layoutPages publishes viewedPages, firstIndex, lastIndex and the offsets together
 * under the viewedPages lock.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Point;

import com.evernote.eninkcontrol.ENInkControlCallback;
import com.evernote.eninkcontrol.PageException;
import com.evernote.eninkcontrol.cache.NotebookInfo2;
import com.evernote.eninkcontrol.cache.NotebookManager;
import com.evernote.eninkcontrol.cache.PageInfo;
import com.evernote.eninkcontrol.cache.PenKitUtils;
import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.List;

public class ViewPageManager {
    /**
     * Supplies the page list, the page models, page selection and rendering; it is taken from the
     * view's host at construction.
     */
    private NotebookManager pageController;
    private PageController pageView;
    /**
     * Holder that receives input; setActivePage accepts only holders in viewedPages, and
     * layoutPages replaces it once it leaves the window.
     */
    private PageHolder activePage;

    /**
     * Holders for the consecutive page indices firstIndex..lastIndex, in order; pages whose model
     * failed to load are left out. This list object is the lock for window updates.
     */
    List<PageHolder> viewedPages = new ArrayList<>();
    /**
     * Off-screen holders kept for reuse, oldest first; layoutPages trims the queue to at most
     * four.
     */
    List<PageHolder> recycledPages = new ArrayList<>();
    /**
     * Page index range covered by viewedPages, with both ends inclusive; it is -1 when nothing has
     * been windowed.
     */
    int firstIndex = -1;
    int lastIndex = -1;
    /**
     * Pixel offset of the first windowed page from the view's origin, and the page step on the
     * scrolling axis, with 0 on the other axis.
     */
    Point scrollOffset = new Point();
    Point pageSize = new Point();

    public ViewPageManager(PageController view) {
        pageView = view;
        pageController = view.host.getNotebookManager();
    }

    /**
     * Attempt to recycle a PageHolder.
     * If one is available update its index and return it,
     * or create a new PageHolder & model.
     * Returns null if we fail to load the model properly.
     */
    private PageHolder obtainPage(PageInfo pageInfo) {
        String pageName = pageInfo.getName();

        PageHolder holder = null;
        // Find a recycled PageHolder with the same page name.
        synchronized (viewedPages) {
            // A recycled holder is matched by page name, then removed from the queue and reused.
            for (PageHolder ph : recycledPages) {
                if (pageName.equals(ph.model.getName())) {
                    if (recycledPages.remove(ph)) {
                        holder = ph;
                    }
                    break;
                }
            }
        }
        if (holder != null) {
            // The same page may now sit at another position, so the reused model takes the current
            // index.
            holder.model.setIndex(pageInfo.getIndex());
            return holder;
        }

        // No recycled holder.  Create a new one.
        // Load the model.
        InkDocument2 model = pageController.loadPageModel(pageView.layoutKey, pageInfo.getName(), pageInfo.getIndex());
        if (model != null) {
            holder = new PageHolder(model, pageView.layoutKey,
                    pageView, true);
            return holder;
        }
        return null;
    }

    /**
     * Brings a page index into view: negative indices become 0, and an index past the last page is
     * ignored.
     */
    private void scrollToIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        List<PageInfo> pages = pageController.getPages();
        if (index >= pages.size()) {
            return;
        }
        if (!pageView.isScrollingEnabled()) {
            // pretend it scrolled.
            PageInfo newPageInfo = pages.get(index);
            // The single holder shown without scrolling, if any; when it already shows the
            // requested page nothing changes.
            PageHolder offset0 = viewedPages.isEmpty() ? null : viewedPages.get(0);

            if ((offset0 != null) &&
                    offset0.model.getName().equals(newPageInfo.getName()))
                return;

            PageHolder newPage = obtainPage(newPageInfo);
            if (newPage != null) {
                synchronized (viewedPages) {
                    viewedPages.clear();
                    viewedPages.add(newPage);
                }
                setActivePage(newPage);
                // Renders the displaced holder; when it is null, renderPage still renders if
                // PenKitUtils reports ready.
                renderPage(offset0, false);
            }
        } else {
            if (index == 0) {
                if (pageView.scrollX == 0 &&
                        pageView.scrollY == pageView.maxScrollY) {
                    // Already at the start position: scrolling would not
                    // trigger a layout, so lay out the pages directly.
                    layoutPages();
                    return;
                }

            }
            // A page already inside the current window needs no scroll.
            if ((index >= firstIndex) && (index <= lastIndex)) {
                // Needed page is already loaded.
                return;
            }
            // load the page
            if (pageView.isVerticalLayout()) {
                PageLayout layout = pageView.layoutInfo;
                // Scroll offsets are negative, so page n starts at -n page heights: with
                // 1000-pixel pages, index 3 scrolls to y = -3000.
                pageView.scrollPageTo(pageView.scrollX, -layout.notebookRect.height() * index);
            } else if (pageView.isHorizontalLayout()) {
                pageView.scrollPageTo(-pageView.layoutInfo.notebookRect.width() * index, pageView.scrollY);
            }
        }
    }

    private void renderPage(PageHolder ph, boolean decodeStrokesFromServer) {
        // Renders when the holder's model is loaded or when PenKitUtils reports ready, and
        // otherwise does nothing.
        if (((ph != null) && (ph.model.isLoaded())) || PenKitUtils.isReady()) {
            pageController.renderPage(ph, true, decodeStrokesFromServer);
        }
    }

    public PageHolder getActivePage() {
        return activePage;
    }

    public boolean setActivePage(PageHolder indexedPage) {
        // Only a holder in the current window can become active; null, unknown holders and the
        // current active holder all return false.
        if (!viewedPages.contains(indexedPage)) {
            return false;
        }

        if (indexedPage != activePage) {
            PageController pv = pageView;
            PageSelection pageRenderer = pv.pageRenderer;
            // Resets renderer selection, object selection and the input mode before the new page
            // takes over, then reapplies the view state to the renderer.
            pageRenderer.clear();
            pageRenderer.selectedPage = indexedPage;
            pv.selection.deselectAll();
            pv.modeHandler.reset();

            pv.pageRenderer.applyViewState(pv.viewState);
            activePage = indexedPage;
            pageView.resetInteraction();

            // Read after activePage is assigned; the stored name is null when there is no current
            // page.
            PageHolder page = pageView.getCurrentPage();
            pageView.pageStore.setCurrentPageName(page != null ? page.model.getName() : null);

            return true;
        }
        return false;
    }

    public void setActivePageForTouch2(int x, int y) {
        int pageIndex;
        // Find the page controller that received the touchEvent
        if (pageView.isVerticalLayout()) {
            PageLayout layout = pageView.layoutInfo;
            pageIndex = layout.notebookRect.height();
            // Example: with page height 1000, scrollY -2500 and y 300, (300 + 2500) / 1000 = 2,
            // and with firstIndex 2 this is slot 0. Points outside the window are ignored, and
            // layouts without scrolling throw.
            pageIndex = Math.max((y - pageView.scrollY) / pageIndex, 0);
            pageIndex -= firstIndex;
            if ((pageIndex >= 0) && (pageIndex < viewedPages.size())) {
                setActivePage(viewedPages.get(pageIndex));
            }
        } else if (pageView.isHorizontalLayout()) {
            PageLayout layout = pageView.layoutInfo;
            pageIndex = layout.notebookRect.width();
            pageIndex = Math.max((x - pageView.scrollX) / pageIndex, 0);
            pageIndex -= firstIndex;
            if ((pageIndex >= 0) && (pageIndex < viewedPages.size())) {
                setActivePage(viewedPages.get(pageIndex));
            }
        } else {
            throw new RuntimeException("VPMgr: setActivePageForTouch() Not implemented for no scrolling yet");
        }
    }

    public PageHolder getPageForTouch(int x, int y) {
        int pageIndex;
        if (pageView.isVerticalLayout()) {
            PageLayout layout = pageView.layoutInfo;
            pageIndex = layout.notebookRect.height();
            // Unlike setActivePageForTouch2, the index is not clamped at 0; integer division
            // truncates toward zero, so a point less than one page above the first page still
            // gives index 0.
            pageIndex = (y - pageView.scrollY) / pageIndex;
        } else if (pageView.isHorizontalLayout()) {
            PageLayout layout = pageView.layoutInfo;
            pageIndex = layout.notebookRect.width();
            pageIndex = (x - pageView.scrollX) / pageIndex;
        }else {
            throw new RuntimeException("VPMgr: getIndexedViewedPageForTouch() Not implemented for no scrolling yet");
        }
        if (pageIndex < firstIndex || pageIndex - firstIndex >= viewedPages.size()) {
            return null;
        } else {
            PageHolder pageHolder = viewedPages.get(pageIndex - firstIndex);
            // Stamps the absolute page index on the holder before returning it.
            pageHolder.pageNumber = pageIndex;
            return pageHolder;
        }
    }

    public int getPageCount() {
        if (!pageView.isScrollingEnabled()) {
            return 1;
        }
        int pageIndex;
        if (pageView.isVerticalLayout()) {
            PageLayout layout = pageView.layoutInfo;
            int h = layout.notebookRect.height();
            // Counts the pages that can be at least partly visible at once. A 2500-pixel view with
            // 1000-pixel pages gives 2 + 2 = 4, and a 1000-pixel view gives 0 + 2 = 2, since a
            // page boundary can fall inside the window. Without scrolling the count is 1.
            pageIndex = (layout.viewHeight - 1) / h;
        } else if (pageView.isHorizontalLayout()) {
            PageLayout layout = pageView.layoutInfo;
            int w = layout.notebookRect.width();
            pageIndex = (layout.viewWidth - 1) / w;
        } else {
            return 1;
        }
        return pageIndex + 2;
    }

    public void refreshPages(boolean decodeStrokesFromServer) {
        final ArrayList<PageHolder> phList;
        synchronized (viewedPages) {
            // Copies the list under the lock, so rendering runs without holding it.
            phList = new ArrayList<>(viewedPages);
        }
        for (PageHolder holder : phList) {
            renderPage(holder, decodeStrokesFromServer);
        }
    }

    /**
     * Compute how many pages are needed in the view.  Recycle extras.
     * Reallocate/init pages as needed.
     */

    public void layoutPages() {
        int scrollX = pageView.scrollX;
        int scrollY = pageView.scrollY;
        int pageHeight, viewHeight, pageWidth;
        int viewWidth;
        int startPage;
        int endPage;
        List<PageInfo> pages = pageController.getPages();
        if (pageView.isVerticalLayout()) {
            PageLayout layout = pageView.layoutInfo;
            pageHeight = layout.notebookRect.height();
            pageWidth = 0;
            viewHeight = layout.viewHeight;
            if (pageHeight <= 0) {
                return;
            }
            // The vertical scroll may not pass maxScrollY; the clamped value is written back to
            // the view.
            if (scrollY > pageView.maxScrollY) {
                scrollY = pageView.maxScrollY;
                pageView.scrollY = scrollY;
            }
            // if there are not enough pages to fill the window, adjust the scroll.
            int totalHeight = pageHeight * pages.size();
            // The pages end above the view's bottom edge.
            if (scrollY + totalHeight < viewHeight) {

                // No pages, or the last page is still incomplete: select a page instead.
                if ((pages.size() == 0)
                        || ((pageView.viewEnabled)
                        && (viewedPages.size() > 0)
                        && (lastIndex == (pages.size() - 1))
                        && (!((PageHolder) TextHelpers.getOffsetItem(viewedPages, -1)).model.isComplete()))) {
                    // Instead of laying out, asks the notebook manager to select the page at index
                    // pages.size(), one past the last, and returns.
                    pageController.selectPage(pages.size(), false);
                    return;
                }
                // Otherwise the last page is aligned with the bottom edge or, when all pages fit,
                // the first page with the top edge.
                if (totalHeight > viewHeight) {
                    scrollY = viewHeight - totalHeight;
                    pageView.scrollY = scrollY;
                } else {
                    scrollY = 0;
                    pageView.scrollY = scrollY;
                }
            }
            // save the scroll position in pages.
            pageView.pendingScroll = (float) -scrollY / pageHeight;
            // windowing computations
            int topWindow = -scrollY;
            int bottomWindow = (topWindow + viewHeight) / pageHeight;
            // Example: scrollY -2500, page height 1000, view height 1200 give pendingScroll 2.5,
            // topWindow 2500, startPage 2 and endPage (2500 - 1 + 1200) / 1000 = 3, capped at the
            // last page index.
            startPage = Math.max((topWindow / pageHeight), 0);
            // the last pixel row inside the window decides the end page
            endPage = Math.max(Math.min(((topWindow - 1 + viewHeight) / pageHeight), pages.size() - 1), 0);
            // Turns scrollY into the offset of the first windowed page: -2500 + 2 * 1000 = -500 in
            // the example above.
            scrollY += startPage * pageHeight;
        } else if (pageView.isHorizontalLayout()) {
            PageLayout layout = pageView.layoutInfo;
            pageWidth = layout.notebookRect.width();
            pageHeight = 0;
            viewWidth = layout.viewWidth;
            if (pageWidth <= 0) {
                return;
            }
            // The horizontal scroll is clamped to at most 0.
            if (scrollX > 0) {
                scrollX = 0;
                pageView.scrollX = scrollX;
            }
            // if there are not enough pages to fill the window, adjust the scroll.
            int totalWidth = pageWidth * pages.size();
            if (scrollX + totalWidth < viewWidth) {

                // No pages, or the last page is still incomplete: select a page instead.
                if ((pages.size() == 0)
                        || ((pageView.viewEnabled)
                        && (viewedPages.size() > 0)
                        && (lastIndex == (pages.size() - 1))
                        && (!((PageHolder) TextHelpers.getOffsetItem(viewedPages, -1)).model.isComplete()))) {
                    pageController.selectPage(pages.size(), false);
                    return;
                }
                // When the pages are wider than the view, the last page is aligned with the right
                // edge; otherwise scrollX is kept.
                if (totalWidth > viewWidth) {
                    scrollX = viewWidth - totalWidth;
                    pageView.scrollX = scrollX;
                }
            }
            // save the scroll position in pages.
            pageView.pendingScroll = (float) -scrollX / pageWidth;
            // windowing computations
            int leftWindow = -scrollX;
            startPage = Math.max((leftWindow / pageWidth), 0);
            // the last pixel column inside the window decides the end page
            endPage = Math.max(Math.min(((leftWindow - 1 + viewWidth) / pageWidth), pages.size() - 1), 0);
            // Offset of the first windowed page, computed as in the vertical case.
            scrollX += startPage * pageWidth;
        } else { // no scrolling: nothing to lay out.
            return;
        }

        // Set the viewed pages to the visible range.
        if (viewedPages.isEmpty()) {
            // Fresh window: each page in range is obtained, and pages whose load fails are left
            // out.
            ArrayList<PageHolder> newPages = new ArrayList<>();
            for (int i = startPage; i <= endPage; ++i) {
                PageHolder newHolder = obtainPage(pages.get(i));
                if (newHolder != null) {
                    newPages.add(newHolder);
                }
            }
            synchronized (viewedPages) {
                // Offset, page size, list and range are published together under the lock.
                scrollOffset.set(scrollX, scrollY);
                pageSize.set(pageWidth, pageHeight);
                viewedPages = newPages;
                firstIndex = startPage;
                lastIndex = endPage;
            }
        } else if ((firstIndex == startPage) && (lastIndex == endPage)) {
            // Non-windowing or already windowed, just update scrollOffset.
            synchronized (viewedPages) {
                // Same range, so only the offsets change.
                scrollOffset.set(scrollX, scrollY);
                pageSize.set(pageWidth, pageHeight);
            }
        } else {    // windowing; updating and recycling views as needed.
            // Example: old window 2..3 and new window 3..4. Nothing is obtained before index 2,
            // page 3 is copied from slot 1, page 4 is obtained, and page 2 is recycled.
            ArrayList<PageHolder> newPages = new ArrayList<>();
            int i = startPage;
            // [startPage..firstIndex) gets newly allocated pages
            for (; i < firstIndex && i <= endPage; ++i) {
                PageHolder newHolder = obtainPage(pages.get(i));
                if (newHolder != null) {
                    newPages.add(newHolder);
                }
            }
            // [..min(endPage, lastIndex)] get copied into the
            // subsequent pages.
            int middleEnd = Math.min(endPage, lastIndex);
            for (; i <= middleEnd; ++i) {
                newPages.add(viewedPages.get(i - firstIndex));
            }
            // [..endPage] gets new pages
            for (; i <= endPage; ++i) {
                PageHolder newHolder = obtainPage(pages.get(i));
                if (newHolder != null) {
                    newPages.add(newHolder);
                }
            }
            // [firstIndex...lastIndex] other than the copied pages go on the
            // LRU queue.
            for (i = firstIndex; i <= lastIndex; ++i) {
                if ((i < startPage) || (i > endPage)) {
                    // Pages leaving the window are rendered before they are queued.
                    PageHolder ps = viewedPages.get(i - firstIndex);
                    renderPage(ps, false);
                    synchronized (viewedPages) {
                        // The queue is trimmed from the front before adding, which keeps it at
                        // four holders or fewer.
                        if (recycledPages.size() > 3) {
                            recycledPages.remove(0);
                        }
                        recycledPages.add(ps);
                    }
                }
            }
            synchronized (viewedPages) {
                scrollOffset.set(scrollX, scrollY);
                pageSize.set(pageWidth, pageHeight);
                viewedPages = newPages;
                firstIndex = startPage;
                lastIndex = endPage;
            }
        }
        // Keeps the active page while it is visible; otherwise picks the first visible page, or
        // calls setActivePage(null) when the window is empty.
        if (activePage != null && viewedPages.contains(activePage)) {
            return; /* page is still visible, don't change selection */
        } else if (!viewedPages.isEmpty()) {
            setActivePage(viewedPages.get(0));
        } else if (activePage != null) {
            setActivePage(null);
        }

    }

    public void reset() {
        // Drops the window, the recycled holders and the active page; pageSize is left as it is.
        activePage = null;
        viewedPages.clear();
        recycledPages.clear();
        firstIndex = -1;
        lastIndex = -1;
        scrollOffset.set(0, 0);
    }

    public boolean resetCurrentPage2(long notebookId) {
        // No reset while ink is being drawn.
        if (pageView.isInkInProgress()) {
            return false;
        }
        try {
            // If the editing notebook changed, restart.
            NotebookInfo2 nb = pageController.getEditingNotebook();
            // A missing editing notebook or a different id ends the session with a restart reason.
            if ((nb == null) || (nb.getId() != notebookId)) {
                pageView.exitWithReason(ENInkControlCallback.SaveReason.ReasonRestart);
                return false;
            }

            PageInfo pi = pageController.getEditingPage2();

            if (pi != null) {
                // Scrolls to the editing page; with no editing page nothing moves.
                scrollToIndex(pi.getIndex());
            }
        } catch (Exception e) {
            // Any failure is logged, reported through the host, and also ends the session with a
            // restart.
            TaggedLogger.verbose(e, "============= resetCurrentPage(): exception: ");
            pageView.host.showError(new PageException("resetCurrentPage():", false, e));
            pageView.exitWithReason(ENInkControlCallback.SaveReason.ReasonRestart);
            return false;
        }
        return true;
    }
}

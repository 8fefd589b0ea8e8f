/*
 * Holds one notebook's metadata (version, name, size, current page name) and its ordered list of
 * Page2 entries, and converts it to and from a plist dictionary. toBundle and the bundle
 * constructor use the same keys, so a notebook written by one is read back by the other. addPage
 * is the mutator that keeps each page's pageNo equal to its list position.
 */
package com.evernote.eninkcontrol.cache;

import com.evernote.eninkcontrol.plist.PListArray;
import com.evernote.eninkcontrol.plist.PListDictionary;
import com.evernote.eninkcontrol.plist.PListObject;

import java.util.ArrayList;
import java.util.List;

public class Notebook extends NotebookInfo2 {
    /**
     * Neither toBundle nor the bundle constructor touches localId, so it is not part of the
     * serialized form.
     */
    long localId = 1L;
    int version = 0;
    String name = "OneNote";
    int width = 0;
    int height = 0;
    private List<Page2> pages = new ArrayList<>();
    String currentPage;

    @Override
    public long getId() {
        return localId;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public Notebook() {
    }

    public PListObject toBundle() {
        PListDictionary bundle = new PListDictionary();
        bundle.putInt("version", version);
        bundle.putString("name", name);
        bundle.putString("currPage", currentPage);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        // The "pages" key is left out when there are no pages; the bundle constructor then gets
        // null and keeps the list empty.
        if (!pages.isEmpty()) {
            PListArray pagesArray = new PListArray();
            for (Page2 page : pages) {
                pagesArray.add(page.toBundle());
            }
            bundle.putPlist("pages", pagesArray);
        }
        return bundle;
    }

    /**
     * Linear search returning the first exact name match, or null; equals is called on pageName,
     * so a null pageName throws NullPointerException.
     */
    public Page2 findPage(String pageName) {
        for (Page2 page : pages) {
            if (pageName.equals(page.name)) {
                return page;
            }
        }
        return null;
    }

    public List<Page2> getPages() {
        return pages;
    }

    /**
     * Shallow copy: the list is new but the Page2 objects are shared with this notebook.
     */
    public ArrayList copyPages() {
        return new ArrayList(pages);
    }

    /**
     * Out-of-range positions append: with 3 pages, afterIndex 5 or -1 becomes 3, while afterIndex
     * 1 inserts at position 1 and shifts later pages. Every pageNo is then renumbered 0..n-1.
     */
    public void addPage(int afterIndex, Page2 page2, boolean select) {
        if (afterIndex < 0 || afterIndex >= pages.size()) {
            afterIndex = pages.size();
        }
        pages.add(afterIndex, page2);
        if (select) {
            currentPage = page2.name;
        }
        int index = 0;
        for (Page2 p : pages) {
            p.pageNo = index++;
        }
    }

    public boolean isEmpty() {
        return pages.isEmpty();
    }

    public Notebook(PListDictionary bundle) {
        version = bundle.getInt("version");
        name = bundle.getString("name");
        width = bundle.getInt("width");
        height = bundle.getInt("height");
        currentPage = bundle.getString("currPage");
        pages.clear();
        PListArray pagesArray = (PListArray) bundle.getPlist("pages", null);
        if (pagesArray != null) {
            for (Object entry : pagesArray) {
                pages.add(new Page2((PListDictionary) entry));
            }
        }
    }
}

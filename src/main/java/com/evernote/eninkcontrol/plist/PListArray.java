/*
 * An ordered property-list array held in a list. Items keep the order they were added in, which is
 * also the order of iteration, and get throws for an index outside zero to size minus one.
 */
package com.evernote.eninkcontrol.plist;

import java.util.ArrayList;
import java.util.Iterator;

/** An ordered list of property-list nodes. */
public class PListArray extends PListObject implements Iterable<PListObject> {
    ArrayList<PListObject> items = new ArrayList<PListObject>();

    public void add(PListObject item) {
        items.add(item);
    }

    public PListObject get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<PListObject> iterator() {
        return items.iterator();
    }
}

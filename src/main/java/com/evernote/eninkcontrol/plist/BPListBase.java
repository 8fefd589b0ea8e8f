/*
 * Holds the trailer values used in binary property list decoding, plus the deferred container
 * nodes that turn object references into dictionaries and arrays. Containers are first stored as
 * lists of indices into a table of decoded objects. resolve walks those indices once the table is
 * complete and resolves nested containers recursively with no caching, so an object referenced
 * twice is built twice.
 */
package com.evernote.eninkcontrol.plist;

import com.evernote.shared.base.common.log.Logger;

import java.util.ArrayList;

public abstract class BPListBase {

    protected int offsetSize;
    protected int refSize;
    protected int objectCount;
    protected int topObject;
    protected int offsetTableOffset;

    protected static interface Expandable {
        PListObject resolve(ArrayList<Object> objectTable);
    }

    protected static class BPListDictNode implements Expandable {
        int[] keyRefs;
        int[] valueRefs;

        BPListDictNode(int size) {
            keyRefs = new int[size];
            valueRefs = new int[size];
        }

        @Override
        public PListObject resolve(ArrayList<Object> objectTable) {
            PListDictionary dict = new PListDictionary();
            for (int i = 0; i < valueRefs.length; i++) {
                Object v = objectTable.get(valueRefs[i]);
                if (v instanceof Expandable)
                    v = ((Expandable) v).resolve(objectTable);
                // A key that is not a String is logged and then fails the String cast below with
                // ClassCastException.
                Object key = objectTable.get(keyRefs[i]);
                if (!(key instanceof String))
                    Logger.log("============= getExpanded(): ");
                key = objectTable.get(keyRefs[i]);
                // A repeated key keeps the value from its last occurrence, and non-container
                // values, null included, are stored unwrapped.
                dict.map.put((String) key, v);
            }
            return dict;
        }
    }

    protected static class BPListArrayNode implements Expandable {
        int[] objectRefs;

        BPListArrayNode(int size) {
            objectRefs = new int[size];
        }

        @Override
        public PListObject resolve(ArrayList<Object> objectTable) {
            PListArray array = new PListArray();
            for (int i = 0; i < objectRefs.length; i++) {
                Object v = objectTable.get(objectRefs[i]);
                if (v instanceof Expandable) {
                    array.add(((Expandable) v).resolve(objectTable));
                } else {
                    PlistWrapper wrapper = new PlistWrapper(v);
                    array.items.add(wrapper);
                }
            }
            return array;
        }
    }

}

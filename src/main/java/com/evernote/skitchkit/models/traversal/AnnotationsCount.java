package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomDocument;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How many annotations of each kind a document holds, keyed by kind: pages under
 * SkitchDomDocument, drawn shapes under SkitchDomVector, text under SkitchDomText and each
 * default stamp under its own class.
 */
public class AnnotationsCount extends LinkedHashMap<Class<?>, Integer> {

    /** The count of one kind; 0 for a kind never seen. */
    public int get(Class<?> kind) {
        Integer n = super.get(kind);
        return n == null ? 0 : n;
    }

    void increment(Class<?> kind) {
        put(kind, get(kind) + 1);
    }

    /** All annotations, pages aside. */
    public int getAnnotationsCount() {
        int total = 0;
        for (Map.Entry<Class<?>, Integer> e : entrySet()) {
            if (e.getKey() != SkitchDomDocument.class) {
                total += e.getValue();
            }
        }
        return total;
    }
}

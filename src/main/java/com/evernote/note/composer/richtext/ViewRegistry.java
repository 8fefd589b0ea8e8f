/*
 * Holds view-group factories by name, remembers one of them as primary, and passes a span click
 * listener to every factory in the name map.
 */
package com.evernote.note.composer.richtext;

import java.util.HashMap;
import java.util.Map;

public class ViewRegistry {
    private com.evernote.note.composer.richtext.Views.ViewGroupFactory primaryView;
    private Map<String, com.evernote.note.composer.richtext.Views.ViewGroupFactory> viewsByName = new HashMap<>();

    /**
     * A second factory under the same name replaces the first in the map, while primaryView keeps
     * the last factory added with isPrimary true. Returns this so calls can be chained.
     */
    public ViewRegistry addView(com.evernote.note.composer.richtext.Views.ViewGroupFactory viewFactory, String name, boolean isPrimary) {
        this.viewsByName.put(name, viewFactory);
        if (isPrimary) {
            this.primaryView = viewFactory;
        }
        return this;
    }

    public com.evernote.note.composer.richtext.Views.ViewGroupFactory getPrimaryView() {
        return this.primaryView;
    }

    public com.evernote.note.composer.richtext.Views.ViewGroupFactory getView(String name) {
        return this.viewsByName.get(name);
    }

    /**
     * The primary factory gets the listener only while it is still in the name map.
     */
    public void notifyViews(RichTextComposer.SpanClickListener listener) {
        for (com.evernote.note.composer.richtext.Views.ViewGroupFactory factory : this.viewsByName.values()) {
            factory.setSpanClickListener(listener);
        }
    }
}

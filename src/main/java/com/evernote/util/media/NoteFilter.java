package com.evernote.util.media;

import java.util.List;

/**
 * Decides whether a list of dropped items passes.
 */
public interface NoteFilter {
    public boolean test(List<DragDropHelper.DroppedItem> list);
}

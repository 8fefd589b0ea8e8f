/*
 * Holds the query waiting behind the one ContextManager is running, trimmed by add to a single
 * entry so the newest request wins. Each entry stores what findRelatedContent needs to run again.
 * The queue has no lock of its own; ContextManager calls it only while holding its own lock.
 */
package com.evernote.context;

import com.evernote.logging.tagged.TaggedLogger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class FindRelatedQueue {

    protected final static TaggedLogger LOG;

    static {
        String simpleName = FindRelatedQueue.class.getSimpleName();
        LOG = new TaggedLogger(simpleName, null);
    }

    public static class FindRelatedQuery {

        FindRelatedQuery(String noteGuid,
                         int maxResults,
                         boolean isBusinessNote,
                         WeakReference<ContextManager.FindRelatedListener> findRelatedListenerWeakRef) {
            this.noteGuid = noteGuid;
            this.maxResults = maxResults;
            this.businessNote = isBusinessNote;
            this.findRelatedListenerWeakRef = findRelatedListenerWeakRef;
        }

        public String noteGuid;
        public int maxResults;
        public boolean businessNote;
        public WeakReference<ContextManager.FindRelatedListener> findRelatedListenerWeakRef;
    }

    private LinkedList<FindRelatedQuery> queue;

    public FindRelatedQueue() {
        queue = new LinkedList<>();
    }

    public void add(FindRelatedQuery query) {
        // Only the newest query is kept
        while (queue.size() >= 1) {
            FindRelatedQuery old = queue.remove();
            LOG.debug("addQueryToQueue - queue has too many elements; removing query for noteGuid = "
                    + old.noteGuid, null);
        }
        queue.add(query);
    }

    public FindRelatedQuery poll() {
        // Returns null when empty instead of throwing, as LinkedList.remove would.
        if (queue.isEmpty()) {
            LOG.debug("getQueuedFindRelatedQuery - queue is empty! Try calling isQueueEmpty() first! Returning null!", null);
            return null;
        }
        return queue.remove();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }
}

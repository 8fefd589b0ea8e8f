/*
 * Wraps one context result, either a RelatedContent item or a Note with its linked flag and list
 * type, together with its 1-based display rank. generateContextItemWrapperList builds at most four
 * wrappers from a RelatedResult by alternating batches of content and notes through
 * transferToList, which numbers them with the static rankCounter. Each wrapper then reports
 * analytics values: getContextDataType and getSourceId classify it, getContextMap and toBundle
 * package these with the rank, and getContextDataMap reads a toBundle bundle back into a map.
 */
package com.evernote.context;

import android.os.Bundle;

import app.text.TextHelpers;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.analytics2.AnalyticsKey;
import com.evernote.sharing2.RelatedResult;
import com.evernote.account.Note;
import com.evernote.account.RelatedContent;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.NoteListHelper.NoteListType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helps manage the various types of context items (notes, news content, etc.) and provides an easy way to
 * determine the specific type of content and handle it accordingly. Also provides convenience methods that
 * make it quick to notify the analytics module about context results based on the class instance's values.
 */
public class ContextItemWrapper {

    private static final TaggedLogger logger = TextHelpers.createWithMarker(ContextItemWrapper.class.getSimpleName(), "tag", ContextItemWrapper.class.getSimpleName(), null);

    /**
     * Null for content wrappers, and null for a note whose GUID had no entry in the note type map.
     */
    private NoteListType noteType;

    private RelatedContent relatedContent;
    private Note note = null;
    private boolean linked;
    /**
     * Static rank shared by every transferToList call; generateContextItemWrapperList sets it to 1
     * before its first transfer, so ranks run 1, 2, 3 in list order within one build.
     */
    private static int rankCounter;
    private int rank;

    /**
     * Builds a content wrapper; note stays null, so the type comes from the content's source ID.
     */
    public ContextItemWrapper(RelatedContent relatedContent, int rank){
        this.relatedContent = relatedContent;
        this.rank = rank;
    }

    public ContextItemWrapper(Note note, boolean linked, NoteListType noteType, int rank) {
        this.note = note;
        this.linked = linked;
        this.noteType = noteType;
        this.relatedContent = null;
        this.rank = rank;
    }

    public static ArrayList<ContextItemWrapper> generateContextItemWrapperList(AbstractAccount account, RelatedResult relatedResult) {

        ArrayList<ContextItemWrapper> wrapperList = new ArrayList<ContextItemWrapper>();

        // Note list types keyed by GUID; transferToList stores each note's entry in its wrapper,
        // and a note with no entry gets a null type, which isBusinessNote counts as not business.
        HashMap<String, NoteListHelper.NoteListType> noteTypeMap = ContextManager.removeUnknownTypeNotes(account, relatedResult);

        // Linked state of every related note, keyed by note GUID
        HashMap<String, Boolean> linkedNoteLookup;
        if (relatedResult != null && relatedResult.getNotes() != null) {
            linkedNoteLookup = new HashMap<>();
            for (Note relatedNote : relatedResult.getNotes()) {
                String guid = relatedNote.getGuid();
                try {
                    linkedNoteLookup.put(guid, account.getNoteHelper().isLinkedNote(guid));
                } catch (Exception e) {
                    ContextManager.LOG.warn("getNoteLinkedStateMap - exception thrown calling isLinkedNote with guid: " + guid, e);
                    e.printStackTrace();
                }
            }
        } else {
            ContextManager.LOG.debug("getNoteLinkedStateMap - relatedResult is null or has no notes", null);
            linkedNoteLookup = new HashMap<>();
        }

        // A null relatedResult, as allowed by the block above, leaves both iterators null.
        Iterator<RelatedContent> relatedContentIter = relatedResult != null && relatedResult.getRelatedContent() != null ?
                relatedResult.getRelatedContent().iterator() : null;
        Iterator<Note> relatedNotesIter = relatedResult != null && relatedResult.getNotes() != null ?
                relatedResult.getNotes().iterator() : null;

        // Must be reset before the transfers below, because rankCounter is static and still holds
        // the count left by the previous build.
        rankCounter = 1;

        // interleave related content and notes, at most two of each per pass
        int itemLimit = 2;
        // With 1 content item and 5 notes: content 1 gets rank 1, notes 1 and 2 get ranks 2 and 3,
        // the third call finds no content, and notes 3 and 4 get ranks 4 and 5; the trim below
        // then drops note 4, leaving four wrappers ranked 1 to 4. With two or more of each, the
        // first two calls alone fill the four slots.
        transferToList(relatedContentIter, wrapperList, itemLimit, null, null, RelatedContent.class);
        transferToList(relatedNotesIter, wrapperList, itemLimit, noteTypeMap, linkedNoteLookup, Note.class);
        transferToList(relatedContentIter, wrapperList, itemLimit, null, null, RelatedContent.class);
        transferToList(relatedNotesIter, wrapperList, itemLimit, noteTypeMap, linkedNoteLookup, Note.class);

        logger.debug("generateContextItemWrapperList - wrapper list contains " + wrapperList.size() + " items", null);

        if (wrapperList.size() > 4) { // don't let the list get greater than 4 items long
            // Clearing the subList view removes the tail from wrapperList itself, so the first
            // four entries stay in rank order.
            wrapperList.subList(4, wrapperList.size()).clear();
            logger.debug("generateContextItemWrapperList - trimmed wrapper list to " + wrapperList.size() + " items", null);
        }

        return wrapperList;
    }

    /**
     * Reverses toBundle by reading the same three string keys back under analytics keys, leaving
     * out the rank when omitRank is true. bundle must be non-null; a key missing from it maps to
     * null.
     */
    public static Map <AnalyticsKey, String> getContextDataMap(Bundle bundle, boolean omitRank) {
        HashMap<AnalyticsKey, String> contextMap = new HashMap <>();
        contextMap.put(AnalyticsKey.CONTEXT_DATA_TYPE, bundle.getString("CONTEXT_DATA_TYPE"));
        contextMap.put(AnalyticsKey.CONTEXT_SOURCE, bundle.getString("CONTEXT_SOURCE"));
        if (!omitRank) {
            contextMap.put(AnalyticsKey.CONTEXT_RESULT_RANK, bundle.getString("CONTEXT_RESULT_RANK"));
        }
        return contextMap;
    }

    // Moves up to iteratorMaxLimit items from the iterator into the list, wrapping each one
    // according to contentType; every moved item takes the next rank.
    private static <T> void transferToList(Iterator<T> iterator, List<ContextItemWrapper> list,
                                           int iteratorMaxLimit, HashMap<String, NoteListType> noteTypeMap,
                                           HashMap<String, Boolean> linkedNoteLookup, Class<T> contentType) {
        int iteratorItemCount = 0;
        while (iteratorItemCount < iteratorMaxLimit) {
            if (iterator != null && iterator.hasNext()) {
                // contentType picks the cast and the constructor; each item taken uses up one
                // rank, whether content or note, so ranks are unique across both sources within
                // one build.
                if (contentType == RelatedContent.class) {
                    RelatedContent content = (RelatedContent) iterator.next();
                    list.add(new ContextItemWrapper(content, rankCounter));
                } else if (contentType == Note.class) {
                    Note note = (Note) iterator.next();
                    // A note missing from linkedNoteLookup, such as one whose lookup threw,
                    // is treated as not linked.
                    boolean isLinked = Boolean.TRUE.equals(linkedNoteLookup.get(note.getGuid()));
                    NoteListType noteType = noteTypeMap.get(note.getGuid());
                    list.add(new ContextItemWrapper(note, isLinked, noteType, rankCounter));
                }
                rankCounter++;
                iteratorItemCount++;
            } else {
                // A null or exhausted iterator ends this call early, and later calls with it add
                // nothing.
                break;
            }
        }
        logger.debug("transferToList - moved " + iteratorItemCount + " items", null);
    }

    public Map<AnalyticsKey, String> getContextMap() {
        HashMap<AnalyticsKey, String> contextMap = new HashMap<>();
        contextMap.put(AnalyticsKey.CONTEXT_DATA_TYPE, getContextDataType());
        contextMap.put(AnalyticsKey.CONTEXT_SOURCE, getSourceId());
        // The rank is sent as a string, e.g. context_result_rank_3 for rank 3.
        contextMap.put(AnalyticsKey.CONTEXT_RESULT_RANK, "context_result_rank_" + rank);
        return contextMap;
    }

    public Bundle toBundle() {
        Bundle trackerInfo = new Bundle();
        trackerInfo.putString("CONTEXT_DATA_TYPE", getContextDataType());
        trackerInfo.putString("CONTEXT_SOURCE", getSourceId());
        trackerInfo.putString("CONTEXT_RESULT_RANK", "context_result_rank_" + rank);
        return trackerInfo;
    }

    public RelatedContent getRelatedContent() {
        return relatedContent;
    }

    /**
     * Gives note for a note wrapper; otherwise classifies content by source ID: containing
     * .business gives company, else containing profile. gives people, and anything else gives
     * news. The .business test runs first, so an ID containing both gives company.
     */
    public String getContextDataType() {
        if (note != null) {
            return "note";
        } else if (relatedContent == null) {
            logger.error("getContextDataType - relatedContent is null; returning type as unknown", null);
            return "unknown";
        } else {
            // Use substrings to derive what type of context result this cards holds
            String sourceId = relatedContent.getSourceId();
            return sourceId.contains(".business") ? "company" :
              sourceId.contains("profile.") ? "people" : "news";
        }
    }

    public Note getNote() {
        return note;
    }

    /**
     * Note wrappers get a fixed source picked by isBusinessNote, evernote.business or
     * evernote.personal; content wrappers pass the content's own source ID through, and a wrapper
     * holding neither returns null.
     */
    public String getSourceId() {
        String sourceId = null;
        if (note != null) {
            sourceId = isBusinessNote() ? "evernote.business" : "evernote.personal";
        } else if (note != null) {
            logger.warn("getSourceId - trying to get source ID for ContextItemWrapper with a note inside; returning null!", null);
        } else if (relatedContent != null) {
            sourceId = relatedContent.getSourceId();
        } else {
            logger.warn("getSourceId - all items wrapped are null; returning null", null);
        }
        return sourceId;
    }

    /**
     * True only for a note whose stored list type is BUSINESS; a content wrapper or a note with a
     * null type gives false.
     */
    public boolean isBusinessNote() {
        boolean isBusinessNote = false;
        if (note != null) {
            isBusinessNote = NoteListHelper.NoteListType.BUSINESS == noteType;
        } else {
            logger.warn("getNoteType - mNote is null so you probably shouldn't be calling this method; returning false!", null);
        }
        return isBusinessNote;
    }

    public boolean isNoteLinked() {
        if (note != null) {
            return linked;
        } else {
            logger.warn("isNoteLinked - mNote is null so you probably shouldn't be calling this method; returning false!", null);
        }
        return false;
    }
}

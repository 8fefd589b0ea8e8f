/*
 * Keeps the attachments of one or more notes, indexed two ways: groupedAttachments maps a note
 * guid to its attachments in insertion order, and attachmentsByGuid maps each attachment's ceGuid
 * to the same object. addAttachment and removeAttachment change both maps and both size counters
 * together, and clear resets all four at once. Only AttachmentCe instances are ever stored, which
 * is why removal can cast without checking.
 */
package com.evernote.note.composer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.note.composer.richtext.script.AttachmentCe;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.MimeTypes;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class AttachmentList implements Iterable<Attachment> {

    /**
     * Per-note groups; a group is dropped as soon as its last attachment is removed, so no entry
     * holds an empty list.
     */
    protected LinkedHashMap<String, List<Attachment>> groupedAttachments = new LinkedHashMap<String, List<Attachment>>();

    /**
     * Flat ceGuid index that backs lookups, getAttachments and iteration, and is what rejects
     * duplicates.
     */
    protected LinkedHashMap<String, Attachment> attachmentsByGuid = new LinkedHashMap<String, Attachment>();

    /**
     * Sum of the lengths of image attachments only; totalSize sums every stored attachment.
     */
    protected long localSize = 0;
    protected long totalSize = 0;

    static {
        final String tag = AttachmentList.class.getSimpleName();
        new TaggedLogger(tag, null);
    }

    public Collection<Attachment> getAttachments() {
        return attachmentsByGuid.values();
    }

    /**
     * Returns null, not an empty list, when the note guid has no group.
     */
    public List<Attachment> getGroupAttachments(@Nullable final String noteGuid) {
        if (noteGuid == null) {
            return Collections.emptyList();
        }
        return groupedAttachments.get(noteGuid);
    }

    /**
     * Matches only when the attachment under ceGuid is an AttachmentCe and its hash equals
     * hashHex; a mismatched hash yields null.
     */
    public AttachmentCe findCeAttachment(@Nullable final String hashHex, @Nullable final String ceGuid) {
        if (hashHex == null || ceGuid == null) {
            return null;
        }
        final Attachment attachment = attachmentsByGuid.get(ceGuid);
        return (attachment instanceof AttachmentCe)
                && attachment.getHashHex().equals(hashHex)
                ? (AttachmentCe) attachment : null;
    }

    public void clear() {
        groupedAttachments.clear();
        attachmentsByGuid.clear();
        localSize = 0;
        totalSize = 0;
    }

    @Nullable
    public Attachment getAttachmentByGuid(@Nullable final String resGuid) {
        return resGuid == null ? null : attachmentsByGuid.get(resGuid);
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getLocalSize() {
        return localSize;
    }

    /**
     * Scans every group in insertion order rather than using the index, because attachmentsByGuid
     * does not record the owning note.
     */
    @Nullable
    public String findNoteGuidByCeGuid(@NonNull String ceGuid) {
        for (final String noteGuid : groupedAttachments.keySet()) {
            for (final Attachment a : groupedAttachments.get(noteGuid)) {
                if (a instanceof AttachmentCe && ((AttachmentCe) a).ceGuid.equals(ceGuid)) {
                    return noteGuid;
                }
            }
        }
        return null;
    }

    /**
     * Ignores anything that is not an AttachmentCe and any ceGuid already present, even under
     * another note, so an attachment sits in at most one group. Example: adding a 100-byte image
     * and then a 50-byte file that isImageMime rejects leaves totalSize 150 and localSize 100.
     */
    public void addAttachment(@NonNull final Attachment attachment, @NonNull final String noteGuid) {
        if (!(attachment instanceof AttachmentCe)) {
            return;
        }
        final AttachmentCe ceAttachment = (AttachmentCe) attachment;
        final String ceGuid = ceAttachment.ceGuid;
        if (attachmentsByGuid.containsKey(ceGuid)) {
            return;
        }
        List<Attachment> noteAttachments = groupedAttachments.get(noteGuid);
        if (noteAttachments == null) {
            noteAttachments = new LinkedList<>();
            groupedAttachments.put(noteGuid, noteAttachments);
        }
        noteAttachments.add(attachment);
        attachmentsByGuid.put(ceGuid, attachment);

        final String mime = ceAttachment.mime;
        final long length = ceAttachment.length;
        totalSize += length;
        if (MimeTypes.isImageMime(mime)) {
            localSize += length;
        }
    }

    @Nullable
    public Attachment removeAttachment(@NonNull final String noteGuid,
                                       @NonNull final String ceGuid) {

        final Attachment removed = attachmentsByGuid.get(ceGuid);
        final List<Attachment> noteAttachments = groupedAttachments.get(noteGuid);
        // Nothing is removed unless the attachment belongs to the given note guid's group, so the
        // maps and totals stay in step.
        if (noteAttachments == null || removed == null || !noteAttachments.remove(removed)) {
            return null;
        }
        attachmentsByGuid.remove(ceGuid);
        final AttachmentCe attachment = (AttachmentCe) removed;
        final String mime = attachment.mime;
        // The length is negated so the same += steps used by addAttachment undo its counts.
        final long length = -attachment.length;
        totalSize += length;
        if (MimeTypes.isImageMime(mime)) {
            localSize += length;
        }

        // Dropping the emptied group keeps isEmpty, which counts groups, accurate.
        if (noteAttachments.isEmpty()) {
            groupedAttachments.remove(noteGuid);
        }

        return removed;
    }

    /**
     * Counting groups is equivalent to counting attachments because empty groups are never kept.
     */
    public boolean isEmpty() {
        return groupedAttachments.size() == 0;
    }

    public Iterator<Attachment> iterator() {
        final Iterator<Attachment> valuesIterator = attachmentsByGuid.values().iterator();
        return new Iterator<Attachment>() {

            public boolean hasNext() {
                return valuesIterator.hasNext();
            }

            public Attachment next() {
                return valuesIterator.next();
            }

            // Removal through the iterator is refused because it would bypass groupedAttachments
            // and the size counters.
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}

/*
 * Stamp pack that lists the five built-in stamps. Every call to getStampsInPack returns a new list
 * of new instances, each with a fresh GUID.
 */
package com.evernote.p0.k.stamps;

import com.evernote.stamps.StampPack;
import com.evernote.skitchkit.models.SkitchDomStamp;

import java.util.LinkedList;
import java.util.List;

public class DefaultStampPack extends StampPack {

    /**
     * These names match the ones the stamp classes set in their constructors, so a change must be
     * made in both places.
     */
    public static final String DEFAULT_ACCEPT_STAMP = "com.evernote.skitch.approved";
    public static final String DEFAULT_EXCLAMATION_STAMP = "com.evernote.skitch.exclaim";
    public static final String DEFAULT_QUESTION_STAMP = "com.evernote.skitch.question";
    public static final String DEFAULT_REJECT_STAMP = "com.evernote.skitch.rejected";
    public static final String DEFAULT_PERFECT_STAMP = "com.evernote.skitch.perfect";

    public DefaultStampPack() {
    }

    @Override
    public List<SkitchDomStamp> getStampsInPack() {
        // Callers receive the stamps in this order: approved, exclaim, question, rejected,
        // perfect.
        LinkedList<SkitchDomStamp> stampsInPack = new LinkedList<>();
        stampsInPack.add(new ApprovedStamp());
        stampsInPack.add(new ExclaimStamp());
        stampsInPack.add(new QuestionStamp());
        stampsInPack.add(new RejectedStamp());
        stampsInPack.add(new PerfectStamp());
        return stampsInPack;
    }
}

/*
 * Holds one piece of app feedback and converts it to and from Thrift binary form. It carries
 * byte-sized ratings, an optional support ticket and a follow-up flag. Each primitive field has a
 * slot in a seven-entry isset array that records whether it holds a value, while the ticket counts
 * as present when non-null. Setters store a value and mark it set, and read does the same for each
 * field it decodes. write and equals look only at fields marked set, so an unset field is never
 * sent and never affects a comparison.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class AppFeedback implements Serializable {
    private static final TField ratingFieldDesc;
    private static final TStruct structDesc;
    /**
     * Each descriptor gives a field's wire type and id: 12 is a struct, 2 a bool and 3 a byte. Ids
     * 2 through 8 follow the order of these declarations, and rating's id 1 descriptor is built in
     * the static block.
     */
    private static final TField feedbackFieldDesc = new TField("feedback", (byte) 12, (short) 2);
    private static final TField requestFollowupFieldDesc = new TField("requestFollowup", (byte) 2, (short) 3);
    private static final TField ratingPerformanceFieldDesc = new TField("ratingPerformance", (byte) 3, (short) 4);
    private static final TField ratingFeaturesFieldDesc = new TField("ratingFeatures", (byte) 3, (short) 5);
    private static final TField ratingStabilityFieldDesc = new TField("ratingStability", (byte) 3, (short) 6);
    private static final TField ratingEaseOfUseFieldDesc = new TField("ratingEaseOfUse", (byte) 3, (short) 7);
    private static final TField ratingTranslationFieldDesc = new TField("ratingTranslation", (byte) 3, (short) 8);

    /**
     * Slot order is 0 rating, 1 requestFollowup, 2 ratingPerformance, 3 ratingFeatures, 4
     * ratingStability, 5 ratingEaseOfUse, 6 ratingTranslation. This order differs from the field
     * declarations below, so a new primitive field needs its own new slot, a larger array, and
     * matching isSet and setIsSet methods.
     */
    private boolean[] __isset_vector = new boolean[7];
    private SupportTicket feedback;
    private byte rating;
    private byte ratingEaseOfUse;
    private byte ratingFeatures;
    private byte ratingPerformance;
    private byte ratingStability;
    private byte ratingTranslation;
    private boolean requestFollowup;

    static {
        TStruct tStruct = new TStruct("AppFeedback");
        structDesc = tStruct;
        ratingFieldDesc = new TField("rating", (byte) 3, (short) 1);
    }

    /**
     * Two objects are equal when, for every field, either both leave it unset or both set it to
     * the same value; raw values behind unset flags are ignored. For example, two fresh objects
     * compare equal. After setRating((byte) 4) on one they differ, and they match again once the
     * other also gets rating 4. A null argument fails the instanceof test and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppFeedback)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        AppFeedback appFeedback = (AppFeedback) obj;
        boolean isSetRating = isSetRating();
        boolean isSetRating2 = appFeedback.isSetRating();
        if ((isSetRating || isSetRating2) && !(isSetRating && isSetRating2 && this.rating == appFeedback.rating)) {
            return false;
        }
        boolean isSetFeedback = isSetFeedback();
        boolean isSetFeedback2 = appFeedback.isSetFeedback();
        // Both tickets are non-null here because both isSet checks passed, and the comparison is
        // delegated to SupportTicket.equals.
        if ((isSetFeedback || isSetFeedback2) && !(isSetFeedback && isSetFeedback2 && this.feedback.equals(appFeedback.feedback))) {
            return false;
        }
        boolean isSetRequestFollowup = isSetRequestFollowup();
        boolean isSetRequestFollowup2 = appFeedback.isSetRequestFollowup();
        if ((isSetRequestFollowup || isSetRequestFollowup2) && !(isSetRequestFollowup && isSetRequestFollowup2 && this.requestFollowup == appFeedback.requestFollowup)) {
            return false;
        }
        boolean isSetRatingPerformance = isSetRatingPerformance();
        boolean isSetRatingPerformance2 = appFeedback.isSetRatingPerformance();
        if ((isSetRatingPerformance || isSetRatingPerformance2) && !(isSetRatingPerformance && isSetRatingPerformance2 && this.ratingPerformance == appFeedback.ratingPerformance)) {
            return false;
        }
        boolean isSetRatingFeatures = isSetRatingFeatures();
        boolean isSetRatingFeatures2 = appFeedback.isSetRatingFeatures();
        if ((isSetRatingFeatures || isSetRatingFeatures2) && !(isSetRatingFeatures && isSetRatingFeatures2 && this.ratingFeatures == appFeedback.ratingFeatures)) {
            return false;
        }
        boolean isSetRatingStability = isSetRatingStability();
        boolean isSetRatingStability2 = appFeedback.isSetRatingStability();
        if ((isSetRatingStability || isSetRatingStability2) && !(isSetRatingStability && isSetRatingStability2 && this.ratingStability == appFeedback.ratingStability)) {
            return false;
        }
        boolean isSetRatingEaseOfUse = isSetRatingEaseOfUse();
        boolean isSetRatingEaseOfUse2 = appFeedback.isSetRatingEaseOfUse();
        if ((isSetRatingEaseOfUse || isSetRatingEaseOfUse2) && !(isSetRatingEaseOfUse && isSetRatingEaseOfUse2 && this.ratingEaseOfUse == appFeedback.ratingEaseOfUse)) {
            return false;
        }
        boolean isSetRatingTranslation = isSetRatingTranslation();
        boolean isSetRatingTranslation2 = appFeedback.isSetRatingTranslation();
        // As the last field, its result is returned directly, since every earlier field already
        // matched.
        if (isSetRatingTranslation || isSetRatingTranslation2) {
            return isSetRatingTranslation && isSetRatingTranslation2 && this.ratingTranslation == appFeedback.ratingTranslation;
        }
        return true;
    }

    public SupportTicket getFeedback() {
        return this.feedback;
    }

    /**
     * Getters return the raw value whether or not its flag is set. An unset rating reads as 0 on a
     * fresh object, or as whatever value stayed behind after its flag was cleared.
     */
    public byte getRating() {
        return this.rating;
    }

    public byte getRatingEaseOfUse() {
        return this.ratingEaseOfUse;
    }

    public byte getRatingFeatures() {
        return this.ratingFeatures;
    }

    public byte getRatingPerformance() {
        return this.ratingPerformance;
    }

    public byte getRatingStability() {
        return this.ratingStability;
    }

    public byte getRatingTranslation() {
        return this.ratingTranslation;
    }

    /**
     * A constant hash stays consistent with equals for any pair of objects, whatever fields they
     * set.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isRequestFollowup() {
        return this.requestFollowup;
    }

    public boolean isSetFeedback() {
        return this.feedback != null;
    }

    public boolean isSetRating() {
        return this.__isset_vector[0];
    }

    public boolean isSetRatingEaseOfUse() {
        return this.__isset_vector[5];
    }

    public boolean isSetRatingFeatures() {
        return this.__isset_vector[3];
    }

    public boolean isSetRatingPerformance() {
        return this.__isset_vector[2];
    }

    public boolean isSetRatingStability() {
        return this.__isset_vector[4];
    }

    public boolean isSetRatingTranslation() {
        return this.__isset_vector[6];
    }

    public boolean isSetRequestFollowup() {
        return this.__isset_vector[1];
    }

    /**
     * Reads field headers until the stop type and dispatches on the id: ids 1 and 4 to 8 expect a
     * byte, 2 a struct and 3 a bool. Each accepted value is stored and its isset flag raised.
     * Fields missing from the stream keep their current value and flag, so reading into an already
     * used object merges rather than replaces.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            // type 0 marks the end of the struct
            if (type == 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (type == 3) {
                        this.rating = tProtocol.readByte();
                        setRatingIsSet(true);
                        break;
                    } else {
                        // A known id with an unexpected wire type is skipped in full, leaving the
                        // field and its flag untouched, so the mismatch does not derail the fields
                        // that follow.
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 2:
                    if (type == 12) {
                        // A new SupportTicket is created for each occurrence, so a repeated id 2
                        // replaces the earlier ticket instead of merging into it.
                        this.feedback = new SupportTicket();
                        this.feedback.read(tProtocol);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 3:
                    if (type == 2) {
                        this.requestFollowup = tProtocol.readBool();
                        setRequestFollowupIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 4:
                    if (type == 3) {
                        this.ratingPerformance = tProtocol.readByte();
                        setRatingPerformanceIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 5:
                    if (type == 3) {
                        this.ratingFeatures = tProtocol.readByte();
                        setRatingFeaturesIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 6:
                    if (type == 3) {
                        this.ratingStability = tProtocol.readByte();
                        setRatingStabilityIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 7:
                    if (type == 3) {
                        this.ratingEaseOfUse = tProtocol.readByte();
                        setRatingEaseOfUseIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 8:
                    if (type == 3) {
                        this.ratingTranslation = tProtocol.readByte();
                        setRatingTranslationIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        break;
                    }
                // Unknown ids are skipped, so a stream with extra fields still decodes.
                default:
                    TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setFeedback(SupportTicket supportTicket) {
        this.feedback = supportTicket;
    }

    /**
     * Only false has an effect: it clears the ticket, because this field's presence is tracked by
     * nullness rather than by an isset slot. true cannot create a ticket and is ignored.
     */
    public void setFeedbackIsSet(boolean value) {
        if (value) {
            return;
        }
        this.feedback = null;
    }

    /**
     * Storing the value and raising the flag together is what makes the rating visible to write
     * and equals. A later setRatingIsSet(false) hides it again without zeroing it.
     */
    public void setRating(byte b) {
        this.rating = b;
        setRatingIsSet(true);
    }

    public void setRatingEaseOfUse(byte b) {
        this.ratingEaseOfUse = b;
        setRatingEaseOfUseIsSet(true);
    }

    public void setRatingEaseOfUseIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setRatingFeatures(byte b) {
        this.ratingFeatures = b;
        setRatingFeaturesIsSet(true);
    }

    public void setRatingFeaturesIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    /**
     * Toggling only the flag changes whether write emits field 1 and whether equals compares it;
     * the stored byte stays as it was.
     */
    public void setRatingIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setRatingPerformance(byte b) {
        this.ratingPerformance = b;
        setRatingPerformanceIsSet(true);
    }

    public void setRatingPerformanceIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setRatingStability(byte b) {
        this.ratingStability = b;
        setRatingStabilityIsSet(true);
    }

    public void setRatingStabilityIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setRatingTranslation(byte b) {
        this.ratingTranslation = b;
        setRatingTranslationIsSet(true);
    }

    public void setRatingTranslationIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public void setRequestFollowup(boolean requestFollowup) {
        this.requestFollowup = requestFollowup;
        setRequestFollowupIsSet(true);
    }

    public void setRequestFollowupIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Emits only the set fields, in id order 1 to 8, each as a field header followed by its value,
     * then the stop byte. For example, with only rating 4 and requestFollowup true set, the output
     * is rating's header and byte 4, then the follow-up header and byte 1, then 0. Other protocols
     * fail the cast to TBinaryProtocol, and a null one throws NullPointerException.
     */
    public void write(TProtocol tProtocol) throws TException {
        TBinaryProtocol tProtocolWriter = (TBinaryProtocol) tProtocol;
        if (tProtocolWriter == null) {
            throw null;
        }
        if (isSetRating()) {
            tProtocol.writeFieldBegin(ratingFieldDesc);
            tProtocol.writeByte(this.rating);
        }
        if (isSetFeedback()) {
            tProtocol.writeFieldBegin(feedbackFieldDesc);
            // The nested struct's body is written by SupportTicket.write, right after this field's
            // header.
            this.feedback.write(tProtocol);
        }
        if (isSetRequestFollowup()) {
            tProtocol.writeFieldBegin(requestFollowupFieldDesc);
            // booleans go out as a single byte, 1 or 0
            tProtocolWriter.writeByte(this.requestFollowup ? (byte) 1 : (byte) 0);
        }
        if (isSetRatingPerformance()) {
            tProtocol.writeFieldBegin(ratingPerformanceFieldDesc);
            tProtocol.writeByte(this.ratingPerformance);
        }
        if (isSetRatingFeatures()) {
            tProtocol.writeFieldBegin(ratingFeaturesFieldDesc);
            tProtocol.writeByte(this.ratingFeatures);
        }
        if (isSetRatingStability()) {
            tProtocol.writeFieldBegin(ratingStabilityFieldDesc);
            tProtocol.writeByte(this.ratingStability);
        }
        if (isSetRatingEaseOfUse()) {
            tProtocol.writeFieldBegin(ratingEaseOfUseFieldDesc);
            tProtocol.writeByte(this.ratingEaseOfUse);
        }
        if (isSetRatingTranslation()) {
            tProtocol.writeFieldBegin(ratingTranslationFieldDesc);
            tProtocol.writeByte(this.ratingTranslation);
        }
        // field stop
        tProtocolWriter.writeByte((byte) 0);
    }
}

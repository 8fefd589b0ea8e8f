package com.evernote.skitchkit.models;

/**
 * A stamp from a stamp pack, named by its pack entry, drawn in its frame, with an optional label
 * text and an optional tail pointing at a multiple of 45 degrees.
 */
public interface SkitchDomStamp extends SkitchDomNode {
    String getStampName();

    void setStampName(String name);

    String getText();

    void setText(String text);

    boolean hasText();

    String getLabelGuid();

    void setLabelGuid(String guid);

    /** The tail angle in degrees, or null for a stamp without a tail. */
    Integer getTailAngleInDegrees();

    void setTailAngleInDegrees(Integer angle);

    boolean hasTail();

    /** False when the tail points to the right (within 45 degrees of 0), where the label would meet it. */
    boolean renderTextOnRight();
}

/*
 * Holds a stamp's pack name, label text, label guid and optional tail angle as plain fields, and
 * hands itself to a visitor's stamp overload. Only two values are derived. hasText treats null and
 * empty text alike. renderTextOnRight brings the tail angle into 0..359 before testing which way
 * the tail points.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

public class SkitchDomStampImpl extends SkitchDomNodeImpl implements SkitchDomStamp {
    private String stampName;
    private String text;
    private String labelGuid;
    /**
     * Null means the stamp has no tail. Any integer is kept as given, including negative angles
     * and angles past 360.
     */
    private Integer tailAngleInDegrees;

    public SkitchDomStampImpl() {
        super(TYPE_STAMP);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public String getStampName() {
        return stampName;
    }

    @Override
    public void setStampName(String name) {
        this.stampName = name;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean hasText() {
        return text != null && !text.isEmpty();
    }

    @Override
    public String getLabelGuid() {
        return labelGuid;
    }

    @Override
    public void setLabelGuid(String guid) {
        this.labelGuid = guid;
    }

    @Override
    public Integer getTailAngleInDegrees() {
        return tailAngleInDegrees;
    }

    @Override
    public void setTailAngleInDegrees(Integer angle) {
        this.tailAngleInDegrees = angle;
    }

    @Override
    public boolean hasTail() {
        return tailAngleInDegrees != null;
    }

    @Override
    public boolean renderTextOnRight() {
        if (hasTail()) {
            // Java's % keeps the sign, so adding 360 and taking % again brings any int into
            // 0..359; -30 % 360 is -30, plus 360 is 330, and 330 % 360 stays 330, which lies in
            // the right-pointing band and gives false.
            int angle = (tailAngleInDegrees % 360 + 360) % 360;
            // The band wraps around 0, so it takes two tests, 315..359 and 0..45, both ends
            // inclusive; 46 or 314 fall outside and give true.
            if (angle >= 315 || angle <= 45) {
                return false;
            }
        }
        // With no tail, or a tail pointing anywhere but right, the label goes on the right.
        return true;
    }
}

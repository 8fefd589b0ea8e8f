/*
 * A contact field produced by a card scan that keeps six integers copied from the scan item as
 * well as the base type, source, label and text. These are position, size, orient and weight. They
 * take part in parcelling, equality, hashing and toString, so two scanned fields with the same
 * text but different geometry are distinct.
 */
package com.evernote.cardscan;

import android.os.Parcel;

import androidx.annotation.NonNull;

public class ContactNoteDataCardScanField extends ContactNoteDataField {

    private final int xPos;
    private final int yPos;
    private final int width;
    private final int height;
    private final int orient;
    private final int weight;

    public ContactNoteDataCardScanField(@NonNull ContactNoteDataFieldType type,
                                        ContactNoteDataFieldSourceType sourceType, String label, BizCardItem value) {
        // value is dereferenced, so it must not be null; its text becomes the base value and its
        // numbers fill the final fields below.
        super(type, sourceType, label, value.value);

        this.xPos = value.xPos;
        this.yPos = value.yPos;
        this.width = value.width;
        this.height = value.height;
        this.weight = value.weight;
        this.orient = value.orient;
    }

    /**
     * The super constructor reads the base fields first, then the six ints follow in the order
     * writeToParcel wrote them, with orient before weight on both sides.
     */
    protected ContactNoteDataCardScanField(Parcel in) {
        super(in);
        xPos = in.readInt();
        yPos = in.readInt();
        width = in.readInt();
        height = in.readInt();
        orient = in.readInt();
        weight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(xPos);
        dest.writeInt(yPos);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orient);
        dest.writeInt(weight);
    }

    /**
     * The parent class writes fields with writeParcelable, so the reading side looks up this
     * subclass's own CREATOR to rebuild card-scan fields.
     */
    public static final Creator<ContactNoteDataCardScanField> CREATOR = new Creator<ContactNoteDataCardScanField>() {
        @Override
        public ContactNoteDataCardScanField createFromParcel(Parcel source) {
            return new ContactNoteDataCardScanField(source);
        }

        @Override
        public ContactNoteDataCardScanField[] newArray(int size) {
            return new ContactNoteDataCardScanField[size];
        }
    };

    public int getHeight() {
        return height;
    }

    public int getOrient() {
        return orient;
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public int getWeight() {
        return weight;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactNoteDataCardScanField)) return false;
        // Starts from the base comparison of type, source, label and value; userModified is
        // ignored here as well.
        if (!super.equals(o)) return false;

        ContactNoteDataCardScanField that = (ContactNoteDataCardScanField) o;

        if (xPos != that.xPos) return false;
        if (yPos != that.yPos) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        if (orient != that.orient) return false;
        return weight == that.weight;

    }

    @Override
    public int hashCode() {
        // Extends the base hash with each geometry value in the same order as equals, so equal
        // objects give equal hashes.
        int result = super.hashCode();
        result = 31 * result + xPos;
        result = 31 * result + yPos;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + orient;
        result = 31 * result + weight;
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the label, source and userModified, which the base toString includes.
        return new StringBuilder("ContactNoteDataCardScanField[")
                .append("type: ")
                .append(getType() != null ? getType().name() : null)
                .append("; value: ")
                .append(getValue())
                .append("; xPos: ")
                .append(xPos)
                .append("; yPos: ")
                .append(yPos)
                .append("; width: ")
                .append(width)
                .append("; height: ")
                .append(height)
                .append("; orient: ")
                .append(orient)
                .append("; weight: ")
                .append(weight)
                .append("]")
                .toString();

    }
}

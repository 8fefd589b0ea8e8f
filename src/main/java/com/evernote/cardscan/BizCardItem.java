/*
 * Plain mutable record for one recognized card field: the parser fills its public fields from an
 * item's attributes and inner text, and toString prints them all on one line.
 */
package com.evernote.cardscan;

/**
 * Represents the body of an <item> tag in a card scan response
 */
public class BizCardItem {
    public enum BizCardItemType {
        NAME,
        EMAIL,
        PHONE,
        FAX,
        MOBILE,
        TITLE,
        COMPANY,
        URL,
        WEB,
        ADDRESS,
        TWITTER
    }

    /**
     * Stays null when fldType is absent or not one of the known values, and the parser then files
     * the item in no list.
     */
    public BizCardItemType type;
    public String value;
    public int xPos;
    public int yPos;
    public int width;
    public int height;
    public int orient;
    public int weight;

    @Override
    public String toString() {
        return BizCardItem.class.getSimpleName() + "[type: " + (type != null ? type.name() : null) + "; " + "value: " + value + "; " + "xPos: "
                + xPos + "; " + "yPos: " + yPos + "; " + "width: " + width + "; " + "height: " + height + "; " + "orient: " + orient + "; "
                + "weight: " + weight + "]";
    }
}

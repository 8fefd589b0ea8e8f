/*
 * Rectangle given by x, y, width and height, compared by value: two instances are equal when all
 * four fields match.
 */
package com.evernote.search2;

public class Highlight {
    public int height;

    public int width;

    public int x;

    public int y;

    public Highlight() {
        width = 0;
        height = 0;
        y = 0;
        x = 0;
    }

    /**
     * Arguments come in x, y, width, height order, which differs from the order the fields are
     * declared in.
     */
    public Highlight(int X, int Y, int Width, int Height) {
        x = X;
        y = Y;
        width = Width;
        height = Height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a Highlight.
        if (Highlight.class != obj.getClass()) {
            return false;
        }
        Highlight other = (Highlight) obj;
        if (height != other.height) {
            return false;
        }
        if (width != other.width) {
            return false;
        }
        if (x != other.x) {
            return false;
        }
        return y == other.y;
    }

    @Override
    public int hashCode() {
        // Mixes the four fields with multiplier 31 in the order equals checks them; all zeros give
        // 31*31*31*31 = 923521.
        return ((((height + 31) * 31 + width) * 31 + x) * 31 + y);
    }

    @Override
    public String toString() {
        return new StringBuilder("Highlight [height=").append(height).append(", width=").append(width).append(", x=").append(x).append(", y=")
                .append(y).append("]").toString();
    }
}

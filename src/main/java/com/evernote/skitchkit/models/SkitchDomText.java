package com.evernote.skitchkit.models;

/** A text element placed at its origin (the top-left of its first line). */
public interface SkitchDomText extends SkitchDomNode {

    /** How the text is drawn: in a bubble, as a stamp label, or as plain paragraph text. */
    enum TextStyle {
        BUBBLE_TEXT,
        LABEL_TEXT,
        PARAGRAPH_TEXT
    }

    enum TextDirection {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT;

        /** The direction of the first letter that has a strong direction; left to right if none. */
        public static TextDirection getDirectionFromText(String text) {
            if (text != null) {
                for (int i = 0; i < text.length(); ) {
                    int cp = text.codePointAt(i);
                    switch (Character.getDirectionality(cp)) {
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                            return RIGHT_TO_LEFT;
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                            return LEFT_TO_RIGHT;
                        default:
                            break;
                    }
                    i += Character.charCount(cp);
                }
            }
            return LEFT_TO_RIGHT;
        }
    }

    String getText();

    void setText(String text);

    SkitchDomPoint getOrigin();

    void setOrigin(SkitchDomPoint origin);

    SkitchDomFont getFont();

    void setFont(SkitchDomFont font);

    TextStyle getTextStyle();

    void setTextStyle(TextStyle style);

    TextDirection getDirection();

    void setDirection(TextDirection direction);

    SkitchDomColor getFillColor();

    void setFillColor(SkitchDomColor color);

    SkitchDomColor getStrokeColor();

    void setStrokeColor(SkitchDomColor color);

    float getLineWidth();

    void setLineWidth(float width);
}

/*
 * Stores the state of one text node in plain fields behind the SkitchDomText getters and setters,
 * and hands itself to a visitor's text overload. The setters store whatever they are given, null
 * included. Only the text and the direction start with values. A text built with the no-argument
 * constructor therefore has empty text, left-to-right direction, a line width of zero, and a null
 * origin, font, style and colours until they are set.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

public class SkitchDomTextImpl extends SkitchDomNodeImpl implements SkitchDomText {
    /**
     * Starts empty rather than null. The parser also falls back to an empty string when the "text"
     * key is absent.
     */
    private String text = "";
    private SkitchDomPoint origin;
    private SkitchDomFont font;
    private TextStyle textStyle;
    /**
     * The parser replaces this default only when the JSON carries a "direction" key.
     */
    private TextDirection direction = TextDirection.LEFT_TO_RIGHT;
    private SkitchDomColor fillColor;
    private SkitchDomColor strokeColor;
    /**
     * Zero until set. The serializer writes it even when it is zero.
     */
    private float lineWidth;

    public SkitchDomTextImpl() {
        super(TYPE_TEXT);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        // Selects the SkitchDomText overload, where the rotator moves only the frame and origin
        // and the counter adds one text.
        visitor.execute(this);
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
    public SkitchDomPoint getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(SkitchDomPoint origin) {
        this.origin = origin;
    }

    @Override
    public SkitchDomFont getFont() {
        return font;
    }

    @Override
    public void setFont(SkitchDomFont font) {
        this.font = font;
    }

    @Override
    public TextStyle getTextStyle() {
        return textStyle;
    }

    @Override
    public void setTextStyle(TextStyle style) {
        this.textStyle = style;
    }

    @Override
    public TextDirection getDirection() {
        return direction;
    }

    @Override
    public void setDirection(TextDirection direction) {
        this.direction = direction;
    }

    @Override
    public SkitchDomColor getFillColor() {
        return fillColor;
    }

    @Override
    public void setFillColor(SkitchDomColor color) {
        this.fillColor = color;
    }

    @Override
    public SkitchDomColor getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(SkitchDomColor color) {
        this.strokeColor = color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }
}

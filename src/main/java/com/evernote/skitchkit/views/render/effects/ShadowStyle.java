package com.evernote.skitchkit.views.render.effects;

/** The drop shadow drawn under shapes and text: its colour, blur radius and vertical offset. */
public class ShadowStyle {
    private final int color;
    private final float blurRadius;
    private final float offsetY;

    public ShadowStyle(int color, float blurRadius, float offsetY) {
        this.color = color;
        this.blurRadius = blurRadius;
        this.offsetY = offsetY;
    }

    public int getColor() {
        return color;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getOffsetY() {
        return offsetY;
    }
}

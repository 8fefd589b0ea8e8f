/*
 * Base stamp model that holds the size, text, color and shadow constants shared by the stamp set,
 * and gives every instance its own random GUID when it is built, so stamps with the same name
 * still stay distinct.
 */
package com.evernote.p0.k.stamps;

import com.evernote.skitchkit.models.SkitchDomStampImpl;

import java.util.UUID;

public class BaseStamp extends SkitchDomStampImpl {

    public static final int ORIGINAL_RECT = 100;
    public static final int STAMP_HEIGHT = 52;
    public static final int STAMP_INNER_RADIUS = 20;
    public static final int CAP_BOX_WIDTH = 34;
    public static final float CAP_RADIUS = 15f;
    public static final int STROKE_WIDTH = 4;
    public static final int DEFAULT_STAMP_SIZE = 100;
    public static final int TEXT_HEIGHT = 40;
    public static final int MIN_LEFT_TEXT_THRESHOLD = 315;
    public static final float TEXT_TO_SHADE_RATIO = 0.55f;
    public static final int TEXT_STAMP_MARGIN_END = 5;
    public static final int MAX_LEFT_TEXT_THRESHOLD = 45;
    public static final float SMALL_MARGIN_FOR_ANDROID_SHADOW_BUG = 0.01f;
    public static final float FONT_SIZE = 20f;
    public static final float FONT_SPACING = 14f;

    public static final int TEXT_COLOR = 0xffffffff;

    /**
     * These are ARGB colors. Alpha 0xf2 is 242 of 255, about 95% opaque, and the circle shapes use
     * it. SHADOW_COLOR's 0xcc alpha is about 80% opaque.
     */
    public static final int SEMI_TRANSPARENT_WHITE = 0xf2ffffff;

    public static final int SHADOW_COLOR = 0xcc000000;
    public static final int SHADOW_RADIUS = 2;
    public static final int SHADOW_OFFSET_Y = 2;


    public BaseStamp() {
        super();
        setGuid(UUID.randomUUID());
    }


}

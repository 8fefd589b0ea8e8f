package com.evernote.skitchkit.views.render.text.renderers;

import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.render.effects.ShadowStyle;

import java.util.EnumMap;
import java.util.Map;

/** Hands out the text renderer for each text style; text without a style is drawn as bubble text. */
public class TextRendererSet {
    private final Map<SkitchDomText.TextStyle, TextRenderer> renderers = new EnumMap<>(SkitchDomText.TextStyle.class);

    public TextRendererSet() {
        for (SkitchDomText.TextStyle style : SkitchDomText.TextStyle.values()) {
            renderers.put(style, new TextRenderer(style));
        }
    }

    public TextRenderer getRenderer(SkitchDomText text) {
        SkitchDomText.TextStyle style = text.getTextStyle();
        return renderers.get(style != null ? style : SkitchDomText.TextStyle.BUBBLE_TEXT);
    }

    /** The shadow style text is drawn with, unless a renderer is given another one. */
    public void setFontSettings(ShadowStyle fontSettings) {
        for (TextRenderer r : renderers.values()) {
            r.setShadow(fontSettings, false);
        }
    }
}

/*
 * Builds an ordered list of font file paths under /system/fonts, with Roboto first, then the Droid
 * families and a few others. Every name passes through the overridden add, which prefixes the
 * directory.
 */
package com.evernote.skitchkit.views.render.pdf;

import java.util.ArrayList;

public class SystemFontList extends ArrayList<String> {

    /**
     * Fills the list with the 35 default fonts in priority order.
     */
    public SystemFontList() {
        super();
        addFontsInOrder();
    }

    /**
     * Each call appends the whole set again, since ArrayList keeps duplicates.
     */
    public void addFontsInOrder() {
        // this has the highest priority
        add("Roboto-Regular.ttf");
        add("Roboto-Bold.ttf");
        add("Roboto-Italic.ttf");
        add("Roboto-Condensed.ttf");
        add("Roboto-BoldCondensed.ttf");
        add("Roboto-BoldCondensedItalic.ttf");
        add("Roboto-BoldItalic.ttf");
        add("Roboto-CondensedItalic.ttf");
        add("DroidSans.ttf");
        add("DroidSans-Bold.ttf");
        add("DroidSansMono.ttf");
        add("DroidSansArmenian.ttf");
        add("DroidSansEthiopic-Bold.ttf");
        add("DroidSansEthiopic-Regular.ttf");
        add("DroidSansGeorgian.ttf");
        add("DroidSansHebrew-Bold.ttf");
        add("DroidSansHebrew-Regular.ttf");
        add("DroidSansJapanese.ttf");
        add("DroidSansThai.ttf");
        add("NanumGothic.ttf");
        add("DroidSansFallback.ttf");
        add("DroidSansFallbackLegacy.ttf");
        add("DroidSerif-Bold.ttf");
        add("DroidSerif-Italic.ttf");
        add("DroidSerif-BoldItalic.ttf");
        add("DroidKufi-Regular.ttf");
        add("DroidKufi-Bold.ttf");
        add("DroidNaskh-Regular.ttf");
        add("DroidNaskh-Bold.ttf");
        add("MTLc3m.ttf");
        add("MTLmr3m.ttf");
        add("AndroidClock.ttf");
        add("AndroidClock_Highlight.ttf");
        add("AndroidClock_Solid.ttf");
        add("Clockopia.ttf");
    }

    /**
     * Every add goes through here, including those in addFontsInOrder, so "DroidSans.ttf" is
     * stored as "/system/fonts/DroidSans.ttf"; null is refused with false and nothing is added.
     */
    @Override
    public boolean add(String s) {
        if (s == null) {
            return false;
        }
        return super.add("/system/fonts/" + s);
    }

    /**
     * Because super.add is called directly, a null argument is stored as a null entry rather than
     * refused.
     */
    public SystemFontList(String firstFont) {
        // the given path is added as is, ahead of the system fonts
        super.add(firstFont);
        addFontsInOrder();
    }
}

/*
 * Builds, once at class load, a read-only lookup from each ENML element name to the attribute
 * names it may carry. Every entry goes through put, which starts from COMMON, so each element
 * allows style, title, lang, xml:lang and dir on top of its own attributes. join puts the
 * CELL_ALIGN group in front of extra names for the table elements. An element not in the map has
 * no entry, and get returns null for it.
 */
package com.evernote.enml.validator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The elements that ENML2 allows, each with the attributes that its DTD gives it. */
final class EnmlSchema {

    /**
     * No instances; only the static map is used.
     */
    private EnmlSchema() {
    }

    /** Element name to its allowed attribute names. */
    static final Map<String, Set<String>> ALLOWED_ATTRIBUTES;

    /**
     * Added to every element by put.
     */
    private static final String[] COMMON = {"style", "title", "lang", "xml:lang", "dir"};
    /**
     * Shared by col, colgroup, tbody, thead, tfoot, tr, td and th.
     */
    private static final String[] CELL_ALIGN = {"align", "char", "charoff", "valign"};

    static {
        // Filled while mutable, then wrapped once at the end; a second put for the same tag would
        // replace the first set.
        Map<String, Set<String>> map = new HashMap<>();
        // Each of these gets only the COMMON attributes.
        for (String tag : new String[]{"abbr", "acronym", "address", "b", "big", "center", "cite", "code", "dd", "dfn",
                "dt", "em", "i", "kbd", "s", "samp", "small", "span", "strike", "strong", "sub", "sup", "tt", "u",
                "var", "xmp", "bdo"}) {
            put(map, tag);
        }
        put(map, "a", "charset", "type", "name", "href", "hreflang", "rel", "rev", "shape", "coords", "target");
        put(map, "area", "shape", "coords", "href", "nohref", "alt", "target");
        put(map, "blockquote", "cite");
        put(map, "q", "cite");
        put(map, "br", "clear");
        put(map, "caption", "align");
        // col ends up with align, char, charoff, valign, span and width, plus the five COMMON
        // names: eleven in all.
        put(map, "col", join(CELL_ALIGN, "span", "width"));
        put(map, "colgroup", join(CELL_ALIGN, "span", "width"));
        put(map, "del", "cite", "datetime");
        put(map, "ins", "cite", "datetime");
        put(map, "div", "align");
        put(map, "p", "align");
        // Produces h1 to h6, each allowing align.
        for (int level = 1; level <= 6; level++) {
            put(map, "h" + level, "align");
        }
        put(map, "dl", "compact");
        put(map, "font", "size", "color", "face");
        put(map, "hr", "align", "noshade", "size", "width");
        put(map, "img", "src", "alt", "name", "longdesc", "height", "width", "usemap", "ismap", "align", "border",
                "hspace", "vspace");
        put(map, "li", "type", "value");
        put(map, "map", "name");
        put(map, "ol", "type", "compact", "start");
        put(map, "ul", "type", "compact");
        put(map, "pre", "width", "xml:space");
        put(map, "table", "summary", "width", "border", "frame", "rules", "cellspacing", "cellpadding", "align", "bgcolor");
        // The array is passed directly as the varargs.
        put(map, "tbody", CELL_ALIGN);
        put(map, "thead", CELL_ALIGN);
        put(map, "tfoot", CELL_ALIGN);
        put(map, "tr", join(CELL_ALIGN, "bgcolor"));
        put(map, "td", join(CELL_ALIGN, "abbr", "axis", "headers", "scope", "rowspan", "colspan", "nowrap", "bgcolor",
                "width", "height"));
        put(map, "th", join(CELL_ALIGN, "abbr", "axis", "headers", "scope", "rowspan", "colspan", "nowrap", "bgcolor",
                "width", "height"));
        // The ENML-specific elements, the only ones with hash, hint, cipher or checked.
        put(map, "en-note", "bgcolor", "text");
        put(map, "en-media", "type", "hash", "height", "width", "usemap", "align", "border", "hspace", "vspace",
                "valign", "alt", "longdesc");
        put(map, "en-crypt", "hint", "cipher", "length");
        put(map, "en-todo", "checked");
        // The map and each set are read-only, so callers cannot change the schema.
        ALLOWED_ATTRIBUTES = Collections.unmodifiableMap(map);
    }

    private static void put(Map<String, Set<String>> map, String tag, String... attributes) {
        // A HashSet, so a name listed twice, or one already in COMMON, is kept once.
        Set<String> set = new HashSet<>(Arrays.asList(COMMON));
        set.addAll(Arrays.asList(attributes));
        map.put(tag, Collections.unmodifiableSet(set));
    }

    private static String[] join(String[] first, String... rest) {
        // copyOf pads with nulls that arraycopy then fills: 4 names plus 2 gives 6.
        String[] all = Arrays.copyOf(first, first.length + rest.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }
}

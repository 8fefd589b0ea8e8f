/*
 * Reads a card scan XML response with a pull parser and sorts each item element into one public
 * list per field type, while counting the orient attribute of every item. parse walks the root's
 * direct children: item elements are decoded from their attributes and an optional t child, and
 * any other element is skipped whole. After the walk, the most frequent orientation is stored in
 * orientation. Lists and counts are never cleared, so a second parse call on the same instance
 * adds to the earlier results; toString then prints every collected item and the orientation.
 */
package com.evernote.cardscan;

import android.annotation.SuppressLint;

import logging.core.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BizCardXmlParser {

    /**
     * One list per BizCardItemType, appended in document order; each holds only items whose
     * fldType mapped to that type.
     */
    public Collection<BizCardItem> nameItems = new ArrayList<>();
    public Collection<BizCardItem> emailItems = new ArrayList<>();
    public Collection<BizCardItem> phoneItems = new ArrayList<>();
    public Collection<BizCardItem> faxItems = new ArrayList<>();
    public Collection<BizCardItem> mobileItems = new ArrayList<>();
    public Collection<BizCardItem> titleItems = new ArrayList<>();
    public Collection<BizCardItem> companyItems = new ArrayList<>();
    public Collection<BizCardItem> urlItems = new ArrayList<>();
    public Collection<BizCardItem> webItems = new ArrayList<>();
    public Collection<BizCardItem> addressItems = new ArrayList<>();
    public Collection<BizCardItem> twitterItems = new ArrayList<>();

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> orientationCounts = new HashMap<>();
    /**
     * Most frequent orient value, or 0 when no item had an orient attribute; meaningful only after
     * parse returns.
     */
    public int orientation;
    public String label;

    /**
     * Expects a single root element whose children are items. It throws XmlPullParserException on
     * malformed XML or a missing root, and Integer.parseInt throws NumberFormatException when a
     * numeric attribute is not an integer.
     */
    public void parse(StringReader rawText) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(rawText);

        // Move from the start of the document to the root tag
        if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
            // Steps from START_DOCUMENT to the first tag, skipping whitespace before it.
            parser.nextTag();
        }
        // Fails fast unless the parser now stands on a start tag, whatever its name.
        parser.require(XmlPullParser.START_TAG, null, null);
        // nextTag yields the next child's start tag, or the root's end tag, which ends the loop;
        // it throws if non-whitespace text sits directly between children.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // Expect 'item' here; other tags are skipped.
            String nodeName = parser.getName();
            if (nodeName.equals("item")) {
                BizCardItem currentItem = new BizCardItem();

                // Figure out the parameters
                int count = parser.getAttributeCount();
                // Attributes may come in any order; a repeated name overwrites the earlier value,
                // and unknown names are only logged.
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    if (name.equals("x")) {
                        currentItem.xPos = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equals("y")) {
                        currentItem.yPos = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equals("w")) {
                        currentItem.width = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equals("h")) {
                        currentItem.height = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equals("orient")) {
                        currentItem.orient = Integer.parseInt(parser.getAttributeValue(i));
                        // Counts this orientation, e.g. three items with orient 0 and one with 90
                        // leave {0=3, 90=1}; items whose type later turns out unknown are still
                        // counted.
                        Integer orientKey = currentItem.orient;
                        Integer orientCount = orientationCounts.get(orientKey);
                        if (orientCount == null) {
                            orientCount = 0;
                        }
                        ++orientCount;
                        orientationCounts.put(orientKey, orientCount);
                    } else if (name.equals("fldType")) {
                        // Matching is exact and case-sensitive, so "Name" falls to the unknown
                        // branch and leaves type null.
                        final String itemType = parser.getAttributeValue(i);
                        if (itemType.equals("name")) {
                            currentItem.type = BizCardItem.BizCardItemType.NAME;
                        } else if (itemType.equals("email")) {
                            currentItem.type = BizCardItem.BizCardItemType.EMAIL;
                        } else if (itemType.equals("phone")) {
                            currentItem.type = BizCardItem.BizCardItemType.PHONE;
                        } else if (itemType.equals("fax")) {
                            currentItem.type = BizCardItem.BizCardItemType.FAX;
                        } else if (itemType.equals("mobile")) {
                            currentItem.type = BizCardItem.BizCardItemType.MOBILE;
                        } else if (itemType.equals("title")) {
                            currentItem.type = BizCardItem.BizCardItemType.TITLE;
                        } else if (itemType.equals("company")) {
                            currentItem.type = BizCardItem.BizCardItemType.COMPANY;
                        } else if (itemType.equals("url")) {
                            currentItem.type = BizCardItem.BizCardItemType.URL;
                        } else if (itemType.equals("web")) {
                            currentItem.type = BizCardItem.BizCardItemType.WEB;
                        } else if (itemType.equals("address")) {
                            currentItem.type = BizCardItem.BizCardItemType.ADDRESS;
                        } else if (itemType.equals("twitter")) {
                            currentItem.type = BizCardItem.BizCardItemType.TWITTER;
                        } else {
                            Logger.d("Unknown bizcard item type: " + itemType);
                        }
                    } else {
                        Logger.d("Unknown bizcard attribute: " + name);
                    }
                }

                // Get inner text of the <item>...</item> element
                // <t w='100'>item value</t>
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    // Only a t child supplies weight and value; an empty <item/> gives END_TAG
                    // here and keeps value null and weight 0.
                    if (parser.getName().equals("t")) {

                        count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            if (parser.getAttributeName(i).equals("w")) {
                                // The t element's w attribute becomes weight, unlike the item's w,
                                // which became width.
                                currentItem.weight = Integer.parseInt(parser.getAttributeValue(i));
                            }
                        }

                        // <t>value goes here</t>
                        currentItem.value = parser.nextText();
                    }

                    // nextText leaves the parser on </t>, so this nextTag steps to </item>,
                    // letting the outer loop's nextTag reach the next sibling.
                    parser.nextTag();
                }

                // Depending on the type, add to the relevant field
                if (currentItem.type != null) {
                    // Items with a null type skip this switch and are discarded, after their
                    // orient was already counted.
                    switch (currentItem.type) {
                        case NAME:
                            nameItems.add(currentItem);
                            break;
                        case EMAIL:
                            emailItems.add(currentItem);
                            break;
                        case PHONE:
                            phoneItems.add(currentItem);
                            break;
                        case FAX:
                            faxItems.add(currentItem);
                            break;
                        case MOBILE:
                            mobileItems.add(currentItem);
                            break;
                        case TITLE:
                            titleItems.add(currentItem);
                            break;
                        case COMPANY:
                            companyItems.add(currentItem);
                            break;
                        case URL:
                            urlItems.add(currentItem);
                            break;
                        case WEB:
                            webItems.add(currentItem);
                            break;
                        case ADDRESS:
                            addressItems.add(currentItem);
                            break;
                        case TWITTER:
                            twitterItems.add(currentItem);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Logger.d("Can't recognized tag: " + nodeName);
                // Skips the whole unknown subtree by counting open elements. For example,
                // <foo><bar/></foo> goes 1→2→1→0 and stops on </foo>, so the outer nextTag
                // continues with the next sibling.
                int depth = 1;
                parser.require(XmlPullParser.START_TAG, null, null);
                while (depth > 0) {
                    switch (parser.next()) {
                        case XmlPullParser.END_TAG:
                            --depth;
                            break;
                        case XmlPullParser.START_TAG:
                            ++depth;
                            break;
                    }
                }
            }
        }

        // Assume that the most common image orientation is what the doc is
        orientation = 0;
        // Picks the key with the highest count; every count is at least 1 and maxKeyCount starts
        // at 0, so the first key seen always becomes the initial candidate.
        if (!orientationCounts.isEmpty()) {
            Integer maxKey = 0;
            Integer maxKeyCount = 0;
            Iterator<Integer> keys = orientationCounts.keySet().iterator();
            while (keys.hasNext()) {
                Integer key = keys.next();
                Integer keyCount = orientationCounts.get(key);
                // Strict < keeps the first of tied keys, and HashMap iteration order is
                // unspecified, so a tie such as {0=2, 90=2} may yield either value.
                if (maxKeyCount < keyCount) {
                    maxKey = key;
                    maxKeyCount = keyCount;
                }
            }

            orientation = maxKey;
        }
    }

    @Override
    public String toString() {
        // Prints items grouped by type, one per line; mobile items come before fax items here,
        // unlike the field declaration order.
        StringBuilder sb = new StringBuilder();

        for (BizCardItem item : nameItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : emailItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : phoneItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : mobileItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : faxItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : titleItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : companyItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : urlItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : webItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : addressItems) {
            sb.append(item.toString());
            sb.append('\n');
        }
        for (BizCardItem item : twitterItems) {
            sb.append(item.toString());
            sb.append('\n');
        }

        // The closing orient line has no trailing newline.
        sb.append(new StringBuilder("orient: ").append(orientation).toString());

        return sb.toString();
    }
}

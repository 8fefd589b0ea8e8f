/*
 * Writes the attributes of an image resource tag during ENML rendering. It looks up the resource
 * through the resolver, which it casts to ResourceCatalog, so the renderer only works with that
 * resolver. It writes, in order, a computed class, then width and height only when the image fits
 * the size limit, then hash and type, then every other attribute not already handled. A tag whose
 * resource is unknown gets no attributes at all.
 */
package com.evernote.render;

import com.evernote.database.type.Resource;
import com.evernote.enml.AttachmentInfoProvider;
import com.evernote.enml.BaseEnmlRenderer;
import com.evernote.enml.ResourceResolver;
import com.evernote.enml.HtmlMarkupWriter;
import com.evernote.enml.ViewSize;
import com.evernote.logging.tagged.TaggedLogger;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageResourceWriter extends BaseEnmlRenderer {
    /**
     * Hash and type are written in their own step, ahead of the general pass.
     */
    private static Set<String> baseAttributes = new HashSet();
    private static final TaggedLogger logger = TaggedLogger.forClass(ImageResourceWriter.class);
    /**
     * These names are excluded from the final copy pass because earlier steps handle them or
     * deliberately drop them.
     */
    private static Set<String> skippedAttributes = new HashSet();
    protected final ViewSize sizeLimit;

    static {
        baseAttributes.add("hash");
        baseAttributes.add("type");
        skippedAttributes.add("class");
        skippedAttributes.addAll(baseAttributes);
        skippedAttributes.add("width");
        skippedAttributes.add("height");
    }

    public ImageResourceWriter(ResourceResolver resourceResolver, AttachmentInfoProvider translator, ViewSize sizeLimit) {
        super(resourceResolver, translator);
        this.sizeLimit = sizeLimit;
    }

    @Override
    protected void writeAttributes(Writer writer, String tag, List<String> originalAttributeOrder, Map<String, String> attributes, String className) throws IOException {
        logger.debug("writeImageResourceTagAttributes()", null);
        HtmlMarkupWriter attrWriter = new HtmlMarkupWriter(writer);
        Set<String> skipped = skippedAttributes;
        // The tag value is used as the resource's hex hash key.
        Resource resource = ((ResourceCatalog) resourceResolver).getResource(tag);
        if (resource == null) {
            return;
        }
        String imageClass;
        if (resource.inkSignature == null) {
            imageClass = "pretty-img long-clickable";
        } else {
            imageClass = "ink-img";
        }
        if (className == null || className.length() <= 0) {
            attrWriter.addAttribute("class", imageClass);
        } else {
            // Removes any existing "long-clickable" so that only non-ink images carry it. For
            // example "note long-clickable" on an ink resource becomes "note  ink-img".
            attrWriter.addAttribute("class", className.replace("long-clickable", "") + " " + imageClass);
        }
        ViewSize imageSize = ((ResourceCatalog) getResourceResolver()).getImageSize(tag);
        // Explicit dimensions are only passed through when the image fits the size limit.
        if (this.sizeLimit != null && this.sizeLimit.fits(imageSize)) {
            if (attributes.containsKey("width")) {
                attrWriter.addAttribute("width", (String) attributes.get("width"));
            }
            if (attributes.containsKey("height")) {
                attrWriter.addAttribute("height", (String) attributes.get("height"));
            }
        }
        for (String name : baseAttributes) {
            if (attributes.containsKey(name)) {
                attrWriter.addAttribute(name, (String) attributes.get(name));
            }
        }
        // Remaining attributes follow the map's iteration order, not originalAttributeOrder.
        for (Map.Entry<String, String> attr : attributes.entrySet()) {
            if (!skipped.contains(attr.getKey())) {
                attrWriter.addAttribute((String) attr.getKey(), (String) attr.getValue());
            }
        }
    }
}

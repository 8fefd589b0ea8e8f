/*
 * Shrinks images so they fit a bounding box, by overriding the attribute-writing hook of
 * BaseEnmlRenderer. It passes a null attachment helper, so attachments render without icons or
 * descriptions and to-dos without src. When scaleImages is set, the note's own width and height
 * are always dropped, and new ones are written only if the stored image size is known and does not
 * fit. Hash and type are never copied to the tag.
 */
package com.evernote.enml;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.evernote.render.ResourceCatalog;

/**
 * A specialization of BaseEnmlRenderer that sizes the images inline
 * to fit within a particular sized bounding box.
 */
public class ImageSizingRenderer extends BaseEnmlRenderer {

    // Whether to scale images, and the largest image size that we will allow
    protected final boolean scaleImages;
    protected final ViewSize maxBounds;

    public ImageSizingRenderer(boolean scaleImages, ViewSize maxBounds, ResourceResolver resourceResolver) {
        super(resourceResolver, null);
        this.scaleImages = scaleImages;
        this.maxBounds = maxBounds;
    }


    /**
     * Shared by every instance and filled once in the static block. The image set is the common
     * set plus width and height.
     */
    private static Set<String> commonSkipAttributes = new HashSet<>();
    private static Set<String> imageSkipAttributes = new HashSet<>();
    static {
        commonSkipAttributes.add("hash");
        commonSkipAttributes.add("type");

        imageSkipAttributes.addAll(commonSkipAttributes);
        imageSkipAttributes.add("width");
        imageSkipAttributes.add("height");

    }


    /**
     * Make sure that any attributes with discrete width/hieght are
     * less (or equal) to the max window size.
     */
    @Override
    protected void writeAttributes(Writer out, String hash, List<String> classes,
                                   Map<String, String> attributes, String extraClasses) throws IOException {
        HtmlMarkupWriter markup = new HtmlMarkupWriter(out);
        Set<String> skipAttributes = commonSkipAttributes;
        if (scaleImages) {
            skipAttributes = imageSkipAttributes;

            ViewSize imageSize = ((ResourceCatalog) resourceResolver).getImageSize(hash);
            // With an unknown size, or an image that already fits, no width or height is written
            // at all, while the original ones are still skipped.
            if (imageSize != null && !maxBounds.fits(imageSize)) {
                // The longest side is scaled to the shorter bound. For bounds 800x600 and an image
                // 1600x1200, max is 600, s is 1600, the scale is 0.375, and the result is 600x450.
                double max = (double) Math.min(maxBounds.width, maxBounds.height);
                int s = Math.max(imageSize.width, imageSize.height);
                double scale = max / s;
                // The casts truncate, so a scaled side of 449.9 becomes 449.
                int scaledWidth = (int) (((double) imageSize.width) * scale);
                int scaledHeight = (int) (((double) imageSize.height) * scale);

                HtmlMarkupWriter.writeAttribute(markup.output, "width", Long.toString(scaledWidth), true);
                HtmlMarkupWriter.writeAttribute(markup.output, "height", Long.toString(scaledHeight), true);
            }
        }

        if (extraClasses != null && extraClasses.length() > 0) {
            HtmlMarkupWriter.writeAttribute(out, "class", extraClasses, true);
        }

        // Whatever attributes remain are written through HtmlMarkupWriter after the sizing and
        // class attributes.
        for (Map.Entry<String, String> attrEntry : attributes.entrySet()) {
            if (!skipAttributes.contains(attrEntry.getKey())) {
                markup.addAttribute(attrEntry.getKey(), attrEntry.getValue());
            }
        }
    }
}

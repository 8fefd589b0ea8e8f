package com.evernote.enml;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.evernote.render.AttachmentIcons;
import com.evernote.render.ResourceCatalog;

public class BaseEnmlRenderer implements NoteRenderParams {

    /**
     * The context from which this renderer gets resource info and URL's
     */
    protected final ResourceResolver resourceResolver;

    /**
     * Collect the resource hashes that we have used.
     */
    protected Set<String> usedHashes = new HashSet<String>();

    /**
     * Counter used to give each to-do in this note its own name.
     */
    protected int todoCount = 0;

    // Represent the list of imgs
    protected ArrayList<String> mediaList = new ArrayList<String>();

    // Attachment icon helper
    protected final AttachmentInfoProvider attachmentHelper;

    /**
     * attachmentHelper may be null. In that case attachments get no type icon, description or
     * action icons, and to-do images get no src.
     */
    public BaseEnmlRenderer(ResourceResolver resourceResolver, AttachmentInfoProvider attachmentHelper) {
        this.resourceResolver = resourceResolver;
        this.attachmentHelper = attachmentHelper;
    }

    /**
     * Generate the appopriate rendering for an attachment based on it's type and
     * name.
     */
    private void renderAttachment(Writer out, String hash, Map<String, String> attributes, List<String> classNames) throws IOException {
        // Resolving also records the hash in usedHashes, even when the URI comes back null or
        // empty and nothing is written.
        String resourceUri = resolveUrl(hash, Collections.<String>emptyList());
        if (resourceUri == null || resourceUri.length() == 0) {
            return;
        }

        String mimeType = attributes.get("type");
        String specificIconUri = null;
        String[] description = null;
        String[] iconAnchors = null;
        // The resolver and the helper are cast to ResourceCatalog and AttachmentIcons here, so
        // they must be of those types whenever the helper is set, or a ClassCastException is
        // thrown.
        if (this.attachmentHelper != null) {
            specificIconUri = AttachmentIcons.getAttachmentIconUri(mimeType);
            String filename = ((ResourceCatalog) this.resourceResolver).getFileName(hash);
            description = ((AttachmentIcons) this.attachmentHelper).getAttachmentDescription(mimeType, hash, filename);

            ArrayList<String> icons = new ArrayList<String>();
            // The fixed overflow icon is added only when the MIME type is non-empty, so
            // iconAnchors ends up with zero or one entry.
            if (mimeType != null && mimeType.length() > 0) {
                icons.add("content://com.obnevio.voicenote.yinxiangprovider/overflowicon");
            }

            iconAnchors = (String[]) icons.toArray(new String[icons.size()]);
        }

        if (resourceUri.length() != 0) {
            String type = attributes.get("type");

            // The outer div carries the resource URI in src and the hash in name, and it wraps the
            // icon cell, the text cell, the action cells and a padding cell, in that order.
            HtmlMarkupWriter markup = new HtmlMarkupWriter(out);
            markup.output.append('<').append("div");
            HtmlMarkupWriter.writeAttribute(markup.output, "class", "pretty-attachment long-clickable en-media", true);
            HtmlMarkupWriter.writeAttribute(markup.output, "src", resourceUri, true);
            HtmlMarkupWriter.writeAttribute(markup.output, "name", hash, true);
            markup.closeStartTag();

            // Do we have an icon to show?
            if (specificIconUri != null) {
                // The icon cell's class gets the resolver's icon type for the MIME type appended,
                // or nothing when that type is null.
                markup.output.append('<').append("div");
                String iconType = ((ResourceCatalog) this.resourceResolver).getIconType(type);
                markup.writeClass((new StringBuilder()).append("attachment-cell attachment-icon ").append(iconType != null ? iconType : "").toString());
                HtmlMarkupWriter.writeAttribute(markup.output, "align", "center", true);
                markup.closeStartTag();
                markup.output.append('<').append("img");
                HtmlMarkupWriter.writeAttribute(markup.output, "src", specificIconUri, true);
                HtmlMarkupWriter.writeAttribute(markup.output, "class", "icon-dimen", true);
                markup.closeEmptyTag();
                markup.endTag("div");
            }

            markup.output.append('<').append("div");
            HtmlMarkupWriter.writeAttribute(markup.output, "class", "attachment-cell-right", true);
            markup.closeStartTag();
            // With no description from the helper, the file name becomes the only line of text.
            String as[];
            if (description == null || description.length == 0) {
                as = (new String[] { ((ResourceCatalog) this.resourceResolver).getFileName(hash) });
            } else {
                as = description;
            }
            int length = as.length;
            // The flag puts a br element between lines but not before the first one, so ["a.pdf",
            // "2 MB"] gives a.pdf, br, 2 MB.
            boolean flag = true;
            for (int i = 0; i < length; i++) {
                String string = as[i];
                if (flag) {
                    flag = false;
                } else {
                    markup.output.append('<').append("br");
                    markup.closeEmptyTag();
                }
                HtmlMarkupWriter.writeEscaped(markup.output, string);
            }
            markup.endTag("div");

            // Each anchor becomes a clickable cell whose onClick navigates to the resource URI
            // with ?action=<encoded anchor>. A divider goes between cells, not after the last one,
            // so three anchors would give two dividers.
            if (iconAnchors != null) {
                for (int i = 0; i < iconAnchors.length; i++) {
                    markup.output.append('<').append("div");
                    HtmlMarkupWriter.writeAttribute(markup.output, "class", "attachment-cell attachment-icon short-clickable long-clickable en-media", true);
                    // URLEncoder encodes ':' and '/' in the anchor URI as %3A and %2F, so the
                    // whole URI fits in a single query value.
                    HtmlMarkupWriter.writeAttribute(markup.output, "onClick", "window.location.href='" + resourceUri + "?action=" + URLEncoder.encode(iconAnchors[i], "UTF-8") + "';", true);
                    HtmlMarkupWriter.writeAttribute(markup.output, "align", "center", true);
                    markup.closeStartTag();
                    markup.output.append('<').append("img");
                    HtmlMarkupWriter.writeAttribute(markup.output, "src", iconAnchors[i], true);
                    HtmlMarkupWriter.writeAttribute(markup.output, "class", "icon-dimen", true);
                    markup.closeEmptyTag();
                    markup.endTag("div");
                    if (i < iconAnchors.length - 1) {
                        markup.output.append('<').append("div");
                        HtmlMarkupWriter.writeAttribute(markup.output, "class", "divider", true);
                        markup.closeStartTag();
                        markup.endTag("div");
                    }
                }
            }

            // An empty padding div goes last, and then the outer div is closed.
            markup.output.append('<').append("div");
            HtmlMarkupWriter.writeAttribute(markup.output, "class", "attachment-padding", true);
            markup.closeStartTag();
            markup.endTag("div");
            markup.endTag("div");
        }
    }

    @Override
    public void renderTodo(Writer out, Map<String, String> attributes) throws IOException {
        HtmlMarkupWriter markup = new HtmlMarkupWriter(out);
        markup.output.append('<').append("img");
        HtmlMarkupWriter.writeAttribute(markup.output, "name", (new StringBuilder()).
                append("todo-").append(todoCount).toString(), true);
        todoCount = todoCount + 1;
        // Only the exact string "true" marks a to-do as checked. "TRUE" or a missing attribute
        // renders as unchecked.
        if ("true".equals(attributes.get("checked"))) {
            HtmlMarkupWriter.writeAttribute(markup.output, "class", "en-todo-checked", true);
            if (this.attachmentHelper != null) {
                HtmlMarkupWriter.writeAttribute(markup.output, "src", AttachmentIcons.getAttachmentIconUri("en-todo/checked"), true);
            }
        } else {
            HtmlMarkupWriter.writeAttribute(markup.output, "class", "en-todo-unchecked", true);
            if (this.attachmentHelper != null) {
                HtmlMarkupWriter.writeAttribute(markup.output, "src", AttachmentIcons.getAttachmentIconUri("en-todo/unchecked"), true);
            }
        }
        markup.closeEmptyTag();
    }

    public ResourceResolver getResourceResolver() {
        return resourceResolver;
    }

    /**
     * Returns the live list, so the caller sees later additions and any change it makes affects
     * this renderer.
     */
    public ArrayList<String> getMediaList() {
        return mediaList;
    }

    /**
     * The hash is recorded before the lookup, so it counts as used even if no URI is found. The
     * third lookup argument is always null here.
     */
    protected String resolveUrl(String hash, List<String> classes) {
        usedHashes.add(hash);
        return ((ResourceCatalog) resourceResolver).getResourceUri(hash, classes, null);
    }

    /**
     * Writes directly to out, not through HtmlMarkupWriter, and the button text is always eight
     * bullet entities, whatever the content.
     */
    public void renderCryptButton(Writer out, String content, String hint, String cipher) throws IOException {

        // remove all invisible characters from the content, basically spaces, withspaces
        // and all unicode control/whitespace (c,z)
        content = content.replaceAll("[\\p{C}\\p{Z}]", "");

        out.append("<button");
        HtmlMarkupWriter.writeAttribute(out, "name", "en-crypt", true);
        HtmlMarkupWriter.writeAttribute(out, "title", hint, true);
        HtmlMarkupWriter.writeAttribute(out, "alt", content, true);
        HtmlMarkupWriter.writeAttribute(out, "cipher", cipher, true);
        out.append(">&bull;&bull;&bull;&bull;&bull;&bull;&bull;&bull;</button>");
    }

    // Let's write the Image
    protected void renderImage(Writer out, String theHash, Map<String, String> attributes, List<String> classes)
            throws IOException {
        String mimeType = attributes.get("type");

        String extraClass;
        HtmlMarkupWriter markup = new HtmlMarkupWriter(out);
        markup.output.append('<').append("img");

        // The src attribute is written before name, so its position in the tag does not depend on
        // the subclass hook below.
        String url = resolveUrl(theHash, classes);
        HtmlMarkupWriter.writeAttribute(markup.output, "src", url, true);
        // The hash is appended on every image render, so an image that appears twice in a note is
        // listed twice.
        mediaList.add(theHash);
        HtmlMarkupWriter.writeAttribute(markup.output, "name", theHash, true);

        // Ink gets a mime attribute and no extra class. Every other image type gets the
        // long-clickable en-media classes.
        if (!"application/vnd.evernote.ink".equalsIgnoreCase(mimeType)) {
            extraClass = "long-clickable en-media";
        } else {
            HtmlMarkupWriter.writeAttribute(markup.output, "mime", mimeType, true);
            extraClass = null;
        }
        // This call is the hook where subclasses decide which of the source attributes reach the
        // img tag.
        writeAttributes(out, theHash, classes, attributes, extraClass);
        markup.closeEmptyTag();
        usedHashes.add(theHash);
    }

    /**
     * The base version copies every source attribute, hash and type included, and then adds class
     * only when extraClasses is non-empty.
     */
    protected void writeAttributes(Writer out, String hash, List<String> classes, Map<String, String> attributes, String extraClasses)
            throws IOException {
        HtmlMarkupWriter.writeAttributes(out, attributes);
        if (extraClasses != null && extraClasses.length() > 0) {
            HtmlMarkupWriter.writeAttribute(out, "class", extraClasses, true);
        }
    }

    public void renderMedia(Writer out, Map<String, String> attributes, List<String> classes) throws IOException {
        // The hash is lowercased so the same resource always resolves and is recorded under one
        // key, whatever case the note used.
        String hash = attributes.get("hash").toLowerCase();
        String type = attributes.get("type");

        // The image/ prefix check is case-sensitive, while the ink check ignores case. Audio,
        // video and every other type all fall through to the attachment block.
        if (type.startsWith("image/")) {
            renderImage(out, hash, attributes, classes);
        } else if (type.equalsIgnoreCase("application/vnd.evernote.ink")) {
            renderImage(out, hash, attributes, classes);
        } else if (type.startsWith("audio/")) {
            renderAttachment(out, hash, attributes, classes);
        } else if (type.startsWith("video/")) {
            renderAttachment(out, hash, attributes, classes);
        } else {
            renderAttachment(out, hash, attributes, classes);
        }
    }

}

/*
 * Keeps one ink page as an ordered list of layers, together with its name, size, blank date and
 * pen-kit flag, and reads and writes it as InkML-style XML. The constructor parses through the
 * inner handler and then drops any layers left empty. Edits go through insertLayerAt, removeLayer,
 * replaceLayer, pasteTransformed and applyChanges. While a transaction is open, each of them puts
 * a reverse change record at the front of transactionChanges, so the list runs latest first.
 * endTransaction hands those records out, with the resource ids that are no longer present, and
 * undoTransaction applies them. Pen-kit pages differ: instead of layers, their trace group carries
 * a file's bytes as base64, and isEmpty for them is based on traceGroupMarks.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.xml.InkRenderable;
import com.evernote.eninkcontrol.xml.InkXmlHandler;
import com.evernote.logging.tagged.TaggedLogger;
import app.text.TextHelpers;

public class InkPage implements InkRenderable, DrawItem.Owner {
    //
    // page context data
    //
    protected String pageName;
    protected File file;

    // time of the page's blank state, 0 if not set
    protected long blankDate;
    protected PUSizeF size;

    /**
     * Written out as the version attribute. On reading, version 2 from this writer's source id
     * triggers a rescale.
     */
    private int version = 3;

    /**
     * Resource ids of layers removed or replaced during the current transaction. It is created by
     * beginTransaction2 and cleared by undoTransaction, or by endTransaction when that is given an
     * output set.
     */
    private Set<String> removedNames;

    //
    // layers
    //
    protected List<DrawItem> layers = new ArrayList<>();
    /**
     * Gets one entry for each pen-kit trace group read. For pen-kit pages, an empty list is what
     * makes isEmpty true.
     */
    protected List<Integer> traceGroupMarks = new ArrayList<>();

    //
    // state
    //
    private boolean dirty;

    protected boolean isDirty() { return dirty; }

    // reverse changes of the active transaction, latest first;
    // record types: 1 insert, 2 remove, 3 replace, 4 set elements
    private List<ChangeRecord> transactionChanges;
    private boolean inTransaction = false;

    protected boolean isInTransaction() { return inTransaction; }

    /**
     * A new page gets a random UUID as its name and its own copy of the size. Its blank date is
     * stamped because it starts empty.
     */
    protected InkPage(PUSizeF aContentSize) {

        pageName = UUID.randomUUID().toString();
        size = new PUSizeF(aContentSize);
        stampBlankDate();
    }

    public InkPage(XMLReader reader, InputStream stream, File file) throws SAXException {

        this.file = file;

        // clear all drawing data
        layers.clear();

        // The handler's reference is not kept, so the parse below can reach it only through the
        // reader it is given here.
        new PageXmlHandler(reader, null, null);

        // prepare xml for parsing
        try {

            InputSource is = new InputSource(stream);
            reader.parse(is);

        } catch (IOException ex) {

            throw new SAXException("PUPage: IOException on getting InputSource");

        }

        // if we get empty layer - remove this group
        int i = layers.size();
        // Walks from the end so that removing an empty layer does not shift the layers not yet
        // checked.
        while (--i >= 0) {

            DrawItem layer = layers.get(i);

            if (layer.isEmpty()) {
                layers.remove(i);
            }
        }
    }

    /**
     * Clears each layer's dirty flag. replaceLayer skips layers already flagged, so this lets
     * every layer be recorded again in the next transaction.
     */
    private void resetLayerFlags() {
        for (DrawItem itemGroup : layers) {
            itemGroup.dirty = false;
        }
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {

        serializer.startTag("", "ink");

        // known ns url
        serializer.attribute("", "xmlns", "http://www.w3.org/2003/InkML");
        serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.attribute("", "xsi:schemaLocation", "http://www.w3.org/TR/2011/REC-InkML-20110920/inkml.xsd");

        // our custom ns
        serializer.attribute("", "xmlns:enink", "http://www.evernote.com/2013/InkNote");

        // context definition
        serializer.startTag("", "context");

        // write page params
        serializer.attribute("", "enink:name", pageName);

        // write "penKit" flag
        serializer.attribute("", "enink:penKit", String.valueOf(penKit));
        serializer.attribute("", "enink:version", Integer.toString(version));

        // size params are stored as int values multiplied by 100
        serializer.attribute("", "enink:sizeWidth", Integer.toString((int)(size.x * 100.0f)));
        serializer.attribute("", "enink:sizeHeight", Integer.toString((int)(size.y * 100.0f)));

        // blank date of page, if set
        if (blankDate != 0) {
            serializer.attribute("", "enink:blankdate", Long.toString(blankDate));
        }

        // -- ink source with trace format and active area
        serializer.startTag("", "inkSource");
        // The source id that the version-2 check in endDocument compares against.
        serializer.attribute("", "xml:id", "evernote-android");

        serializer.startTag("", "traceFormat");

        serializer.startTag("", "channel");
        serializer.attribute("", "name", "X");
        serializer.attribute("", "type", "decimal");
        serializer.endTag("", "channel");

        serializer.startTag("", "channel");
        serializer.attribute("", "name", "Y");
        serializer.attribute("", "type", "decimal");
        serializer.endTag("", "channel");

        serializer.startTag("", "channel");
        serializer.attribute("", "name", "W");
        serializer.attribute("", "type", "decimal");
        serializer.endTag("", "channel");

        serializer.endTag("", "traceFormat");

        serializer.startTag("", "activeArea");
        serializer.attribute("", "width", Float.toString(size.x));
        serializer.attribute("", "height", Float.toString(size.y));
        serializer.endTag("", "activeArea");

        serializer.endTag("", "inkSource");
        //

        serializer.endTag("", "context");

        // write layers
        serializer.startTag("", "traceGroup");

        // Pen-kit pages with an existing file write that file's bytes as base64 text in place of
        // the layers. The reading handler decodes that text back into the file.
        if (penKit && (file != null) && file.exists()) {

            // get file as base64
            String strBase64 = null;
            try {

                FileInputStream stream = new FileInputStream(file);

                int len = stream.available();
                byte[] buffer = new byte[len];

                stream.read(buffer);

                stream.close();
                // If reading the file fails, strBase64 stays null and that value is passed to
                // serializer.text.
                strBase64 = Base64.encodeToString(buffer, Base64.DEFAULT);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // write as TEXT field
            serializer.text(strBase64);

        } else {

            // Layers are written in list order, each through its own writeXml.
            for (DrawItem layer : layers) {
                layer.writeXml(serializer);
            }
        }

        serializer.endTag("", "traceGroup");
        serializer.endTag("", "ink");
    }

    class PageXmlHandler extends InkXmlHandler {

        int inkVersion = -1;
        String sourceId = null;

        /**
         * Collects the base64 text of a pen-kit trace group across several characters calls until
         * endElement decodes it.
         */
        private StringBuffer traceBuffer = new StringBuffer();
        private String currentTag;

        public PageXmlHandler(XMLReader reader, ContentHandler parent, String tag) {
            super(reader, parent, tag);
        }

        @Override
        public void startDocument() throws SAXException {}

        @Override
        public void endDocument() throws SAXException {

            // Version 2 pages from this writer's source are scaled by the page width over 2000.
            // For example, a page 1000 wide scales every layer by 0.5.
            if ((inkVersion == 2) && ("evernote-android".equals(sourceId))) {

                // android ver#2 used 2000px as max width

                TaggedLogger.verbose("============= convert old version (2) to next (3) ");

                // so, we rescale all items relative to the page width

                float convK = size.x / 2000.f;

                for (DrawItem item : layers) {
                    item.scale(convK);
                }
            }
        }

        @Override
        public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {

            // The context element sets the name, pen-kit flag, version, size and blank date. It
            // has to come before traceGroup, because penKit chooses how the trace group is read.
            if ("context".equals(localName)) {

                pageName = EInkGlHelper.getStringAttribute(attributes, "http://www.evernote.com/2013/InkNote", "name");

                // get flag "penKit"
                try {
                    String param = "penKit";
                    String strVal = attributes.getValue("http://www.evernote.com/2013/InkNote", param);

                    // A missing penKit attribute is logged through the catch below. penKit keeps
                    // its current value, which is false on a freshly constructed page.
                    if (strVal == null) {
                        throw new SAXException(
                                String.format("SAXHelper: boolean named '%s' not found ", param));
                    }

                    penKit = Boolean.parseBoolean(strVal);

                } catch (Exception e) {
                    TaggedLogger.Companion.info(TextHelpers.appendExceptionMessage(e, TextHelpers.newBuilderWith("PUPage e = ")));
                }

                inkVersion = EInkGlHelper.getIntAttribute(attributes, "http://www.evernote.com/2013/InkNote", "version");

                int itemX = EInkGlHelper.getIntAttribute(attributes, "http://www.evernote.com/2013/InkNote", "sizeWidth");
                int itemY = EInkGlHelper.getIntAttribute(attributes, "http://www.evernote.com/2013/InkNote", "sizeHeight");

                // Reverses the ×100 storage: 61250 becomes 612.5.
                size = new PUSizeF(itemX / 100.f, itemY / 100.f);

                // set blank date, or zero when absent
                String strBlankDate = attributes.getValue("http://www.evernote.com/2013/InkNote", "blankdate");
                long blankDate = 0;

                if (strBlankDate != null) {
                    try {
                        // A value that does not parse leaves the blank date at 0, the same as when
                        // it is absent.
                        blankDate = Long.parseLong(strBlankDate);
                    } catch (NumberFormatException ignored) {}
                }

                InkPage.this.blankDate = blankDate;

            } else if ("inkSource".equals(localName)) {

                sourceId = EInkGlHelper.getStringAttribute(attributes, null, "id");

            } else if ("traceGroup".equals(localName)) {

                // pen kit pages keep raw base64 data instead of item groups
                if (penKit) {

                    // Starts a new buffer for this trace group's base64 text and adds a mark so
                    // the page no longer counts as empty.
                    traceBuffer = new StringBuffer();

                    currentTag = localName;
                    traceGroupMarks.add(1);

                } else {

                    // Non-pen-kit trace groups become layers, built from the reader with this
                    // handler as parent and owned by this page.
                    DrawItem group = new DrawGroup(reader, this, localName, name, attributes);
                    group.owner = InkPage.this;
                    layers.add(group);
                }
            }
        }

        @Override
        public void characters(char[] chars, int start, int length) throws SAXException
        {
            if ("traceGroup".equals(currentTag) && (penKit)) {

                String text = new String(chars, start, length);
                traceBuffer.append(text);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qname)
                throws SAXException {

            if ("traceGroup".equals(localName) && (penKit)) {

                // store decoded data into the page file
                byte[] data = Base64.decode(traceBuffer.toString(), Base64.DEFAULT);
                try {
                    FileOutputStream stream = new FileOutputStream(file);
                    stream.write(data, 0, data.length);
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records a type 3 record with a stroke-reference copy of the layer at its current index, so
     * undoing puts that copy back. Outside a transaction no record is kept.
     */
    public void replaceLayer(DrawItem drawItem) {
        // a layer already changed in this transaction needs no new record
        DrawGroup layer = (DrawGroup) drawItem;
        if (layer.dirty) return;

        // save referenced strokes of the current state
        int index = layers.indexOf(drawItem);
        DrawItem clone = DrawItem.copy(drawItem, DrawItem.CopyMode.copyStrokeRefs);
        ChangeRecord changeRecord = new ChangeRecord(3, clone, index, null, false);

        // if active transaction - store initial state of layer
        if (transactionChanges != null) {
            transactionChanges.add(0, changeRecord);
        }
    }

    @Override
    public String toString() {

        StringBuffer builder = new StringBuffer();

        builder.append(String.format(Locale.US, "<%s: ; %d layers", InkPage.class.getName(), layers.size()));

        if (layers.size() > 0) {
            for (DrawItem layer : layers) {
                builder.append(String.format("\n\t%s", layer.toString()));
            }
            builder.append("\n");
        }

        builder.append(">");
        return builder.toString();
    }

    /**
     * Inserts a new empty layer owned by this page. Inside a transaction, the record made by
     * ChangeRecord.forIndex(index) is stored as the reverse of this insert.
     */
    protected DrawItem insertLayerAt(int index) {

        DrawItem layer = new DrawGroup();
        layer.owner = this;
        layers.add(index, layer);

        ChangeRecord changeRecord = ChangeRecord.forIndex(index);
        if (transactionChanges != null) {
            transactionChanges.add(0, changeRecord);
        }

        return layer;
    }

    protected DrawItem removeLayer(DrawItem item) {

        // A null layer, or one not on this page, returns null and records nothing.
        if (item == null) return null;

        int index = layers.indexOf(item);
        if (index < 0) return null;

        // The reverse of a removal is a type 1 record that inserts the same layer back at the same
        // index.
        ChangeRecord changeRecord = new ChangeRecord(1, item, index, null, false);
        if (transactionChanges != null) {
            transactionChanges.add(0, changeRecord);
        }

        return layers.remove(index);
    }

    /**
     * Applies the records in list order. For undo this is latest first, because the records were
     * prepended. Each applied change puts its own reverse into any open transaction, so applying
     * inside a transaction yields records that can undo the application.
     */
    protected void applyChanges(List<ChangeRecord> changes) {
        for (ChangeRecord change : changes) {
            if (change.type == 1) {
                change.item.owner = this;
                layers.add(change.index, change.item);
                ChangeRecord revChange = ChangeRecord.forIndex(change.index);
                if (transactionChanges != null) transactionChanges.add(0, revChange);
            } else if (change.type == 2) {
                DrawItem layer = layers.get(change.index);
                // Removed and replaced layers add their resource ids to removedNames.
                // endTransaction later subtracts the ids still present.
                layers.remove(change.index);
                ChangeRecord revChange = new ChangeRecord(1, layer, change.index, null, false);
                if (transactionChanges != null) transactionChanges.add(0, revChange);
                // store names of removed items
                if (layer.resourceId != null) removedNames.add(layer.resourceId);
            } else if (change.type == 3) {
                DrawItem oldLayer = layers.get(change.index);
                change.item.owner = this;
                layers.set(change.index, change.item);
                ChangeRecord revChange = new ChangeRecord(3, oldLayer, change.index, null, false);
                if (transactionChanges != null) transactionChanges.add(0, revChange);
                // store names of removed items
                if (oldLayer.resourceId != null) removedNames.add(oldLayer.resourceId);
            } else if (change.type == 4) {
                // restore stored elements of the layer
                if (change.index < layers.size()) {
                    DrawItem layer = layers.get(change.index);
                    layer.setElements(change.value);
                }
            }
        }
        // Always marks the page dirty, even for an empty list of changes.
        setDirty(true);
    }

    protected void beginTransaction2() {
        if (inTransaction) {
            TaggedLogger.verbose("============= beginTransaction(): ");
        }
        inTransaction = true;
        // Starting a transaction discards any records and removed names from one still open, and
        // that case is only logged.
        transactionChanges = new ArrayList<>();
        removedNames = new HashSet<>();
        resetLayerFlags();
    }

    protected List<ChangeRecord> endTransaction(Set<String> outRemovedNames) {
        inTransaction = false;
        resetLayerFlags();
        if (outRemovedNames != null) {
            outRemovedNames.clear();
            if (removedNames != null) {
                // Only ids absent from every remaining layer are reported. For example, with
                // removed {a, b} and b still on a layer, the output is {a}.
                Set<String> existNames = new HashSet<> ();
                for(DrawItem layer : layers) {
                    if (layer.resourceId != null) {
                        existNames.add(layer.resourceId);
                    }
                }
                removedNames.removeAll(existNames);
                outRemovedNames.addAll(removedNames);
                removedNames = null;
            }
        }
        // Hands the records over and drops them from the page. The caller can later pass them to
        // applyChanges to undo the transaction.
        List<ChangeRecord> localChanges = transactionChanges;
        transactionChanges = null;
        return localChanges;
    }

    protected void undoTransaction() {
        inTransaction = false;
        List<ChangeRecord> localChanges = transactionChanges;
        // Clearing transactionChanges before applying keeps the reverse of the undo from being
        // recorded.
        transactionChanges = null;
        applyChanges(localChanges);
        resetLayerFlags();
        removedNames = null;
    }

    protected List<DrawItem> pasteTransformed(PageContent pageContent, Matrix mat, float[] scale, float strokeSize) {

        List<DrawItem> result = new ArrayList<>();

        // Each item is inserted at index 0 and also prepended to the result. Items [A, B]
        // therefore leave the layers starting with [B', A'], and the result is [B', A'].
        for (DrawItem item : new ListIterable<>(pageContent.items)) {

            if (mat == null) {

                // direct copy will ref on same strokes
                DrawItem newItem = DrawItem.copy(item, DrawItem.CopyMode.copyStrokeRefs);
                newItem.owner = this;

                // add as 1st layer
                layers.add(0, newItem);
                result.add(0, newItem);

                // notify on change
                ChangeRecord changeRecord = ChangeRecord.forIndex(0);
                if (transactionChanges != null) transactionChanges.add(0, changeRecord);

            } else {
                // perform transformations
                DrawGroup itemGroup = (DrawGroup) insertLayerAt(0);
                itemGroup.uuid = item.uuid;
                itemGroup.appendTransformed((DrawGroup) item, mat, scale);
                result.add(0, itemGroup);
            }
        }

        // indicate changes are appear
        if (pageContent.hasItems()) {
            setDirty(true);
        }

        return result;
    }

    protected void stampBlankDate() {
        // Stores the current time in milliseconds since the epoch.
        blankDate = (new Date()).getTime();
    }

    protected void setDirty(boolean dirty) {
        if (this.dirty != dirty) this.dirty = dirty;
    }

    protected boolean isEmpty() {
        // Pen-kit pages count as empty when no trace group was read, whatever the layer list
        // holds.
        if (penKit) {
            return traceGroupMarks.size() == 0;
        } else {
            return layers.size() == 0;
        }
    }

    /**
     * Set from the context element while parsing, and chooses whether trace groups are handled as
     * base64 file data or as layers.
     */
    protected boolean penKit = false;

    }

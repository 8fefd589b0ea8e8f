/*
 * Holds one ink page and serves the page-level editing interface by working on that page's layers.
 * Erasing, cutting, extracting and removing by id share a pattern: they walk the layers and
 * collect the layers left empty, then remove those layers after the walk. They then mark the page
 * dirty if anything changed and restamp the blank date if the page ended up empty. Undo support
 * runs in a fixed order: beginTransaction, then edits, each of which records its reverse change on
 * the page, then endTransaction to get those records, or undo to apply them at once.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

import com.evernote.eninkcontrol.xml.InkRenderable;
import com.evernote.eninkcontrol.page.PageSizeInfo;

/**
 * Every call reads the page field, which both constructors set and nothing reassigns. Most methods
 * delegate straight to it.
 */
public class InkDocument extends InkDocument2 implements InkRenderable {

    private InkPage page;
    /**
     * Position of this document among others. Only the getter and setter here use it, and the page
     * never sees it.
     */
    private int index = 0;

    public InkDocument(PUSizeF size) {
        super();
        page = new InkPage(size);
    }

    /**
     * Parses the page from the stream through the given SAX reader. A SAXException from parsing
     * reaches the caller, and an IOException comes back wrapped as one.
     */
    public InkDocument(XMLReader reader, InputStream stream, File file) throws SAXException {
        super();
        page = new InkPage(reader, stream, file);
    }

    @Override
    public void addStroke(PathItem elem, StrokeStyle style) {
        List<DrawItem> layers = page.layers;
        // A stroke needs a layer to live in, so an empty page first gets a new layer at index 0.
        // Inside a transaction that insertion is recorded like any other.
        if (layers.isEmpty()) {
            page.insertLayerAt(0);
        }
        // New strokes always go into the first layer, whether it already existed or was just
        // created.
        DrawItem layer = layers.get(0);
        layer.addElement(elem);
        page.setDirty(true);
    }

    @Override
    public void undo() {
        page.undoTransaction();
    }

    @Override
    public List<ChangeRecord> endTransaction(Set<String> outRemovedResources) {
        return page.endTransaction(outRemovedResources);
    }

    @Override
    public void applyChanges(List<ChangeRecord> changeRecords) {
        page.applyChanges(changeRecords);
    }

    @Override
    public boolean replaceElement(InkElement oldElem, InkElement newElem) {
        InkPage page = this.page;
        // Only the first layer that contains oldElem is tried. If that layer's replacement fails,
        // the result is false at once and later layers are not searched.
        for (DrawItem item : page.layers) {
            if (item.containsElement(oldElem)) {
                if (item.replaceElement(oldElem, newElem)) {
                    page.setDirty(true);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public int hitTestPoint(float x, float y, float delta, int threshold, float[] outPrecision) {
        InkPage page = this.page;
        // Scans layers from last to first, and within each layer elements from last to first. The
        // first nonzero result from a stroke wins, and 0 means nothing was hit.
        for (int idxItem = page.layers.size(); --idxItem >= 0;) {
            DrawItem item = page.layers.get(idxItem);
            List<? extends InkElement> elements = item.getElements();
            for (int idxStroke = elements.size(); --idxStroke >= 0;) {
                // Every element in a layer is cast to PathItem, so layers must hold only path
                // items.
                PathItem element = (PathItem) elements.get(idxStroke);
                int result = element.hitTestPoint(x, y, delta, threshold, outPrecision);
                if (result != 0) return result;
            }
        }
        return 0;
    }

    @Override
    public List<PathItem> hitTestRect(PURectF rect, boolean touched) {
        InkPage page = this.page;
        List<PathItem> elements = new ArrayList<>();
        for (DrawItem layer : page.layers) {
            // Each layer is cast to DrawGroup, and the hits for rect are appended to the shared
            // elements list.
            DrawGroup group = (DrawGroup) layer;
            // stop at the first layer with hits
            group.hitTest(rect, elements);
            if (elements.size() > 0) {
                return elements;
            }
        }
        // When no layer has any hit, the result is null, not an empty list.
        return null;
    }

    @Override
    public PURectF eraseCircle(float x, float y, float radius, float outset) {
        InkPage page = this.page;
        PURectF dragRect = new PURectF();
        Set<DrawItem> erasedLayers = new HashSet<>();
        // Empty layers are gathered here and removed after the loop, so page.layers is not changed
        // while it is being iterated.
        ArrayList<DrawItem> splitLayers = new ArrayList<>();
        for (DrawItem aLayer : page.layers) {
            DrawGroup layer = (DrawGroup)aLayer;
            // A new circle path is built for each layer, so no layer gets a path that an earlier
            // layer's split has already used.
            SegmentedPath p1 = SegmentedPath.createCircle(x, y, radius);
            // Passing null as the result holder means the erased pieces are not collected; only
            // the area they covered comes back.
            PURectF layerRect = layer.splitByPath(p1, null);
            if (layer.isEmpty()) {
                splitLayers.add(layer);
            }
            // The returned rectangle is the union of the areas touched in every layer, and it
            // stays empty when nothing was erased.
            dragRect.union(layerRect);
        }
        for (DrawItem group : splitLayers) {
            page.removeLayer(group);
        }
        if (!dragRect.isEmpty()) {
            // The negated outset is passed to inset, and the page is marked dirty only when
            // something was actually erased.
            dragRect.inset(-outset, -outset);
            page.setDirty(true);
        }
        if (page.isEmpty()) {
            // Once the last layer is gone, the blank date is reset to now.
            page.stampBlankDate();
        }
        return dragRect;
    }

    @Override
    public PURectF eraseCurve(float x1, float y1, float x2, float y2, float x3, float y3, float outset) {
        InkPage page = this.page;
        PURectF dragRect = new PURectF();
        Set<DrawItem> dragLayers = new HashSet<>();
        ArrayList<DrawItem> splitLayers = new ArrayList<>();
        for (DrawItem aLayer : page.layers) {
            DrawGroup layer = (DrawGroup) aLayer;
            // When createTriangle returns null for these corners, no layer is cut and the returned
            // rectangle stays empty.
            SegmentedPath p1 = SegmentedPath.createTriangle(x1, y1, x2, y2, x3, y3);
            if (p1 != null) {
                PURectF layerRect = layer.splitByPath(p1, null);
                dragRect.union(layerRect);
                if (layer.isEmpty()) {
                    splitLayers.add(layer);
                }
            }
        }
        for (DrawItem group : splitLayers) {
            page.removeLayer(group);
        }
        if (!dragRect.isEmpty()) {
            dragRect.inset(-outset, -outset);
            page.setDirty(true);
        }
        if (page.isEmpty()) {
            page.stampBlankDate();
        }
        return dragRect;
    }

    @Override
    public PageContent removeByIds(Collection<String> itemIds) {
        InkPage page = this.page;
        PageContent result = new PageContent();
        ArrayList<DrawItem> removeItems = new ArrayList<>();
        for (DrawItem layer : page.layers) {
            // Whole layers are matched by their uuid. An id that matches no layer is ignored, and
            // duplicate ids have no extra effect.
            if (itemIds.contains(layer.uuid)) {
                result.add(layer);
                removeItems.add(layer);
            }
        }
        // Removal goes through page.removeLayer, so each removed layer gets an undo record inside
        // a transaction.
        for (DrawItem layer : removeItems) {
            page.removeLayer(layer);
        }
        if (result.hasItems()) {
            page.setDirty(true);
        }
        if (page.isEmpty()) {
            page.stampBlankDate();
        }
        return result;
    }

    @Override
    public PageContent cutByPath(SegmentedPath path) {
        InkPage page = this.page;
        List<DrawItem> layers = page.layers;
        // A null path returns null instead of an empty PageContent.
        if (path == null || layers == null) {
            return null;
        }
        PageContent result = new PageContent();
        Set<DrawItem> modifyLayers = new HashSet<>();
        ArrayList<DrawItem> removeLayers = new ArrayList<>();
        for (DrawItem item : layers) {
            // One-slot holder that splitByPath fills with the part of the layer cut out by the
            // path.
            DrawItem[] resultItem = { null };
            PURectF rect = ((DrawGroup) item).splitByPath(path, resultItem);
            if (item.isEmpty()) {
                removeLayers.add(item);
            } 
            // The cut part is kept only when the affected rectangle is not the null rectangle,
            // which is the case when the path touched the layer.
            if (!rect.isNullRect()) {
                result.add(resultItem[0]);
            }
        }
        for (DrawItem layer : removeLayers) {
            page.removeLayer(layer);
        }
        if (result.hasItems()) {
            page.setDirty(true);
        }
        if (page.isEmpty()) {
            page.stampBlankDate();
        }
        return result;
    }

    @Override
    public List<DrawItem> pasteTransformed(PageContent content, Matrix mat, float[] scale, float strokeSize) {
        return page.pasteTransformed(content, mat, scale, strokeSize);
    }

    @Override
    public PageSizeInfo getPageSize() {
        InkPage page = this.page;
        // Builds a new PageSizeInfo from the page name and its width and height on each call.
        return new PageSizeInfo(page.pageName, page.size.x, page.size.y);
    }

    @Override
    public void beginTransaction() {
        page.beginTransaction2();
    }

    @Override
    public void clearLayers() {
        InkPage page = this.page;
        // The blank date is stamped before the layers go. Each layer is removed through
        // removeLayer, so inside a transaction every removal can be undone.
        page.stampBlankDate();
        while (page.layers.size() > 0) {
            page.removeLayer(page.layers.get(0));
        }
        // The page is marked dirty even when it had no layers to begin with.
        page.setDirty(true);
    }

    @Override
    public long getBlankDate() {
        return page.blankDate;
    }

    @Override
    public PURectF getBounds() {
        InkPage page = this.page;
        // Starts from an empty rectangle, so a page without layers returns an empty bounds.
        PURectF bounds = new PURectF();
        for (DrawItem item : page.layers) {
            bounds.union(item.getBounds());
        }
        return bounds;
    }

    @Override
    public List<DrawItem> getLayers() {
        // Returns the page's live list, so changes to it change the page directly.
        return page.layers;
    }

    @Override
    public String getPageName() {
        return page.pageName;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public PUSizeF getSize() {
        return page.size;
    }

    @Override
    public File getFile() {
        return page.file;
    }

    @Override
    public boolean isDirty() {
        return page.isDirty();
    }

    @Override
    public boolean isEmpty() {
        return page.isEmpty();
    }

    @Override
    public boolean isInTransaction() {
        return page.isInTransaction();
    }

    @Override
    public boolean isPenKit() {
        return page.penKit;
    }

    @Override
    public PageContent extractElements(List<PathItem> itemList) {
        InkPage page = this.page;
        PageContent extracted = null;
        // An empty itemList returns null and leaves the page untouched.
        if (!itemList.isEmpty()) {
            extracted = new PageContent();
            ArrayList<DrawItem> removeItems = new ArrayList<>();
            // The layers are handed a copy of the list, not the caller's own list.
            ArrayList<PathItem> elements = new ArrayList<>(itemList);
            for (DrawItem layer : page.layers) {
                DrawGroup extractedGroup = ((DrawGroup) layer).extractElements(elements);
                if (extractedGroup != null) {
                    extracted.add(extractedGroup);
                }
                if (layer.isEmpty()) {
                    removeItems.add(layer);
                }
            }
            for (DrawItem layer : removeItems) {
                page.removeLayer(layer);
            }
            if (extracted.hasItems()) {
                page.setDirty(true);
            }
            if (page.isEmpty()) {
                page.stampBlankDate();
            }
        }
        return extracted;
    }

    @Override
    public void setBlankDate(long value) {
        page.blankDate = value;
    }

    @Override
    public void setDirty(boolean value) {
        page.setDirty(value);
    }

    @Override
    public void setFile(File file) {
        page.file = file;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setPageName(String pageName) {
        page.pageName = pageName;
    }

    @Override
    public void setPenKit(boolean value) {
        page.penKit = value;
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {
        page.writeXml(serializer);
    }

}

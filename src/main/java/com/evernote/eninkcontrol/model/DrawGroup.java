/*
 * Holds an ordered list of ink elements and makes every change to it through the same sequence:
 * saveForUndo, copy the list, change it, set dirty, then recordUndo with the copy of the earlier
 * list. On that base it adds, replaces or replaces all elements, moves a chosen subset into a new
 * group, splits strokes along a path, hit-tests from the top, scales stroke widths and unions
 * child bounds. XML output delegates to each element, and input goes through a nested SAX handler
 * that turns trace elements into strokes.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

import com.evernote.eninkcontrol.xml.InkXmlHandler;

public class DrawGroup extends DrawItem {

  private List<InkElement> elements = new ArrayList();

  public DrawGroup() {
  }

  @Override
  public void writeXml(XmlSerializer s) throws IOException {
    Iterator iterator = this.elements.iterator();
    while(iterator.hasNext()) {
      InkElement el = (InkElement)iterator.next();
      el.writeXml(s);
    }
  }

  @Override
  void addElement(InkElement element) {
    // The copy taken after saveForUndo holds the list as it was before this change and is what
    // recordUndo receives.
    this.saveForUndo();
    ArrayList previous = new ArrayList(this.elements);
    this.elements.add(element);
    this.dirty = true;
    this.recordUndo(previous);
  }

  @Override
  void setElements(Collection set) {
    this.saveForUndo();
    ArrayList previous = new ArrayList(this.elements);
    this.elements.clear();
    this.elements.addAll(set);
    this.dirty = true;
    this.recordUndo(previous);
  }

  @Override
  public boolean containsElement(InkElement el) {
    return this.elements.contains(el);
  }

  @Override
  PURectF getBounds() {
    PURectF bounds = new PURectF();
    Iterator iterator = this.elements.iterator();

    while(iterator.hasNext()) {
      InkElement el = (InkElement)iterator.next();
      bounds.union(el.getBounds());
    }

    return bounds;
  }

  @Override
  public List<? extends InkElement> getElements() {
    // Returns the live list, so changes made through it skip the undo record and the dirty flag.
    return this.elements;
  }

  @Override
  boolean isEmpty() {
    return this.elements.isEmpty();
  }

  @Override
  public boolean replaceElement(InkElement oldEl, InkElement newEl) {
    // The new element takes the old one's position; when the old one is absent nothing changes and
    // no undo record is made.
    int idx = this.elements.indexOf(oldEl);
    if (idx < 0) {
      return false;
    } else {
      this.saveForUndo();
      ArrayList prevState = new ArrayList(this.elements);
      this.elements.remove(idx);
      this.elements.add(idx, newEl);
      this.dirty = true;
      this.recordUndo(prevState);
      return true;
    }
  }

  @Override
  public void scale(float f) {
    // Casts every element to InkStroke and scales only widths and radii, not coordinates.
    for (InkElement el : this.elements) {
      InkStroke stroke = (InkStroke) el;
      stroke.averageRadius *= f;
      stroke.fixWidth *= f;
      Iterator<StrokePoint> iterator = stroke.commands.iterator();
      while (iterator.hasNext()) {
        iterator.next().width *= f;
      }
    }
  }

  @Override
  public void setClosed(boolean closed) {
    Iterator iterator = this.elements.iterator();

    while(iterator.hasNext()) {
      InkElement el = (InkElement)iterator.next();
      ((InkStroke) el).closed = closed;
    }

  }

  /**
   * Makes one undo record for each appended element, in source order.
   */
  void appendTransformed(DrawGroup src, Matrix mat, float[] values) {
    Iterator iterator = src.elements.iterator();

    while(iterator.hasNext()) {
      InkElement element = (InkElement)iterator.next();
      InkElement el = element.transform(mat, values);
      this.saveForUndo();
      ArrayList previous = new ArrayList(this.elements);
      this.elements.add(el);
      this.dirty = true;
      this.recordUndo(previous);
    }

  }

  /**
   * Matched elements are also removed from the caller's gatherList; returns null when none match,
   * leaving this group and its undo history untouched.
   */
  DrawGroup extractElements(List<? extends PathItem> gatherList) {
    ArrayList<InkElement> newElements = new ArrayList();
    ArrayList<InkElement> removedElements = new ArrayList();
    boolean modified = false;
    Iterator iterator = this.elements.iterator();

    while(iterator.hasNext()) {
      InkElement el = (InkElement)iterator.next();
      if (gatherList.contains(el)) {
        removedElements.add(el);
        gatherList.remove(el);
        modified = true;
      } else {
        newElements.add(el);
      }
    }

    DrawGroup group = null;
    if (modified) {
      group = new DrawGroup(this, DrawItem.CopyMode.copyEmpty);
      group.elements.addAll(removedElements);
      this.saveForUndo();
      ArrayList savedElements = new ArrayList(this.elements);
      this.elements.clear();
      this.elements.addAll(newElements);
      this.dirty = true;
      this.recordUndo(savedElements);
    }

    return group;
  }

  /**
   * Adds at most one item, the topmost one whose intersects check passes.
   */
  public boolean hitTest(PURectF rect, ArrayList<PathItem> strokeArrayList) {
    // topmost element first; the first hit is returned
    for (int pass = 0; pass < 2; pass++) {
      for (int i = this.elements.size() - 1; i >= 0; i--) {
        PathItem item = (PathItem)this.elements.get(i);
        if (item.intersects(rect)) {
          strokeArrayList.add(item);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Strokes whose bounds miss the path's bounds are kept without testing. A split stroke's parts
   * are kept and the pieces splitStroke puts in held are removed. Returns the union of removed
   * bounds, or an empty rect when nothing split, and puts a group of the removed pieces, or null,
   * into pDrawItem[0] when that array is given.
   */
  PURectF splitByPath(SegmentedPath path, DrawItem[] pDrawItem) {
    ArrayList<InkStroke> keepList = new ArrayList();
    ArrayList<InkStroke> removeList = new ArrayList();
    PathIntersector intersector = new PathIntersector(path);
    PURectF pathBounds = path.bounds;
    boolean splitAnyStrokes = false;
    Iterator iterator = this.elements.iterator();

    int index;
    ArrayList held;
    while(iterator.hasNext()) {
      InkElement el = (InkElement)iterator.next();
        InkStroke stroke = (InkStroke)el;
        if (RectF.intersects(stroke.getBounds(), pathBounds)) {
          index = intersector.findIntersection(stroke);
          if (index >= 0) {
            held = new ArrayList();
            List<InkStroke> parts = intersector.splitStroke(stroke, index, held);
            if (parts == null) {
              keepList.add(stroke);
            } else {
              keepList.addAll(parts);
              removeList.addAll(held);
              splitAnyStrokes = true;
            }
          } else {
            keepList.add(stroke);
          }
        } else {
          keepList.add(stroke);
        }
    }

    Iterator removedIterator = removeList.iterator();

    PURectF bounds;
    // The loop body is empty; each removed stroke's bounds are merged in the update clause.
    for(bounds = new PURectF(); removedIterator.hasNext(); bounds.union(((InkStroke)removedIterator.next()).getBounds()));

    if (splitAnyStrokes) {
      if (pDrawItem != null) {
        if (removeList.size() > 0) {
          DrawGroup removedGroup = new DrawGroup(this, DrawItem.CopyMode.copyEmpty);
          removedGroup.elements.addAll(removeList);
          pDrawItem[0] = removedGroup;
        } else {
          pDrawItem[0] = null;
        }
      }

      this.saveForUndo();
      held = new ArrayList(this.elements);
      this.elements.clear();
      this.elements.addAll(keepList);
      this.dirty = true;
      this.recordUndo(held);
      PURectF result = bounds;
      return result;
    } else {
      if (pDrawItem != null) {
        pDrawItem[0] = null;
      }

      return new PURectF();
    }
  }

  /**
   * Ordinal 1 shares the source's element objects, ordinal 0 stores InkElement.wrap of each, and
   * any other ordinal leaves the list empty.
   */
  public DrawGroup(DrawGroup src, DrawItem.CopyMode mode) {
    super(src);
    Iterator iterator;
    InkElement el;
    switch (mode.ordinal()) {
      case 1:
        iterator = src.elements.iterator();

        while(iterator.hasNext()) {
          el = (InkElement)iterator.next();
          this.elements.add(el);
        }
        break;
      case 0:
        iterator = src.elements.iterator();

        while(iterator.hasNext()) {
          el = (InkElement)iterator.next();
          this.elements.add(InkElement.wrap(el));
        }
        break;
    }
  }

  /**
   * The handler is created and not stored; strokes reach this group through its startElement
   * callbacks.
   */
  public DrawGroup(XMLReader reader, ContentHandler handler, String uri, String name, Attributes attr) throws SAXException {

    this.dirty = false;
    this.elements.clear();
    this.new PageDataHandler(reader, handler, uri);
  }

  public class PageDataHandler extends InkXmlHandler {
    public PageDataHandler(XMLReader reader, ContentHandler handler, String uri) {
      super(reader, handler, uri);
    }

    @Override
    public void startElement(String uri, String name, String hint, Attributes attr) throws SAXException {
      // items is passed over, each trace becomes an InkStroke appended to the enclosing group, and
      // any other element stops parsing with a SAXException.
      if ("items".equals(name)) {
        return;
      } else if ("trace".equals(name)) {
        DrawGroup.this.elements.add(new InkStroke(this.reader, this, name, hint, attr));
      } else {
        throw new SAXException("startElement() called in PageDataHandler for name: " + name);
      }
    }
  }
}

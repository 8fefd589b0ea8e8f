/*
 * Holds one ink stroke as an ordered list of path commands, each with a width. The command types
 * are 1 move, 2 line, 3 quadratic curve with its own control point, and 4 smooth quadratic whose
 * control is the previous control reflected through the current point. A recognized shape also
 * gets a shapePoints array of handles. Commands come from addPoint, from transformPoints, or from
 * XML: the XML constructor either decodes a base64 binary pathData attribute or passes the element
 * text to PathDataHandler and PathParser. Both are steered by a packed header whose top bits name
 * the prefix, repeated and suffix command kinds and whose low 24 bits hold a count. writeXml
 * builds that header with encodeCommands and writes the commands as integers scaled by 100.
 * expandBounds grows the bounds as commands arrive, using the prevControl, currentPoint and
 * reflectPoint scratch fields, which getBounds and intersects also reset and reuse.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

import app.text.TextHelpers;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.curve.sampling.SamplePoint;
import com.evernote.eninkcontrol.core.InkRenderable;
import com.evernote.eninkcontrol.core.InkXmlHandler;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * A stroke stored as a list of path commands, optionally with shape points for recognized shapes.
 */

public class InkStroke extends PathItem implements InkRenderable {

  /**
   * Ordered path in drawing order; the first entry is expected to be a move, because intersects,
   * getBoundsArray and the smooth-curve reflections read currentPoint, which only an earlier
   * command sets.
   */
  protected List<PathCommand> commands = new ArrayList<>();

  /**
   * Sampled outline produced by appendBezier and returned by getPointData; isSmooth reports
   * whether it exists, and clearPoints discards it.
   */
  protected float[] renderedPoints = null;

  /**
   * Handle coordinates as flat x,y pairs whose layout depends on strokeType: polygon vertices for
   * types 2, 3 and 5, tail and tip for type 4, center plus a rim point for type 6, center plus
   * four axis ends for type 7. While it is null, hitTestPoint returns 0 for every touch.
   */
  protected float[] shapePoints = null;
  /**
   * Path built by toPath and reused until clearPoints resets it; an empty Path is never stored
   * here.
   */
  protected Path cachedPath = null;
  /**
   * Mean command width computed by toPath and scaled by transform; getSamples uses it as the
   * radius of every sample, so it reads 0 until toPath has run.
   */
  protected float averageRadius = 0;
  protected float fixWidth = 0;
  protected int color = 0;
  protected int fillColor = 0;
  /**
   * Shape kind: transformPoints sets 2, 3 and 5 for polylines, 4 for arrows, 6 for circles and 7
   * for ellipses; 11 gets special alpha handling in forceOpaqueColor and writeXml; otherwise it
   * stays 0.
   */
  protected int strokeType = 0;

  protected boolean dirty = false;

  public int getStrokeType() {
    return strokeType;
  }

  protected boolean closed = false;
  /**
   * Cached bounds; getBounds recomputes them only while the rect reports isUnset, and after that
   * addPoint keeps them current through expandBounds.
   */
  PURectF boundingRect = new PURectF();

  /**
   * Internal variable used by bounds and hit-test calculation.
   */
  private PURectF tempRect = new PURectF();

  /**
   * Internal variable used by bounds and hit-test calculation.
   */
  private PUPointF prevControl = null, currentPoint = null, reflectPoint = new PUPointF();

  /**
   * Grows boundingRect to cover one more command, continuing from the prevControl and currentPoint
   * left by the previous call, so commands must be fed in path order. Curve controls are included,
   * so the rect encloses the control hull rather than fitting the curve tightly. For a smooth
   * command after current point (10,10) with previous control (8,6), the reflected control is
   * (2*10-8, 2*10-6) = (12,14).
   */
  private void expandBounds(PathCommand trace) {
    PUPointF nextControl = null;
    switch (trace.type) {
      case 3:
        nextControl = trace.control;
        prevControl = nextControl;
        boundingRect.union(nextControl.x, nextControl.y);
        break;
      case 4:
        // A smooth curve with no earlier control has nothing to reflect, so the bounds are emptied
        // and tracking restarts from scratch.
        if (prevControl == null) {
          boundingRect.setEmpty();
          prevControl = null;
          currentPoint = null;
          return;
        }
        reflectPoint.set(
            currentPoint.x * 2 - prevControl.x,
            currentPoint.y * 2 - prevControl.y);
        nextControl = reflectPoint;
        prevControl = nextControl;
        boundingRect.union(nextControl.x, nextControl.y);
        break;
    }
    currentPoint = trace.point;
    boundingRect.union(currentPoint.x, currentPoint.y);
    // A single point, or points along one horizontal or vertical line, leaves a rect with zero
    // width or height that isEmpty reports as empty; nudging right and bottom by 0.0001 gives it a
    // tiny area so bounds-based tests still see it.
    if (boundingRect.isEmpty()) {
      boundingRect.right = boundingRect.right + 0.0001f;
      boundingRect.bottom = boundingRect.bottom + 0.0001f;
    }
  }

  /**
   * Decodes packed path commands from their little endian binary representation.
   * @param pathData array to be decoded
   * @return the list of decoded path commands
   */
  private List<PathCommand> decodeCommands(byte[] pathData) {
    // The buffer is a run of blocks, each a 4-byte header followed by its commands' floats. A
    // move, line or smooth command takes 3 floats (x, y, width), and a curve takes 5 (point x, y,
    // control x, y, width). Blocks are read until the buffer is used up.
    List<PathCommand> output = new ArrayList<PathCommand>();

    ByteBuffer bb = ByteBuffer.wrap(pathData).order(ByteOrder.LITTLE_ENDIAN);
    int bufSize = bb.capacity();
    try {

      while (bb.position() < bufSize) {

        //parse curve header
        int header = bb.getInt();

        // Header bits 29-31 pick the prefix group, 26-28 the repeated kind, 24-25 the suffix, and
        // the low 24 bits the repeat count. For example 0x90000005 gives prefix 4 (move then
        // curve), repeated kind 4 (smooth), no suffix and count 5. The & masks stop the sign bit
        // from leaking in when bit 31 is set.
        int firstPartIndex = (header >> 29) & 0x7;
        int curvePartIndex = (header >> 26) & 0x7;
        int closingPartIndex = (header >> 24) & 0x3;
        int numbersRepeat = (header) & 0xffffff;

        //read parts
        switch (firstPartIndex) {
          // Prefix groups: 1 is a move; 2 is move, line, curve; 3 is a move and two curves; 4 is a
          // move and a curve; 5 is a move and a line; 0 reads nothing.
          case 0:
            break;
          case 1:
            //m
            output.add(PathCommand.moveTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            break;
          case 2:
            //mlt
            output.add(PathCommand.moveTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            output.add(PathCommand.lineTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            output.add(PathCommand.curveTo(bb.getFloat(), bb.getFloat(),
                bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            break;
          case 3:
            //mtt
            output.add(PathCommand.moveTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            output.add(PathCommand.curveTo(bb.getFloat(), bb.getFloat(),
                bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            output.add(PathCommand.curveTo(bb.getFloat(), bb.getFloat(),
                bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            break;
          case 4:
            //mt
            output.add(PathCommand.moveTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            output.add(PathCommand.curveTo(bb.getFloat(), bb.getFloat(),
                bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            break;
          case 5:
            //ml
            output.add(PathCommand.moveTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            output.add(PathCommand.lineTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            break;
        }

        // Kinds 1 to 4 repeat a single command type count times; kind 5 is handled below and reads
        // nothing in this loop.
        for (int i = 0; i < numbersRepeat && numbersRepeat > 0; i++) {
          // process repeated commands
          switch (curvePartIndex) {
            case 1:
              //m
              output.add(PathCommand.moveTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
              break;
            case 2:
              //l
              output.add(PathCommand.lineTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
              break;
            case 3:
              //t
              output.add(PathCommand.curveTo(bb.getFloat(), bb.getFloat(),
                  bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
              break;
            case 4:
              //T
              output.add(PathCommand.smoothQuadTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
              break;
          }
        }
        // Kind 5 stores a mixed run: before each command's floats sits a single type byte using
        // the same codes 1 to 4.
        if (numbersRepeat > 0) {
          switch (curvePartIndex) {
            case 5:
              // each repeated command is preceded by its type byte
              for (int i = 0; i < numbersRepeat; i++) {
                byte cmd = bb.get();
                switch (cmd) {
                  case 1:
                    //m
                    output.add(PathCommand.moveTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
                    break;
                  case 2:
                    //l
                    output.add(PathCommand.lineTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
                    break;
                  case 3:
                    //t
                    output.add(PathCommand.curveTo(bb.getFloat(), bb.getFloat(),
                        bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
                    break;
                  case 4:
                    //T
                    output.add(PathCommand.smoothQuadTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
                    break;
                }
              }
              break;
          }
        }

        // Suffix 1 appends a line and 2 a curve; 0 and 3 read nothing.
        switch (closingPartIndex) {
          case 0:
            break;
          case 1:
            //l
            output.add(PathCommand.lineTo(bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            break;
          case 2:
            //t
            output.add(PathCommand.curveTo(bb.getFloat(), bb.getFloat(),
                bb.getFloat(), bb.getFloat(), bb.getFloat(), 0L));
            break;
          case 3:
            break;
        }
      }
    } catch (Exception e) {
      // Any read past the end, such as a BufferUnderflowException from a truncated block, discards
      // everything decoded so far, so the result is an empty list rather than a partial path.
      TaggedLogger.verbose("============= decodeCommandsFromBase64String(): exception while decoding");
      output.clear();
      return output;
    }
    return output;
  }

  /**
   * Tests whether the point hits the area of a vertex
   */
  private static boolean hitVertex(float x, float y, float aperture, float[] array, int lastIndex, int beyond, float[] out) {
    // Scans x,y pairs from lastIndex up to beyond and stops at the first one closer than aperture
    // plus 0.01, which is not necessarily the nearest. On a hit, out receives x, y and the
    // distance, so it needs at least 3 slots. With aperture 5, a vertex at (3,4) is 5 away from a
    // touch at the origin, which is under 5.01 and counts.
    float limit = aperture + 0.01f;
    for (int i = lastIndex; i < beyond; i += 2) {
      float testX = array[i], testY = array[i + 1];
      float delta = (float) Math.hypot(testX - x, testY - y);
      if (delta < limit) {
        out[0] = testX;
        out[1] = testY;
        out[2] = delta;
        return true;
      }
    }
    return false;
  }

  /**
   * Tests whether the point hits a mid-point in a polygon
   */
  private static boolean hitMidpoint(float x, float y, float aperture, float[] array, int lastIndex, int beyond, float[] out, boolean closed) {
    // Tests the midpoint of each consecutive vertex pair in the range, for instance (5,0) between
    // (0,0) and (10,0), and reports the first within aperture plus 0.01 in the same out layout as
    // hitVertex. The range must hold at least one pair, since the first pair is read
    // unconditionally.
    float prevX = array[lastIndex], prevY = array[lastIndex + 1];
    float limit = aperture + 0.01f;
    for (int i = lastIndex + 2; i < beyond; i += 2) {
      float currentX = array[i], currentY = array[i + 1];
      float testX = (prevX + currentX) / 2, testY = (prevY + currentY) / 2;
      float delta = (float) Math.hypot(testX - x, testY - y);
      if (delta < limit) {
        out[0] = testX;
        out[1] = testY;
        out[2] = delta;
        return true;
      }
      prevX = currentX;
      prevY = currentY;
    }
    // For a closed outline, the edge from the last vertex back to the first is tested too.
    if (closed) {
      float testX = (array[lastIndex] + prevX) / 2, testY = (array[lastIndex + 1] + prevY) / 2;
      float delta = (float) Math.hypot(testX - x, testY - y);
      if (delta < limit) {
        out[0] = testX;
        out[1] = testY;
        out[2] = delta;
        return true;
      }
    }
    return false;
  }

  /**
   * Calculates vertexes of the polygon
   */
  private float[] regularPolygon(float radius, int corners) {
    // Returns 2*corners points. Even slots lie on the circle of the given radius; odd slots lie at
    // radius/cos(PI/corners), where the tangent lines cross, so each works as a quadratic control
    // between its neighbours. Angles start at the top (0, -radius) and step by PI/corners, with x
    // from sine and y from minus cosine. For 10 corners the step is 18 degrees, controls sit about
    // 1.0515 radii out, and the array holds 42 floats because the first point is repeated at the
    // end.
    float radiusInner = radius;
    double delta = Math.PI / corners;
    double radiusOuter = radiusInner / Math.cos(delta);
    int last = corners * 4;
    float[] points = new float[last + 2];
    for (int side = 0; side < corners; side++) {
      int base = side * 4;
      double innerAngle = side * 2 * delta;
      points[base] = (float) (Math.sin(innerAngle) * radiusInner);
      points[base + 1] = (float) (Math.cos(innerAngle) * -radiusInner);
      double outerAngle = (side * 2 + 1) * delta;
      points[base + 2] = (float) (Math.sin(outerAngle) * radiusOuter);
      points[base + 3] = (float) (Math.cos(outerAngle) * -radiusOuter);
    }
    points[last] = points[0];
    points[last + 1] = points[1];
    return points;
  }

  /**
   * Turns a regularPolygon array into a move to the first point, then one curve per 4 floats,
   * using path[j], path[j+1] as the control and path[j+2], path[j+3] as the end. 42 floats give 1
   * move and 10 curves that end back on the start. An array shorter than length yields an empty
   * list.
   */
  private List<PathCommand> pointsToCommands(float[] path, int length, float averageWidth) {
    List<PathCommand> commands = new ArrayList<>();
    if (path.length < length) {
      return commands;
    }
    commands.add(PathCommand.moveToPoint(new PUPointF(path[0], path[1]), averageWidth, 0L));
    for (int j = 2; j < length; j += 4) {
      commands.add(PathCommand.curveToPoints(new PUPointF(path[j + 2], path[j + 3]), new PUPointF(path[j], path[j + 1]), averageWidth, 0L));
    }
    return commands;
  }

  private void forceOpaqueColor() {
    // Sets the alpha byte to 127 for stroke type 11 and keeps the RGB bits; writeXml writes such
    // colors with alpha 255, and reading them back applies this again.
    if (strokeType == 11) {
      color = (color & 0xffffff) | (127 << 24);
    }
  }

  /**
   * Starts an empty stroke with the given width and color; commands, shape points and bounds keep
   * their initial values.
   */
  protected InkStroke(float fixWidth, int strokeRGB) {
    this.fixWidth = fixWidth;
    this.color = strokeRGB;
  }

  /**
   * Builds the packed header for the current commands. It returns 0 when they cannot be described:
   * fewer than two commands, no leading move, an unexpected second command, or a repeat count
   * above 24 bits. The prefix is picked from the second and third commands, the suffix is always
   * the last command (1 for a line, otherwise 2), and everything between is the repeated run. For
   * M, C, C, C, C, L the prefix is 3 with 3 commands, the run is 6-3-1 = 2 curves, and the suffix
   * is 1.
   */
  int encodeCommands(boolean closedShape) {
    int size = commands.size();
    if (size >= 2 && commands.get(0).isMoveTo()) {
      int closeNo = commands.get(size - 1).isLineTo() ? 1 : 2;
      int firstNoId, firstNoVal;
      // Two commands form a lone move prefix plus the suffix, with an empty run.
      if (size == 2) {
        firstNoId = 1;
        firstNoVal = 1;
      } else if (commands.get(1).isLineTo()) {
        // size > 3 keeps at least one command after a three-command prefix to serve as the suffix;
        // otherwise the two-command prefix is used.
        if (size > 3 && commands.get(2).isCurveTo()) {
          firstNoId = 2;
          firstNoVal = 3;
        } else {
          firstNoId = 5;
          firstNoVal = 2;
        }
      } else if (commands.get(1).isCurveTo()) {
        if (size > 3 && commands.get(2).isCurveTo()) {
          firstNoId = 3;
          firstNoVal = 3;
        } else {
          firstNoId = 4;
          firstNoVal = 2;
        }
      } else {
        TaggedLogger.verbose("============= encodeCommandsBase64String(): nonstandard prefix");
        return 0;
      }
      int repeatCounter = size - firstNoVal - 1;
      if (repeatCounter < 0) {
        TaggedLogger.verbose("============= encodeCommandsBase64String(): repeatCounter<0 !!!");
        return 0;
      } else if (repeatCounter > 16777215) {
        TaggedLogger.verbose(TextHelpers.concatInt("============= encodeCommandsBase64String(): repeatCounter is too big: ", repeatCounter));
        return 0;
      }
      int curvePartIndex = 0;
      if (repeatCounter > 0) {
        // check whether all repeated commands have the same type
        int from = firstNoVal;
        int till = size - 1;
        int transformTo = commands.get(from).type;
        // With closedShape, curves count as smooth, so a run of curves is encoded as kind 4. The
        // loop below then rewrites those commands' type to 4 in place, and later reads of them
        // reflect the previous control instead of using their own.
        if (transformTo == 3 && closedShape) {
          transformTo = 4;
        }
        boolean allEqual = true;
        // Every run command after the first is compared with the first's type; till stops before
        // the suffix.
        for (int i = from + 1; i < till; i++) {
          PathCommand trace = commands.get(i);
          int type = trace.type;
          if (type == 3 && closedShape) {
            type = 4;
          }
          if (type != transformTo) {
            allEqual = false;
            break;
          }
        }
        if (allEqual) {
          switch (transformTo) {
            case 1:
              curvePartIndex = 1;
              break;
            case 2:
              curvePartIndex = 2;
              break;
            case 3:
              curvePartIndex = 3;
              break;
            case 4:
              curvePartIndex = 4;
              for (int i = from; i < till; i++) {
                PathCommand trace = commands.get(i);
                trace.type = 4;
              }
              break;
          }
        }
        // A mixed run has no single kind, so the whole list is stored as kind 5 with no prefix or
        // suffix, and the counter holds the full command count.
        if (curvePartIndex == 0) {
          // mixed commands: no prefix or suffix, the counter holds the whole size
          firstNoId = 0;
          curvePartIndex = 5;
          closeNo = 0;
          repeatCounter = size;
        }
      }
      // Packing mirrors the unpacking in decodeCommands and PathParser.parse: prefix in bits
      // 29-31, kind in 26-28, suffix in 24-25, count in the low 24 bits.
      return (repeatCounter & 0xffffff) |
          (firstNoId << 29) |
          (curvePartIndex << 26) |
          (closeNo << 24);
    }
    return 0;
  }

  @Override
  public void writeXml(XmlSerializer serializer) throws IOException {
    // Writes one trace element: style attributes, then cmdsPattern and shapePoints, then the
    // commands as text. Type-11 colors are written with full alpha.
    serializer.startTag("", "trace");
    serializer.attribute("", "enink:strokeType", Integer.toString(strokeType));
    if (strokeType == 11) {
      serializer.attribute("", "enink:color", Integer.toString(color | 0xFF000000));
    } else {
      serializer.attribute("", "enink:color", Integer.toString(color));
    }
    serializer.attribute("", "enink:fixWidth", Float.toString(fixWidth));
    if (fillColor != 0) {
      serializer.attribute("", "enink:fillColor", Integer.toString(fillColor));
    }
    if (closed) {
      serializer.attribute("", "enink:closed", Boolean.toString(closed));
    }

    // Command text is written only when the header's repeated kind is one PathParser accepts (0,
    // 2, 3 or 4). A zero header, an all-move run (kind 1) or a mixed run (kind 5) leaves the
    // element without commands.
    boolean writeCommands = true;
    // Passing strokeType != 4 lets encodeCommands turn curve runs into smooth commands for every
    // stroke except arrows.
    int cmdsPattern = encodeCommands(strokeType != 4);
    if (cmdsPattern != 0) {
      int compared = (cmdsPattern >> 26) & 0x7;
      if ((compared == 2) || (compared == 4) || (compared == 3) || (compared == 0)) {
        serializer.attribute("", "enink:cmdsPattern", Integer.toString(cmdsPattern));
      } else {
        writeCommands = false;
      }
    } else {
      writeCommands = false;
    }

    if (shapePoints != null && shapePoints.length > 0) {
      String str = null;

      int offset = 0;
      int sizeOfInt = 4;
      int i = shapePoints.length;
      if (shapePoints != null && (offset + i) <= shapePoints.length) {
        // shapePoints are stored as little-endian 4-byte floats encoded with Base64 flags 0, the
        // layout the XML constructor decodes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(i * sizeOfInt);
        buffer.order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(shapePoints, offset, i);
        byte[] serialized = new byte[i * sizeOfInt];
        buffer.get(serialized);
        str = Base64.encodeToString(serialized, 0);
      }

      if (str != null) {
        serializer.attribute("", "enink:shapePoints", str);
      }
    }

    if (writeCommands) {
      float lastX = 0, lastY = 0;
      StringBuilder points = new StringBuilder(commands.size() * 3 * 8 + 72);
      float lastWidth = 0;
      // Each command becomes an x, y, width triple multiplied by 100 and truncated to int. A curve
      // first emits an extra triple: its midpoint (start + 2*control + end)/4 and the mean of the
      // two widths. From start (0,0) with control (1,1) and end (2,0), the midpoint (1, 0.5) is
      // written as 100 50, followed by 200 0 for the end; PathParser.readCubic rebuilds the
      // control from these.
      for (PathCommand trace : commands) {
        if (trace.isCurveTo()) {
          points.append((int) ((lastX + trace.point.x + trace.control.x * 2) * 100.f / 4));
          points.append(' ');
          points.append((int) ((lastY + trace.point.y + trace.control.y * 2) * 100.f / 4));
          points.append(' ');
          points.append((int) ((lastWidth + trace.width) / 2 * 100));
          points.append(' ');
        }
        lastX = trace.point.x;
        lastY = trace.point.y;
        lastWidth = trace.width;
        points.append((int) (lastX * 100));
        points.append(' ');
        points.append((int) (trace.point.y * 100));
        points.append(' ');
        points.append((int) (trace.width * 100));
        points.append(' ');
      }
      serializer.text(points.toString());
    }

    serializer.endTag("", "trace");
  }

  @Override
  public synchronized PURectF getBounds() {
    // Recomputes only while the rect reports unset; otherwise the rect kept current by
    // expandBounds is returned. Callers get the live field object itself.
    if (boundingRect.isUnset()) {
      prevControl = null;
      currentPoint = null;
      for (PathCommand trace : commands) {
        expandBounds(trace);
      }
    }
    return boundingRect;
  }

  /**
   * Tests whether the segment comes within aperture of the rectangle
   */
  boolean segmentIntersectsRect(float x0, float y0, float x1, float y1, float aperture, PURectF boundary) {
    // Inflates the rect by aperture into tempRect, rejects a segment whose two ends lie beyond the
    // same side, and accepts one with either end inside. Otherwise it checks where the segment's
    // line meets the two edges across its longer axis. Dividing by the longer delta keeps the
    // coefficient within -1..1. A segment from (5,-10) to (6,20) against a 0..10 square has no end
    // inside and |dx| = 1 < |dy| = 30, so the coefficient 1/30 is used against the top and bottom
    // edges.
    tempRect.set(boundary);
    tempRect.inset(-aperture, -aperture);
    if ((x0 < tempRect.left && x1 < tempRect.left) || (x0 > tempRect.right && x1 > tempRect.right) ||
        (y0 < tempRect.top && y1 < tempRect.top) || (y0 > tempRect.bottom && y1 > tempRect.bottom)) {
      return false;
    }
    if (tempRect.contains(x0, y0) || tempRect.contains(x1, y1)) {
      return true;
    }
    if (Math.abs(x1 - x0) < Math.abs(y1 - y0)) {
      float coefficient = (x1 - x0) / (y1 - y0);
      x1 = TextHelpers.scaleOffsetDiff(tempRect.top, y0, coefficient, x0);
      if (x1 >= tempRect.left && x1 <= tempRect.right) {
        return true;
      }
      x1 = TextHelpers.scaleOffsetDiff(tempRect.bottom, y0, coefficient, x0);
      if (x1 >= tempRect.left && x1 <= tempRect.right) {
        return true;
      }
    } else {
      float coefficient = (y1 - y0) / (x1 - x0);
      y1 = TextHelpers.scaleOffsetDiff(tempRect.left, x0, coefficient, y0);
      if (y1 >= tempRect.top && y1 <= tempRect.bottom) {
        return true;
      }
      y1 = TextHelpers.scaleOffsetDiff(tempRect.right, x0, coefficient, y0);
      if (y1 >= tempRect.top && y1 <= tempRect.bottom) {
        return true;
      }
    }
    return false;
  }

  /**
   * Answers whether the stroke intersects given bounds of rectangle.
   *
   * @param testRect
   *          the rectangle to be tested
   * @return answers true if intersects
   */
  @Override
  public boolean intersects(PURectF testRect) {
    // Cheap rejection against the cached bounds comes first. Then each command's segment is
    // tested, with its own width as the aperture. A curve is tested as two chords that meet at its
    // midpoint (start + 2*control + end)/4. Moves produce no segment and only advance
    // currentPoint.
    if (!RectF.intersects(testRect, getBounds())) {
      return false;
    }

    // Resets the scratch fields shared with expandBounds; the walk expects the first command to be
    // a move so that currentPoint is set before any line or curve.
    prevControl = null;
    currentPoint = null;
    for (PathCommand trace : commands) {
      boolean hit = false;
      PointF endPoint = trace.point;
      switch (trace.type) {
        case 2:
          hit = segmentIntersectsRect(
              currentPoint.x, currentPoint.y,
              endPoint.x, endPoint.y,
              trace.width, testRect);
          break;
        case 3:
          PUPointF midControl = trace.control;
          prevControl = midControl;
          hit = segmentIntersectsRect(
              currentPoint.x, currentPoint.y,
              (midControl.x * 2 + currentPoint.x + endPoint.x) / 4,
              (midControl.y * 2 + currentPoint.y + endPoint.y) / 4,
              trace.width, testRect)
              || segmentIntersectsRect(endPoint.x, endPoint.y,
              (midControl.x * 2 + currentPoint.x + endPoint.x) / 4,
              (midControl.y * 2 + currentPoint.y + endPoint.y) / 4,
              trace.width, testRect);
          break;
        case 4:
          // A smooth command reflects the previous control through the current point, and that
          // reflection becomes the control for the next smooth command.
          reflectPoint.set(
              currentPoint.x * 2 - prevControl.x,
              currentPoint.y * 2 - prevControl.y);
          midControl = reflectPoint;
          prevControl = midControl;
          hit =
              segmentIntersectsRect(
                  currentPoint.x, currentPoint.y,
                  (midControl.x * 2 + currentPoint.x + endPoint.x) / 4,
                  (midControl.y * 2 + currentPoint.y + endPoint.y) / 4,
                  trace.width, testRect)
                  || segmentIntersectsRect(endPoint.x, endPoint.y,
                  (midControl.x * 2 + currentPoint.x + endPoint.x) / 4,
                  (midControl.y * 2 + currentPoint.y + endPoint.y) / 4,
                  trace.width, testRect);
          break;
      }
      if (hit) {
        return true;
      }
      currentPoint = trace.point;
    }
    return false;
  }

  /**
   * @param matrix move movement, rotation, scaling or any other transformation for this stroke
   * @param pathPoints - array used for temporary points storage, must be size of 8 floats
   * @return <code>new InkStroke</code> transformed by given matrix
   */
  @Override
  public PageElement transform(Matrix matrix, float[] pathPoints) {
    // Builds a copy through the copy constructor with commands skipped, so its shapePoints is a
    // separate array and mapping it in place leaves this stroke's handles unchanged. Each command
    // is duplicated with the PathCommand copy constructor before mapping. pathPoints holds source
    // coordinates in slots 0-3 and mapped results in 4-7, which is why it needs 8 floats.
    InkStroke lineTo = new InkStroke(this, true);
    for (PathCommand trace : commands) {
      PathCommand trace2 = new PathCommand(trace);
      // Only type-3 curves carry a stored control that needs mapping; smooth commands derive
      // theirs from the previous command.
      if (trace.type == 3) {
        pathPoints[0] = trace2.point.x;
        pathPoints[1] = trace2.point.y;
        pathPoints[2] = trace2.control.x;
        pathPoints[3] = trace2.control.y;
        matrix.mapPoints(pathPoints, 4, pathPoints, 0, 2);
        trace2.point.x = pathPoints[4];
        trace2.point.y = pathPoints[5];
        trace2.control.x = pathPoints[6];
        trace2.control.y = pathPoints[7];
        // Widths go through mapRadius, so a uniform scale by 2 doubles them, while a pure rotation
        // leaves them unchanged.
        trace2.width = matrix.mapRadius(trace2.width);
      } else {
        pathPoints[0] = trace2.point.x;
        pathPoints[1] = trace2.point.y;
        matrix.mapPoints(pathPoints, 2, pathPoints, 0, 1);
        trace2.point.x = pathPoints[2];
        trace2.point.y = pathPoints[3];
        trace2.width = matrix.mapRadius(trace2.width);
      }
      lineTo.commands.add(trace2);
      // The copy's bounds grow as each mapped command is appended in path order.
      lineTo.expandBounds(trace2);
    }

    lineTo.fixWidth = matrix.mapRadius(lineTo.fixWidth);
    lineTo.averageRadius = matrix.mapRadius(lineTo.averageRadius);

    if (lineTo.shapePoints != null) {
      matrix.mapPoints(lineTo.shapePoints);
    }
    return lineTo;
  }

  /**
   * Appends point to the path-commands collection and tracks changes for bounding rectangle.
   * @param trace the point to be added
   */
  @Override
  public void addPoint(PathCommand trace) {
    // Bounds grow at once, continuing from the scratch state left by the previous command.
    commands.add(trace);
    expandBounds(trace);
  }

  /**
   * Clears all points, the bounding rectangle and the cached rendering data.
   */
  @Override
  public void clearPoints() {
    // Resets derived data along with the commands, so the next toPath, getBounds or appendBezier
    // starts fresh; shapePoints, colors and strokeType are kept.
    commands.clear();
    boundingRect.setEmpty();
    prevControl = null;
    currentPoint = null;
    renderedPoints = null;
    cachedPath = null;
  }

  /**
   * Builds the rendered points of the stroke with the given sampler.
   */
  @Override
  public void appendBezier(PathSampler sampler, float fixWidth) {
    // The sampler reads the stroke width from its field when buildPath runs, so the width is set
    // first; the result becomes the data returned by getPointData.
    sampler.strokeWidth = fixWidth;
    sampler.strokeWidth = fixWidth;
    renderedPoints = sampler.buildPath(this.commands, 0, false, true);
  }

  @Override
  public int hitTestPoint(float x, float y, float aperture, int flags, float[] out) {
    if (shapePoints == null) {
      return 0;
    }
    float limit = aperture + 0.01f;
    switch (strokeType) {
      case 2:
      case 3:
        // Polygon types test every vertex and every edge midpoint, including the closing edge.
        if (((flags & 2) != 0) && hitVertex(x, y, aperture, shapePoints, 0, shapePoints.length, out)) {
          return 2;
        }
        if (((flags & 4) != 0) && hitMidpoint(x, y, aperture, shapePoints, 0, shapePoints.length, out, true)) {
          return 4;
        }
        // Type 3 also offers a center handle at the midpoint of the first and third vertices, for
        // example (5,5) from (0,0) and (10,10).
        if (strokeType == 3 && (flags & 1) != 0) {
          float testX = (shapePoints[0] + shapePoints[4]) / 2;
          float testY = (shapePoints[1] + shapePoints[5]) / 2;
          float delta = (float) Math.hypot(testX - x, testY - y);
          if (delta < limit) {
            out[0] = testX;
            out[1] = testY;
            out[2] = delta;
            return 1;
          }
        }
        return 0;
      case 4:
      case 5:
        // Arrows and polylines expose only the first two points (4 floats) as vertices, plus the
        // single midpoint between them.
        if (((flags & 2) != 0) && hitVertex(x, y, aperture, shapePoints, 0, 4, out)) {
          return 2;
        }
        if (((flags & 4) != 0) && hitMidpoint(x, y, aperture, shapePoints, 0, 4, out, false)) {
          return 4;
        }
        return 0;
      case 6:
        // shapePoints[0..1] is the center and [2..3] a rim point, so the radius is the distance
        // between them.
        if ((flags & 1) != 0) {
          float testX = shapePoints[0], testY = shapePoints[1];
          float delta = (float) Math.hypot(testX - x, testY - y);
          if (delta < limit) {
            out[0] = testX;
            out[1] = testY;
            out[2] = delta;
            return 1;
          }
        }
        if (((flags & 4) != 0)) {
          float centerX = shapePoints[0], centerY = shapePoints[1];
          float vertexX = shapePoints[2], vertexY = shapePoints[3];
          float radius = (float) Math.hypot(vertexX - centerX, vertexY - centerY);
          float[] vertex = {
              centerX - radius, centerY,
              centerX, centerY - radius,
              centerX + radius, centerY,
              centerX, centerY + radius
          };
          // The four compass points on the rim are tried first; failing those, any touch within
          // aperture of the rim is projected onto it. With center (0,0), radius 10 and aperture 2,
          // a touch at (6,9) is about 10.82 from the center, 0.82 off the rim, and maps to about
          // (5.55, 8.32). In that case out[2] holds the distance from the center, not from the
          // handle.
          if (hitVertex(x, y, aperture, vertex, 0, vertex.length, out)) {
            return 4;
          }
          float dx = x - centerX, dy = y - centerY;
          float distance = (float) Math.hypot(dx, dy);
          if (Math.abs(distance - radius) < aperture) {
            out[0] = centerX + dx * radius / distance;
            out[1] = centerY + dy * radius / distance;
            out[2] = distance;
            return 4;
          }
        }
        return 0;
      case 7:
        if ((flags & 1) != 0) {
          float testX = shapePoints[0], testY = shapePoints[1];
          float delta = (float) Math.hypot(testX - x, testY - y);
          if (delta < limit) {
            out[0] = testX;
            out[1] = testY;
            out[2] = delta;
            return 1;
          }
        }
        // Ellipses keep the center in slots 0-1 and four axis ends in slots 2-9, which act as rim
        // handles.
        if (((flags & 4) != 0) && hitVertex(x, y, aperture, shapePoints, 2, 10, out)) {
          return 4;
        }
        return 0;
      default:
        return 0;
    }
  }

  @Override
  public float[] getPointData() {
    return renderedPoints;
  }

  @Override
  public int getPointCount() {
    return color;
  }

  @Override
  public List<PathCommand> getPoints() {
    return commands;
  }

  @Override
  public int getSegmentCount() {
    return fillColor;
  }

  @Override
  public float getWidth() {
    return fixWidth;
  }

  @Override
  public float[] buildOutline(PathSampler sampler, float strokeWidth, int count, boolean forcedSize, boolean showOutlines) {
    sampler.strokeWidth = strokeWidth;
    // Uses the same sampler route as appendBezier, but with a caller-chosen width and options, and
    // returns the result instead of storing it.
    return sampler.buildPath(commands, count, forcedSize, showOutlines);
  }

  /**
   * Creates a collection of sample-points along the stroke.
   */
  @Override
  public List<SamplePoint> getSamples() {
    // Emits one sample per command at its end point, with averageRadius as the radius; move and
    // curve samples are shifted 0.01 left in x. averageRadius is set only by toPath, so calling
    // this first gives radius 0 or whatever transform scaled. A smooth command expects an earlier
    // curve to supply prevControl.
    List<SamplePoint> list = new ArrayList<SamplePoint>();
    list.clear();

    PointF reflectPoint = new PUPointF();
    PointF prevControl = null;
    PointF currentPoint = null;

    int samples = 0;
    for (PathCommand trace : commands) {
      PointF nextPoint = trace.point;
      switch (trace.type) {
      case 1: {
        if (samples <= 0)
          list.add(new SamplePoint(nextPoint.x - .01f, nextPoint.y, averageRadius));
        break;
      }
      case 2: {
        if (samples <= 0)
          list.add(new SamplePoint(nextPoint.x, nextPoint.y, averageRadius));
        break;
      }
      case 3: {
        prevControl = trace.control;
        if (samples <= 0)
          list.add(new SamplePoint(nextPoint.x - .01f, nextPoint.y, averageRadius));
        break;
      }
      case 4: {
        reflectPoint.set(currentPoint.x * 2 - prevControl.x, currentPoint.y * 2 - prevControl.y);
        if (samples <= 0)
          list.add(new SamplePoint(
              trace.point.x - .01f, trace.point.y,
              averageRadius));
        prevControl = reflectPoint;
        break;
      }
      }
      currentPoint = trace.point;

      if (--samples == 0) {
        list.add(new SamplePoint(currentPoint.x, currentPoint.y, averageRadius));
      }
    }
    return list;
  }

  @Override
  public Path toPath() {
    // Returns the cached Path when present. Otherwise it builds one: moves are offset 0.01 left,
    // lines become lineTo, curves become quadTo with their control, and smooth commands become
    // quadTo with the previous control reflected through the current point.
    if (cachedPath != null) {
      return cachedPath;
    }
    Path path = new Path();
    path.reset();
    PointF reflectPoint = new PUPointF();
    PointF prevControl = null;
    PointF currentPoint = null;
    float averageRadius = 0;
    int samples = 0;
    int renderPoints = 0;
    for (PathCommand trace : commands) {
      switch (trace.type) {
      case 1: {
        if (samples <= 0)
          path.moveTo(trace.point.x - .01f, trace.point.y);
        break;
      }
      case 2: {
        if (samples <= 0)
          path.lineTo(trace.point.x, trace.point.y);
        break;
      }
      case 3: {
        prevControl = trace.control;
        if (samples <= 0)
          path.quadTo(trace.control.x, trace.control.y,
              trace.point.x, trace.point.y);
        break;
      }
      case 4: {
        reflectPoint.set(currentPoint.x * 2 - prevControl.x, currentPoint.y * 2 - prevControl.y);
        if (samples <= 0)
          path.quadTo(reflectPoint.x, reflectPoint.y,
              trace.point.x, trace.point.y);
        prevControl = reflectPoint;
        break;
      }
      }
      // Running mean of widths: avg = (avg*n + w)/(n+1). Widths 2, 4, 6 give 2, then (2*1+4)/2 =
      // 3, then (3*2+6)/3 = 4. The prefix increment makes the divisor the new count.
      averageRadius = (averageRadius * renderPoints + trace.width) / ++renderPoints;
      currentPoint = trace.point;

      if (--samples == 0) {
        path.moveTo(currentPoint.x, currentPoint.y);
      }
    }
    // Stored for getSamples and transform, even when the path turns out empty and is not cached.
    this.averageRadius = averageRadius;
    if (!path.isEmpty()) {
      cachedPath = path;
    }
    return path;
  }

  /**
   * Returns end points and curve mid-points as a flat array.
   */
  @Override
  public float[] getBoundsArray() {
    // Works in two passes. The first sizes the array: 2 floats for a move or line, 4 for a curve.
    // The second fills it with end points and, before each curve's end, the curve's midpoint
    // (start + 2*control + end)/4. Other command types add nothing in either pass, so the two
    // passes stay aligned.
    int count = 0;
    for (PathCommand trace : commands) {
      switch (trace.type) {
      case 1:
      case 2: {
        count += 2;
        break;
      }
      case 3:
      case 4: {
        count += 4;
        break;
      }
      }
    }
    float[] result = new float[count];
    int index = 0;
    PointF prevControl = null;
    PointF currentPoint = null;
    for (PathCommand trace : commands) {
      PointF nextPoint = trace.point;
      switch (trace.type) {
      case 1:
      case 2: {
        result[index++] = trace.point.x;
        result[index++] = trace.point.y;
        break;
      }
      case 3: {
        prevControl = trace.control;
        result[index++] = (prevControl.x * 2 + currentPoint.x + nextPoint.x) / 4;
        result[index++] = (prevControl.y * 2 + currentPoint.y + nextPoint.y) / 4;
        result[index++] = nextPoint.x;
        result[index++] = nextPoint.y;
        break;
      }
      case 4: {
        // Reuses the instance reflectPoint field as scratch, the same field expandBounds and
        // intersects write.
        reflectPoint.set(currentPoint.x * 2 - prevControl.x, currentPoint.y * 2 - prevControl.y);
        prevControl = reflectPoint;
        result[index++] = (prevControl.x * 2 + currentPoint.x + nextPoint.x) / 4;
        result[index++] = (prevControl.y * 2 + currentPoint.y + nextPoint.y) / 4;
        result[index++] = nextPoint.x;
        result[index++] = nextPoint.y;
        break;
      }
      }
      currentPoint = trace.point;
    }
    return result;
  }

  @Override
  public String toString() {
    // Bounds are formatted with Locale.US so decimals use a dot; each command follows on its own
    // line through PathCommand.toString.
    StringBuffer desc = new StringBuffer();
    if (boundingRect != null) {
      desc.append(String.format(Locale.US, "<%s: ; boundingRect = {%f,%f,%f,%f}",
          InkStroke.class.getName(),
          boundingRect.left, boundingRect.top, boundingRect.right, boundingRect.bottom));
    } else {
      desc.append(String.format("<%s: ; boundingRect = null",
          InkStroke.class.getName()));
    }
    for (PathCommand trace : commands) {
      desc.append("\n");
      desc.append(trace.toString());
    }
    return desc.toString();
  }

  @Override
  public boolean isSmooth() {
    // True once appendBezier has stored rendered points, and until clearPoints drops them.
    return renderedPoints != null;
  }

  @Override
  public boolean isClosedShape() {
    return commands.isEmpty();
  }

  @Override
  public boolean isFilled() {
    return dirty;
  }

  @Override
  public void setColor(int color) {
    this.color = color;
  }

  @Override
  public void setWidth(float width) {
    fixWidth = width;
  }

  @Override
  public boolean transformPoints(int[] shapeGesture, Matrix transform) {
    // Replaces the freehand commands with a recognized shape described by shapeGesture: slot 0 is
    // the gesture kind and slot 1 the number of values that follow. The new commands reuse the
    // mean width of the old ones, computed before anything is cleared. It returns false without
    // changing the stroke for a null or short array, an unknown kind, or an unknown circle or
    // ellipse form. An arrow with too few values returns false after its commands were already
    // cleared.
    if (shapeGesture == null || shapeGesture.length < 2) {
      return false;
    }
    float averageWidth = 0;
    int count = 0;
    for (PathCommand trace : commands) {
      averageWidth += trace.width;
      ++count;
    }
    // Widths 2 and 4 give a mean of 3; a stroke with no commands gives 0.
    averageWidth = count > 0 ? averageWidth / count : 0;
    switch (shapeGesture[0]) {
      case 1:
      case 2:
      case 6: {
        // Values from slot 2 onward are x,y pairs mapped through transform; the first becomes a
        // move and each later pair a line. Kind 1 with count 10 has 5 points, so 1 move and 4
        // lines, and shapePoints keeps the first 8 floats because filled kinds drop the last pair;
        // kind 6 keeps them all and gets no fill.
        clearPoints();
        int count2 = shapeGesture[1];
        float[] path = new float[count2];
        for (int i = 0; i < count2; ++i) {
          path[i] = shapeGesture[i + 2];
        }
        transform.mapPoints(path);
        PathCommand trace = PathCommand.moveTo(path[0], path[1], averageWidth, 0L);
        commands.add(trace);
        expandBounds(trace);
        boolean fillShape = shapeGesture[0] != 6;
        shapePoints = new float[(fillShape ? count2 - 2 : count2)];
        shapePoints[0] = path[0];
        shapePoints[1] = path[1];
        int shapeIndex = 2;
        int maxIndex = shapePoints.length;
        for (int i = 2; i < count2; i += 2) {
          trace = PathCommand.lineTo(path[i], path[i + 1], averageWidth, 0L);
          commands.add(trace);
          expandBounds(trace);
          if (shapeIndex < maxIndex) {
            shapePoints[shapeIndex++] = path[i];
            shapePoints[shapeIndex++] = path[i + 1];
          }
        }
        if (fillShape) {
          // The fill uses the stroke's RGB with alpha cleared to 0.
          fillColor = color & 0x00FFFFFF;
        }
        if (shapeGesture[0] == 2) {
          strokeType = 3;
        } else if (shapeGesture[0] == 1) {
          strokeType = 2;
        } else {
          strokeType = 5;
        }
        return true;
      }
      case 3: {
        // Form 3 is center x, y and radius. The radius goes through mapRadius, and the outline is
        // a 10-corner ring of quadratic curves moved to the mapped center. shapePoints becomes the
        // center and the point one radius along +y, which is what hitTestPoint reads for type 6.
        if (shapeGesture[1] == 3) {
          float[] ce = {shapeGesture[2], shapeGesture[3]};
          transform.mapPoints(ce);
          float centerX = ce[0], centerY = ce[1];
          float rad = transform.mapRadius(shapeGesture[4]);
          clearPoints();
          shapePoints = new float[]{0, 0, 0, rad};
          int corners = 10;
          float[] path = regularPolygon(rad, corners);
          Matrix movement = new Matrix();
          movement.postTranslate(centerX, centerY);
          movement.mapPoints(path);
          movement.mapPoints(shapePoints);
          for (PathCommand trace : pointsToCommands(path, path.length, averageWidth)) {
            addPoint(trace);
          }
          fillColor = color & 0x00FFFFFF;
          strokeType = 6;
          return true;
        }
        // Form 6 is the center, two radii and an orientation given as integer sine and cosine. A
        // circle of radius radB is stretched by radA/radB along x, rotated by 90 minus atan2(sine,
        // cosine) degrees, and moved to the center. With sine 0 and cosine 1 the rotation is 90
        // degrees, so the radA axis ends up along y. shapePoints hold the center and four axis
        // ends passed through the same matrix.
        if (shapeGesture[1] == 6) {
          float[] ce = {shapeGesture[2], shapeGesture[3]};
          transform.mapPoints(ce);
          float centerX = ce[0], centerY = ce[1];
          float radA = transform.mapRadius(shapeGesture[4]);
          float radB = transform.mapRadius(shapeGesture[5]);
          double sine = shapeGesture[6], cosine = shapeGesture[7];
          clearPoints();
          int corners = 10;
          float[] path = regularPolygon(radB, corners);
          shapePoints = new float[]{0, 0, -radB, 0, 0, -radB, radB, 0, 0, radB};
          Matrix movement = new Matrix();
          movement.postScale(radA/radB, 1);
          movement.postRotate(90 - (float) (Math.atan2(sine, cosine) * 180 / Math.PI));
          movement.postTranslate(centerX, centerY);
          movement.mapPoints(path);
          movement.mapPoints(shapePoints);
          for (PathCommand trace : pointsToCommands(path, path.length, averageWidth)) {
            addPoint(trace);
          }
          fillColor = color & 0x00FFFFFF;
          strokeType = 7;
          return true;
        }
        return false;
      }
      case 4: {
        // Values 2-5 are the tail and tip, mapped and kept as shapePoints. Head sizes scale with
        // the shaft length aB: for aB = 100 and mean width 2, headTriangle is 10, headSapan is 2*2
        // + 11 = 15, headBase is 100 - 0.985*15 = 85.225, and headBaseHalf is 3.75. The barbs
        // therefore end 14.775 back from the tip and 3.75 to each side.
        clearPoints();
        if (shapeGesture[1] <= 4) {
          return false;
        }
        shapePoints = new float[]{shapeGesture[2], shapeGesture[3], shapeGesture[4], shapeGesture[5]};
        transform.mapPoints(shapePoints);
        float aX = shapePoints[0], aY = shapePoints[1];
        float bX = shapePoints[2], bY = shapePoints[3];
        float aB = (float) Math.sqrt((bX - aX) * (bX - aX) + (bY - aY) * (bY - aY));
        //absolute triangle head size
        float headTriangle = aB / 10;
        //absolute arrowhead size
        float headSapan = 2 * averageWidth + headTriangle * 1.1f;
        //absolute base shift
        float headBase = aB - 0.985f * headSapan;
        //absolute half of base line size of arrowhead
        float headBaseHalf = headSapan / 4;
        float radius = Math.min(Math.max(headSapan, 2 * (averageWidth + headTriangle / 6)), aB / 3);
        clearPoints();
        //three points of arrowhead triangle in local coords
        float[] snippet = {
          0, 0,
          aB, 0,
          headBase, -headBaseHalf,
          headBase, headBaseHalf
        };
        // Shaft angle in degrees. Near-vertical shafts (|dx| < 0.01) get 90 or 270 directly to
        // avoid dividing by almost zero, and atan's -90..90 result is turned by 180 when the shaft
        // points left.
        float angle;
        if (Math.abs(bX - aX) < 0.01) {
          angle = bY - aY >= 0 ? 90 : 270;
        } else {
          angle = (float) (Math.atan((bY - aY) / (bX - aX)) * 180 / Math.PI);
          if (bX - aX < 0) {
            angle += 180;
          }
        }
        // The local snippet lies along +x from the origin, so rotating and then translating puts
        // the tail at A and the tip at B.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        matrix.postTranslate(aX, aY);
        matrix.mapPoints(snippet);
        // The outline is one open polyline of six commands: tail to tip, out to one barb, back to
        // the tip, out to the other barb, back to the tip.
        PathCommand trace = PathCommand.moveTo(snippet[0], snippet[1], averageWidth, 0L);
        commands.add(trace);
        expandBounds(trace);
        trace = PathCommand.lineTo(snippet[2], snippet[3], averageWidth, 0L);
        commands.add(trace);
        expandBounds(trace);
        trace = PathCommand.lineTo(snippet[4], snippet[5], averageWidth, 0L);
        commands.add(trace);
        expandBounds(trace);
        trace = PathCommand.lineTo(snippet[2], snippet[3], averageWidth, 0L);
        commands.add(trace);
        expandBounds(trace);
        trace = PathCommand.lineTo(snippet[6], snippet[7], averageWidth, 0L);
        commands.add(trace);
        expandBounds(trace);
        trace = PathCommand.lineTo(snippet[2], snippet[3], averageWidth, 0L);
        commands.add(trace);
        expandBounds(trace);
        strokeType = 4;
        fillColor = color & 0x00FFFFFF;
        break;
      }
      default:
        return false;
    }
    return true;
  }

  /**
   * Copy constructor; the commands are copied only when skipCommands is false.
   */
  protected InkStroke(PathItem strokeItem, boolean skipCommands) {
    // The cast requires strokeItem to be an InkStroke. Rendering caches, averageRadius and bounds
    // are not copied. With skipCommands the caller adds the commands itself, as transform does.
    InkStroke stroke = (InkStroke) strokeItem;
    dirty = stroke.dirty;
    fixWidth = stroke.fixWidth;
    color = stroke.color;
    fillColor = stroke.fillColor;
    closed = stroke.closed;
    strokeType = stroke.strokeType;
    if (stroke.shapePoints != null) {
      shapePoints = Arrays.copyOf(stroke.shapePoints, stroke.shapePoints.length);
    }
    if (skipCommands) {
      return;
    }
    for (PathCommand trace : stroke.commands) {
      commands.add(new PathCommand(trace));
    }
    // Bounds are rebuilt from the copied commands through getBounds.
    getBounds();
  }

  /**
   * Builds a stroke from a trace element's attributes. fixWidth is required, and a missing or
   * non-numeric value raises SAXException; strokeType, fillColor and cmdsPattern fall back to 0.
   */
  public InkStroke(XMLReader reader, ContentHandler parentHandler, String uri, String localName, Attributes attributes) throws SAXException {
    String strVal = null;
    color = EInkGlHelper.getIntAttribute(attributes, "http://www.evernote.com/2013/InkNote", "color");
    strokeType = EInkGlHelper.getIntAttributeOrDefault(attributes, "http://www.evernote.com/2013/InkNote", "strokeType", 0);
    fillColor = EInkGlHelper.getIntAttributeOrDefault(attributes, "http://www.evernote.com/2013/InkNote", "fillColor", 0);

    strVal = attributes.getValue("http://www.evernote.com/2013/InkNote", "closed");
    closed = strVal == null ? false : Boolean.parseBoolean(strVal);
    strVal = attributes.getValue("http://www.evernote.com/2013/InkNote", "fixWidth");
    if (strVal == null) {
      throw new SAXException(String.format("SAXHelper: integer named '%s' not found ", "fixWidth"));
    }
    try {
      fixWidth = Float.parseFloat(strVal);
    } catch (NumberFormatException e) {
      throw new SAXException(String.format("SAXHelper: parsing float named '%s' - NumberFormatException", "fixWidth"));
    }
    commands.clear();
    // Binary pathData, when present, is decoded right away. Otherwise the commands come later from
    // the element text through PathDataHandler, which fills this stroke's commands list when the
    // element ends.
    strVal = attributes.getValue("http://www.evernote.com/2013/InkNote", "pathData");
    strVal = strVal == null ? null : strVal;
    if (strVal != null) {
      byte[] p = Base64.decode(strVal, Base64.DEFAULT);
      List<PathCommand> path = decodeCommands(p);
      // The decoded list replaces the field; a decode failure leaves it empty.
      commands = path;
      getBounds();

    } else {
      int cmdPattern = EInkGlHelper.getIntAttributeOrDefault(attributes, "http://www.evernote.com/2013/InkNote", "cmdsPattern", 0);
      PathDataHandler pathHandler = new PathDataHandler(reader, parentHandler, uri, cmdPattern);
    }
    strVal = attributes.getValue("http://www.evernote.com/2013/InkNote", "shapePoints");
    strVal = strVal == null ? null : strVal;
    if (strVal != null) {
      float[] array = null;
      byte[] data = Base64.decode(strVal, Base64.DEFAULT);
      int size = data.length;
      // A byte count not divisible by 4 cannot hold whole floats, so shapePoints becomes null in
      // that case.
      if (size % 4 != 0) {
        TaggedLogger.verbose("============= decodeStringToArray(): wrong byte array size (not multiple of 4)");
      } else {
        FloatBuffer floatBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        array = new float[size / 4];
        floatBuffer.get(array);
      }
      shapePoints = array;
    }
    // Applied after color is read, so type-11 strokes get alpha 127 whatever alpha the file held.
    forceOpaqueColor();
  }

  /**
   * Reads the text form of a trace: runs of digits with an optional leading minus, separated by
   * any other characters, taken three at a time as x, y and width scaled by 1/100. lastX and lastY
   * carry the previous end point between commands, because curve controls are rebuilt relative to
   * it.
   */
  class PathParser {
    PUPointF[] scratchPoints = new PUPointF[] {
        new PUPointF(), new PUPointF()
    };
    int index, length;
    char[] chars;
    int[] tripleBuf = new int[] { 0, 0, 0 };
    int[] tripleBuf2 = new int[] { 0, 0, 0 };
    float scale = 100f;
    float lastX, lastY;
    List<PathCommand> output;

    /**
     * Skips to the next digit or minus, reads a decimal integer and moves index past it. It
     * returns Integer.MAX_VALUE as an end marker when only separators remain. For " 12,-340"
     * successive calls give 12 and -340; a minus not followed by digits reads as 0.
     */
    private int readInt() {
      char[] chars = this.chars;
      int length = this.length;
      int i = index;
      for (; i < length &&
          ((chars[i] < '0' || chars[i] > '9') && chars[i] != '-'); i++) {
        // iterating...
      }
      if (i >= length) {
        return Integer.MAX_VALUE;
      }

      boolean negative;
      int value =0;
      if (chars[i] == '-') {
        negative = true;
        ++i;
      } else {
        negative = false;
      }
      while (i < length && chars[i] <= '9' && chars[i] >= '0') {
        value = value * 10 + (chars[i++] - '0');
      }
      index = i;
      value = negative ? -value : value;
      return value;
    }

    /**
     * Fails as soon as any of the three reads hits the end marker; buf may then hold a partial
     * triple, which callers ignore.
     */
    private boolean readThreeInts(int[] buf) {
      buf[0] = readInt();
      if (buf[0] == Integer.MAX_VALUE) {
        return false;
      }
      buf[1] = readInt();
      if (buf[1] == Integer.MAX_VALUE) {
        return false;
      }
      buf[2] = readInt();
      if (buf[2] == Integer.MAX_VALUE) {
        return false;
      }
      return true;
    }

    /**
     * Returns false at the first missing number or unsupported header; commands added before that
     * point stay in output.
     */
    boolean parse(String str, List<PathCommand> output, int cmdsPattern) {
      length = str.length();
      index = 0;
      this.output = output;
      chars = str.toCharArray();
      int firstNo, curveNo, lastClose, numbersRepeat;
      // Header 0 is the older layout: one move, then a line for every further triple, with
      // separators skipped between them.
      if (cmdsPattern == 0) {
        // old way of string parsing
        if (!readLine()) {
          return false;
        }
        while ((index < length) && ((chars[index] < '0') || (chars[index] > '9')) && (chars[index] != '-')) {
          ++index;
        }
        while (index < length) {
          if (!readQuad()) {
            return false;
          }
          while ((index < length) && ((chars[index] < '0') || (chars[index] > '9')) && (chars[index] != '-')) {
            ++index;
          }
        }
      } else {
        //extracting header
        firstNo = (cmdsPattern >> 29) & 0x7;
        curveNo = (cmdsPattern >> 26) & 0x7;
        lastClose = (cmdsPattern >> 24) & 0x3;
        numbersRepeat = (cmdsPattern) & 0xffffff;
        // Only repeated kinds 0, 2, 3 and 4 are understood, the same set writeXml agrees to emit;
        // a header with no prefix is rejected too.
        if (numbersRepeat > 0 && (curveNo != 2) && (curveNo != 4) && (curveNo != 3) && (curveNo != 0)) {
          return false;
        }
        if (firstNo == 0) {
          return false;
        }
        // parse first commands
        switch (firstNo) {
          // Prefix groups mirror decodeCommands: readLine emits a move, readQuad a line and
          // readCubic a curve, so group 2 (move, line, curve) reads readLine, readQuad, readCubic.
          case 1:
            //m
            if (!readLine()) {
              return false;
            }
            break;
          case 2:
            //mlt
            if (!readLine()) {
              return false;
            }
            if (!readQuad()) {
              return false;
            }
            if (!readCubic()) {
              return false;
            }
            break;
          case 3:
            //mtt
            if (!readLine()) {
              return false;
            }
            if (!readCubic()) {
              return false;
            }
            if (!readCubic()) {
              return false;
            }
            break;
          case 4:
            //mt
            if (!readLine()) {
              return false;
            }
            if (!readCubic()) {
              return false;
            }
            break;
          case 5:
            //ml
            if (!readLine()) {
              return false;
            }
            if (!readQuad()) {
              return false;
            }
            break;
          default:
            TaggedLogger.verbose("============= parseInkMLIntPath(): nonstandard prefix");
            return false;
        }
        if (curveNo != 0) {
          // process repeated commands
          switch (curveNo) {
            case 2:
              //l
              for (int i = 0; i < numbersRepeat; ++i) {
                if (!readQuad()) {
                  return false;
                }
              }
              break;
            case 3:
              //t
              for (int i = 0; i < numbersRepeat; ++i) {
                if (!readCubic()) {
                  return false;
                }
              }
              break;
            case 4:
              //T
              for (int i = 0; i < numbersRepeat; ++i) {
                // A smooth command carries only one triple, since writeXml writes no midpoint for
                // it and its control is reflected when drawn.
                if (!readThreeInts(tripleBuf)) {
                  return false;
                }
                lastX = tripleBuf[0] / scale;
                lastY = tripleBuf[1] / scale;
                output.add(PathCommand.smoothQuadTo(lastX, lastY, tripleBuf[2] / scale, 0L));
              }
              break;
            default:
              break;
          }
        }
        //parse last commands - for closed lines
        if (lastClose != 0) {
          // Suffix 1 reads one line and 2 one curve; any other value fails the parse.
          switch (lastClose) {
            case 1:
              //l
              if (!readQuad()) {
                return false;
              }
              break;
            case 2:
              //t
              if (!readCubic()) {
                return false;
              }
              break;
            default:
              TaggedLogger.verbose("============= parseInkMLIntPath(): nonstandard suffix");
              return false;
          }
        }
      }
      return true;
    }

    /**
     * Reads the midpoint triple, then the end triple written by writeXml, and solves for the
     * quadratic control: control = 2*mid - (start + end)/2. With start (0,0), mid 100 50 and end
     * 200 0, the mid is (1, 0.5), the end is (2,0), and the control is (2-1, 1-0) = (1,1). The
     * width comes from the end triple; the midpoint's width is dropped.
     */
    boolean readCubic() {
      if (!readThreeInts(tripleBuf)) {
        return false;
      }
      if (!readThreeInts(tripleBuf2)) {
        return false;
      }
      float x = tripleBuf2[0] / scale;
      float y = tripleBuf2[1] / scale;
      float tx = tripleBuf[0] * 2 / scale - (lastX + x) / 2;
      float ty = tripleBuf[1] * 2 / scale - (lastY + y) / 2;
      lastX = x;
      lastY = y;
      output.add(PathCommand.curveTo(x, y, tx, ty, tripleBuf2[2] / scale, 0L));
      return true;
    }

    /**
     * Emits a line command to the next triple's point and width, and records that point in lastX,
     * lastY for a following curve.
     */
    boolean readQuad() {
      if (!readThreeInts(tripleBuf)) {
        return false;
      }
      lastX = tripleBuf[0] / scale;
      lastY = tripleBuf[1] / scale;
      output.add(PathCommand.lineTo(lastX, lastY, tripleBuf[2] / scale, 0L));
      return true;
    }

    /**
     * Emits a move command from the next triple and records its point in lastX, lastY for a
     * following curve.
     */
    boolean readLine() {
      if (!readThreeInts(tripleBuf)) {
        return false;
      }
      lastX = tripleBuf[0] / scale;
      lastY = tripleBuf[1] / scale;
      output.add(PathCommand.moveTo(lastX, lastY, tripleBuf[2] / scale, 0L));
      return true;
    }
  }

  /**
   * Collects the trace element's text and, when that element ends, parses it into the enclosing
   * stroke's commands with the header read from the cmdsPattern attribute.
   */
  class PathDataHandler extends InkXmlHandler {
    String text = null;
    int cmdsPattern;

    public PathDataHandler(XMLReader reader, ContentHandler parentHandler,
                           String namespaceUri, int cmdsPattern) {
      super(reader, parentHandler, namespaceUri);
      this.cmdsPattern = cmdsPattern;
    }

    @Override
    public void startElement(String inkNS, String localName,
                             String qName, Attributes atts) throws SAXException {
      // Only nested path elements are tolerated; any other child aborts parsing with a
      // SAXException.
      if (!"path".equals(localName)) {
        throw new SAXException(TextHelpers.concatTwo("startElement() called in PageDataHandler for unknow name: ", localName));
      }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      // Parsing waits for the end of trace because the text may arrive over several characters
      // callbacks. If fewer than two commands result, for instance when parse stops early, the
      // list is cleared.
      if ("trace".equals(localName) && (text != null)) {
        //parse points
        PathParser parser = new PathParser();
        parser.parse(text, InkStroke.this.commands, cmdsPattern);
        if (InkStroke.this.commands.size() < 2) {
          InkStroke.this.commands.clear();
        }
      }
      super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      // SAX may split one text node across several calls, so the pieces are appended in arrival
      // order.
      String text2 = String.copyValueOf(ch, start, length);
      if (text == null) {
        text = text2;
      } else {
        text = TextHelpers.appendTwoStrings(new StringBuilder(), text, text2);
      }
    }

  }

}

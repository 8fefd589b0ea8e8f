/*
 * Renders an ink document into a bitmap without a view, at the uniform scale set by resize. For
 * one host type it instead decodes a stored snapshot file. resize must run first, since it sets
 * the bitmap size and the scaling matrix. Path items of every layer are filled and stroked on a
 * white background. A failure is reported to the host as a page error, and null is returned.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.PageException;
import com.evernote.eninkcontrol.model.DrawItem;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PathItem;

import app.text.TextHelpers;

import java.util.Iterator;
import java.util.List;

public class SoftwarePageRenderer extends PageBitmapRenderer
{
  /**
   * Page-to-bitmap scale, set by resize.
   */
  Matrix matrix = new Matrix();
  private Paint strokePaint = new Paint();
  private Paint fillPaint = new Paint();

  private float strokeScale = 1.0F;
  int pageWidth;
  int pageHeight;
  private com.evernote.eninkcontrol.ENInkPageHost host;
  float scale;

  public SoftwarePageRenderer(com.evernote.eninkcontrol.ENInkPageHost host)
  {
    this.host = host;
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setStrokeWidth(2.0F);
    strokePaint.setColor(-65536);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAntiAlias(true);
    fillPaint.setDither(true);
    fillPaint.setStrokeWidth(1.0F);
    fillPaint.setColor(-65536);
    fillPaint.setStrokeCap(Paint.Cap.ROUND);
    fillPaint.setStrokeJoin(Paint.Join.ROUND);
  }

  @Override
  public Bitmap renderBitmap(long l, com.evernote.eninkcontrol.model.InkDocument2 inkDocument2, boolean crop)
  {
    // this host keeps its own snapshot file for the page
    if (host != null && host instanceof ENInkHuaWeiControl){
      String surfaceName = TextHelpers.newBuilderWith("penkit_snapshot_file_").append(inkDocument2.getPageId()).toString();
      return BitmapFactory.decodeFile(host.getPageBundle().getSurfaceFile(l, surfaceName).getPath());
    }

    // With crop, the bitmap keeps the full width but ends a margin below the content.
    try {
      Bitmap snapshot;
      RectF rect;
      int height = pageHeight;
      if (crop)
      {
        rect = inkDocument2.getContentRect();
        PUSizeF size = new PUSizeF(inkDocument2.getPageSize());
        float scaleX = (float)pageWidth / size.x;
        float scaleY = (float)pageHeight / size.y;
        float minScale = Math.min(scaleX, scaleY);
        // The content rectangle goes from page units to pixels, grows up and down by 10% of its
        // height (at least 20 px each way) and is clipped to the page. Example: scale 2 and
        // content 100..400 give 200..800, grown by 60 to 140..860.
        rect.top *= scale;
        rect.left *= scale;
        rect.right *= scale;
        rect.bottom *= scale;
        rect.inset(0, -(int)Math.max(20.0, rect.height() * 0.1));
        rect.intersect(0F, 0F, (float)pageWidth, (float)pageHeight);
        // Height is at least a sixth of the page width; width 1200 with content ending at 860
        // gives 860.
        height = (int)Math.max(rect.bottom, pageWidth/6);
      }
      snapshot = android.graphics.Bitmap.createBitmap(pageWidth, height, android.graphics.Bitmap.Config.RGB_565);
      if (snapshot == null)
      {
        com.evernote.logging.tagged.TaggedLogger.verbose(String.format("=========== renderPageSurface: bitmap==null"));
        return null;
      }
      Canvas canvas = new Canvas(snapshot);
      canvas.concat(matrix);
      // Every pixel starts white before any ink is drawn.
      canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
      List<DrawItem> drawItems = inkDocument2.getLayers();
      // Layers are drawn from the last index to the first, so the first layer ends up on top.
      int itemCount = drawItems.size() - 1;
      while (itemCount >= 0) {
        Iterator<InkElement> it;
        DrawItem drawItem = drawItems.get(itemCount);
        List<InkElement> inkElements = drawItem.getElements();
        it = inkElements.iterator();
        while (true) {
          if (it.hasNext()) {
            InkElement item = it.next();
            if (item == null) {
              com.evernote.logging.tagged.TaggedLogger.verbose(String.format("=========== renderPageSurface: item==null"));
              continue;
            }
            // Each element is cast to PathItem. The value of getSegmentCount is the fill colour
            // and that of getPointCount the stroke colour; zero skips that pass.
            PathItem pathItem = (PathItem) item;
            Path path = pathItem.getPath();
            if (path != null && !path.isEmpty()) {
              int mode = pathItem.getSegmentCount();
              if (mode != 0) {
                fillPaint.setColor(mode);
                canvas.drawPath(path, fillPaint);
              }

              int color = pathItem.getPointCount();
              if (color != 0) {
                strokePaint.setColor(color);
                // The width is in page units and is scaled again by the canvas matrix.
                strokePaint.setStrokeWidth(pathItem.getStrokeWidth() * strokeScale);
                canvas.drawPath(path, strokePaint);
              }
            }
          } else {
            itemCount--;
            break;
          }
        }
      }

      return snapshot;
    }
    catch (Throwable throwable) {
      host.onError(new PageException("PageCanvasOfflineRenderer:getBitmapForPage failed", true, throwable));
    }
    return null;
  }

  @Override
  public void resize(PUSizeF pUSizeF, int w, int h)
  {
    this.pageWidth = w;
    this.pageHeight = h;
    float scaleX = (float)this.pageWidth / pUSizeF.x;
    float scaleY = (float)this.pageHeight / pUSizeF.y;
    // The smaller ratio keeps the whole page inside the bitmap; a page of 800 by 1000 in 1200 by
    // 1600 pixels gives min(1.5, 1.6) = 1.5.
    float min = Math.min(scaleX, scaleY);
    this.scale = min;
    this.matrix.setScale(this.scale, this.scale);
    PageController pageController = (PageController) this.host.getPageViewer();
    this.strokeScale = 1.0F;
  }
}

/*
 * Turns a document page size and a view size into the pixel geometry used to draw and hit-test a
 * page. A subclass's computeLayoutBounds fills nominal view size, page margins, notebook margins
 * and tool rectangles, and may also set layoutMode, maxRatio and keepOrientation, so updateLayout
 * calls it before reading those fields. updateLayout then fits the page, derives the page and
 * notebook rectangles, shifts tool rectangles, fills the normalized rectangles, and builds the
 * page, view and template matrices plus pixelSize. trimMargins reuses the same bounds to shrink a
 * size by the margins.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.obnevio.voicenote.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Physical layout parameters of the page view
 */
public abstract class PageLayout {

    public int pageHeightPx; // page height in view pixels
    public int pageWidthPx; // page width in view pixels

    // document units per view pixel
    public float pixelSize;

    /**
     * pageToViewMatrix maps document coordinates to view pixels and viewToPageMatrix is its
     * inverse; pageMatrix only places the page origin, with rotation in landscape, and applies no
     * scale.
     */
    public Matrix pageToViewMatrix = new Matrix(), viewToPageMatrix = new Matrix(), pageMatrix=new Matrix();
    public Matrix templateMatrix = new Matrix();

    // page stency width/height in the document coordinates
    public PUSizeF docSize = new PUSizeF();

    // pageRect is page bounds in the view
    public Rect pageRect = new Rect();
    public Rect notebookRect = new Rect();
    public Rect pageRectInView = new Rect();

    /**
     * -1 marks that no layout has been computed yet, so the first updateLayout with a real view
     * size skips the unchanged-size shortcut.
     */
    public int viewWidth = -1, viewHeight = -1;

    public boolean landscape;

    /**
     * Defaults used unless computeLayoutBounds overrides them: any mode other than 2 fits the page
     * by aspect ratio, maxRatio caps page height only in mode 2 and only when positive, and
     * keepOrientation false forces portrait geometry.
     */
    int layoutMode = 1;
    float maxRatio = 2.0f;
    boolean keepOrientation = true;

    public enum PointLocation {
        ptOverPage, ptOverOutLeft, ptOverOutRight, ptOverOutUp, ptOverOutDown, ptOverUnknown
    };

    public int templateId;
    public int templateRes = R.raw.lined_texture;

    Context context;

    // normalized view rect in the whole page
    public PURectF normViewRect = new PURectF();
    public PURectF normPageRect = new PURectF();

    /**
     * Refilled by computeLayoutBounds during updateLayout and then shifted in place, so after a
     * layout the entries hold view positions rather than nominal ones.
     */
    public Map<String, Rect> toolRects = new HashMap<String, Rect>();

    public PageLayout(Context ctx) {
        context = ctx;
    }

    public abstract void computeLayoutBounds(boolean landscape,
                                             Point viewSize, Rect pageMargins, Rect notebookMargins, Map<String, Rect> toolRects);

    /**
     * Subtracts the horizontal and vertical margin totals from sz in place: with left and right
     * margins of 10 in a 128 wide nominal view (pageMargins.right 118), sz.x shrinks by 20.
     * Passing null for tool rects leaves toolRects untouched.
     */
    public void trimMargins(PUSizeF sz, boolean landscape)
    {
        Point viewSize = new Point();
        Rect pageMargins = new Rect();
        computeLayoutBounds(landscape, viewSize, pageMargins, new Rect(), null);

        // trim margins
        int rightMargin = viewSize.x - pageMargins.right;
        int bottomMargin = viewSize.y - pageMargins.bottom;

        sz.x -= pageMargins.left + rightMargin;
        sz.y -= pageMargins.top + bottomMargin;
    }

    public boolean updateLayout(float pageWidth, float pageHeight, int viewWidth, int viewHeight, boolean landscape) {

        // The unchanged check compares against the stored landscape flag, which is stored as false
        // whenever keepOrientation is false, so in that case a call passing true is recomputed
        // every time.
        PUSizeF sz = new PUSizeF(pageWidth, pageHeight);

        // no need to update if the same size
        if (landscape == this.landscape &&
                viewWidth == this.viewWidth &&
                viewHeight == this.viewHeight &&
                sz.equals(docSize)) {

            // Didn't change anything, use old layout
            return true;

        }

        // initialize - compute
        Point viewSize = new Point();
        Rect pageMargins = new Rect();
        Rect notebookMargins = new Rect();
        // Runs before layoutMode, maxRatio and keepOrientation are read because the subclass may
        // set them here.
        computeLayoutBounds(landscape, viewSize, pageMargins, notebookMargins, toolRects);

        if (!keepOrientation) {
            landscape = false;
        }

        // pixel margins of the view port, where actual stroke/background is drawn
        int viewLeft = pageMargins.left;
        int viewTop = pageMargins.top;
        // viewRight and viewBottom are margin widths, recovered as nominal size minus the edge
        // coordinate.
        int viewRight = viewSize.x - pageMargins.right;
        int viewBottom = viewSize.y - pageMargins.bottom;

        Rect pageRect = new Rect();

        int realMaxWidth, realMaxHeight;
        float scale;

        if (layoutMode != 2) {
            // available view rect without page margins
            pageRect.set(viewLeft, viewTop, viewWidth - viewRight,
                    viewHeight - viewBottom);

            // In landscape the page is drawn rotated, so the page's width is measured along the
            // view's height and vice versa.
            final int maxWidth = (landscape ? pageRect.height() : pageRect.width());
            final int maxHeight = (landscape ? pageRect.width() : pageRect.height());

            // The aspect comparison picks the limiting side: an 800x1000 page (0.8) in a 600x900
            // area (0.67) is relatively wider, so width 600 is used, height becomes
            // round(600*1000/800)=750, and scale is 0.75.
            if ((sz.x / sz.y) > ((float) maxWidth / (float) maxHeight)) {
                // page is relatively wider than the available rect: fit by width

                final int realPageWidth = maxWidth;
                realMaxHeight = (int)(realPageWidth * sz.y / sz.x + 0.5f);

                scale = (float) realPageWidth / sz.x;

                // align by the edge
                if (landscape) {
                    // Keeps the bottom edge in portrait or the right edge in landscape, and moves
                    // the opposite edge so the rect matches the fitted height.
                    pageRect.left = pageRect.right - realMaxHeight;
                } else {
                    pageRect.top = pageRect.bottom - realMaxHeight;
                }

                realMaxWidth = realPageWidth;

            } else {

                final int realPageHeight = maxHeight;

                // In the height-limited case the height fills the area and the width is rounded
                // from the aspect; portrait keeps the left edge and landscape keeps the bottom
                // edge.
                realMaxWidth = (int)(realPageHeight * sz.x / sz.y +0.5f);

                scale = (float) realPageHeight / sz.y;

                // align by the edge
                if (landscape) {
                    pageRect.top = pageRect.bottom - realMaxWidth;
                } else {
                    pageRect.right = pageRect.left + realMaxWidth;
                }

                realMaxHeight = realPageHeight;
            }

        } else {

            pageRect.set(viewLeft, viewTop, viewWidth - viewRight,
                    viewHeight - viewBottom);

            if (landscape) {

                // Mode 2 landscape takes the available width as the page height and trims
                // pageRect.right to the derived width; the int cast truncates rather than rounds.
                realMaxHeight = pageRect.width();
                realMaxWidth = (int)(realMaxHeight * sz.x / sz.y);
                scale = (float) realMaxHeight / sz.y;

                pageRect.right = pageRect.left + realMaxWidth;

            } else {
                // Mode 2 portrait fits by width and truncates the derived height.
                realMaxWidth = pageRect.width();
                realMaxHeight = (int)(realMaxWidth * sz.y / sz.x);

                // limit the total height to maxRatio of the view height, centering the page horizontally
                if (maxRatio > 0) {
                    // Example: with view height 1000, maxRatio 2, width 600, a 1:5 page and zero
                    // margins, the height is 3000, which is more than 2000. The width becomes
                    // 2000/3000*600=400, centered at left 100 when the area spans 0..600, and the
                    // height becomes 400*5=2000.
                    final float totalHeight = realMaxHeight + viewTop + viewBottom;

                    if (totalHeight > maxRatio * viewHeight) {
                        realMaxWidth = (int) (maxRatio * viewHeight / totalHeight * pageRect.width());

                        pageRect.left = (pageRect.left + pageRect.right - realMaxWidth)/2;
                        pageRect.right = pageRect.left + realMaxWidth;

                        realMaxHeight = (int) (realMaxWidth * sz.y / sz.x);
                    }
                }

                // Int width over float size gives a float scale that already includes any shrink
                // done above.
                scale = realMaxWidth / sz.x;

                pageRect.bottom = pageRect.top + realMaxHeight;
            }
        }

        this.pageHeightPx = realMaxHeight;
        this.pageWidthPx = realMaxWidth;

        // view size
        this.notebookRect.set(pageRect.left - viewLeft, pageRect.top - viewTop,
                pageRect.right + viewRight, pageRect.bottom + viewBottom);

        // outLeft and outTop are how far the computed notebook exceeds the nominal view; tool
        // edges beyond the notebook margin move by that amount so they keep their distance to the
        // far edge.
        final int outLeft = this.notebookRect.width() - viewSize.x;
        final int outTop = this.notebookRect.height() - viewSize.y;

        this.pageRect.set(pageRect);

        // offset tool rect
        for (Rect rt: toolRects.values()) {
            // Empty rects skip the shifting but still go through the lower-half check below.
            if (!rt.isEmpty()) {
                if (rt.left > notebookMargins.left) {
                    rt.left += outLeft;
                }
                if (rt.right > notebookMargins.left) {
                    rt.right += outLeft;
                }
                if (rt.top > notebookMargins.top) {
                    rt.top += outTop;
                }
                if (rt.bottom > notebookMargins.top) {
                    rt.bottom += outTop;
                }

                // Moves the rect from nominal coordinates into view coordinates.
                rt.offset(notebookRect.left, notebookRect.top);
            }

            // tools in the lower half are positioned relative to the bottom
            if (rt.top > this.notebookRect.height()/2)
            {
                // A rect whose top lies below the notebook's middle gets a negative top equal to
                // its distance from the bottom: top 700 in a 1000 high notebook becomes -300.
                int top = rt.top - this.notebookRect.height();
                rt.offsetTo(rt.left, top);
            }
        }

        // normalized notebook margins rect
        final Rect pageRectInViewWithRefs = new Rect(notebookMargins.left, notebookMargins.top, viewSize.x - notebookMargins.right,
                viewSize.y - notebookMargins.bottom);

        // normViewRect expresses the notebook-margin rect as fractions of the nominal view size,
        // while normPageRect divides the same pixel values by the computed notebook size.
        normViewRect.left = pageRectInViewWithRefs.left / (float) viewSize.x;
        normViewRect.right = pageRectInViewWithRefs.right / (float) viewSize.x;
        normViewRect.top = pageRectInViewWithRefs.top / (float) viewSize.y;
        normViewRect.bottom = pageRectInViewWithRefs.bottom / (float) viewSize.y;

        normPageRect.left = pageRectInViewWithRefs.left / (float) notebookRect.width();
        normPageRect.right = pageRectInViewWithRefs.right / (float) notebookRect.width();
        normPageRect.top = pageRectInViewWithRefs.top / (float) notebookRect.height();
        normPageRect.bottom = pageRectInViewWithRefs.bottom / (float) notebookRect.height();

        // update vars
        this.landscape = landscape;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Stored only after the geometry is computed; these values feed the unchanged check at the
        // top.
        this.docSize.set(sz);

        templateMatrix.reset();

        // scale only, local space
        this.templateMatrix.postScale(scale, -scale);
        // Flips the y axis: document y 0 lands at pageHeightPx and document height sz.y lands near
        // 0, so the template is drawn bottom-up in page-local pixels.
        this.templateMatrix.postTranslate(0, this.pageHeightPx);

        if (!landscape) {

            pageToViewMatrix.reset();

            // to page space
            this.pageToViewMatrix.postScale(scale, scale);
            // Portrait: page point (10, 20) with scale 0.75 and pageRect at (50, 100) maps to
            // (57.5, 115).
            this.pageToViewMatrix.postTranslate(this.pageRect.left, this.pageRect.top);

            // The inverse is rebuilt right after the forward matrix so touch points map back with
            // the same geometry.
            this.pageToViewMatrix.invert(this.viewToPageMatrix);

            // page matrix is to transform page coordinates to axis frame
            this.pageMatrix.reset();
            this.pageMatrix.postTranslate(this.pageRect.left, this.pageRect.top);


        } else {

            pageToViewMatrix.reset();

            // to page space. From page coordinates to view physical coordinates:
            // first scale point, then rotate it by 90 degree.
            this.pageToViewMatrix.postScale(scale, -scale);
            this.pageToViewMatrix.postRotate(-90);
            this.pageToViewMatrix.postTranslate(pageRect.right, pageRect.bottom);

            this.pageToViewMatrix.invert(this.viewToPageMatrix);

            // page matrix transform page coordinates to axis frame
            this.pageMatrix.reset();
            // With no scale, this maps (x, y) -> (left + y, bottom - x).
            this.pageMatrix.postRotate(-90);
            this.pageMatrix.postTranslate(this.pageRect.left, this.pageRect.bottom);
        }

        pageRectInView.set(pageRect);
        // Mirrors the rect vertically within the view height for bottom-up coordinates: with view
        // height 1000, pageRect top 100 and bottom 850 become top 150 and bottom 900.
        pageRectInView.offsetTo(pageRect.left, viewHeight - pageRect.bottom);

        // Maximum pixel size: height
        pixelSize = (float) this.docSize.y / (float) this.pageHeightPx;

        // pixelSize is measured along the height; both this path and the unchanged path above
        // report true.
        return true;
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        String s = String.format(Locale.US, "PageLayout: \n pixelsize=%.02f  portrait={%d,%d}\n viewSize={%d,%d}\n pageRect={%d,%d,%d,%d}\n  notebookRect={%d,%d,%d,%d}\n  docSize={%.02f,%.02f}",
                this.pixelSize,
                this.pageWidthPx, this.pageHeightPx,
                this.viewWidth, this.viewHeight,
                this.pageRect.left, this.pageRect.top, this.pageRect.right, this.pageRect.bottom,
                this.notebookRect.left, this.notebookRect.top, this.notebookRect.right, this.notebookRect.bottom,
                this.docSize.x, this.docSize.y

        );
        return s;
    };

}

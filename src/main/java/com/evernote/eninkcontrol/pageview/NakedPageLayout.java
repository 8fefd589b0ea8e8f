/*
 * Supplies a fixed layout for PageLayout.updateLayout. It picks the width-fitting mode with no
 * height cap and no orientation keeping, and reads the four page margins from dimension resources.
 * It fills the caller's out-parameters against a 128 by 128 nominal view. Any tool map passed in
 * is emptied and given one page-tools rectangle, and the page template drawable is chosen.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

import com.obnevio.voicenote.R;

import java.util.Map;

public class NakedPageLayout extends PageLayout {

    public NakedPageLayout(Context ctx) {
        super(ctx);
    }

    @Override
    public void computeLayoutBounds(boolean landscape,
                                    Point viewSize,
                                    Rect pageMargins,
                                    Rect notebookMargins, Map<String, Rect> toolRects)
    {
        final int pageWidthDp, pageHeightDp;
        float marginLeft, marginRight, marginTop, marginBottom;

        layoutMode = 2;
        maxRatio = -1.0f;
        keepOrientation = false;

        Resources r = context.getResources();
        marginLeft = r.getDimension(R.dimen.inkpage_left_margin);
        marginTop = r.getDimension(R.dimen.inkpage_top_margin);
        marginRight = r.getDimension(R.dimen.inkpage_right_margin);
        marginBottom = r.getDimension(R.dimen.inkpage_bottom_margin);

        // Adding 0.5 before the int cast rounds the non-negative margins to the nearest pixel, so
        // 12.6 becomes 13.
        int pageMarginLeft = (int)(marginLeft + 0.5f);
        int pageMarginRight = (int)(marginRight + 0.5f);
        int pageMarginTop = (int)(marginTop + 0.5f);
        int pageMarginBottom = (int)(marginBottom + 0.5f);

        pageWidthDp = 128;
        pageHeightDp = 128;

        viewSize.x = 128;
        viewSize.y = 128;

        // Right and bottom are stored as edges, and updateLayout gets the margin back by
        // subtracting from 128: a 10 px right margin gives right 118, and 128 - 118 = 10.
        pageMargins.set(pageMarginLeft, pageMarginTop, pageWidthDp - pageMarginRight, pageHeightDp - pageMarginBottom);
        notebookMargins.set(60, 60, 70, 70);

        if (toolRects!=null) {
            toolRects.clear();
            toolRects.put("PageLayout:PageToolsRect", new Rect(20, 40, 61, 60));
        }

        templateId = R.drawable.naked_page_template;
    }


}

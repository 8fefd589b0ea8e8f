/*
 * Renders every page of the PDF at the intent's data into a bitmap about twice the screen width
 * and gives each page its own MarkupCanvasView. Pages are shown one at a time inside the layout
 * borrowed from ImageMarkupActivity, with a page bar added below it. The editable flag and Save
 * follow the boolean extra, and Undo acts on the page shown through pageIndex. Save rebuilds the
 * whole file with PdfDocument, drawing each page's marked bitmap scaled back to the page's
 * original size and overwriting the same URI.
 */
package com.evernote.ui.markup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Marks up a PDF attachment of a note (the note view opens it with a copy of the file as data): the
 * pages are shown one at a time and, where "is_evernote_premium" allows PDF annotation, the finger
 * draws on them and Save writes the marked-up pages back into the same file (RESULT_OK). Without
 * that feature the PDF is only shown.
 */
public class MarkupPDFActivity extends Activity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(MarkupPDFActivity.class);

    public static final String ACTION_VIEW_PDF_WITH_ANNOTATE = "com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION";

    public static final String EXTRA_IS_PREMIUM = "is_evernote_premium";

    /**
     * pageViews, pages and pageSizes are index-aligned: entry i of each holds page i's view, its
     * rendered bitmap, and its original width and height in PDF points.
     */
    private final List<MarkupCanvasView> pageViews = new ArrayList<>();

    private final List<Bitmap> pages = new ArrayList<>();

    private final List<int[]> pageSizes = new ArrayList<>();

    private FrameLayout pageContainer;

    private TextView pageLabel;

    private Uri file;

    private boolean annotate;

    /**
     * Index of the page shown, read by Undo and by the previous and next buttons.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = getIntent().getData();
        // A missing extra means the PDF is only viewed.
        annotate = getIntent().getBooleanExtra(EXTRA_IS_PREMIUM, false);
        // loadPages also fails for a PDF with no pages, so pageViews.get(0) below always finds a
        // page.
        if (file == null || !loadPages(file)) {
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        for (Bitmap page : pages) {
            MarkupCanvasView view = new MarkupCanvasView(this);
            view.setImageBitmap(page);
            // When not editable, touches go to ImageView's default handling and no strokes are
            // recorded.
            view.setEditable(annotate);
            pageViews.add(view);
        }
        // The first view only fills the canvas slot that buildLayout expects; it is taken out
        // again just below.
        MarkupCanvasView first = pageViews.get(0);
        // A null listener makes buildLayout disable Save.
        View.OnClickListener onSave = annotate ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        } : null;
        LinearLayout root = (LinearLayout) ImageMarkupActivity.buildLayout(this, first, onSave);
        // the undo of the bar takes back a stroke of the page shown, not of the first page
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageViews.get(pageIndex).undo();
            }
        });
        // the canvas of the layout is replaced by a container that holds the page shown
        root.removeView(first);
        // Added after the action bar, so the order is actions, page, page bar; height 0 with
        // weight 1 gives the page the remaining space.
        pageContainer = new FrameLayout(this);
        root.addView(pageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buildPageBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Must come after buildPageBar has created pageLabel, which showPage writes to.
        showPage(0);
    }

    private View buildPageBar() {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button previous = new Button(this);
        previous.setText("<");
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(pageIndex - 1);
            }
        });
        Button next = new Button(this);
        next.setText(">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(pageIndex + 1);
            }
        });
        pageLabel = new TextView(this);
        pageLabel.setGravity(android.view.Gravity.CENTER);
        bar.addView(previous);
        bar.addView(pageLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        bar.addView(next);
        return bar;
    }

    void showPage(int index) {
        // Out-of-range indexes are ignored, so < on the first page and > on the last do nothing.
        if (index < 0 || index >= pageViews.size()) {
            return;
        }
        pageIndex = index;
        // Only one page is attached at a time; the others keep their strokes while detached.
        pageContainer.removeAllViews();
        MarkupCanvasView view = pageViews.get(index);
        // A view can have only one parent and addView throws if it already has one, so the view is
        // detached from wherever it is first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        pageContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The label is one-based for display, e.g. index 2 of 10 pages reads "3 / 10".
        pageLabel.setText((index + 1) + " / " + pageViews.size());
    }

    /** Renders every page to a bitmap about the screen's width (twice, for sharpness). */
    private boolean loadPages(Uri uri) {
        // For example, a 1080 px wide display renders pages 2160 px wide.
        int width = 2 * getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Keeps the page's aspect ratio: a 612x792 page at width 2160 gives
                    // 2160*792/612 = 2795 px. Both max(1, …) calls guard against a page of zero
                    // size.
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // The renderer does not paint a background, so a white fill keeps pages that
                    // lack one from coming out transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                    // The original size in points is kept so that save can write each page at that
                    // size.
                    pageSizes.add(new int[]{page.getWidth(), page.getHeight()});
                }
            }
            return !pages.isEmpty();
        } catch (Exception | OutOfMemoryError e) {
            LOG.error("loadPages - could not open " + uri, e);
            return false;
        }
    }

    /** Writes each page, with what was drawn on it, into the file at its own size. */
    private void save() {
        PdfDocument document = new PdfDocument();
        try {
            // Every page is written, whether or not it has strokes, since the new document
            // replaces the whole file.
            for (int i = 0; i < pages.size(); i++) {
                int[] size = pageSizes.get(i);
                // Page numbers in PageInfo are one-based.
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(size[0], size[1], i + 1).create());
                Canvas canvas = page.getCanvas();
                Bitmap marked = pageViews.get(i).render(pages.get(i));
                // The marked bitmap is scaled into the page's rectangle, e.g. 2160x2795 down to
                // 612x792, so strokes keep their place on the page.
                canvas.drawBitmap(marked, null, new Rect(0, 0, size[0], size[1]), null);
                document.finishPage(page);
            }
            // "wt" truncates the file, so a shorter new document leaves no old bytes behind.
            try (OutputStream out = getContentResolver().openOutputStream(file, "wt")) {
                document.writeTo(out);
            }
        } catch (Exception e) {
            LOG.error("save - could not write " + file, e);
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG).show();
            return;
        } finally {
            // The document is closed on success and failure alike, after writeTo has finished.
            document.close();
        }
        // Returns the same URI it read from, which now holds the marked pages.
        setResult(RESULT_OK, new android.content.Intent().setData(file));
        finish();
    }
}

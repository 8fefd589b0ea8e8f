/*
 * Supplies one thumbnail cell per page for an AdapterView. Each list position is mapped through
 * pageSubset when useSubset is set, and the cell's PDFThumbnailView is given the shared
 * PdfPageCache and asked to load that page. The cell is labelled with the one-based page number
 * and highlighted when it is currentPage. The item count comes from the subset size or from the
 * page count captured in setDocument.
 */
package com.evernote.pdf.thumbnail;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.pdf.PageSource;
import com.evernote.pdf.cache.PdfPageCache;
import com.evernote.pdf.document.PdfDocument;
import com.evernote.pdf.views.PDFThumbnailView;
import com.obnevio.voicenote.R;

import java.util.List;

/**
 * Adapter showing PDF page thumbnails, optionally limited to a subset of pages
 */
public class PdfThumbnailAdapter extends BaseAdapter {

  private final Context context;
  private PdfPageCache cache;
  private boolean loadThumbnails;
  private PageSource document;
  private List<Integer> pageSubset;
  private boolean useSubset;
  /**
   * Copied once in setDocument. A PdfDocument reports 0 until its load() succeeds, so setting the
   * document before loading leaves this count at 0.
   */
  private int pageCount;
  private int currentPage;

  public PdfThumbnailAdapter(Context context) {
    this.context = context;
    this.cache = new PdfPageCache(context);
    this.loadThumbnails = true;
  }

  public Context getContext() {
    return context;
  }

  public List<Integer> getPageSubset() {
    return pageSubset;
  }

  public PageSource getDocument() {
    return document;
  }

  public int getCurrentPage() {
    return currentPage;
  }

  public boolean isUseSubset() {
    return useSubset;
  }

  @Override
  public int getCount() {
    if (useSubset) {
      // A null subset counts as empty.
      return pageSubset == null ? 0 : pageSubset.size();
    } else {
      return pageCount;
    }
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View src, ViewGroup parent) {
    View v = src;

    if (v == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      v = inflater.inflate(R.layout.skchk_pdf_page_preview, parent, false);
    }

    PDFThumbnailView imageView = (PDFThumbnailView) v.findViewById(android.R.id.background);
    // A recycled cell drops its old drawable but keeps that drawable's width and height as its
    // fixed layout size.
    if (imageView != null) {
      Drawable d = imageView.getDrawable();
      if (d != null) {
        imageView.setImageDrawable(null);
        Rect bounds = d.getBounds();
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
        imageView.setLayoutParams(p);
      }
    }
    // loadThumbnail is passed the list position because it maps through pageSubset itself. The
    // mapping below must stay after this call, or a subset position would be mapped twice.
    if (loadThumbnails) {
      loadThumbnail(v, position);
    }

    if (useSubset) {
      // From here position is a page number: with subset [4, 9], position 1 becomes page 9 and is
      // labelled 10.
      position = pageSubset.get(position);
    }

    TextView text1 = (TextView) v.findViewById(android.R.id.text1);
    text1.setText(String.valueOf(position + 1));

    View importantForAccesibility = v.findViewById(android.R.id.content);
    // The highlight compares currentPage with the page number, not with the list position.
    if (position == currentPage) {
      importantForAccesibility.setBackgroundColor(context.getResources().getColor(android.R.color.black));
    } else {
      importantForAccesibility.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
    }

    v.setTag(importantForAccesibility);
    return v;
  }

  public boolean isLoadThumbnails() {
    return loadThumbnails;
  }

  public void loadThumbnail(View v, int position) {
    if (useSubset) {
      position = pageSubset.get(position);
    }

    PDFThumbnailView imageView = (PDFThumbnailView) v.findViewById(android.R.id.background);
    if (imageView == null) {
      return;
    }
    imageView.setCache(cache);
    imageView.loadPage(document, position);
  }

  public void setUseSubset(boolean useSubset) {
    this.useSubset = useSubset;
  }

  public void setPageSubset(List<Integer> pageSubset) {
    this.pageSubset = pageSubset;
  }

  public void setLoadThumbnails(boolean loadThumbnails) {
    this.loadThumbnails = loadThumbnails;
  }

  public void setDocument(PageSource document) throws Exception {
    this.document = document;
    // The document must be a PdfDocument; any other PageSource fails this cast.
    this.pageCount = ((PdfDocument) this.document).getPageCount();
  }

  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }
}

/*
 * Draws thin dividers between list rows. getItemOffsets reserves dividerHeight pixels under each
 * row except the one at adapter position 0. onDrawOver paints a bar into each reserved gap,
 * skipping the same row. Colors and dp sizes are resolved into pixels once, in the constructor.
 * When either inset is positive, the whole gap is first filled with the background color, so the
 * inset ends match the rows.
 */
package com.evernote.task.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.helper.DeviceHelper;

public class TaskNoteSearchItemDecoration extends RecyclerView.ItemDecoration {
  @ColorInt
  private int backgroundColor;
  @ColorInt
  private int dividerColor;
  private Paint dividerPaint;
  private Paint backgroundPaint;
  /**
   * Pixels converted from dp. Both the reserved gap and the drawn bar use this value, so they stay
   * the same size.
   */
  private int dividerHeight;
  private int paddingStart;
  private int paddingEnd;

  /**
   * 此类用于自定义列表项分割线，可以设置分割线高度以及左右端各向内偏移的距离。
   *
   * @param context         context
   * @param dividerColor    分割线的颜色
   * @param backgroundColor item本身的背景色
   * @param dividerHeight   分割线的高度
   * @param paddingStart    分割线左端向内偏移的距离
   * @param paddingEnd      分割线右端向内偏移的距离
   */
  public TaskNoteSearchItemDecoration(Context context, @ColorRes int dividerColor, @ColorRes int backgroundColor, float dividerHeight, float paddingStart, float paddingEnd) {
    this.dividerColor = ContextCompat.getColor(context, dividerColor);
    this.backgroundColor = ContextCompat.getColor(context, backgroundColor);
    this.dividerHeight = DeviceHelper.dpToPx(dividerHeight);
    this.paddingStart = DeviceHelper.dpToPx(paddingStart);
    this.paddingEnd = DeviceHelper.dpToPx(paddingEnd);
    dividerPaint = new Paint();
    dividerPaint.setAntiAlias(true);
    dividerPaint.setColor(this.dividerColor);
    backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setColor(this.backgroundColor);
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    // Position 0 gets no gap, and every other row gets dividerHeight below it. A child with no
    // adapter position, such as one being removed, gets NO_POSITION (-1) and so still gets a gap.
    int parentType = parent.getChildAdapterPosition(view);
    if (parentType == 0) {
      outRect.set(0, 0, 0, 0);
    } else {
      outRect.set(0, 0, 0, dividerHeight);
    }
  }

  @Override
  public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    // The bar spans between the list's inner padding edges, not its full width.
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();
    // The loop skips the row at adapter position 0, matching the gaps set in getItemOffsets.
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      if (parent.getChildAdapterPosition(child) == 0) {
        continue;
      }
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The bar starts below the child's bottom margin, where getItemOffsets left the gap.
      // Example: bottom 200, margin 0, dividerHeight 2 gives a bar from 200 to 202.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + dividerHeight;
      // With no insets, the divider already covers the full width, so the background fill is
      // skipped.
      if (paddingStart > 0 || paddingEnd > 0) {
        c.drawRect(left, top, right, bottom, backgroundPaint);
      }
      // Example: a 1080 px list with no padding, paddingStart 51 and paddingEnd 0 gives a bar from
      // 51 to 1080, with background from 0 to 51.
      c.drawRect(left + paddingStart, top, right - paddingEnd, bottom, dividerPaint);
    }
  }
}

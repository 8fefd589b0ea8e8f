/*
 * A wrapping layout of avatar views that can cap the number of lines and replace the children that
 * do not fit with a single overflow view reading "+n". Each measure pass first restores the full
 * set: views hidden last time are re-added at the end and the overflow view is appended after
 * them. A first pass then simulates line wrapping to find the first child that will not fit on the
 * last allowed line. That child and everything after it are moved to hiddenViews. A second pass
 * measures the remaining children and computes the height line by line. enableLimit and
 * disableLimit switch the cap and request a new layout.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.bubblefield.WrapLayout;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

import ui.styleable.StyleableIds;

public class ViewPresenceWrapLayout extends WrapLayout {

  private View overflowView;
  private  List<View> hiddenViews = new ArrayList<>();
  private boolean limitEnabled = true;
  /**
   * Used as the maximum number of lines, not the number of avatars. It defaults to 3 and can be
   * set through the styled attribute read by the three-argument constructor.
   */
  private int maxVisibleCount;

  public ViewPresenceWrapLayout(Context context) {
    super(context);
    maxVisibleCount = 3;
  }

  public void enableLimit() {
    limitEnabled = true;
    requestLayout();
  }

  public void disableLimit() {
    limitEnabled = false;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    final int pl = getPaddingLeft();
    final int pt = getPaddingTop();
    final int pr = getPaddingRight();
    final int pb = getPaddingBottom();

    // skip paddings when calculating width and height
    final int availableWidth = widthSize - pl - pr;
    final int availableHeight = heightSize - pt - pb;

    // The overflow view is removed and re-added after the restored views, so it is always the last
    // child. The first pass relies on this by excluding it through getChildCount() - 1.
    removeView(overflowView);

    for (View v : hiddenViews) {
      addView(v);
    }
    hiddenViews.clear();

    addView(overflowView);

    int hiddenViewCount = 0;
    int hiddenViewStartIndex = -1;

    // This counts only the avatars. The overflow view in the last slot is left out of the fitting
    // loop.
    final int childCount = (getChildCount() - 1);
    int x = getPaddingLeft();
    int y = getPaddingTop();

    int currentLineCount = 1;
    int currentLineHeight = 0;

    // With the limit disabled, the line count can never reach the cap, so no child is hidden and
    // the overflow view is removed again below.
    int maxLineCount = Integer.MAX_VALUE;
    if (limitEnabled) {
        maxLineCount = maxVisibleCount;
    }

    for (int i = 0; i < childCount; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        final int childWidth = child.getMeasuredWidth();
        final WrapLayout.LayoutParams lp = (WrapLayout.LayoutParams) child.getLayoutParams();

        // A new line starts only while below the cap. On the last allowed line, children that
        // overflow are not wrapped; the branch below hides them instead.
        if (x + childWidth + lp.horizontalSpacing > availableWidth && currentLineCount < maxLineCount) {
          // We need to break the current line.
          // adapt lines, reset current line height and intended positions
          currentLineCount++;
          x = getPaddingLeft();
          currentLineHeight = child.getMeasuredHeight() + (int) lp.verticalSpacing;
        }

        // Once on the capped line, each child except the final one must leave room for the
        // overflow view. For example, with a one-line cap, a width of 300, children 90 wide,
        // spacing 10, an overflow view 40 wide and no padding: child 0 needs 140 and fits (x
        // becomes 100), child 1 needs 240 and fits (x becomes 200), child 2 needs 340 and does not
        // fit.
        if (currentLineCount >= maxLineCount) {
          // On the last allowed line, stop at the first child that no longer fits.
          if (i == childCount - 1) {
            // The last child only needs room for itself, not for the overflow view
            if (x + childWidth + lp.horizontalSpacing > availableWidth) {
              hiddenViewCount++;
              hiddenViewStartIndex = i;
              break;
            }

            x += childWidth + lp.horizontalSpacing;
            currentLineHeight = (int) Math.max(currentLineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
            continue;
          }

          // Check whether +(n) will fit after adding this element
          if (x + childWidth + lp.horizontalSpacing + overflowView.getMeasuredWidth() + getPaddingRight() >
                  availableWidth) {
            // Continuing that example with five avatars gives 5 - 2 = 3 hidden views starting at
            // index 2, so the line shows two avatars followed by "+3". GONE children in the tail
            // are included in the count.
            hiddenViewCount = (childCount - i);
            hiddenViewStartIndex = i;
            break;
          }

          x += childWidth + lp.horizontalSpacing;
          currentLineHeight = (int) Math.max(currentLineHeight, child.getMeasuredHeight() + lp
                  .verticalSpacing);
        } else {
          x += childWidth + lp.horizontalSpacing;
          currentLineHeight = (int) Math.max(currentLineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        }
      }
    }

    // hiddenViewStartIndex stays -1 only when hiddenViewCount is 0, so this loop is never entered
    // with a negative index.
    int i = hiddenViewStartIndex;
    if (hiddenViewCount > 0) {

      for (int j = i; j < childCount; j++) {
        hiddenViews.add(getChildAt(j));
      }

      for (View v : hiddenViews) {
        removeView(v);
      }

      removeView(overflowView);
      // Removing the hidden tail leaves the overflow view in the middle of the children, so it is
      // moved back to the end to sit after the last kept avatar.
      addView(overflowView);

      if (overflowView instanceof TextView) {
        TextView textView = (TextView) overflowView;
        // The plus_n string resource is formatted with the hidden count to give text such as "+3".
        // This is only done when the overflow view is a TextView.
        textView.setText(
                String.format(
                        getContext().getResources().getString(R.string.plus_n),
                        hiddenViewCount
                ));
      }
    } else {
      removeView(overflowView);
    }

    // From here, the overflow view (when kept) is measured and placed like any other child, so its
    // width counts toward the final wrapping.
    final int keptChildCount = getChildCount();
    x = getPaddingLeft();
    y = getPaddingTop();

    currentLineHeight = 0;
    for (i = 0; i < keptChildCount; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        final WrapLayout.LayoutParams lp = (WrapLayout.LayoutParams) child.getLayoutParams();

        int childWidthMeasureSpec;
        int childHeightMeasureSpec;
        // Under an AT_MOST height, children are capped at the available height. Otherwise their
        // height is left unspecified, and the width is always capped at the available width.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {

          childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
          childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        } else {
          childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
          childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        final int childWidth = child.getMeasuredWidth();

        currentLineHeight = (int) Math.max(currentLineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        // This pass wraps with the right padding included and does not use the line cap; the first
        // pass has already removed enough children to keep the count within it.
        if (x + childWidth + getPaddingRight() > availableWidth) {
          // We need to break the current line.
          // adapt lines, reset current line height and intended positions
          x = getPaddingLeft();
          y += currentLineHeight;
          currentLineHeight = child.getMeasuredHeight() + (int) lp.verticalSpacing;
        }

        x += childWidth + lp.horizontalSpacing;
      }
    }

    setMeasuredDimension(availableWidth, y + currentLineHeight);
  }

  /** Removes every avatar, the hidden ones included. */
  public void clear() {
    removeAllViews();
    hiddenViews.clear();
  }

  /**
   * onMeasure adds this view as a child and reads its measured width on every pass, so it is set
   * before the layout is first measured.
   */
  public void setOverflowView(View v) {
    overflowView = v;
  }

  public ViewPresenceWrapLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ViewPresenceWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.attrSet41, defStyleAttr, 0);
    // Index 0 of the styled attribute array holds the line cap, with 3 used when the attribute is
    // absent.
    maxVisibleCount = ta.getInt(0, 3);
    ta.recycle();

  }
}

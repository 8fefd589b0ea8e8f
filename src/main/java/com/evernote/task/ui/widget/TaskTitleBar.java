/*
 * Builds the title bar for task screens by inflating its layout into itself. The bar has a left
 * icon, a title with an optional icon, a reminder badge, and a right side. The right side shows a
 * single menu icon, a row of three buttons, or nothing. Each public setter sets one area's look
 * and click handler. setRightMenuState chooses the right-side mode from an int type, using private
 * helpers that switch visibility and listeners together.
 */
package com.evernote.task.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.util.StringUtils;
import com.obnevio.voicenote.R;

public class TaskTitleBar extends ConstraintLayout {

  private LinearLayout menuList;
  private ImageView leftIcon;
  private TextView titleText;
  private ImageView titleIcon;
  private ImageView menuIcon;
  private ImageView firstIcon;
  private ImageView secondIcon;
  private ImageView thirdIcon;
  private TextView reminderNum;
  private ImageView reminderIcon;

  public TaskTitleBar(Context context) {
    this(context, null);
  }

  public TaskTitleBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The other constructors chain here. This one inflates the layout and looks up every child, so
   * the setters work right after construction.
   */
  public TaskTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // attachToRoot is true, so the inflated views become children of this bar; the findViewById
    // calls below depend on that.
    LayoutInflater.from(context).inflate(R.layout.task_title_bar, this, true);
    menuList = findViewById(R.id.ll_menu_list);
    leftIcon = findViewById(R.id.iv_left);
    titleText = findViewById(R.id.tv_title);
    titleIcon = findViewById(R.id.iv_title_icon);
    menuIcon = findViewById(R.id.iv_menu);
    firstIcon = findViewById(R.id.iv_first);
    secondIcon = findViewById(R.id.iv_second);
    thirdIcon = findViewById(R.id.iv_third);
    reminderNum = findViewById(R.id.tv_reminder_num);
    reminderIcon = findViewById(R.id.iv_reminder);
  }

  /**
   * The icon image is set only when shown. Hiding also removes the click listener.
   */
  private void setMenuIconState(boolean visible, @DrawableRes int icon, OnClickListener listener) {
    if (visible) {
      menuIcon.setVisibility(View.VISIBLE);
      menuIcon.setImageResource(icon);
      menuIcon.setOnClickListener(listener);
    } else {
      menuIcon.setVisibility(View.GONE);
      menuIcon.setOnClickListener(null);
    }
  }

  private void setMenuButtons(boolean visible, final MenuActionListener listener) {
    // A null listener hides the row, whatever visible says.
    if (listener == null) {
      menuList.setVisibility(View.GONE);
      return;
    } else if (visible) {
      menuList.setVisibility(View.VISIBLE);
      // Each button calls its own MenuActionListener method. The listener is final so the
      // anonymous classes can capture it.
      firstIcon.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onFirstClick();
        }
      });
      secondIcon.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onSecondClick();
        }
      });
      thirdIcon.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onThirdClick();
        }
      });
    } else {
      menuList.setVisibility(View.GONE);
      firstIcon.setOnClickListener(null);
      secondIcon.setOnClickListener(null);
      thirdIcon.setOnClickListener(null);
    }
  }

  public void setCustomTitle(String title) {
    // Null and empty titles both clear the text.
    if (StringUtils.isNullOrEmpty(title)) {
      titleText.setText("");
    } else {
      titleText.setText(title);
    }
  }

  public void setLeftIconState(@DrawableRes int resId, OnClickListener listener) {
    leftIcon.setImageResource(resId);
    leftIcon.setOnClickListener(listener);
  }

  public void setLeftIconVisibility(boolean visibility) {
    leftIcon.setVisibility(visibility ? VISIBLE : GONE);
  }

  public void setMenuIcon(@DrawableRes int resId) {
    menuIcon.setImageResource(resId);
  }

  /**
   * A positive count shows the badge. Example: 7 shows "7" on ic_red_round, 42 shows "42" on
   * ic_red_round_4, and 150 shows "99+". Zero or a negative count hides the badge, clears its text
   * and background, and removes the listener.
   */
  public void setReminderState(int count, View.OnClickListener listener) {
    if (count > 0) {
      reminderIcon.setVisibility(VISIBLE);
      reminderNum.setVisibility(VISIBLE);
      reminderNum.setText(count > 99 ? "99+" : String.valueOf(count));
      reminderNum.setBackgroundResource(count < 10 ? R.drawable.ic_red_round : R.drawable.ic_red_round_4);
      reminderIcon.setOnClickListener(listener);
    } else {
      reminderIcon.setVisibility(GONE);
      reminderNum.setVisibility(GONE);
      reminderNum.setText("");
      reminderNum.setBackgroundResource(0);
      reminderIcon.setOnClickListener(null);
    }
  }

  /**
   * Type 0 shows the single icon with listener and hides the row. Type 1 wires the row to
   * menuListener and hides the icon. Any other value, such as the -1 the search fragment passes,
   * hides both. The icon is used only by type 0.
   */
  public void setRightMenuState(int type, @DrawableRes int icon, View.OnClickListener listener, final MenuActionListener menuListener) {
    switch (type) {
      case 0:
        setMenuIconState(true, icon, listener);
        setMenuButtons(false, null);
        break;
      case 1:
        setMenuIconState(false, icon, null);
        setMenuButtons(true, menuListener);
        break;
      default:
        setMenuIconState(false, icon, null);
        setMenuButtons(false, null);
        break;
    }
  }

  /**
   * The title and icon are clickable only when hasIcon is true and a listener is given; otherwise
   * both lose any listener. Example: the search fragment passes false and null, so the icon is
   * hidden and the title does not respond to taps.
   */
  public void setTitleState(String title, boolean hasIcon, View.OnClickListener listener) {
    setCustomTitle(title);
    titleIcon.setVisibility(hasIcon ? VISIBLE : GONE);
    if (hasIcon && listener != null) {
      titleText.setOnClickListener(listener);
      titleIcon.setOnClickListener(listener);
    } else {
      titleText.setOnClickListener(null);
      titleIcon.setOnClickListener(null);
    }
  }

  /**
   * Callbacks for the first, second and third buttons of the right-side row, used when
   * setRightMenuState gets type 1.
   */
  public interface MenuActionListener {
    void onFirstClick();

    void onSecondClick();

    void onThirdClick();
  }
}

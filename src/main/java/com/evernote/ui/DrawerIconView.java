/*
 * A VectorImageView whose three constructors pass straight through and whose only change is
 * supplying the home list item icon color resource from initColorStateList.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.voicenote.R;

public class DrawerIconView extends VectorImageView {
    public DrawerIconView(Context context) {
        super(context);
    }

    public DrawerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initColorStateList() {
        setColorStateListRes(R.color.home_list_item_icon_color);
    }
}

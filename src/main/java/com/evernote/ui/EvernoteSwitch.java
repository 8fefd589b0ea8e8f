package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose state the screen can also set itself (setCheckedDontNotify) without its listener
 * taking that for the user's toggle (the note list's offline switch).
 */
public class EvernoteSwitch extends SwitchCompat {

    private OnCheckedChangeListener listener;

    public EvernoteSwitch(Context context) {
        super(context);
    }

    public EvernoteSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedDontNotify(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}

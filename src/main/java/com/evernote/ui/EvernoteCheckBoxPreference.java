package com.evernote.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * The settings pages' check box row; the pages read its checked state in their click listeners.
 */
public class EvernoteCheckBoxPreference extends CheckBoxPreference {

    public EvernoteCheckBoxPreference(Context context) {
        super(context);
    }

    public EvernoteCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

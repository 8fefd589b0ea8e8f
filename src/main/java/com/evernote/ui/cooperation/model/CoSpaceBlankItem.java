package com.evernote.ui.cooperation.model;

import android.view.View;

/**
 * The row a space list shows when it is empty: what is missing and a button to act on it.
 */
public class CoSpaceBlankItem {
    public String title;

    public String subtitle;

    public String buttonText;

    public View.OnClickListener clickListener;
}

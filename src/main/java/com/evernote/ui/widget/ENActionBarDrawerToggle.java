/*
 * Adds nothing to ActionBarDrawerToggle: it passes the activity, drawer, toolbar and the two
 * string resource ids that describe opening and closing straight to the superclass.
 */
package com.evernote.ui.widget;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/** The drawer toggle of the app's drawer screens. */
public class ENActionBarDrawerToggle extends ActionBarDrawerToggle {

    public ENActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                   int openDescription, int closeDescription) {
        super(activity, drawerLayout, toolbar, openDescription, closeDescription);
    }
}

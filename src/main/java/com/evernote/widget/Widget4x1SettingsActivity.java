package com.evernote.widget;

/** The button choice of the 4x1 widget bar (type 0). */
public class Widget4x1SettingsActivity extends WidgetActionsSettingsActivity {
}

package com.evernote.widget;

/** The button choice of the 4x2 widget (type 3): its last button stays the settings one. */
public class Widget4x2SettingsActivity extends WidgetActionsSettingsActivity {
    @Override
    protected int getWidgetType() {
        return 3;
    }

    @Override
    protected int getWidgetSize() {
        return 13;
    }
}

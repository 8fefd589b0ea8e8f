package com.evernote.widget;

import android.content.Context;
import android.content.Intent;

/**
 * The widget bar (WidgetTracker's BAR): its buttons start the widget actions that WidgetTracker
 * receives. WidgetUpdateReceiver passes it the app's changes; a change of the account or of its
 * notes reaches the list widgets too.
 */
public class EvernoteWidgetProvider extends BaseWidgetProvider {

    /** Asks the widgets to show the app's current state. */
    public static final String WIDGET_ACTION = "com.obnevio.voicenote.widget.action.WIDGET_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WIDGET_ACTION.equals(intent.getAction())) {
            EvernoteWidgetListService.enqueueUpdate(new Intent(Intent.ACTION_RUN).putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_UPDATE_ALL"));
        }
        super.onReceive(context, intent);
    }
}

package com.evernote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.obnevio.voicenote.R;

/**
 * The list widget: a list of notes (or reminders, or shortcuts, as its settings say) whose rows
 * EvernoteWidgetListService gives; the layout's list is @android:id/list.
 */
public class EvernoteWidgetListProvider extends BaseWidgetProvider {

    /** Asks the list widgets to reload their rows. */
    public static final String WIDGET_ACTION = "com.obnevio.voicenote.widget.action.LIST_WIDGET_UPDATE";

    /** Points the widget's list at its rows: the service, for this widget's list type and key. */
    public static void bindListLayout(Context context, RemoteViews views, WidgetSettingsValues settings) {
        Intent intent = new Intent(context, EvernoteWidgetListService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, settings.widgetId)
                .putExtra("WIDGET_NOTE_LIST_TYPE", settings.noteListType)
                .putExtra("WIDGET_NOTE_LIST_KEY", settings.filterByKey);
        // The data makes each widget's intent distinct, so each gets its own factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(android.R.id.list, intent);
        // a row's click (open the note, change or tick its reminder) goes to the click receiver
        views.setPendingIntentTemplate(android.R.id.list, clickTemplate(context));
    }

    /** The broadcast that a row's fill-in intent completes. */
    static PendingIntent clickTemplate(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, EvernoteWidgetListClickActionReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            WidgetSettingsValues settings = WidgetSettingsCache.getSettings(context, widgetId);
            if (settings != null) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_layout);
                bindListLayout(context, views, settings);
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WIDGET_ACTION.equals(intent.getAction())) {
            EvernoteWidgetListService.enqueueUpdate(new Intent(Intent.ACTION_RUN).putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_UPDATE_ALL"));
        }
        super.onReceive(context, intent);
    }
}

package com.evernote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.evernote.util.WidgetUtils;
import com.obnevio.voicenote.R;

/**
 * The widget bar (WidgetTracker's BAR): its buttons start the widget actions that WidgetTracker
 * receives. WidgetUpdateReceiver passes it the app's changes; a change of the account or of its
 * notes reaches the list widgets too.
 */
public class EvernoteWidgetProvider extends BaseWidgetProvider {

    /** Asks the widgets to show the app's current state. */
    public static final String WIDGET_ACTION = "com.obnevio.voicenote.widget.action.WIDGET_UPDATE";

    /** The bar's buttons, one a slot of the widget's buttons (WidgetSettingsValues.buttons). */
    private static final int[] BUTTON_IDS = {R.id.widget_button_0, R.id.widget_button_1, R.id.widget_button_2,
            R.id.widget_button_3, R.id.widget_button_4};

    /** Draws each bar with the buttons that its settings hold (the defaults while it has none). */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            WidgetSettingsValues settings = WidgetSettingsCache.getSettings(context, widgetId);
            if (settings == null) {
                settings = new WidgetSettingsValues(context, widgetId, 0, 12);
            }
            int count = settings.size == 0 ? WidgetSettingsValues.SMALL_BUTTON_COUNT : WidgetSettingsValues.LARGE_BUTTON_COUNT;
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_bar_layout);
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                WidgetActionsSettingsActivity.WidgetAction action =
                        i < count ? WidgetActionsSettingsActivity.WidgetAction.getActionBarIconType(settings.buttons[i]) : null;
                views.setViewVisibility(BUTTON_IDS[i], action == null ? View.GONE : View.VISIBLE);
                if (action == WidgetActionsSettingsActivity.WidgetAction.SETTINGS) {
                    WidgetUtils.addSettingsPendingIntent(context, views, settings, BUTTON_IDS[i]);
                } else if (action != null) {
                    views.setOnClickPendingIntent(BUTTON_IDS[i], PendingIntent.getActivity(context, widgetId * BUTTON_IDS.length + i,
                            WidgetUtils.createWidgetIntent(action.getId(), settings),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                if (action != null) {
                    views.setTextViewText(BUTTON_IDS[i], action.getLabel());
                }
            }
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WIDGET_ACTION.equals(intent.getAction())) {
            EvernoteWidgetListService.enqueueUpdate(new Intent(Intent.ACTION_RUN).putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_UPDATE_ALL"));
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, EvernoteWidgetProvider.class)));
        }
        super.onReceive(context, intent);
    }
}

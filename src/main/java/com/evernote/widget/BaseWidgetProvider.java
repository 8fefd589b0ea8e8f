/*
 * Base for the app's home-screen widget providers, handling the widget host's delete, enable and
 * disable callbacks. A deletion is sent as an analytics event per widget that has a recorded name.
 * Disable and enable both go to WidgetUtils.updateWidgetsState with false or true, and enable also
 * records that a widget was ever enabled.
 */
package com.evernote.widget;

import com.evernote.util.WidgetUtils;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.evernote.AppPrefs;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.WidgetTracker;
import app.text.TextHelpers;

abstract class BaseWidgetProvider extends AppWidgetProvider {

    protected static final TaggedLogger logger;

    static {
        String simpleName = BaseWidgetProvider.class.getSimpleName();
        // The class's simple name is passed both as the logger name and as the tag value.
        logger = TextHelpers.createTaggedLogger(simpleName, "tag", simpleName, null);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        for (final int appWidgetId : appWidgetIds) {
            final String widgetName = WidgetTracker.getWidgetNameForId(context, appWidgetId);

            // Ids with no recorded widget name are skipped, so no event or log line is produced
            // for them.
            if (widgetName != null) {
                TextHelpers.logConcatenated("widget-analytics onDeleted() - widget(s) has been deleted of type: ", widgetName, logger, null);
                EventTracker2.trackEvent("widget", "remove_widget", widgetName);
            }
        }
    }

    @Override
    public void onDisabled(final Context context) {
        WidgetUtils.updateWidgetsState(context, false);
    }

    @Override
    public void onEnabled(final Context context) {
        // Passes true, the counterpart of onDisabled; the only extra step is recording that a widget
        // was enabled at least once.
        WidgetUtils.updateWidgetsState(context, true);
        // The flag is written only while it is still false, so later enables skip the write.
        if (!AppPrefs.WIDGET_WAS_ENABLED.getValue()) {
            AppPrefs.WIDGET_WAS_ENABLED.setValue(Boolean.TRUE);
        }
    }
}

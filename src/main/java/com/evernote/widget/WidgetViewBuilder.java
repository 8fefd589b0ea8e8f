package com.evernote.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.evernote.util.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base view builder holding the widget settings and a cache of remote views.
 */
public abstract class WidgetViewBuilder {

	protected final Context context;
	/**
	 * May be null; isDarkBackground checks for that.
	 */
	protected WidgetSettingsValues widgetSettings2;
	protected final Map<Integer, RemoteViews> remoteViewsCache = new HashMap<>();

	public WidgetViewBuilder(Context context, WidgetSettingsValues widgetSettings2) {
		this.context = context;
		this.widgetSettings2 = widgetSettings2;
	}

	public boolean isValidSettings() {
		return WidgetUtils.hasValidAccount(widgetSettings2);
	}

	/** Whether the widget shows a business account's notes. */
	protected boolean isBusiness() {
		return widgetSettings2 != null && widgetSettings2.account != null && widgetSettings2.account.isBusinessAccount();
	}

	protected boolean isDarkBackground() {
		// Theme value 1 is the dark theme, matching the header text colour choice in
		// NoteListRemoteViewsFactory.
		return widgetSettings2 != null && widgetSettings2.theme == 1;
	}
}

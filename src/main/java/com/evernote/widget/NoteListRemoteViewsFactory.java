/*
 * Supplies the rows of a list app widget. The widget id, list type and key come from the intent
 * and are later refreshed from WidgetSettingsCache. onDataSetChanged compares the cached settings
 * with the current type and key, and rebuilds the row delegate only when one of them changed. It
 * then asks the delegate for its load state, queues a matching update request and partially
 * updates the widget layout. Position 0 is always a header row, and every later position maps to
 * the delegate's position minus one. onDestroy closes the delegate.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.provider.EvernoteProvider;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

/**
 * Provides the list content of the list widget.
 *
 */
public class NoteListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteListRemoteViewsFactory.class);

	private Context context;
	private int widgetId;
	private WidgetSettingsValues widgetSettings;
	private int noteListType;
	private String listKey;
	private NoteListAdapter listAdapter;
	/**
	 * One formatter shared with every delegate this factory creates.
	 */
	private DateFormatter transientInfo;

	public NoteListRemoteViewsFactory(Context context, @NonNull Intent intent) {
		this.context = context;
		// A missing extra yields 0, and getNoteListType maps 0 to LAST_VIEWED. listKey is null
		// when its extra is absent.
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		noteListType = intent.getIntExtra("WIDGET_NOTE_LIST_TYPE", 0);
		listKey = intent.getStringExtra("WIDGET_NOTE_LIST_KEY");
		transientInfo = new DateFormatter(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onCreate() {
	}

	/**
	 * Swaps in a new delegate only when none exists or forceCreate is set. REMINDERS and SHORTCUTS
	 * get dedicated delegates, and every other type gets NoteWidgetListFactory. The old delegate
	 * is closed first so it releases its resources before being dropped.
	 */
	private EvernoteWidgetListService.WidgetTransientInfo getListAdapter(WidgetSettingsValues widgetSettings, boolean forceCreate) {
		this.widgetSettings = widgetSettings;
		if (listAdapter == null || forceCreate) {
			if (listAdapter != null) {
				listAdapter.close();
			}
			String key = widgetSettings.filterByKey;
			this.widgetSettings = widgetSettings;

			WidgetNoteListType type = WidgetNoteListType.getNoteListType(widgetSettings.noteListType);
			if (type == null) listAdapter = null;
			else switch (type) {
				case REMINDERS:
					listAdapter = new ReminderWidgetListFactory(context, widgetSettings, transientInfo); break;
				case SHORTCUTS:
					listAdapter = new ShortcutWidgetFactory(context, widgetSettings); break;
				default:
					listAdapter = new NoteWidgetListFactory(context, transientInfo, widgetSettings, key); break;
			}
		}
		// Load state is fetched on every call, even when the existing delegate is kept.
		return listAdapter.loadTransientInfo(widgetSettings);
	}

	@Override
	public int getCount() {
		// One extra row for the header, so a list with no delegate still reports a count of 1.
		int count = listAdapter != null ? listAdapter.getCount() : 0;
		count += 1;
		return count;
	}

	@Override
	public RemoteViews getLoadingView() {
		return new RemoteViews(context.getPackageName(), R.layout.app_widget_list_loading_layout);
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// Position 0 is the header. An empty title means the delegate draws its own header view,
		// and a null from it falls back to empty_view.
		if (position < 1) {
			try {
				if (listAdapter != null) {
					String headerTitle = listAdapter.getHeaderTitle();
					if (TextUtils.isEmpty(headerTitle)) {
						RemoteViews hv = listAdapter.getHeaderView();
						if (hv != null) return hv;
						LOG.error("getHeaderView - getHeaderView() returned null; check your Delegate implementation!", null);
						return new RemoteViews(context.getPackageName(), R.layout.empty_view);
					}

					int[] textViewIds;
					RemoteViews rv;
					AbstractAccount account = widgetSettings.account;
					// Business accounts get the business header layout, with the business name
					// after an em dash when there is one.
					if (account != null && !account.isLocalOnly() && !TextUtils.isEmpty(account.getSessionInfo().getBusinessName())) {
						AppAccountInfo info = account.getSessionInfo();
						rv = new RemoteViews(context.getPackageName(), R.layout.app_widget_header_layout_business);
						textViewIds = new int[] {R.id.title, R.id.business_name};
						if (!TextUtils.isEmpty(info.getBusinessName())) {
							rv.setTextViewText(R.id.business_name, "\u2014" + info.getBusinessName()); // em-dash
						}
					} else {
						rv = new RemoteViews(context.getPackageName(), R.layout.app_widget_header_layout);
						textViewIds = new int[] {R.id.title};
					}

					rv.setTextViewText(R.id.title, headerTitle);
					Resources res = context.getResources();
					// Theme 1 selects white text. Any other theme, or missing settings, selects
					// the dark text color for every header text view.
					int textColor = widgetSettings != null && widgetSettings.theme == 1 ? res.getColor(R.color.yxcommon_day_ffffff) : res.getColor(R.color.yxcommon_day_212121);
					for (int viewId : textViewIds) {
						rv.setInt(viewId, "setTextColor", textColor);
					}
					return rv;
				}
			} catch (Exception ex) {
				LOG.error("getHeaderView pos = " + position + ex, ex);
			}
			// Reached when there is no delegate or header building throws.
			return new RemoteViews(context.getPackageName(), R.layout.empty_view);
		}

		// Shift past the header, so widget position 1 is delegate row 0.
		int realPosition = position - 1;
		if (listAdapter == null) {
			LOG.error("mViewFactoryDelegate is null", null);
			return new RemoteViews(context.getPackageName(), R.layout.app_widget_list_item_layout);
		}
		int pid = Binder.getCallingUid();
		// The binder caller's uid is passed to EvernoteProvider.checkCallerUid before the delegate
		// builds a row from note data.
		EvernoteProvider.checkCallerUid(pid);
		return listAdapter.getViewAt(realPosition);
	}

	@Override
	public void onDataSetChanged() {
		LOG.debug("EvernoteWidgetListFactory:onDataSetChanged", null);
		try {
			WidgetSettingsValues widgetSetting = WidgetSettingsCache.getSettings(context, widgetId);
			boolean forceCreate = false;
			if (widgetSetting == null) {
				LOG.error("EvernoteWidgetListFactory:onDataSetChanged hashCode = " + this.hashCode() + ": could not get settings for widget " + widgetId, null);
			} else {
				// The key counts as changed when exactly one side is null or both differ. For
				// example, "a" to null or "a" to "b" forces a rebuild, while null to null does
				// not.
				boolean n_type = noteListType != widgetSetting.noteListType;
				boolean oldKey = listKey != null;
				boolean newKey = widgetSetting.filterByKey != null;
				boolean k_changed = (oldKey != newKey) || (oldKey && !listKey.equals(widgetSetting.filterByKey));
				forceCreate =  n_type || k_changed;
				noteListType = widgetSetting.noteListType;
				listKey = widgetSetting.filterByKey;
			}
			int pid = Binder.getCallingUid();
			EvernoteProvider.checkCallerUid(pid);

			EvernoteWidgetListService.WidgetTransientInfo transientInfo = getListAdapter(widgetSetting, forceCreate);
			// The update cause follows the load state. A list error wins over no notes, and
			// otherwise the list view is refreshed.
			if (transientInfo != null) {
				if (transientInfo.listError) {
					Intent commentIntent = new Intent(Intent.ACTION_RUN);
					commentIntent.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_LIST_ERROR");
					commentIntent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
					commentIntent.putExtra("WIDGET_ID", widgetId);
					EvernoteWidgetListService.requestUpdate(commentIntent);
				} else if (transientInfo.noNotes) {
					Intent commentIntent = new Intent(Intent.ACTION_RUN);
					commentIntent.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_NO_NOTES");
					commentIntent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
					commentIntent.putExtra("WIDGET_ID", widgetId);
					EvernoteWidgetListService.requestUpdate(commentIntent);
				} else {
					Intent commentIntent = new Intent(Intent.ACTION_RUN);
					commentIntent.putExtra("CAUSE_OF_UPDATE", "ACTION_UPDATE_LIST_VIEW");
					commentIntent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
					commentIntent.putExtra("WIDGET_ID", widgetId);
					EvernoteWidgetListService.requestUpdate(commentIntent);
				}
			} else {
				LOG.error("onDataSetChanged could not get widgetTransientInfo for " + widgetId, null);
				// Without load info from the delegate, the service's own record for this widget is
				// flagged as an error.
				transientInfo = EvernoteWidgetListService.getTransientInfo(widgetSetting.widgetId);
				transientInfo.listError = true;
			}

			// The list layout is rebound and applied as a partial update, so parts the new views
			// do not set stay as they are.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_layout);
			EvernoteWidgetListProvider.bindListLayout(context, views, widgetSetting);
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			mgr.partiallyUpdateAppWidget(widgetId, views);
		} catch (Exception ex) {
			LOG.error("onDataSetChanged:exception", ex);
		}
	}

	@Override
	public void onDestroy() {
		// Nulling after close makes the next getListAdapter build a fresh delegate.
		if (listAdapter != null) {
			listAdapter.close();
			listAdapter = null;
		}
	}

	/**
	 * Row methods take positions relative to the item rows. The header is requested separately
	 * through getHeaderTitle and getHeaderView.
	 */
	public interface NoteListAdapter {
		String getHeaderTitle();
		RemoteViews getHeaderView();
		int getCount();
		boolean hasItemAt(int position);
		RemoteViews getViewAt(int position);
		EvernoteWidgetListService.WidgetTransientInfo loadTransientInfo(WidgetSettingsValues settings);
		void close();
	}
}

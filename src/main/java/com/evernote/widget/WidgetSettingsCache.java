package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evernote.client.AccountUtils;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for caching Widget Settings so that subsequenct requests for Widget Settings is fast.
 *
 */
public class WidgetSettingsCache {

	protected static final TaggedLogger LOG = TaggedLogger.forClass(WidgetSettingsCache.class);

	/**
	 * Lazily built map of widget id to settings; null means no scan has run or the last scan found
	 * nothing, so the next read scans the disk again.
	 */
	private static HashMap<Integer, WidgetSettingsValues> widgetSettingsById;

	/**
	 * Delete settings for a given widget id
	 * @param context Context
	 * @param widgetId widget id
	 * @return true if deleted. false otherwise.
	 */
	public synchronized static boolean deleteSettings(Context context, int widgetId) {
		boolean success = false;
		try {
			if (widgetSettingsById != null) {
				widgetSettingsById.remove(widgetId);
			}
			// The file sits in the shared_prefs directory next to the files dir, named after the
			// widget id, matching the preferences name used in ensureSettingValues.
			String settingsFileName = context.getFilesDir() + "/../shared_prefs/pref_widget_file_"+widgetId+".xml";
			File f = new File(settingsFileName);
			if (f.exists()) {
				// Stays false when the file is already gone, even though the cache entry was still
				// removed.
				success = f.delete();
			}
		} catch (Exception ex) {
			LOG.error("error while deleting settings for widget id=" + widgetId, ex);
		}
		return success;
	}

	/**
	 * load settings for all settings files on device.
	 *  
	 * @param context Context
	 * @return true if settings found, false otherwise.
	 */
	private static boolean loadAllSettings(Context context) {
		// A scan that finds no files leaves the map null, so a later call rescans instead of
		// caching an empty result.
		if (widgetSettingsById == null) {
			widgetSettingsById = new HashMap<>();
			scanSettingsFiles(context, widgetSettingsById);
			if (widgetSettingsById.size() == 0) {
				widgetSettingsById = null;
				return false;
			}
		}

		// Every cached entry is rechecked on each load, so settings saved before any account
		// existed move to the active account once one does.
		for (WidgetSettingsValues v: widgetSettingsById.values()) {
			ensureSettingValues(context, v);
		}
		
		return true;
	}

	private static void ensureSettingValues(Context context, WidgetSettingsValues v) {
		//switch settings without an open account to the active account once one exists
		if (v != null && !v.account.isOpen()) {
			if (AppLocator.accountManager().hasAccount()) {
				LOG.warn(new StringBuilder("ensureWidgetSettingValues()::id:").append(v.widgetId).append(", updating from NoOpAccount to current active account").toString(), null);
				v.account = AppLocator.accountManager().getActiveAccount();
				// Persists only the new user id, so the switch survives a rescan of the preference
				// files.
				SharedPreferences prefs = context.getSharedPreferences("pref_widget_file_" + v.widgetId, Context.MODE_PRIVATE);
				prefs.edit()
					 .putInt("WIDGET_USER_ID", AccountUtils.getUserId(v.account))
					 .apply();
			}
		}
	}

	/**
	 * 
	 * @param context Context
	 * @return A map of widget id to widget settings, all widgets.
	 */
	public synchronized static Map<Integer, WidgetSettingsValues> getAllSettings(Context context) {
		// Callers get the live cached map when settings exist, and a fresh empty map otherwise.
		return loadAllSettings(context) ? widgetSettingsById : new HashMap<Integer, WidgetSettingsValues>();
	}

	/**
	 * get settings for a given widget id
	 * @param context Context
	 * @param widgetId widget id
	 * @return WidgetSettingsValues for widgetId
	 */
	public synchronized static WidgetSettingsValues getSettings(Context context, int widgetId) {
		if (!loadAllSettings(context)) {
			return  null;
		}
		// May be null when no settings file exists for this id; ensureSettingValues tolerates
		// null.
		WidgetSettingsValues v = widgetSettingsById.get(widgetId);
		ensureSettingValues(context, v);
		return v;
	}

	/**
	 * 
	 * @param context Context
	 * @param widgetProviderClass AppWidgetProvider derived class
	 * @return A list of WidgetSettingsValues for all widgets, given provider.
	 */
	public synchronized static List<WidgetSettingsValues> getSettingsForProvider(@NonNull Context context, Class<? extends AppWidgetProvider> widgetProviderClass) {
		AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetMgr.getAppWidgetIds(new ComponentName(context, widgetProviderClass));
		ArrayList<WidgetSettingsValues> settings = new ArrayList<>();
		for (int id : appWidgetIds) {
			// Adds null entries for widgets that have no settings, so the list length always
			// matches the widget id count.
			settings.add(getSettings(context, id));
		}
		return settings;
	}

	/**
	 * scan settings files on device and put the WidgetSettingsValues of all widgets into the given map
	 * @param context Context
	 * @param widgetSettingsById HashMap of widgetId to widget settings values
	 */

	private static void scanSettingsFiles(Context context, HashMap<Integer, WidgetSettingsValues> widgetSettingsById) {
		try {
			String settingsDirName = context.getFilesDir() + "/../shared_prefs";
			File dir = new File(settingsDirName);
			if (!dir.exists() || !dir.isDirectory()) {
				return;
			}
			// Ids come from file names such as pref_widget_file_42.xml: the text after the last
			// underscore, up to ".xml", gives 42.
			for (File f : dir.listFiles()) {
				if (f.isFile()) {
					try {
						String fileName = f.getName();
						if (fileName.contains("pref_widget_file_")) {
							int idx = fileName.lastIndexOf("_");
							if (idx != -1) {
								fileName = fileName.substring(idx+1);
								idx = fileName.indexOf(".xml");
								if (idx != -1) {
									// A non-numeric id throws here and is caught per file, so one
									// bad file skips only itself.
									Integer widgetId = Integer.parseInt(fileName.substring(0, idx));
									WidgetSettingsValues v = null;
									try {
										v = new WidgetSettingsValues(context, widgetId, 0, 0);
									} catch (Exception ex) {
										LOG.error("error while querying for widget settings for widget id=" + widgetId, ex);
									}
									if (v != null) {
										// Widgets whose settings fail to load are left out of the
										// map.
										widgetSettingsById.put(widgetId, v);
									}
								}
							}
						}
					} catch (Exception ex) {
						LOG.error("exception while processing file:" + f.getAbsolutePath(), null);
						continue;
					}
				} 
			}
			LOG.debug("total widget converted = " + widgetSettingsById.size(), null);
		} catch (Exception ex) {
			LOG.error("error while querying for widget settings for all widgets", ex);
		}
	}

	/**
	 * save widget settings for a given context and settings
	 * @param context Context
	 * @param v widget settings
	 */
	public synchronized static void  saveSettings(Context context, WidgetSettingsValues v) {
		try {
			// The write to storage happens before the cache update, so a failed save leaves the
			// cache untouched.
			v.save(context);
			if (widgetSettingsById == null) {
				widgetSettingsById = new HashMap<>();
				scanSettingsFiles(context, widgetSettingsById);
			}
			widgetSettingsById.put(v.widgetId, v);
		} catch (Exception ex) {
			LOG.error("error while querying for widget settings for widget id=" + v.widgetId, ex);
		}
	}

	/**
	 * Switch every widget that is not showing last viewed notes to last updated notes and save its settings
	 * @param context Context
	 */
	public synchronized static void refreshLastUpdated(Context context) {
		// Unlike loadAllSettings, an empty scan leaves an empty map here rather than null.
		if (widgetSettingsById == null) {
			widgetSettingsById = new HashMap<>();
			scanSettingsFiles(context, widgetSettingsById);
		}

		for (WidgetSettingsValues v: widgetSettingsById.values()) {
			// Last viewed and last updated lists are kept; every other list type becomes last
			// updated.
			if (v.noteListType != WidgetNoteListType.LAST_UPDATED.getId() && v.noteListType != WidgetNoteListType.LAST_VIEWED.getId()) {
				v.noteListType = WidgetNoteListType.LAST_UPDATED.getId();
			}
			// Every widget is saved again, including those whose type did not change.
			saveSettings(context, v);
		}
	}
}

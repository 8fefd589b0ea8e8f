/*
 * Counts the accessibility services currently enabled for any feedback type, using
 * FEEDBACK_ALL_MASK so that no service type is filtered out.
 */
package com.evernote.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.evernote.logging.tagged.TaggedLogger;

import java.util.List;

public class AccessibilityHelper {
	protected static final TaggedLogger LOGGER;

	static {
		String simpleName = AccessibilityHelper.class.getSimpleName();
		LOGGER = new TaggedLogger(simpleName, null);
	}

	/**
	 * Any exception from the system service lookup is logged and swallowed, so callers get 0 both
	 * when nothing is enabled and when the query failed.
	 */
	public static int getEnabledServiceCount(Context context){
		List<AccessibilityServiceInfo> services = null;
		try {
			AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			services = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
		} catch (Exception e) {
			LOGGER.error("accessibilityFeatureEnabled - exception thrown: ", e);
		}

		if (services != null) {
			return services.size();
		}
		return 0;
	}
}

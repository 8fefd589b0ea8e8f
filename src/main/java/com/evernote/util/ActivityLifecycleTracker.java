/*
 * Keeps track of which activity is resumed and how many are started, and runs the app's foreground
 * and background hooks when that started count moves between zero and one. The constructor
 * registers the instance with the Application, and every later lifecycle event then arrives here.
 * Create, destroy and save events only feed the activity registry and the breadcrumb and focus
 * logs. The started count and foregroundHandled work together: the first start after the count was
 * zero counts as going to the foreground. The message refresh runs once per foreground period for
 * a logged-in account, and the last stop resets that.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.android.arch.common.visibility.ActivityHolder;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.client.StorageMigrationJob;
import com.evernote.messages.MessageManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.winback.WinbackOfferController;
import com.evernote.widget.EvernoteWidgetListService;

public class ActivityLifecycleTracker implements ActivityHolder, Application.ActivityLifecycleCallbacks
{
	static final TaggedLogger LOG;
	private Activity currentActivity;

	private boolean foregroundHandled;
	private int startedCount;

	static
	{
		String simpleName = ActivityLifecycleTracker.class.getSimpleName();
		LOG = new TaggedLogger(simpleName, null);
	}

	public ActivityLifecycleTracker(Application application)
	{
		// Events from before this call are never delivered, so startedCount begins at zero even if
		// an activity is already running.
		application.registerActivityLifecycleCallbacks(this);
	}

	@Override
	@Nullable
	public synchronized Activity getCurrentActivity()
	{
		// Null from one activity's pause until the next resume.
		return currentActivity;
	}

	@Override
	public boolean isInForeground()
	{
		return startedCount > 0;
	}

	public void onActivityCreated(Activity activity, Bundle bundle)
	{
		ActivityTracker.register(activity);
		BreadcrumbLog.logCreate(ActivityTracker.getActivityName(activity), bundle);
		FocusLogger.onFocusGained(activity);
	}

	public void onActivityDestroyed(Activity activity)
	{
		ActivityTracker.unregister(activity);
		BreadcrumbLog.logDestroy(ActivityTracker.getActivityName(activity));
		FocusLogger.onFocusLost(activity);
	}

	public void onActivityPaused(Activity activity)
	{
		// On a switch from A to B, A pauses before B resumes, so this is briefly null.
		currentActivity = null;
		BreadcrumbLog.logPause(ActivityTracker.getActivityName(activity));
	}

	public void onActivityResumed(Activity activity)
	{
		currentActivity = activity;
		WinbackOfferController.INSTANCE.showDialog(activity);
		BreadcrumbLog.logResume(ActivityTracker.getActivityName(activity));
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
	{
		BreadcrumbLog.logSavedInstanceState(ActivityTracker.getActivityName(activity));
	}

	public void onActivityStarted(Activity activity)
	{
		BreadcrumbLog.logStart(ActivityTracker.getActivityName(activity));
		StorageMigrationJob.onActivityStarted(activity);
		startedCount = startedCount + 1;
		// Only the 0→1 step counts as coming to the foreground. When A opens B, B starts before A
		// stops, so the count goes 1→2→1 and neither hook fires.
		if (startedCount == 1)
		{
			StorageMigrationJob.onAppForegrounded();
			AppLocator.foregroundSync().scheduleForegroundSync(AppLocator.accountManager().getAccount());
		}
		if (foregroundHandled)
		{
			return;
		}
		// These early returns leave foregroundHandled false, so a later start in the same
		// foreground period checks again; the same holds when no account is logged in.
		if (ErrorReporter.getAppStartManager().getForked())
		{
			return;
		}
		if (AppLocator.accountManager().getAccountOrDefault(activity.getIntent()).isLoggedIn())
		{
			// The flag is set before the refresh, so a refresh that throws is not tried again
			// until the app has been in the background.
			foregroundHandled = true;
			try
			{
				LOG.debug("Refreshing TSDProducer on ActivityLifeCycle", null);
				MessageManager.getInstance2().refreshAsync(true, false);
				return;
			}
			catch (Exception e)
			{
				LOG.error("Failure while refreshing messages", e);
			}
		}
	}

	public void onActivityStopped(Activity activity)
	{
		BreadcrumbLog.logStop(ActivityTracker.getActivityName(activity));
		// The guard keeps the count from going below zero when a stop has no matching counted
		// start.
		if (startedCount > 0)
		{
			startedCount = startedCount - 1;
			if (startedCount == 0)
			{
				// Clearing the flag lets the next foreground period refresh messages again.
				foregroundHandled = false;
				StorageMigrationJob.onAppBackgrounded();
				EvernoteWidgetListService.notifyAppBackgrounded();
				PinLockHelper.backgrounded();
			}
		}
	}
}

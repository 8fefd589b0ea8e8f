package com.evernote.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityTracker  {

    protected static final TaggedLogger log = TaggedLogger.forClass(ActivityTracker.class);

    private ActivityTracker() {

    }

    static {
        // Allocated but never kept
        new AtomicInteger(1);
    }

    /**
     * Activities are kept by strong reference until unregister is called. Each register needs a
     * matching unregister, or the activity stays in both sets.
     */
    private static final Map<Class,Set<Activity>> activitiesByClass = new HashMap<>();

    private static final Set<Activity> allActivities = new HashSet<>();

    /**
     * An unknown class gets an empty set that is stored in the map, so later registrations for it
     * show up in the returned view.
     */
    public static synchronized Set<Activity> getActivities(final Class<? extends Activity> klass) {
        // The returned set is a read-only view, not a copy, and reads through it are not
        // synchronized.
        return Collections.unmodifiableSet(getOrCreateActivities(klass));
    }

    private static synchronized Set<Activity> getOrCreateActivities(final Class<? extends Activity> klass) {
        final Set<Activity> activities;
        if (!activitiesByClass.containsKey(klass)) {
            activities = new HashSet<>();
            activitiesByClass.put(klass, activities);
        } else {
            activities = activitiesByClass.get(klass);
        }
        return activities;
    }

    public static synchronized Set<Activity> getAllActivities() {
        return Collections.unmodifiableSet(allActivities);
    }

    public static String getActivityName(Activity act) {
        if (act instanceof BetterFragmentActivity) {
            return ((BetterFragmentActivity) act).getGAName();
        }
        return (act != null) ? act.getLocalClassName() : "null";
    }

    /**
     * Return if the current activity is in multi-window mode or not
     */
    @TargetApi(24)
    public static boolean isInMultiWindow(Activity activity) {
        return ErrorReporter.isNougatOrLater() && activity.isInMultiWindowMode();
    }

    public static boolean isLandscape(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Nullable
    @TargetApi(23)
    public static Bundle makeLaunchAnimationBundle(@Nullable View view){
        // view is dereferenced without a check, so a null view throws even though the parameter is
        // marked @Nullable.
        return ErrorReporter.isMarshmallowOrLater()
                ? ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle()
                : ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
    }

    public static synchronized void register(final Activity activity) {
        getOrCreateActivities(activity.getClass()).add(activity);
        allActivities.add(activity);
    }

    public static synchronized void unregister(final Activity activity) {
        // Unregistering an activity that was never registered still creates an empty set for its
        // class.
        getOrCreateActivities(activity.getClass()).remove(activity);
        allActivities.remove(activity);
    }

    /**
     * Returns the activities that can handle the intent, without those that are not exported
     * or that need a permission this app does not hold.
     */
    @NonNull
    public static List<ResolveInfo> queryExportedActivities(final Intent intent) {
        Context context = Evernote.getAppContext();
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        try {

            // The loop walks backwards so that removing an entry does not shift entries that are
            // still to be visited.
            for (int i = resolveInfos.size() - 1; i >= 0; i--) {
                ResolveInfo info = resolveInfos.get(i);

                if (info.activityInfo == null) {
                    continue;
                }

                // If it's us, we are a safe component. No need to proceed.
                ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                // This app's own activities are kept without checking exported or permission.
                if (appInfo != null && appInfo.packageName != null && appInfo.packageName.equals(context.getPackageName())) {
                    continue;
                }

                // Make sure its exported
                if (!info.activityInfo.exported) {
                    resolveInfos.remove(info);
                    continue;
                }

                // Fetch the permission. It could be set at the activity, or
                // at the package, so try to check both. If either is not
                // blank, we need to make sure we have permission.
                String permission = info.activityInfo.permission;
                if (permission == null || permission.isEmpty()) {
                    // When the activity declares no permission, the application-level permission
                    // is used instead.
                    permission = info.activityInfo.applicationInfo.permission;
                }

                // If we have a permission, check it. If we can't use it,
                // remove the activity.
                if (permission != null && !permission.isEmpty()) {
                    if (packageManager.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                        resolveInfos.remove(info);
                    }
                }
            }
        } catch (Exception e) {
            // Fall back to the unfiltered result and report the exception.
            log.error("Failed to filter resolve infos -- falling back to non-filtered result", e);
            ErrorReporter.reportException(new Exception(e));

            // The list is queried again because the first one may already have been partly
            // filtered when the exception was thrown.
            resolveInfos = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        }

        return resolveInfos;
    }

    public static void setAutoOrientation(final Activity activity) {
        if (!activity.isFinishing()) {
            // Tablets are left free to rotate and other devices are locked to portrait. An
            // activity that is already finishing is left as it is.
            if (TabletDetector.isTablet2()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public static void startActivityWithAnimation(final Context context, final Intent intent,
                                                   @Nullable final View view) {
        if(view != null) {
            context.startActivity(intent, makeLaunchAnimationBundle(view));
        } else {
            context.startActivity(intent);
        }
    }
}

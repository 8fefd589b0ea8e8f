/*
 * Keeps the best location reported by the GPS and network providers, and listens only while at
 * least one request is active. Callers register interest through updateActivityLocationRequest,
 * which removes duplicate activities by hash code, or directly through the reference count in
 * updateLocationRequests. The first request starts updates and the last one removes them. Updates
 * arrive on a dedicated HandlerThread looper, and selectBetterLocation compares each fix with the
 * stored one. initialize creates the single instance and getInstance returns it.
 */
package com.evernote.android.camera.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.logging.tagged.TaggedLogger
import logging.core.Logger
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * This class keeps track of the best known location of the device.
 */
class LocationTracker(context: Context) {

    /**
     * Get the last known location.
     */
    @Volatile
    var lastLocation: Location? = null
        private set
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val providers: Array<String>

    /**
     * One listener per provider, matched to providers by index.
     */
    private val listeners = arrayOf(LocationUpdateListener(), LocationUpdateListener())

    /**
     * Looper of a background HandlerThread started in the constructor, so location callbacks do
     * not run on the main thread.
     */
    private val looper: Looper

    /**
     * Number of current location consumers; updates run only while it is above zero, and it never
     * goes below zero.
     */
    private var activeRequests: Int = 0

    private val activeActivities = HashSet<Int>()

    init {
        providers = arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

        val handlerThread = HandlerThread(LocationTracker::class.java.name)
        handlerThread.start()
        looper = handlerThread.looper
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        for (i in providers.indices) {
            val provider = providers[i]
            try {
                // Zero minimum time and distance ask for every update. Each provider's last known
                // fix seeds lastLocation, so a value may exist before the first callback. A
                // failure with one provider is logged and the other provider is still tried.
                locationManager.requestLocationUpdates(provider, 0, 0f, listeners[i], looper)
                lastLocation = selectBetterLocation(locationManager.getLastKnownLocation(provider), lastLocation)
            } catch (ex: Exception) {
                Logger.log(Log.ERROR, null, ex, null)
            }

        }
        TaggedLogger.debug("Start receiving location updates")
    }

    /**
     * Count the active requests and start or stop the location updates.
     *
     * @param isActive `true`, if there is another request for the location, otherwise
     * `false`.
     */
    @Synchronized fun updateLocationRequests(isActive: Boolean) {
        // Without location permission the call is ignored and the count does not change.
        if (!PermissionHelper.getInstance().hasPermission(Permission.LOCATION)) {
            return
        }

        if (isActive) {
            if (activeRequests == 0) {
                startLocationUpdates()
            }
            ++activeRequests
        } else if (activeRequests > 0) {
            --activeRequests
            if (activeRequests == 0) {
                for (listener in listeners) {
                    try {
                        locationManager.removeUpdates(listener)
                    } catch (ex: Exception) {
                        Logger.log(Log.ERROR, null, ex, null)
                    }
                }
                TaggedLogger.debug("Stop receiving location updates")
            }
        }
    }

    /**
     * Call this method every time an activity should receive the location.
     *
     * @param activity An activity which wants or no longer wants to get the location.
     * @param isActive `true`, if the activity is active and should get the location,
     * `false` if there no more location updates required for this activity.
     */
    @Synchronized fun updateActivityLocationRequest(activity: Activity, isActive: Boolean) {
        if (!PermissionHelper.getInstance().hasPermission(Permission.LOCATION)) {
            return
        }

        // Activities are keyed by hash code, so repeated calls for the same activity change the
        // count only once.
        val hash = activity.hashCode()
        if (isActive && !activeActivities.contains(hash)) {
            activeActivities.add(hash)
            updateLocationRequests(true)
        } else if (!isActive && activeActivities.contains(hash)) {
            activeActivities.remove(hash)
            updateLocationRequests(false)
        }
    }

    /**
     * A lower accuracy value means a more precise fix. Age is checked first: a fix more than two
     * minutes newer replaces the old one, and one more than two minutes older is dropped. After
     * that, precision decides. For example, with the old fix at 10 m and a new fix at 150 m one
     * minute later, the delta is 140, so the new fix is kept only if it comes from the same
     * provider. A delta above 200 always keeps the old fix.
     */
    private fun selectBetterLocation(location: Location?, oldLocation: Location?): Location? {
        if (oldLocation == null) {
            return location
        }
        if (location == null) {
            return oldLocation
        }

        val timeDelta = location.time - oldLocation.time
        val isSignificantlyNewer = timeDelta > MAX_LOCATION_AGE_MILLIS
        val isSignificantlyOlder = timeDelta < -MAX_LOCATION_AGE_MILLIS
        val isNewer = timeDelta > 0
        // Truncated to Int, so differences under one meter count as equal accuracy, and a newer
        // fix then wins.
        val accuracyDelta = (location.accuracy - oldLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        val isSignificantlyLessAccurate = accuracyDelta > 200
        val isFromSameProvider = TextUtils.equals(location.provider, oldLocation.provider)

        return when {
            isSignificantlyNewer -> location
            isSignificantlyOlder -> oldLocation
            isMoreAccurate -> location
            isNewer && !isLessAccurate -> location
            isNewer && !isSignificantlyLessAccurate && isFromSameProvider -> location
            else -> oldLocation
        }
    }

    private inner class LocationUpdateListener : LocationListener {

        override fun onLocationChanged(location: Location) {
            // Locks on the tracker so a callback cannot interleave with startLocationUpdates,
            // which writes lastLocation under the same monitor.
            synchronized(this@LocationTracker) {
                lastLocation = selectBetterLocation(location, lastLocation)
            }
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    companion object {

        private val MAX_LOCATION_AGE_MILLIS = TimeUnit.MINUTES.toMillis(2)
        private var instance: LocationTracker? = null

        @JvmStatic
        @Synchronized fun initialize(context: Context): LocationTracker {
            if (instance == null) {
                instance = LocationTracker(context.applicationContext)
            }
            return instance!!
        }

        @JvmStatic
        fun getInstance(): LocationTracker {
            if (instance == null) {
                synchronized(LocationTracker::class.java) {
                    if (instance == null) {
                        throw IllegalStateException("You need to create the singleton first")
                    }
                }
            }

            return instance!!
        }
    }
}

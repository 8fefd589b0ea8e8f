/*
 * Sends tracking calls (plain events, data-warehouse events and page views) to a remote service,
 * and queues any call it cannot deliver so the call can be replayed later. getInstance returns the
 * single tracker and also replaces the remote that the track methods use. flushPending replays the
 * queue against the remote passed to it. All dispatching and queue access lock on the class
 * object, so queued events are replayed in the order they were recorded.
 */
package com.evernote.markup.appservice

import android.os.RemoteException
import logging.core.Logger

class AppServiceTracker private constructor() {

    enum class EventType { EVENT, DATA_WAREHOUSE, PAGE_VIEW }

    private class PendingEvent(val eventType: EventType, val category: String?, val action: String?, val label: String?, val pagePath: String?, val value: Long) 

    private val pendingEvents: ArrayList<PendingEvent> = ArrayList()
    private var service: MarkupEvernoteRemote? = null

    /**
     * Returns true once the matching remote call succeeds. If the remote is null, or the call
     * throws a RemoteException (which is logged), the event is added to the queue and the method
     * returns false.
     */
    private fun dispatchEvent(eventType: EventType, category: String?, action: String?, label: String?, pagePath: String?, value: Long, remote: MarkupEvernoteRemote?): Boolean {
        synchronized(AppServiceTracker::class.java) {
            if (remote != null) {
                var e: RemoteException? = null
                try {
                    when(eventType) {
                        EventType.EVENT -> {
                            remote.trackEvent(category, action, label, value)
                            return true
                        }
                        EventType.DATA_WAREHOUSE -> {
                            remote.trackDataWarehouseEvent(category, action, label)
                            return true
                        }
                        EventType.PAGE_VIEW -> {
                            remote.trackPageView(pagePath)
                            return true
                        }
                        else -> throw IllegalStateException("not implemented")
                    }
                } catch (t: RemoteException) {
                    e = t
                }

                e?.apply { Logger.log(6, null, this, null) }
            }

            pendingEvents.add(PendingEvent(eventType, category, action, label, pagePath, value))
            return false
        }
    }

    fun flushPending(remote: MarkupEvernoteRemote?) {
        synchronized(AppServiceTracker::class.java) {
            if (!pendingEvents.isEmpty()) {
                // The queue is copied and cleared first because dispatchEvent adds failed events
                // back onto it, and looping over the live list would change it mid-iteration.
                // Events that fail again are queued for a later flush.
                val tempPendingEvents = ArrayList(pendingEvents)
                pendingEvents.clear()
                for (pendingEvent in tempPendingEvents) {
                    dispatchEvent(pendingEvent.eventType, pendingEvent.category, pendingEvent.action, pendingEvent.label, pendingEvent.pagePath, pendingEvent.value, remote)
                }
            }
        }
    }

    fun trackDataWarehouseEvent(category: String?, action: String?, label: String?) {
        dispatchEvent(EventType.DATA_WAREHOUSE, category, action, label, null, -1L, service)
    }

    fun trackEvent(category: String?, action: String?, label: String?, value: Long) {
        dispatchEvent(EventType.EVENT, category, action, label, null, value, service)
    }

    fun trackPageView(pagePath: String?) {
        dispatchEvent(EventType.PAGE_VIEW, null, null, null, pagePath, -1L, service)
    }

    companion object {
        private var instance: AppServiceTracker? = null

        @JvmStatic
        @Synchronized
        fun getInstance(remote: MarkupEvernoteRemote?): AppServiceTracker {
            if (instance == null) {
                instance = AppServiceTracker()
            }

            // Every call overwrites the stored remote, even with null, and a null remote sends
            // later track calls to the queue.
            instance!!.service = remote
            return instance!!
        }
    }
}

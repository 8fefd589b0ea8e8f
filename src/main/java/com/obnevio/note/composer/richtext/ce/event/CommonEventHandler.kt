/*
 * Keeps one shared registry from event class to per-fragment subscriptions, and delivers each
 * matching event to the listeners of the subscriptions bound to the current fragment. subscribe
 * creates a Mer and returns it so callers can add listeners; handle looks up the event's exact
 * runtime class and calls every enabled Mer whose fragment equals context.fragment. A Mer leaves
 * the registry on cancel or when its fragment is destroyed, and emptied lists are dropped so that
 * canHandle turns false.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.ui.note.CeNoteFragment
import io.reactivex.functions.Cancellable
import logging.core.Logger

object CommonEventHandler : CeEventHandler {

    private val handlers: HashMap<Class<out CeEvent>, MutableList<Mer<*>>> = java.util.HashMap()

    override fun canHandle(ceEvent: CeEvent): Boolean {
        // The lookup uses the exact class, so a subclass of a subscribed type finds no entry.
        return handlers[ceEvent::class.java] != null
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        Logger.d("CeJavascriptBridge:  MindmapHandler:: $ceEvent")
        val eventHandlers = handlers[ceEvent::class.java]
        if(null != eventHandlers){
            // Dispatching over a filtered copy lets a listener cancel its Mer mid-dispatch without
            // altering the list being walked.
            val preDispatch = eventHandlers.filter {
                it.isEnabled && it.fragment == context.fragment
            }
            preDispatch.forEach {
                it.dispatch(ceEvent)
            }
        }
    }

    class Mer<T : CeEvent>(val fragment: CeNoteFragment, private val eventType: Class<T>) : LifecycleObserver, Cancellable {

        private var enabled = true

        val isEnabled: Boolean get() = enabled

        @Suppress("UNCHECKED_CAST")
        fun dispatch(ceEvent: Any) {
            // The cast holds because handle only reaches this Mer through its own eventType key.
            val event: T = (ceEvent as T)
            listeners.forEach {
                it.invoke(event)
            }
        }

        private val listeners = arrayListOf<(T) -> Unit>()

        fun addListener(l: (T) -> Unit) {
            listeners.add(l)
        }

        init {
            fragment.lifecycle.addObserver(this)
        }

        /**
         * 手动注销
         */
        override fun cancel() {
            enabled = false
            handlers.forEach { entry ->
                entry.value.removeAll { !it.isEnabled }
            }

            val removeKeys = handlers.filter {
                it.value.isNullOrEmpty()
            }.keys
            removeKeys.forEach {
                handlers.remove(it)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun destroy() {
            handlers.forEach {
                it.value.removeAll {
                    // Removes all subscriptions of the destroyed fragment under every event type,
                    // plus any disabled ones.
                    it.fragment == fragment || !it.isEnabled
                }
            }
            val removeKeys = handlers.filter {
                it.value.isNullOrEmpty()
            }.keys
            removeKeys.forEach {
                handlers.remove(it)
            }
        }
    }

    fun <T : CeEvent> subscribe(ceEvent: Class<T>, fragment: CeNoteFragment): Mer<T> {
        val handler = Mer(fragment, ceEvent)
        if (handlers[ceEvent] == null) {
            handlers[ceEvent] = arrayListOf()
        }
        handlers[ceEvent]?.add(handler)
        return handler
    }
}

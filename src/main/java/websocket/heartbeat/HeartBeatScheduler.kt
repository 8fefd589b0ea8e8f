/*
 * Sends a heartbeat message through a MessageSink. start builds a timer that emits once after 30
 * seconds and, if the network is available, sends a JSON object whose type is "-1". The ticker and
 * its Disposable are shared state: start does nothing while ticker is set, and stop disposes the
 * subscription and clears both, so restart begins a new 30-second wait.
 */
package websocket.heartbeat

import com.evernote.Evernote
import com.evernote.ui.helper.DeviceHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obnevio.websocket.service.MessageSink
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.util.concurrent.TimeUnit

/**
 * 发送心跳包的逻辑
 */
class HeartBeatScheduler(private val view: MessageSink) : AnkoLogger {

    private var subscription: Disposable? = null

    private var ticker: Observable<Long>? = null


    /**
     * Repeat calls do nothing while a ticker exists; [stop] clears it so [restart] can run again.
     */
    fun start() {
        if (ticker == null) {
            ticker =
                    Observable.timer(30L, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .filter(AlwaysTruePredicate)
                            .observeOn(AndroidSchedulers.mainThread())

            ticker?.subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Kept so stop can cancel a timer that has not fired yet.
                    subscription = d
                }

                override fun onNext(t: Long) {
                    // When offline the tick is skipped; nothing reschedules it.
                    if (!DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
                        info { "heartBeat onNext" }
                        val message = JsonObject()
                        message.addProperty("type", "-1")
                        val json = Gson().toJson(message)
                        view.sendMessage(json)
                    }
                }

                // Completion leaves ticker set, so a later start does nothing until stop or
                // restart clears it.
                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
        }
    }

    /** Cancels the pending heartbeat and clears the ticker. */
    fun stop() {
        subscription?.dispose()
        subscription = null
        ticker = null
    }

    /** Starts the heartbeat timer again from zero. */
    fun restart() {
        stop()
        start()
    }

    private object AlwaysTruePredicate : Predicate<Long> {
        @Throws(Exception::class)
        override fun test(t: Long): Boolean = true
    }
}

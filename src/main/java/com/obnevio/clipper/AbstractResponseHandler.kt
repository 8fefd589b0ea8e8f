/*
 * Turns the HTTP reply of a summary request into calls on an optional template listener; if the
 * listener is null, nothing is reported. A 200 reply whose JSON commonResponse code is also 200
 * has its summaryInfo written to the note. Two chained observables do this on an io thread, and
 * the Boolean outcome is delivered on the main thread. Every other path reports one string through
 * onResult.
 */
package com.obnevio.clipper

import android.text.TextUtils
import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.melsatia.TextResponseCallback
import org.json.JSONObject

internal class AbstractResponseHandler(private val listener: SummaryTemplate.TemplateCallback?, private val guid: String) : TextResponseCallback() {

    override fun onFailure(code: Int, response: String?) {
        // The code and body are joined without a separator: code 500 with body "busy" gives
        // http_error_500busy, and a null body appends "null".
        listener?.onResult("{note_abstract_generator_}http_error_$code$response")
    }

    override fun onSuccess(code: Int, responseString: String?) {
        // An empty body or any status other than 200 ends in the http_error branch, even though
        // this is the success callback.
        if (!TextUtils.isEmpty(responseString) && code == 200) {
            try {
                val json = JSONObject(responseString)
                val commonResponse = json.optJSONObject("commonResponse")
                if (commonResponse != null) {
                    // A missing code is treated like a non-200 code and reports msg or "unknown".
                    if (commonResponse.has("code") && commonResponse.optInt("code") == 200) {
                        val summaryString = json.optString("summaryInfo")
                        Observable.create<String>(SummarySource<Any>(summaryString))
                                .flatMap {
                                    // The summary string is passed with the note guid to the
                                    // loader, whose Boolean becomes the outcome.
                                    Observable.create<Boolean>(NoteEnmlLoader<Any>(guid, it))
                                }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    if (Log.isLoggable(SummaryTemplate.loggerTag, Log.INFO)) {
                                        Log.i(SummaryTemplate.loggerTag, it.toString())
                                    }
                                    // A false result from the note job is reported to the
                                    // listener as a failure.
                                    if (it) {
                                        listener?.onDone()
                                    } else {
                                        listener?.onResult("{note_abstract_generator_}note_write_failed")
                                    }
                                }
                                .doOnError { listener?.onResult(it.toString()) }.subscribe({}, {})
                    } else {
                        if (commonResponse.has("msg")) {
                            listener?.onResult(commonResponse.opt("msg").toString())
                        } else {
                            listener?.onResult("unknown")
                        }
                    }
                } else {
                    listener?.onResult("{note_abstract_generator_}json_parser_")
                }
            } catch (e: Exception) {
                // Only synchronous failures, such as a body that is not JSON, reach this handler.
                // Errors inside the observable chain go to doOnError instead.
                listener?.onResult("{note_abstract_generator_}json_parser_$e")
            }

        } else {
            listener?.onResult("{note_abstract_generator_}http_error_$code")
        }
    }
}

/*
 * Whatever the success flag, finalizes the clip with a null first argument and the stored callback
 * on an IO thread, printing any error.
 */
package com.obnevio.clipper

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal class DraftSaveAction(private val draft: ClipDraftManager,private val callback: ClipDraftManager.ClipCallback) : Function1<@ParameterName(name = "success") Boolean, Unit>{
    override fun invoke(success: Boolean) {
        Observable.fromCallable<Unit> { draft.finalizeClip(null,callback)}.subscribeOn(Schedulers.io()).subscribe({ }, { it.printStackTrace() })
    }
}

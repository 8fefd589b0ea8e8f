package app.velvitra.update

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the chain on the io scheduler and delivers its items on the main thread. */
fun <T> Observable<T>.configDefault(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

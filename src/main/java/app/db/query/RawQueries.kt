/*
 * Runs a raw SQL query on the IO scheduler and returns column 0 of the first row as a Single<Int>.
 */
@file:JvmName("RawQueries")

package app.db.query

import com.evernote.client.AbstractAccount
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

fun AbstractAccount.rawQueryCount(sql: String,
                                  emptyOnError: Boolean = true,
                                  defaultCount: Int = 0): Single<Int> =
    Observable.create(RawQuerySource(this, sql))
        .subscribeOn(Schedulers.io())
        .onErrorResumeNext(EmptyOnErrorFunction<Int, Any>(emptyOnError))
        .firstOrError()
        .onErrorResumeNext(CountOnErrorFunction(emptyOnError, defaultCount))!!

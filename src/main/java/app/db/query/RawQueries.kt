@file:JvmName("RawQueries")

package app.db.query

import com.evernote.client.AbstractAccount
import i.a.b0
import i.a.q0.a
import i.a.u

/**
 * Runs the query off the calling thread; errors are handled in two stages, first in the stream and
 * then in the single result, and both follow emptyOnError.
 */
fun AbstractAccount.rawQueryCount(sql: String,
                                  emptyOnError: Boolean = true,
                                  defaultCount: Int = 0): b0<Int> =
    u.t(RawQuerySource(this, sql))
        .y0(a.c())
        .k0(EmptyOnErrorFunction<Int, Any>(emptyOnError))
        .N()
        .w(CountOnErrorFunction(emptyOnError, defaultCount))!!

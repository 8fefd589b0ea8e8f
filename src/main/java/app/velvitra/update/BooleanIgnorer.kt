/*
 * Consumer that discards a Boolean emission; the cast throws on null or non-Boolean values.
 */
package app.velvitra.update

import io.reactivex.functions.Consumer

internal object BooleanIgnorer : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val res = t as Boolean
    }
}

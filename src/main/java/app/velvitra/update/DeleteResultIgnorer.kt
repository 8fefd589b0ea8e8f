/*
 * Discards a Boolean result; the cast throws on null or non-Boolean values.
 */
package app.velvitra.update

import io.reactivex.functions.Consumer

internal object DeleteResultIgnorer : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val res = t as Boolean
    }
}

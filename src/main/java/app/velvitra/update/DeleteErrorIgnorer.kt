/*
 * Swallows a Throwable emission; a non-Throwable value makes the cast throw.
 */
package app.velvitra.update

import io.reactivex.functions.Consumer

internal object DeleteErrorIgnorer : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val e = t as Throwable
    }
}

/*
 * Consumer that discards an UpdateDataBean emission; the cast throws on null or other types.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

internal object UpdateDataIgnorerB : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val bean = t as UpdateDataBean
    }
}

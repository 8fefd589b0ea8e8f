/*
 * Consumer that discards a GenerateLinkResponseBean emission; the cast throws if the value is null
 * or some other type.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import io.reactivex.functions.Consumer

internal object GenerateLinkIgnorer : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val linkBean = t as GenerateLinkResponseBean
    }
}

/*
 * Consumer that discards a CommonResponseBean emission; the cast throws if the value is null or
 * some other type.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import io.reactivex.functions.Consumer

internal object CommonResponseIgnorer : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val status = t as CommonResponseBean
    }
}

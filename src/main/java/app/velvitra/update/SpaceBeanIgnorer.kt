/*
 * Consumer that discards a SpaceBean emission; the cast throws if the value is null or some other
 * type.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.Consumer

internal object SpaceBeanIgnorer : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val bean = t as SpaceBean
    }
}

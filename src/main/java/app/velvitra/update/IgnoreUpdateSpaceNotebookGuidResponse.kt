/*
 * Consumer that discards an UpdateDataBean emission; the cast throws if the value is null or some
 * other type.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

internal object IgnoreUpdateSpaceNotebookGuidResponse : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val bean = t as UpdateDataBean
    }
}

/*
 * Writes each CommonResponseBean it receives into a shared Ref holder, so code that later reads
 * ref.element sees the latest response.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class CommonResponseRefConsumer<T>(private val ref: Ref.ObjectRef<CommonResponseBean>) : Consumer<T>
{
    override fun accept(t: T?)
    {
        // T is unchecked, so any other value fails at this cast.
        val bean = t as CommonResponseBean
        ref.element = bean
    }
}

/*
 * Saves each UpdateDataBean it receives into a shared Ref, so a later step can read the latest
 * response from ref.element.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class UpdateDataRefConsumer(private val ref: Ref.ObjectRef<UpdateDataBean>) : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val bean = t as UpdateDataBean
        ref.element = bean
    }
}

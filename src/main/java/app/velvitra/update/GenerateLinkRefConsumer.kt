/*
 * Saves each GenerateLinkResponseBean it receives into a shared Ref, where a later step such as
 * GenerateLinkCompleteAction reads it.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class GenerateLinkRefConsumer(private val ref: Ref.ObjectRef<GenerateLinkResponseBean>)
    : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        // A non-bean or null value makes the cast throw before the Ref changes.
        val bean = t as GenerateLinkResponseBean
        ref.element = bean
    }
}

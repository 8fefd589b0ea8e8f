/*
 * Saves each SpaceBean it receives into a shared Ref so a later step can read ref.element.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class SpaceBeanRefConsumer(private val ref: Ref.ObjectRef<SpaceBean>) : Consumer<Any> {
    override fun accept(t: Any?)
    {
        val bean = t as SpaceBean
        ref.element = bean
    }
}

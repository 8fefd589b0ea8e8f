/*
 * Writes each emitted response into the shared Ref, replacing earlier ones, so code holding that
 * Ref later reads the last response.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class SendNoteToSpaceResponseStore(
    private val updateRef: Ref.ObjectRef<UpdateDataBean?>,
) : Consumer<UpdateDataBean> {
    override fun accept(bean: UpdateDataBean) {
        updateRef.element = bean
    }
}

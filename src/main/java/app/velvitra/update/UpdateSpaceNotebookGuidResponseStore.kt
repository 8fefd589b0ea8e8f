/*
 * Stores each emitted response in the shared Ref and overwrites any earlier value, so holders of
 * the same Ref read the latest response.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class UpdateSpaceNotebookGuidResponseStore(
    private val updateRef: Ref.ObjectRef<UpdateDataBean?>,
) : Consumer<UpdateDataBean> {
    override fun accept(bean: UpdateDataBean) {
        updateRef.element = bean
    }
}

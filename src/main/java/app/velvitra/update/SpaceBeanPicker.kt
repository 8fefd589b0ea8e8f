/*
 * Acts as an RxJava BiFunction that returns its SpaceBean argument unchanged for modes 0 and 1,
 * which are exposed as the shared BEAN_PICKER_DEFAULT and BEAN_PICKER_TEMP instances; any other
 * mode makes apply throw NullPointerException.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.BiFunction

class SpaceBeanPicker : BiFunction<Boolean, SpaceBean, SpaceBean> {

     companion object {
         @JvmField
         val BEAN_PICKER_DEFAULT = SpaceBeanPicker(0)
         @JvmField
         val BEAN_PICKER_TEMP = SpaceBeanPicker(1)
     }

     @JvmField
     val mode: Int

     constructor(mode: Int) {
         this.mode = mode
     }

     override fun apply(flag: Boolean, tempSpaceBean: SpaceBean): SpaceBean {
         return when (this.mode) {
             0 -> tempSpaceBean
             1 -> tempSpaceBean
             else -> throw NullPointerException()
         }
     }
 }

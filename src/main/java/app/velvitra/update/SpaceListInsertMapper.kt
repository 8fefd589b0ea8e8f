/*
 * Maps a space list response to an Observable that pairs an outcome with the original bean through
 * SpaceBeanPicker combiners.
 */
package app.velvitra.update

import app.velvitra.db.VelviTraHelper
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.jetbrains.anko.info

internal class SpaceListInsertMapper(private val owner: SpaceService) : Function<SpaceBean, Observable<*>> {
    override fun apply(spaceBean: SpaceBean): Observable<*> {
        val obj: Observable<*>
        // Status 0 inserts the converted list and zips the insert result with the bean using
        // BEAN_PICKER_DEFAULT, with an insert error counted as false. Any other status skips the
        // database and zips false using BEAN_PICKER_TEMP.
        if (spaceBean.commonResponse.status == 0) {
            owner.info("getSpaceList接口 插入数据库 VelviTraHelper().insert")
            obj = VelviTraHelper().insert(SpaceBean.toVelviTraList(spaceBean))
                .onErrorReturnItem(false)
                .zipWith(Observable.just(spaceBean), SpaceBeanPicker.BEAN_PICKER_DEFAULT)
        } else {
            obj = Observable.just(false).zipWith(Observable.just(spaceBean), SpaceBeanPicker.BEAN_PICKER_TEMP)
        }
        return obj
    }
}

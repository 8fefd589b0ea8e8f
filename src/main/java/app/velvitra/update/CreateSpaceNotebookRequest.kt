/*
 * Builds the JSON body for moving content into a notebook and calls moveInNotebook. It is an
 * RxJava Function, so the key comes from the upstream chain and the returned Observable continues
 * that chain.
 */
package app.velvitra.update

import app.text.newCheckedT
import app.text.valueIfEnabled
import e.s.q.client.RetrofitClient
import io.reactivex.functions.Function

internal class CreateSpaceNotebookRequest(
    private val spaceId: String?,
    private val notebookName: String?,
    private val legacyNotebookGuid: String?,
) : Function<String, io.reactivex.Observable<com.obnevio.retrofit.bean.velvitra.UpdateDataBean>> {
    override fun apply(key: String): io.reactivex.Observable<com.obnevio.retrofit.bean.velvitra.UpdateDataBean> {
        // The same key seeds the parameters here and is sent again as the first argument of
        // moveInNotebook below.
        val jsonParams = newCheckedT(key, "session")
        jsonParams.addProperty("spaceId", spaceId)
        jsonParams.addProperty("notebookName", notebookName)
        jsonParams.addProperty("legacyNotebookGuid", legacyNotebookGuid)
        // Double-checked creation: the second check inside the lock stops a thread from replacing
        // an instance another thread just set, and valueIfEnabled then gets a non-null repository.
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) { if (VelviTraRepository.getInstance() == null) VelviTraRepository.setInstance(VelviTraRepository()) }
        }
        valueIfEnabled(
            VelviTraRepository.getInstance()!!,
            spaceId,
            jsonParams,
            "updateCount",
        )

        return RetrofitClient.getInstance().apiService.moveInNotebook(key, jsonParams)
    }
}

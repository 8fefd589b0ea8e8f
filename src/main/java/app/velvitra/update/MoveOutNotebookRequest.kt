/*
 * Maps the session string emitted upstream to the server's move-out-notebook call. It builds a
 * parameter object from the session, adds spaceId, notebookId and the space's update count, and
 * returns the Retrofit observable for moveOutNotebook with the session passed alongside.
 */
package app.velvitra.update

import e.s.q.client.RetrofitClient
import app.text.newCheckedParams
import app.text.putResolvedValue
import io.reactivex.functions.Function

class MoveOutNotebookRequest(
  private val spaceId: String,
  private val notebookId: String
) : Function<Any?, io.reactivex.Observable<com.obnevio.retrofit.bean.velvitra.UpdateDataBean>> {

  override fun apply(t: Any): io.reactivex.Observable<com.obnevio.retrofit.bean.velvitra.UpdateDataBean> {
    // Upstream must emit a String, and any other type throws ClassCastException here.
    val session = t as String

    val params = newCheckedParams(session, "session")
    params.addProperty("spaceId", spaceId)
    params.addProperty("notebookId", notebookId)

    var instance = VelviTraRepository.getInstance()
    if (instance == null) {
      synchronized(VelviTraRepository::class.java) {
        VelviTraRepository.setInstance(VelviTraRepository())
      }
    }
    instance = VelviTraRepository.getInstance()
    // adds the space's "updateCount" to the request parameters
    putResolvedValue(instance!!, spaceId, params, "updateCount")

    return RetrofitClient.getInstance().apiService.moveOutNotebook(session, params)
  }
}

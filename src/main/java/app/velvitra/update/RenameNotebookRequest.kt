/*
 * Turns the session string from upstream into the rename request. spaceId, notebookId and the new
 * name go into the parameters along with the space's update count, and the returned observable is
 * Retrofit's modifyNotebookName call.
 */
package app.velvitra.update

import e.s.q.client.RetrofitClient
import app.text.newCheckedParams
import app.text.putResolvedValue
import io.reactivex.functions.Function

class RenameNotebookRequest(
  private val spaceId: String,
  private val notebookId: String,
  private val name: String
) : Function<Any?, io.reactivex.Observable<com.obnevio.retrofit.bean.velvitra.UpdateDataBean>> {

  override fun apply(t: Any): io.reactivex.Observable<com.obnevio.retrofit.bean.velvitra.UpdateDataBean> {
    // A non-String upstream value fails this cast with ClassCastException.
    val session = t as String

    val params = newCheckedParams(session, "session")
    params.addProperty("spaceId", spaceId)
    params.addProperty("notebookId", notebookId)
    params.addProperty("name", name)

    var instance = VelviTraRepository.getInstance()
    // Creates the repository singleton under a class lock if absent, then rereads it.
    if (instance == null) {
      synchronized(VelviTraRepository::class.java) {
        VelviTraRepository.setInstance(VelviTraRepository())
      }
    }
    instance = VelviTraRepository.getInstance()
    // adds the space's "updateCount" to the request parameters
    putResolvedValue(instance!!, spaceId, params, "updateCount")

    return RetrofitClient.getInstance().apiService.modifyNotebookName(session, params)
  }
}

/*
 * Network callback for the batch stop-sharing request that records which note guids still need
 * deleting under the "delete_notes_guids" preference: a confirmed success clears that list, and
 * every other outcome stores the guids it was built with so they are sent again later.
 */
package app.core

import com.evernote.AppPrefs
import com.evernote.Evernote
import net.melsatia.TextResponseCallback
import org.json.JSONException
import org.json.JSONObject

internal class DeleteNotesCallback(notesToSync: ArrayList<String>) : TextResponseCallback() {
    private val guids: ArrayList<String>

    init {
        guids = notesToSync
    }

    override fun onFailure(responseCode: Int, error: String) {
        // 替换本地 SharePref 里面的同步数据
        AppPrefs.putList(Evernote.getAppContext(), "delete_notes_guids", guids)
    }

    override fun onSuccess(responseCode: Int, response: String) {
        try {
            val json = JSONObject(response)
            // 删除成功需要全部移除
            if (responseCode == 200 && json.has("code") && (200.toString()
                    .equals(json.optString("code")))
            ) {
                // Success needs both HTTP 200 and a JSON "code" field equal to "200"; a parse
                // error or any other code falls through to storing the guids again.
                AppPrefs.putList(
                    Evernote.getAppContext(),
                    "delete_notes_guids",
                    ArrayList()
                )
                return
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // 替换本地 SharePref 里面的同步数据，删除失败的同步到本地
        AppPrefs.putList(Evernote.getAppContext(), "delete_notes_guids", guids)
    }
}

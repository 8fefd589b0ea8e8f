/*
 * Asks the account's service to generate a summary for a note and reports the result through a
 * SummaryCallback. requestSummary builds a JSON body from the note guid, shard id and share key
 * and posts it with the auth token header. SummaryResponseHandler then parses the response into
 * exactly one callback call.
 */
package summary

import android.text.TextUtils
import android.util.Log
import app.http.HttpManager
import net.melsatia.TextResponseCallback
import com.evernote.util.AppLocator as Global
import org.json.JSONObject
import java.net.HttpURLConnection

object SummaryManager {

    val TAG = SummaryManager::class.java.simpleName

    fun requestSummary(noteGuid: String, shardId: String, shareKey: String?, callback: SummaryCallback) {
        // An empty guid fails at once, without sending any request.
        if (TextUtils.isEmpty(noteGuid)) {
            callback.onFailure()
            return
        }
        val account = Global.accountManager().account
        val handler = SummaryResponseHandler(callback)
        val sessionInfo = account.sessionInfo
        val httpsUrl = "${sessionInfo.serviceUrl}/third/ast/client/summary/generateSummary"

        val paramObj = JSONObject()
        paramObj.put("noteGuid", noteGuid)
        paramObj.put("shardId", shardId)
        // org.json removes the key when the value is null, so a null shareKey leaves the field out
        // of the body.
        paramObj.put("shareKeyOrGlobalId", shareKey)

        val request = HttpManager.getInstance().newPostRequest()
        request.setTag(this)
        request.addHeader("auth", account.getAuthTokenOrThrow())
        request.setUrl(httpsUrl)
        request.setRawBody(true)
        request.setContent(paramObj.toString())
        request.execute(handler)

    }

    private class SummaryResponseHandler(private val callback: SummaryCallback) : TextResponseCallback() {
        override fun onSuccess(code: Int, data: String?) {
            Log.e(TAG, "generateSummary onSuccess $code,$data")
            // Success needs HTTP 200, a non-empty body, commonResponse.code equal to 200 and a
            // non-empty summaryInfo. Any other case, a parse exception included, ends in
            // onFailure.
            if (!TextUtils.isEmpty(data) && code == HttpURLConnection.HTTP_OK) {
                try {
                    val json = JSONObject(data)
                    val info = json.optJSONObject("commonResponse")
                    val rspCode = info?.optInt("code")
                    if (rspCode == 200) {
                        val sumInfo = json.optString("summaryInfo")
                        if (!TextUtils.isEmpty(sumInfo)) {
                            callback.onSuccess(sumInfo)
                            // Returning here keeps the onFailure below from firing after a
                            // success.
                            return
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                callback.onFailure()
            } else {
                callback.onFailure()
            }
        }

        override fun onFailure(code: Int, data: String?) {
            callback.onFailure()
            Log.e(TAG, "generateSummary onFailure $code,$data")
        }
    }
}

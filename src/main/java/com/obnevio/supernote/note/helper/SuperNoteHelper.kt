/*
 * Asks the server whether a note is published on the discovery home page, and unpublishes it. The
 * implementation reads the service URL and auth token from the active account's session. It sends
 * a GET or POST request with the guid as the noteGuid parameter and reports through plain
 * callbacks. A missing guid or URL sends no request and answers false or onFailure at once. A
 * failed request, or a response that cannot be read, also ends in false or onFailure.
 */
package com.obnevio.supernote.note.helper

import app.http.HttpManager
import com.evernote.util.AppLocator
import net.melsatia.TextResponseCallback
import org.json.JSONObject

/**
 * Whether a note is published on the discovery home page, and taking it off again: the same
 * server calls as the share dialog's home page entry.
 */
interface SuperNoteHelper {

    /** Asks the server whether the note is published; the callback gets false on any failure. */
    fun checkPublished(guid: String?, callback: (Boolean) -> Unit)

    /** The published state of the note that the editor opened. */
    fun checkNote(guid: String?, callback: (Boolean) -> Unit)

    /**
     * The auth token comes from the caller, not from the session.
     */
    fun unpublishNote(token: String, guid: String?, onSuccess: () -> Unit, onFailure: () -> Unit)
}

typealias DefaultSuperNoteHelper = SuperNoteHelperImpl

class SuperNoteHelperImpl : SuperNoteHelper {

    /**
     * Null when there is no active account or session or the lookup throws; callers then send no
     * request.
     */
    private fun serviceUrl(): String? = try {
        AppLocator.accountManager().activeAccount.sessionInfo.serviceUrl
    } catch (e: Exception) {
        null
    }

    /**
     * Empty when the session has no token or the lookup throws; the request is still sent with
     * that header.
     */
    private fun authToken(): String = try {
        AppLocator.accountManager().activeAccount.sessionInfo.authToken ?: ""
    } catch (e: Exception) {
        ""
    }

    override fun checkPublished(guid: String?, callback: (Boolean) -> Unit) {
        val url = serviceUrl()
        // Answers without a request: for example, a null guid calls back false at once.
        if (guid.isNullOrEmpty() || url == null) {
            callback(false)
            return
        }
        HttpManager.getInstance()
            .newGetRequest()
            .addHeader("auth", authToken())
            .addParam("noteGuid", guid)
            .setUrl("$url/third/discovery/client/restful/public/blog-note/exists")
            .execute(object : TextResponseCallback() {
                override fun onSuccess(code: Int, response: String?) {
                    // Reads the exists field of a JSON body. A null body, a body that is not JSON,
                    // or a missing field gives false: optBoolean defaults to false, and a parse
                    // error falls through to getOrDefault.
                    callback(runCatching { JSONObject(response ?: "").optBoolean("exists") }.getOrDefault(false))
                }

                override fun onFailure(code: Int, error: String?) {
                    callback(false)
                }
            })
    }

    override fun checkNote(guid: String?, callback: (Boolean) -> Unit) {
        // Same request and callback as checkPublished.
        checkPublished(guid, callback)
    }

    override fun unpublishNote(token: String, guid: String?, onSuccess: () -> Unit, onFailure: () -> Unit) {
        val url = serviceUrl()
        if (guid.isNullOrEmpty() || url == null) {
            onFailure()
            return
        }
        HttpManager.getInstance()
            .newPostRequest()
            .addHeader("auth", token)
            .addParam("noteGuid", guid)
            .setUrl("$url/third/discovery/client/restful/public/blog-note/unpublish")
            .execute(object : TextResponseCallback() {
                override fun onSuccess(code: Int, response: String?) {
                    // Any success response counts, and its body is not read.
                    onSuccess()
                }

                override fun onFailure(code: Int, error: String?) {
                    onFailure()
                }
            })
    }
}

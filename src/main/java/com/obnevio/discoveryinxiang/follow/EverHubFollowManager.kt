/*
 * Sends follow and unfollow requests and reads follow status and the new-follower count from the
 * discovery service, using URLs under the active account's service URL and that account's auth
 * token in an "auth" header. Each public call first checks that a network is available (showing a
 * toast when it is not) and that there is an active account. When that check fails, followUser and
 * getFollowStatus call their block with null, while getNewFollowCount does nothing. The follow
 * POST's own response is never handed to the caller: FollowRequestCallback always ends in
 * getFollowStatus, so the block receives the server's current status. A timeout or connect failure
 * may first resend the POST once.
 */
package com.obnevio.discoveryinxiang.follow

import android.util.Log
import app.http.HttpManager
import net.melsatia.TextResponseCallback
import com.evernote.Evernote
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.voicenote.R
import org.json.JSONObject

object EverHubFollowManager {

    private const val TAG = "====>EverHubRequest"

    /**
     * Runs the action only when online and logged in; otherwise the caller gets no callback at
     * all.
     */
    private fun runIfLoggedIn(action: () -> Unit) {
        if (!checkNetworkError() && GlobalServices.accountManager().hasActiveAccount()) {
            action.invoke()
        }
    }

    /**
     * The network is checked before the account in every gate, so the toast appears whenever the
     * device is offline, even with no active account.
     */
    private fun checkNetworkError(): Boolean {
        if (DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
            ToastUtils.showToast(R.string.generic_communications_error)
            return true
        }
        return false
    }

    fun followUser(
        encryptedUserId: String,
        isUnFollow: Boolean,
        canRetry: Boolean,
        block: (EverHubGetFollowStatusResponse?) -> Unit
    ) {
        // Same gate as runIfLoggedIn, written out here so the else path can report null to the
        // block.
        if (!checkNetworkError() && GlobalServices.accountManager().hasActiveAccount()) {
            HttpManager.getInstance().newPostRequest().let { request ->
                request.setUrl("public/blog-user/follow".getRequestUrl())
                request.addHeader("auth", GlobalServices.accountManager().getActiveOrDefaultAccount().authToken())
                request.addParam("encryptedUserId", encryptedUserId)
                request.addParam("isUnFollow", if (isUnFollow) "1" else "0")
                val callback = FollowRequestCallback(encryptedUserId, block, canRetry, isUnFollow)
                request.execute(callback)
            }
            // Returning here keeps the block from also receiving null; the request's callback now
            // owns the single call to it.
            return
        }
        block.invoke(null)
    }

    /**
     * Carries the original arguments so it can resend the POST or fall through to a status query;
     * the block is only ever called from getFollowStatus.
     */
    class FollowRequestCallback(
        private val encryptedUserId: String,
        private val block: (EverHubGetFollowStatusResponse?) -> Unit,
        private val canRetry: Boolean,
        private val isUnFollow: Boolean,
    ) : TextResponseCallback() {
        override fun onFailure(code: Int, error: String?) {
            if (!Evernote.isCustomBuild()) {
                Log.i(TAG, "follow onFailure $error")
            }
            // Matches the error text by prefix. Timeouts and connect failures may resend; every
            // other failure goes straight to a status check.
            if (error?.startsWith("java.net.SocketTimeoutException") == true ||
                error?.startsWith("java.net.ConnectException") == true
            ) {
                if (canRetry) {
                    // The resend passes canRetry = false. If it times out again it takes the else
                    // branch, so at most two POSTs are sent. For example: canRetry true, timeout,
                    // resend with false, timeout again, then getFollowStatus.
                    followUser(encryptedUserId, isUnFollow, false, block)
                } else {
                    getFollowStatus(encryptedUserId, block)
                }
            } else {
                // The status is still queried, so the caller learns the real state after an
                // unknown outcome.
                getFollowStatus(encryptedUserId, block)
            }
        }

        override fun onSuccess(code: Int, response: String?) {
            if (!Evernote.isCustomBuild()) {
                Log.i(TAG, "follow onSuccess $response")
            }
            // The POST body is only logged; the follow state comes from the status endpoint.
            getFollowStatus(encryptedUserId, block)
        }
    }

    /**
     * If offline or logged out, the request is skipped and the block is called with null.
     */
    fun getFollowStatus(
        encryptedUserId: String,
        block: (EverHubGetFollowStatusResponse?) -> Unit
    ) {
        // If offline or logged out, the block receives null right away without any request being
        // made.
        if (!checkNetworkError() && GlobalServices.accountManager().hasActiveAccount()) {
            HttpManager.getInstance().newGetRequest().let { request ->
                request.setUrl(
                    GlobalServices.accountManager().getActiveOrDefaultAccount().info().serviceUrl +
                            "/third/discovery/client/restful/public/blog-user/follow/status"
                )
                request.addHeader("auth", GlobalServices.accountManager().getActiveOrDefaultAccount().authToken())
                request.addParam("encryptedUserId", encryptedUserId)
                request.execute(object : TextResponseCallback() {
                    override fun onFailure(code: Int, error: String?) {
                        if (!Evernote.isCustomBuild()) {
                            Log.i(TAG, "getFollowStatus onFailure $error")
                        }
                        block.invoke(null)
                    }

                    override fun onSuccess(code: Int, response: String?) {
                        if (!Evernote.isCustomBuild()) {
                            Log.i(TAG, "getFollowStatus onSuccess $response")
                        }
                        // A non-200 code or an empty or null body gives null instead of a parsed
                        // response.
                        if (code == 200 && response?.isNotEmpty() == true) {
                            val result = Gson().fromJson(response, EverHubGetFollowStatusResponse::class.java)
                            block.invoke(result)
                        } else {
                            block.invoke(null)
                        }
                    }
                })
            }
        } else {
            block.invoke(null)
        }
    }

    /**
     * 构造完整的ever hub接口调用最外层url
     */
    fun String.getRequestUrl(): String {
        // For example, "public/blog-user/follow".getRequestUrl() yields the service URL followed
        // by "/third/discovery/client/restful/public/blog-user/follow".
        return GlobalServices.accountManager().getActiveOrDefaultAccount().info()
            .serviceUrl + "/third/discovery/client/restful/" + this
    }

    /**
     * The block is called only on a 200 response with a non-empty body; on failure, when offline
     * or when logged out it is never called.
     */
    fun getNewFollowCount(block: (count: Int) -> Unit) {
        runIfLoggedIn {
            HttpManager.getInstance().newGetRequest().let { request ->
                request.setUrl(
                    GlobalServices.accountManager().getActiveOrDefaultAccount().info()
                        .serviceUrl + "/third/discovery/client/restful/public/blog-user/follower/new-counter"
                )
                request.addHeader("auth", GlobalServices.accountManager().getActiveOrDefaultAccount().authToken())
                request.execute(object : TextResponseCallback() {
                    override fun onFailure(code: Int, error: String?) {
                        if (!Evernote.isCustomBuild()) {
                            Log.i(TAG, "getNewFollowCount onFailure $error")
                        }
                    }

                    override fun onSuccess(code: Int, response: String?) {
                        if (!Evernote.isCustomBuild()) {
                            Log.i(TAG, "getNewFollowCount onSuccess $response")
                        }
                        if (code == 200 && response?.isNotEmpty() == true) {
                            // Reads the integer field "counter" from the top-level JSON object.
                            val result = JSONObject(response).getInt("counter")
                            block.invoke(result)
                        }
                    }
                })
            }
        }
    }
}

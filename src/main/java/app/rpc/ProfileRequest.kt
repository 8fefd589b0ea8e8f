/*
 * Turns an operation name plus positional arguments into an HTTP POST against the logged-in
 * account's service URL, and reports every outcome by posting a result bean on RxBus instead of
 * returning it. `call` checks the name and login state and picks the path. On a background thread
 * it obtains a session token, then back on the main thread it adds the token, user agent and
 * per-operation form params or JSON body and executes. The response callback parses the body into
 * the bean class matching the name; failures go through `postResultBean`, which posts an empty
 * bean of that class. Subscribers therefore tell operations apart by bean type and outcomes by
 * `httpCode`.
 */
package app.rpc

import android.text.TextUtils
import android.util.Log

import com.evernote.client.EvernoteService
import com.evernote.util.AppLocator as Global
import com.evernote.util.condition.UserAgentInterceptor
import com.obnevio.profile.bean.DeleteSharedPrivilege
import com.obnevio.profile.bean.FetchContactedUserByIdList
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedPrivilegeByUserId
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.FetchValidSharedUserCount
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.bean.ProfileBaseBean
import com.obnevio.profile.bean.QuitSharing
import com.obnevio.profile.bean.SaveContactedUser
import com.obnevio.profile.bean.SavePublicLinkPrivilege
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.profile.bean.SearchContactedUserList
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.bean.SendPublicLinkInvitationEmail
import com.obnevio.profile.bean.StopSharing
import com.obnevio.profile.bean.UpdatePublicLinkPrivilege
import com.obnevio.rxbus.RxBus

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.internal.Primitives

import app.http.HttpManager
import net.melsatia.TextResponseCallback

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * One instance can serve every operation, because all per-call state (url, arguments, request,
 * session) lives in locals captured by the closures in `call`, not in fields.
 */
class ProfileRequest : RpcBridge, AnkoLogger {
   /**
    * Posts a default-constructed bean of the class matching `url`, with only `httpCode` set, so a
    * failure reaches the same subscribers as a success of that operation. Names not listed,
    * including the empty string, fall to ProfileBaseBean. Example: postResultBean("quitSharing",
    * 500) posts a fresh QuitSharing whose httpCode is 500 and whose other fields keep their
    * defaults.
    */
   private fun postResultBean(url:String,code:Int){
        var resultBean =  when(url) {
            "fetchContactedUserByIdList" -> FetchContactedUserByIdList()
            "searchContactedUserList" -> SearchContactedUserList()
            "saveContactedUser" -> SaveContactedUser()
            "fetchSharedPublicLinkPrivilege" -> FetchSharedPublicLinkPrivilege()
            "fetchContactedUserList" -> FetchContactedUserList()
            "savePublicLinkPrivilege" -> SavePublicLinkPrivilege()
            "saveSharedPrivilege" -> SaveSharedPrivilege()
            "fetchSharedPrivilegeByUserId" -> FetchSharedPrivilegeByUserId()
            "fetchValidSharedPrivilegeList" -> FetchValidSharedPrivilegeList()
            "quitSharing" -> QuitSharing()
            "fetchValidSharedUserCount" -> FetchValidSharedUserCount()
            "joinSharedNote" -> JoinSharedNote()
            "deleteSharedPrivilege" -> DeleteSharedPrivilege()
            "sendNotification" -> SendNotification()
            "stopSharing" -> StopSharing()
            "sendPublicLinkInvitationEmail" -> SendPublicLinkInvitationEmail()
            "updatePublicLinkPrivilege" -> UpdatePublicLinkPrivilege()
            "getPublicLink" -> GetPublicLink()
            else -> ProfileBaseBean()
        }
        // httpCode is the only value a subscriber can use to tell this failure bean from a parsed
        // success, which always carries 200.
        resultBean.httpCode = code
        RxBus.getDefault().post(resultBean)

    }
    /**
     * Registration with the default bus happens once per instance, at construction.
     */
    init {
        RxBus.getDefault().register(this)
    }

    /**
     * The lock covers only the synchronous checks and request setup; `doAsync` returns at once, so
     * token lookups and network work of successive calls can overlap.
     */
    @Synchronized
    override fun call(url: String, vararg anys: Any?) {
        // An empty name sends nothing and posts a ProfileBaseBean with 404, since "" matches no
        // case in `postResultBean`.
        if (TextUtils.isEmpty(url)) {
            postResultBean(url,404)
            return
        }

        //check login account
        val accountManager = Global.accountManager()
        val account = accountManager.account
        // A logged-out account gets 500 before any request object is created or any token is
        // fetched.
        if (!account.isLoggedIn()) {
            postResultBean(url,500)
            return
        }
        //create request
        val request = HttpManager.getInstance().newPostRequest().setTag(this)
        val sessionInfo = account.info()
        // Only the two contact-list lookups go under /third/profile; every other name, known or
        // not, goes under /third/privilege. Example: "quitSharing" becomes serviceUrl +
        // "/third/privilege/quitSharing", while an unlisted "foo" becomes serviceUrl +
        // "/third/privilege/foo".
        val baseUrl = sessionInfo.serviceUrl + when (url) {
            "searchContactedUserList","fetchContactedUserList" -> "/third/profile/$url"
            else -> "/third/privilege/$url"
        }
        request.setUrl(baseUrl)
        // Token retrieval runs off the calling thread; the uiThread block further down hands back
        // to the main thread to finish and send the request.
        doAsync {
            // Stays empty only if both the session token and the raw authentication token are
            // unavailable; the outer catch returns before it is ever sent.
            var session = ""
            try {
                // Any exception from obtaining the user session is caught by the outer handler,
                // which posts 404 and sends no request.
                val userSession = EvernoteService.getSessionForAccount(account)
                val authenticationToken = userSession.authenticationToken
                // Token values are masked in these logs, and lines are written only when INFO
                // logging is enabled for AnkoLogger's tag.
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag,"authToken --- ***" )
                }
                // The derived session token is preferred; if creating it throws, the code falls
                // back to the raw authentication token, or "" if that is null, and the request
                // still goes ahead.
                try{
                    val sessionToken = EvernoteService.getSessionForAccount(account).userStoreClient
                        .createSessionAuthenticationToken(authenticationToken)
                    session = sessionToken
                }catch (e:Exception){
                    session = authenticationToken ?: ""
                }
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag,"session --- ***" )
                }
            }catch (e:Exception){
                e.printStackTrace()
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "failed url --- " + url)
                }
                // Returning from the doAsync lambda skips the uiThread block, so this 404 bean is
                // the only result the caller receives for this call.
                postResultBean(url,404)
                return@doAsync
            }

            // Anko runs this block only if the doAsync receiver, this ProfileRequest, is still
            // reachable through its weak reference; otherwise it is skipped and no result bean is
            // posted at all.
            uiThread {
                // Token and user agent are added as form params for every operation, including the
                // two that also carry a JSON body and unlisted names, which get no further params.
                request.addParam("token", session)
                request.addParam("userAgent", UserAgentInterceptor.createDefaultUserAgent())
                // Arguments are positional, and each case needs at least as many as the highest
                // index it reads, or indexing `anys` throws. A null argument becomes the text
                // "null" through Kotlin's Any?.toString(); for example call("stopSharing", null)
                // sends guid=null.
                when (url) {
                    "fetchContactedUserByIdList" -> {
                        // The only case that sends no userId at all, neither as a form param nor
                        // in a JSON body.
                        request.addParam("userIdList", anys[0].toString())//用户ID集合
                        request.addParam("auditNickname", anys[1].toString())//是否审批用户昵称(true|false)
                    }
                    "searchContactedUserList" -> {
                        // The caller's own id always comes from the logged-in account, never from
                        // `anys`.
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("searchKey", anys[0].toString())//搜索关键字
                    }
                    "saveContactedUser" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("saveData", anys[0].toString())//json 每个人的详情
                    }
                    "fetchSharedPublicLinkPrivilege" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                        request.addParam("shardId", anys[1].toString())//分享id
                        request.addParam("title", anys[2].toString())//笔记标题
                    }
                    "fetchContactedUserList" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("offset", anys[0].toString())//分页起始点
                        request.addParam("pageSize", anys[1].toString())//分页大小
                    }
                    "savePublicLinkPrivilege" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                        request.addParam("privilege", anys[1].toString())//权限
                    }
                    "saveSharedPrivilege" -> {
                        // Needs five arguments in this order: guid, owner id, share id, title and
                        // the JSON save data.
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                        request.addParam("ownerId", anys[1].toString())//笔记所有者ID
                        request.addParam("shardId", anys[2].toString())//分享id
                        request.addParam("title", anys[3].toString())//笔记标题
                        request.addParam("saveData", anys[4].toString())//json 每个人的详情
                    }
                    "fetchSharedPrivilegeByUserId" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                    }
                    "fetchValidSharedPrivilegeList" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                        request.addParam("shardId", anys[1].toString())//分享id
                    }
                    "quitSharing" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                        request.addParam("shardId", anys[1].toString())//分享id
                    }
                    "fetchValidSharedUserCount" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                    }
                    "joinSharedNote" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                        request.addParam("email", anys[1].toString())//邀请对方的邮箱
                    }
                    "deleteSharedPrivilege" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                        request.addParam("recipientUserId", anys[1].toString())//记录用户ID
                    }
                    "sendNotification" -> {
                        // This case sends a JSON body built here rather than per-operation form
                        // params, and repeats the token and userId inside it.
                        val headers = JsonObject()
                        headers.addProperty("token", session)
                        headers.addProperty("userId", account.userId.toString())//我的ID
                        // A null first argument becomes an empty array; any other value must
                        // already be a Gson JsonArray, or the cast throws on the main thread.
                        headers.add("receiverId", if(anys[0] == null) JsonArray() else anys[0] as JsonArray)//消息接收者ID JsonArray
                        headers.addProperty("yxbjAccount", anys[1].toString())//不同应用的账号 String
                        headers.addProperty("subType", anys[2].toString())//子类型 String
                        headers.addProperty("guid", anys[3].toString())//笔记guid String
                        headers.addProperty("customData", anys[4].toString())//自定义消息 String
                        request.setJsonObjectBody(headers)
                    }
                    "stopSharing" -> {
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                    }
                    "sendPublicLinkInvitationEmail" -> {
                        // Same JSON-body pattern as sendNotification, carrying the token, the
                        // user's id, the address list and the link.
                        val headers = JsonObject()
                        headers.addProperty("token", session)
                        headers.addProperty("userId", account.userId.toString())//我的ID
                        // There is no null fallback here as there is for receiverId above, so a
                        // null first argument fails the cast.
                        headers.add("emailList", anys[0] as JsonArray)//邮箱集合
                        headers.addProperty("publicLink", anys[1].toString())//分享笔记的url
                        request.setJsonObjectBody(headers)
                    }
                    "updatePublicLinkPrivilege" -> {
                        // Sends both the old and the new privilege value, plus a separate
                        // permission value, four arguments in all.
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                        request.addParam("prePrivilege", anys[1].toString())//原权限
                        request.addParam("privilege", anys[2].toString())//新权限
                        request.addParam("permission", anys[3].toString())//权限
                }
                    "getPublicLink" -> {
                        // The longest argument list: seven positional values, from guid at index 0
                        // to permission at index 6.
                        request.addParam("userId", account.userId.toString())//我的ID
                        request.addParam("guid", anys[0].toString())//笔记guid
                        request.addParam("shardId", anys[1].toString())//笔记sharedId
                        request.addParam("title", anys[2].toString())//笔记title
                        request.addParam("privilege", anys[3].toString())//权限
                        request.addParam("channel", anys[4].toString())//渠道
                        request.addParam("linkPrivilege", anys[5].toString())
                        request.addParam("permission", anys[6].toString())
                    }
                }
                // Both callbacks end in exactly one post to RxBus, so each executed request yields
                // one result bean.
                request.execute(object : TextResponseCallback() {
                    override fun onFailure(code: Int, error: String) {
                        Log.d("profile", "profile send notification failed:")
                        // The transport error code is passed through unchanged as the bean's
                        // httpCode.
                        postResultBean(url,code)
                    }

                    override fun onSuccess(code: Int, response: String) {
                        // Only exactly 200 counts as success; any other code that reaches
                        // onSuccess, such as 201 or 204, posts an empty bean carrying that code
                        // and the body is not parsed.
                        if (code != 200) {
                            postResultBean(url,code)
                            Log.d("profile", "profile sharing http failed")
                            return
                        }

                        Log.d("profile", "profile sharing http success:")
                        // Each case parses the body into its own bean class. Primitives.wrap
                        // returns a non-primitive class unchanged, so the cast only checks the
                        // type. If parsing throws, an empty bean of the same class is used instead
                        // and still posted with 200, so a malformed body looks like a successful
                        // but empty result. Unlisted names yield a plain ProfileBaseBean.
                        val result: ProfileBaseBean = when (url) {
                            "fetchContactedUserByIdList" -> try {
                                val resultBean =
                                    Gson().fromJson(response, FetchContactedUserByIdList::class.java)
                                Primitives.wrap(FetchContactedUserByIdList::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                FetchContactedUserByIdList()
                            }
                            "searchContactedUserList" -> try {
                                val resultBean =
                                    Gson().fromJson(response, SearchContactedUserList::class.java)
                                Primitives.wrap(SearchContactedUserList::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                SearchContactedUserList()
                            }
                            "saveContactedUser" -> try {
                                val resultBean =
                                    Gson().fromJson(response, SaveContactedUser::class.java)
                                Primitives.wrap(SaveContactedUser::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                SaveContactedUser()
                            }
                            "fetchSharedPublicLinkPrivilege" -> try {
                                val resultBean =
                                    Gson().fromJson(response, FetchSharedPublicLinkPrivilege::class.java)
                                Primitives.wrap(FetchSharedPublicLinkPrivilege::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                FetchSharedPublicLinkPrivilege()
                            }
                            "fetchContactedUserList" -> try {
                                val resultBean =
                                    Gson().fromJson(response, FetchContactedUserList::class.java)
                                Primitives.wrap(FetchContactedUserList::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                FetchContactedUserList()
                            }
                            "savePublicLinkPrivilege" -> try {
                                val resultBean =
                                    Gson().fromJson(response, SavePublicLinkPrivilege::class.java)
                                Primitives.wrap(SavePublicLinkPrivilege::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                SavePublicLinkPrivilege()
                            }
                            "saveSharedPrivilege" -> try {
                                val resultBean =
                                    Gson().fromJson(response, SaveSharedPrivilege::class.java)
                                Primitives.wrap(SaveSharedPrivilege::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                SaveSharedPrivilege()
                            }

                            "fetchSharedPrivilegeByUserId" -> try {
                                val resultBean =
                                    Gson().fromJson(response, FetchSharedPrivilegeByUserId::class.java)
                                Primitives.wrap(FetchSharedPrivilegeByUserId::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                FetchSharedPrivilegeByUserId()
                            }
                            "fetchValidSharedPrivilegeList" -> try {
                                val resultBean =
                                    Gson().fromJson(response, FetchValidSharedPrivilegeList::class.java)
                                Primitives.wrap(FetchValidSharedPrivilegeList::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                FetchValidSharedPrivilegeList()
                            }
                            "quitSharing" -> try {
                                val resultBean =
                                    Gson().fromJson(response, QuitSharing::class.java)
                                Primitives.wrap(QuitSharing::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                QuitSharing()
                            }

                            "fetchValidSharedUserCount" -> try {
                                val resultBean =
                                    Gson().fromJson(response, FetchValidSharedUserCount::class.java)
                                Primitives.wrap(FetchValidSharedUserCount::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                FetchValidSharedUserCount()
                            }
                            "joinSharedNote" -> try {
                                val resultBean =
                                    Gson().fromJson(response, JoinSharedNote::class.java)
                                Primitives.wrap(JoinSharedNote::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                JoinSharedNote()
                            }
                            "deleteSharedPrivilege" -> try {
                                val resultBean =
                                    Gson().fromJson(response, DeleteSharedPrivilege::class.java)
                                Primitives.wrap(DeleteSharedPrivilege::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                DeleteSharedPrivilege()
                            }
                            "sendNotification" -> try {
                                val resultBean =
                                    Gson().fromJson(response, SendNotification::class.java)
                                Primitives.wrap(SendNotification::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                SendNotification()
                            }
                            "stopSharing" -> try {
                                val resultBean =
                                    Gson().fromJson(response, StopSharing::class.java)
                                Primitives.wrap(StopSharing::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                StopSharing()
                            }
                            "sendPublicLinkInvitationEmail" -> try {
                                val resultBean =
                                    Gson().fromJson(response, SendPublicLinkInvitationEmail::class.java)
                                Primitives.wrap(SendPublicLinkInvitationEmail::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                SendPublicLinkInvitationEmail()
                            }
                            "updatePublicLinkPrivilege" -> try {
                                val resultBean =
                                    Gson().fromJson(response, UpdatePublicLinkPrivilege::class.java)
                                Primitives.wrap(UpdatePublicLinkPrivilege::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                UpdatePublicLinkPrivilege()
                            }
                            "getPublicLink" -> try {
                                val resultBean =
                                    Gson().fromJson(response, GetPublicLink::class.java)
                                Primitives.wrap(GetPublicLink::class.java).cast(resultBean)
                            } catch (e: Exception) {
                                GetPublicLink()
                            }
                            else -> ProfileBaseBean()
                        }
                        // Set after parsing, so any httpCode value the server's JSON put into the
                        // bean is replaced by 200.
                        result.httpCode = 200
                        // The parsed bean reaches subscribers through the same bus and type as the
                        // failure beans from postResultBean, so one subscriber per bean type sees
                        // every outcome of that operation.
                        RxBus.getDefault().post(result)
                    }
                })
            }
        }
    }

}

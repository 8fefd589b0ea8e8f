/*
 * Forwards each sharing operation to an RpcBridge as a call with a fixed method name and its
 * arguments in the same order. The bridge is a ProfileRequest built in init, so one client always
 * uses one ProfileRequest. sendNotification also logs its parameters at INFO, and its
 * InviteRequest overload converts the request to a receiver list first. A shared client can be
 * stored and read through the companion, which never creates one itself.
 */
package app.sharing

import android.util.Log
import app.notify.model.InviteRequest
import app.rpc.ProfileRequest
import app.rpc.RpcBridge
import com.google.gson.JsonArray
import org.jetbrains.anko.AnkoLogger

class SharingRpcClient : AnkoLogger {
    /**
     * Set in init and never reassigned, which every method relies on when it uses !!.
     */
    private var methodCaller: RpcBridge? = null

    init {
        // On a new object this field is still null, so a ProfileRequest is always created.
        if (methodCaller == null) {
            synchronized(ProfileRequest::class.java) {
                methodCaller = ProfileRequest()
            }
        }
        methodCaller!!
    }

    /**
     * Example: fetchContactedUserList("0", "20") sends call("fetchContactedUserList", "0", "20").
     */
    fun fetchContactedUserList(offset: String, pageSize: String) {
        methodCaller!!.call("fetchContactedUserList", offset, pageSize)
    }

    fun fetchSharedPublicLinkPrivilege(guid: String, shardId: String, title: String) {
        methodCaller!!.call("fetchSharedPublicLinkPrivilege", guid, shardId, title)
    }

    fun fetchValidSharedPrivilegeList(guid: String, shareId: String) {
        methodCaller!!.call("fetchValidSharedPrivilegeList", guid, shareId)
    }

    fun getPublicLink(guid: String, shardId: String, title: String, privilege: String, channel: String,
                      linkPrivilege: String, permission: String) {
        methodCaller!!.call("getPublicLink", guid, shardId, title, privilege, channel,
                linkPrivilege, permission)
    }

    fun joinSharedNote(guid: String, email: String) {
        methodCaller!!.call("joinSharedNote", guid, email)
    }

    fun quitSharing(guid: String, shardId: String) {
        methodCaller!!.call("quitSharing", guid, shardId)
    }

    fun saveSharedPrivilege(guid: String, ownerId: String, shardId: String, title: String, saveData: String) {
        methodCaller!!.call("saveSharedPrivilege", guid, ownerId, shardId, title, saveData)
    }

    fun sendNotification(receiverList: JsonArray?, yxbjAccount: String, action: Int, guid: String, customData: String) {
        // The parameter text is built only when INFO logging is enabled for the AnkoLogger tag.
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            val sb = StringBuilder()
            sb.append("sendNotification params:\n")
            sb.append("receiverList:" + receiverList + " \n")
            sb.append("yxbjAccount:" + yxbjAccount + " \n")
            // The action value is logged under the label subType.
            sb.append("subType:" + action + " \n")
            sb.append("guid:" + guid + " \n")
            sb.append("customData:" + customData + " \n")
            Log.i(loggerTag, sb.toString())
        }
        // A null receiverList is passed through as a null argument.
        methodCaller!!.call("sendNotification", receiverList, yxbjAccount, action, guid, customData)
    }

    fun sendNotification(request: InviteRequest, yxbjAccount: String, action: Int, guid: String, customData: String) {
        sendNotification(request.toReceiverList(), yxbjAccount, action, guid, customData)
    }

    fun updatePublicLinkPrivilege(guid: String, prePrivilege: String, privilege: String, editPermission: String) {
        methodCaller!!.call("updatePublicLinkPrivilege", guid, prePrivilege, privilege, editPermission)
    }

    companion object {
        /**
         * Volatile makes a client stored by setInstance visible to other threads; getInstance
         * returns null until one is set.
         */
        @Volatile
        @JvmField
        var instance: SharingRpcClient? = null

        @JvmStatic
        fun getInstance(): SharingRpcClient? = instance

        @JvmStatic
        fun setInstance(client: SharingRpcClient?) {
            instance = client
        }
    }
}

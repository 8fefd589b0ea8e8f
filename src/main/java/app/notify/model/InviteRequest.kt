package app.notify.model

import com.google.gson.JsonArray

/**
 * The receivers of a sharing notification: user ids that SharingRpcClient.sendNotification
 * passes on as its receiver list.
 */
class InviteRequest {

    private val userIds = JsonArray()

    /** Makes [userId] the only receiver. */
    fun setUserId(userId: String) {
        while (userIds.size() > 0) {
            userIds.remove(0)
        }
        userIds.add(userId)
    }

    fun addId(userId: String) {
        userIds.add(userId)
    }

    fun toReceiverList(): JsonArray = userIds.deepCopy()
}

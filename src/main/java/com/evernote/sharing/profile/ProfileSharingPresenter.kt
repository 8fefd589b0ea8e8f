/*
 * Drives note sharing for one note, identified by guid and title, on behalf of one account. At
 * construction it loads the shared-note record that later calls read for shard id and owner id.
 * shareNote remembers the chosen channel and requests a public link through the lazily created
 * shared RPC client. shareLink later takes a fetched link, builds the outgoing URL with that
 * remembered channel, and hands it to ShareManager. For WeChat it can present a mini-program card
 * with a size-capped thumbnail. Other methods request privilege or contact data through the same
 * client, and a static check decides from the note's role whether sharing is allowed.
 */
package com.evernote.sharing.profile

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.Keep
import com.evernote.client.AbstractAccount
import com.evernote.client.MessageSyncService
import com.evernote.config.ConfigManager
import com.evernote.message.AttachmentType
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.share.channel.ShareType
import com.evernote.share.model.ShareInfo
import com.evernote.sharing.profile.ProfileProgressHost as ProfileSharingView
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.voicenote.R
import app.db.repo.VelviTraNoteRepository
import app.sharing.SharingRpcClient
import share.dispatch.ShareManager
import java.io.ByteArrayOutputStream

class ProfileSharingPresenter(
    var view: ProfileSharingView,
    var account: AbstractAccount,
    var guid: String,
    var title: String
) {
    /**
     * Built once in init; isOwner, isCurrentUser and every RPC call read this object rather than
     * the constructor values.
     */
    var note: MessageSyncService.SharedNote
    /**
     * Written only by shareNote with a non-null channel. shareLink returns early while it is null,
     * and isCopyLinkChannel falls back to it.
     */
    private var shareChannel: ShareType? = null

    init {
        note = MessageSyncService.SharedNote().apply {
            setGuid(guid)
            setTitle(title)
            setType(AttachmentType.NOTE)

            // Runs after guid, title and type are set, so the loader receives an object that
            // already carries the guid.
            account.messageUtil.loadSharedNote(this, guid)
        }
    }

    fun isOwner() = account.userId == note.userId

    /**
     * Starts a public link request; nothing is returned here. shareLink is the method that
     * consumes a GetPublicLink together with the channel stored below.
     */
    fun shareNote(channel: ShareType?, source: String, sourceBiz: String) {
        if (channel != null) {
            val channelS = getChannelName(channel)
            shareChannel = channel
            // Creates the shared client on first use; later calls reuse the instance held by
            // SharingRpcClient.
            if (SharingRpcClient.getInstance() == null) {
                synchronized(SharingRpcClient::class.java) {
                    SharingRpcClient.setInstance(SharingRpcClient())
                }
            }
            SharingRpcClient.getInstance()!!.getPublicLink(
                note.guid,
                note.shardId,
                note.title,
                "0",
                channelS,
                source,
                sourceBiz
            )
        } else {
            if (SharingRpcClient.getInstance() == null) {
                synchronized(SharingRpcClient::class.java) {
                    SharingRpcClient.setInstance(SharingRpcClient())
                }
            }
            SharingRpcClient.getInstance()!!.getPublicLink(
                note.guid,
                note.shardId,
                note.title,
                "0",
                "",
                source,
                sourceBiz
            )
        }

    }

    /**
     * Requests the list of contacted users through the shared client.
     */
    fun sendShareMessage(source: String, sourceBiz: String) {
        if (SharingRpcClient.getInstance() == null) {
            synchronized(SharingRpcClient::class.java) {
                SharingRpcClient.setInstance(SharingRpcClient())
            }
        }
        val client = SharingRpcClient.getInstance()!!
        client.fetchContactedUserList(source, sourceBiz)
    }

    /**
     * Requests the privilege of the note's public link by guid, shard id and title.
     */
    fun removeShare() {
        if (SharingRpcClient.getInstance() == null) {
            synchronized(SharingRpcClient::class.java) {
                SharingRpcClient.setInstance(SharingRpcClient())
            }
        }
        val client = SharingRpcClient.getInstance()!!
        client.fetchSharedPublicLinkPrivilege(note.guid, note.shardId, note.title)
    }

    /**
     * Requests the list of valid shared privileges for the note by guid and shard id.
     */
    fun cancelShare() {
        if (SharingRpcClient.getInstance() == null) {
            synchronized(SharingRpcClient::class.java) {
                SharingRpcClient.setInstance(SharingRpcClient())
            }
        }
        val client = SharingRpcClient.getInstance()!!
        client.fetchValidSharedPrivilegeList(note.guid, note.shardId)
    }

    @Keep
    @RxBusSubscribe
    fun fetchValidSharedPrivilegeList(bean: FetchValidSharedPrivilegeList) {
        if (bean.code == 200) {
            bean.data.memberships
        }

        // The whole presenter is unregistered after the first delivery, whatever the response
        // code, so it receives no later bus events.
        RxBus.getDefault().unregister(this)
    }

    fun isCurrentUser(userId: Int) = userId == this.note.userId

    fun shareLink(link: GetPublicLink, title: String) {
        if (shareChannel == null) return

        val url = "${link.publicLink}&channel=${getChannelName(shareChannel)}" +
                "&shardId=${note.shardId}&ownerId=${GlobalServices.accountManager().activeOrDefaultAccount.userId}"
        //分享到外部
        val shareInfo = ShareInfo(
            link.title,
            link.content,
            url,
            null, link.owner
        )

        // Defaults to true when the config key is missing.
        var wxMPEnable = ConfigManager.getInstance().getValue<Boolean>("rte_wxprogram_share_enabled", true)
        // A null content class counts as not matching.
        val isPesoContentClass =
            link.contentClass != null && link.contentClass.contains(ContentClass.PESO_RTE.value)
        // A mini-program card is used only when all three hold; it takes its path and app id from
        // the link, and the caller's title replaces the link title.
        if (shareChannel == ShareType.WECHAT && wxMPEnable && isPesoContentClass) {
            shareInfo.wxMiniAppId = link.ma
            shareInfo.wxMiniAppType = 0
            shareInfo.wxMiniAppPath = link.wechatMiniLink
            shareInfo.title = title
            shareInfo.summary = link.content
            shareInfo.targetUrl = link.publicLink
            shareInfo.enableDisplayMiniAppOnWxMsg()
            //图片样式： 本地首图
            var bitmap =
                (view.getHostActivity().resources
                    .getDrawable(R.drawable.weixin_mini_app) as BitmapDrawable)
                    .bitmap
            //缩略图超过 65536 字节时按比例缩小
            if (bitmap.byteCount > 65536){
                // Byte count grows with area, so dividing each side by the square root of the
                // excess reaches the limit. For example, 400×400 at 4 bytes per pixel is 640000
                // bytes, giving ratio 3.125 and 128×128, which is 65536 bytes; toInt truncation
                // keeps the result at or below the limit.
                val value = 1.0 * bitmap.byteCount / 65536
                val ratio = Math.sqrt(value)
                val newWidth = (bitmap.width / ratio).toInt()
                val newHeight = (bitmap.height / ratio).toInt()
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            }
            val output = ByteArrayOutputStream()
            // The quality argument has no effect for PNG, which is lossless; the cap above bounds
            // raw pixel bytes, not the encoded size.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            shareInfo.thumbData = output.toByteArray()
            ShareManager.getInstance()
                .share(view.getHostActivity(),shareChannel!!, shareInfo)
        } else {
            ShareManager.getInstance()
                .share(view.getHostActivity(),shareChannel!!, shareInfo)
            // The progress indicator is hidden only on this branch.
            view.hideProgress()
        }
    }

    /**
     * Null and any unlisted channel both map to "wechat1".
     */
    private fun getChannelName(channel: ShareType?): String {
        return when (channel) {
            ShareType.WECHAT -> "wechat"
            ShareType.QQ -> "qq"
            ShareType.QZONE -> "qzone"
            ShareType.WEIBO -> "weibo"
            ShareType.CopyLink -> "copylink"
            ShareType.Email -> "email"
            ShareType.SMS -> "sms"
            else -> "wechat1"
        }
    }

    /**
     * A non-null argument takes precedence over the remembered channel; if both are null the
     * result is false.
     */
    fun isCopyLinkChannel(channel: ShareType?): Boolean {
        var curChannel = shareChannel
        if (channel != null) {
            curChannel = channel
        }

        return curChannel == ShareType.CopyLink
    }

    companion object {
        /**
         * 是否允许分享权限
         */
        @JvmStatic
        fun isSharingAllowed(noteGuid: String, account: AbstractAccount): Boolean {
            // blockingFirst blocks the calling thread until the repository emits. Only the first
            // value of the pair is used, and roles 0 through 3 allow sharing.
            val pair = VelviTraNoteRepository().getRoleAndSpace(noteGuid, account.userId.toString()).blockingFirst()
            return when (pair.first) {
                0, 1, 2, 3 -> true
                else -> false
            }
        }
    }
}

package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.obnevio.discoveryinxiang.pagemanager.EverHubShareTracker
import com.obnevio.discoveryinxiang.ui.ScrollShareView
import com.obnevio.voicenote.R

/**
 * A card made of text selected in a published note, with the note's title and author, shared as a
 * picture to a channel or saved to the album.
 */
class EverHubShareCardActivity : EvernoteActivity() {

    private var shareInfo: ShareInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_share_card)
        shareInfo = intent.getSerializableExtra(EXTRA_SHARE_INFO) as? ShareInfo
        findViewById<TextView>(R.id.share_card_text)!!.text = intent.getStringExtra(EXTRA_TEXT)
        findViewById<TextView>(R.id.share_card_title)!!.text = shareInfo?.title
        findViewById<TextView>(R.id.share_card_author)!!.text = shareInfo?.userNickname
        findViewById<View>(R.id.share_card_close)!!.setOnClickListener { finish() }
        findViewById<ScrollShareView>(R.id.share_card_channels)!!.apply {
            // A channel asks for the share info, which then carries a picture of the card.
            shareBlock = EverHubShareInfoProvider(this@EverHubShareCardActivity)
            addSaveToAlbumButton(shareInfo?.title, EverHubShareBitmapProvider(this@EverHubShareCardActivity))
        }
    }

    override fun isPinLockable(): Boolean = true

    companion object {
        private const val EXTRA_TEXT = "share_card_text"
        private const val EXTRA_SHARE_INFO = "share_info"

        /** Opens the card for the selected text of the note that info shares. */
        @JvmStatic
        fun go(context: Context, text: String, info: ShareInfo) {
            val intent = Intent(context, EverHubShareCardActivity::class.java)
                .putExtra(EXTRA_TEXT, text)
                .putExtra(EXTRA_SHARE_INFO, info)
            context.startActivity(intent)
        }

        /** Tracks the channel (or "save") that the card went to. */
        @JvmStatic
        internal fun onShareChannelSelected(activity: EverHubShareCardActivity, channel: String?) {
            EverHubShareTracker.trackShitangShare("share_card", "article_select", channel)
        }

        @JvmStatic
        internal fun getShareInfo(activity: EverHubShareCardActivity): ShareInfo? = activity.shareInfo
    }
}

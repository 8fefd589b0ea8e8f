/*
 * Shows one account row with an avatar, name, email, check mark and business badge. When
 * attributes are given, values are read from XML, the row layout is inflated and its child views
 * are bound. refresh copies the public fields into those views, so refresh must be called again
 * after changing them in code.
 */
package com.obnevio.mine.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AppLocator
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager
import com.obnevio.voicenote.R
import java.util.logging.Logger

class AccountItemComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var mAvatar: String? = null
    var mName: String? = null
    var mEmail: String? = null
    var checked = false
    var business = false

    private lateinit var avatarIv: AvatarImageView
    private lateinit var nameLayout: LinearLayout
    private lateinit var nameTv: TextView
    private lateinit var emailTv: TextView
    private lateinit var checkedIv: ImageView
    private lateinit var badgeIv: ImageView

    init {
        Logger.getLogger(AccountItemComponent::class.java.simpleName)

        // Views are bound only when attrs is non-null. Without attributes the lateinit views stay
        // unset, and refresh would throw.
        attrs?.let {
            val styleable = context.obtainStyledAttributes(it, R.styleable.AccountItemComponent)

            mAvatar = styleable.getString(0)
            mName = styleable.getString(4)
            mEmail = styleable.getString(2)
            checked = styleable.getBoolean(1, false)
            business = styleable.getBoolean(3, false)

            LayoutInflater.from(context).inflate(R.layout.mime_account_list_item, this, true)
            avatarIv = findViewById(R.id.mime_item_account_avatar)!!
            nameLayout = findViewById(R.id.mime_item_middle)!!
            nameTv = findViewById(R.id.mime_item_account_name)!!
            emailTv = findViewById(R.id.mime_item_account_email)!!
            checkedIv = findViewById(R.id.mime_item_account_checked)!!
            badgeIv = findViewById(R.id.mime_item_account_avatar_badge)!!

            refresh()

            styleable.recycle()
        }
    }

    /**
     * In a business session, the business row shows the session photo and the personal row the
     * profile avatar. Otherwise the profile avatar is used when non-empty, else the session photo.
     */
    fun refresh() {
        //如果是商务账号显示入口的头像，非商务账号显示个人头像首选
        if (AppLocator.accountManager().activeOrDefaultAccount.sessionInfo.isBusinessUser()) {
            avatarIv.loadAvatar(if (business) {
                AppLocator.accountManager().activeOrDefaultAccount.sessionInfo.photoUrl
            } else {
                UserProfileManager.getInstance().avatarUrl
            })
        } else {
            avatarIv.loadAvatar(UserProfileManager.getInstance().avatarUrl?.takeIf { it.isNotEmpty() }
                ?: AppLocator.accountManager().activeOrDefaultAccount.sessionInfo.photoUrl)
        }

        nameTv.text = mName
        emailTv.text = mEmail

        // The hidden check mark keeps its space, while the hidden badge collapses.
        checkedIv.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        badgeIv.visibility = if (business) View.VISIBLE else View.GONE

        val params = nameLayout.layoutParams as ConstraintLayout.LayoutParams
        // Business rows get no start margin and others ui_18_dp. Top and bottom use ui_17_dp.
        params.setMargins(
            if (business) 0 else resources.getDimensionPixelSize(R.dimen.ui_18_dp),
            resources.getDimensionPixelSize(R.dimen.ui_17_dp),
            0,
            resources.getDimensionPixelSize(R.dimen.ui_17_dp)
        )
        nameLayout.layoutParams = params
    }
}

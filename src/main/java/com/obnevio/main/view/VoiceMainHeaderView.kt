/*
 * Inflates the main screen header and fills it once at construction with a greeting using the
 * profile nickname, an account-dependent badge and the user avatar. The account type is worked out
 * from the active account and the account list. Its ordinal then decides whether the business
 * avatar shows and whether a service-level icon sits at the end of the name. Clicks on the search,
 * avatar and import-audio views request search or open an activity. onAvatarChanged reloads the
 * avatar image when the URL is not empty.
 */
package com.obnevio.main.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.client.analytics.EventTracker2
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AppLocator
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager
import com.obnevio.main.activity.ImportAudioFileActivity
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.mine.activity.MineActivity
import com.obnevio.mine.util.AvatarHelper
import com.obnevio.voicenote.R
import app.core.AccountTypes

class VoiceMainHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener, UserProfileManager.AvatarCallback {
    /**
     * Runs once per instance; in this class only onAvatarChanged changes the header after that.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.voice_main_header_view, this, true)
        findViewById<TextView>(R.id.header_view_name)!!.text = "Hi " + UserProfileManager.getInstance().getNickname()
        var levelId: Int? = null
        // A local-only active account gives BUSINESS_BUSINESS. Otherwise any local-only account in
        // the list gives BUSINESS_PERSIONAL, and failing that a personal session gives PERSIONAL
        // and anything else EN. For example, if the active account is not local-only but another
        // account is, the result is BUSINESS_PERSIONAL.
        val nowAccountType = when(AppLocator.accountManager().activeOrDefaultAccount.isLocalOnly){
            true -> AccountTypes.AccountType.BUSINESS_BUSINESS
            false -> if (AppLocator.accountManager().accounts.any { it.isLocalOnly }) {
                AccountTypes.AccountType.BUSINESS_PERSIONAL
            } else {
                if (AppLocator.accountManager().activeOrDefaultAccount.sessionInfo.isPersonal()) {
                    AccountTypes.AccountType.PERSIONAL
                } else {
                    AccountTypes.AccountType.EN
                }
            }
        }
        // Branches follow the declaration order of AccountType; other types change nothing.
        when(nowAccountType.ordinal){
            // Shows the business avatar and clears any drawables beside the name.
            0 -> {
                findViewById<TextView>(R.id.header_view_name)!!.setCompoundDrawables(null, null, null, null)
                findViewById<ImageView>(R.id.header_view_avatar_business)!!.visibility = View.VISIBLE
            }
            // Clears the name drawables and hides the business avatar.
            1 -> {
                findViewById<TextView>(R.id.header_view_name)!!.setCompoundDrawables(null, null, null, null)
                findViewById<ImageView>(R.id.header_view_avatar_business)!!.visibility = View.GONE
            }
            // Only this branch sets levelId; it stays null for any level ordinal other than 0, 1,
            // 2 or 4, and then no level icon is added.
            2 -> {
                // Level icon by the ordinal of the default account's level.
                when (AppLocator.defaultAccount().sessionInfo.serviceLevel.ordinal) {
                    0 -> levelId = R.drawable.ic_account_basic
                    1 -> levelId = R.drawable.ic_account_plus
                    2 -> levelId = R.drawable.ic_account_premium
                    4 -> levelId = R.drawable.ic_account_pro
                }
                if (levelId != null) {
                    // The drawable is sized from its minimum bounds and shown beside the name.
                    val avatar:Drawable  = resources.getDrawable(levelId!!, null)
                    avatar.setBounds(0, 0, avatar.minimumWidth, avatar.minimumHeight)
                    findViewById<TextView>(R.id.header_view_name)!!.setCompoundDrawables(null, null, avatar, null)
                    findViewById<TextView>(R.id.header_view_name)!!.visibility = View.VISIBLE
                }
                // The business avatar is hidden in this branch whether or not a level icon was
                // found.
                findViewById<ImageView>(R.id.header_view_avatar_business)!!.visibility = View.GONE
            }
        }

        // Called after the badge setup, so it receives views that already carry the level icon and
        // visibility set above.
        AvatarHelper.loadUserInfo(
            findViewById<AvatarImageView>(R.id.header_view_avatar), findViewById<TextView>(R.id.header_view_name))
        // All five views share this listener; onClick tells them apart by view id.
        findViewById<AvatarImageView>(R.id.header_view_avatar)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.header_view_name)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.header_view_avatar_business)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.header_view_import_audio)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.header_view_search)!!.setOnClickListener(this)
    }

    /**
     * A null or empty URL is ignored, which keeps whatever avatar is already shown.
     */
    override fun onAvatarChanged(avatarUrl: String?) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            findViewById<AvatarImageView>(R.id.header_view_avatar)!!.loadAvatar(avatarUrl)
        }
    }

    override fun onClick(view: View?) {
        // view may be null; view?.id is then null and matches no branch.
        when (view?.id) {
            R.id.header_view_search -> {
                EventTracker2.trackEvent("homepage", "search_click", "", null)
                val currentContext = context
                // Search is requested only when the view's context is itself a VoiceMainActivity;
                // for any other context the click just records the event.
                if (currentContext is VoiceMainActivity) run { currentContext.onSearchRequested() }
            }
            R.id.header_view_avatar -> {
                EventTracker2.trackEvent("homepage", "my_click", "", null)
                // The avatar and import-audio branches start their activities with an explicit
                // class on the view's own context.
                context.let {
                    val intent = Intent().apply {
                        setClass(it, MineActivity::class.java)
                    }
                    it.startActivity(intent)
                }
            }
            R.id.header_view_import_audio -> {
                EventTracker2.trackEvent("homepage", "upload_audio_click","", null)
                context.let {
                    val intent = Intent().apply {
                        setClass(it, ImportAudioFileActivity::class.java)
                    }
                    it.startActivity(intent)
                }
            }
        }
    }
}

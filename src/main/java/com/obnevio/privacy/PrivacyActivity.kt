/*
 * Shows either the terms of service or the privacy policy, chosen by the privacy_service_type
 * extra that start puts in the launch intent. onCreate builds the toolbar and then reads the
 * bundled HTML on an io thread through PrivacyTextCallable. PrivacyTextConsumer receives the
 * parsed text on the main thread and writes it into mTvContent through getContentView. mTvContent
 * is therefore assigned before the load is subscribed.
 */
package com.obnevio.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.voicenote.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

class PrivacyActivity : BetterFragmentActivity() {

    private lateinit var mTvContent: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        mTvContent = findViewById(R.id.privacy_content)!!
        // 0: terms of service, 1: privacy policy
        val serviceType = intent.getIntExtra("privacy_service_type", 0)
        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        mToolbar!!.setNavigationIcon(R.drawable.ic_banner_close)
        mToolbar!!.setNavigationOnClickListener(CloseNavigationListener(this))
        mToolbar!!.title = if (serviceType == 0) "服务条款" else "隐私条款"
        setSupportActionBar(mToolbar)
        Single.fromCallable(PrivacyTextCallable(this, serviceType))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Html.fromHtml(""))
            .subscribe(PrivacyTextConsumer(this), Functions.ON_ERROR_MISSING)
    }

    companion object {
        @JvmStatic
        fun start(context: Context, serviceType: Int) {
            val intent = Intent()
            intent.setClass(context, PrivacyActivity::class.java)
            intent.putExtra("privacy_service_type", serviceType)
            context.startActivity(intent)
        }

        @JvmStatic
        internal fun getContentView(activity: PrivacyActivity) : TextView {
            return activity.mTvContent
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}

/*
 * Main voice screen that hosts one cached VoiceMainFragment, which it uses to show note editors as
 * a detail pane, clear that pane and handle list intents from the event bus. Creation registers
 * with the bus and the push registrar, and binds the realtime socket service for a logged-in
 * account with realtime on. Destruction undoes the bus registration, destroys the skittle
 * controller and unbinds the socket service if it is bound.
 */
package com.obnevio.main.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.util.Log
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import app.util.env.isAvailable
import app.market.PushRegistrar
import app.ocr.OcrManager
import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker2
import com.evernote.note.composer.NoteActivity
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.skittles.SkittleConfig
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleView
import com.evernote.util.AppLocator as Global
import com.evernote.util.ToolbarUtils
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.main.fragment.VoiceMainFragment
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.voicenote.R
import com.obnevio.websocket.service.WebSocketService
import logging.core.Logger

open class VoiceMainActivity : EvernoteFragmentActivity(), SkittleView {
    /**
     * Null until createFragment first runs; the methods below skip their fragment work while it is
     * null.
     */
    private var mainFragment: VoiceMainFragment? = null

    override fun createFragment(): EvernoteFragment {
        if (mainFragment == null) {
            mainFragment = VoiceMainFragment()
        }
        return mainFragment!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()
        // Paired with the unregister in onDestroy, so rxBusEvent receives events only while the
        // activity is alive.
        RxBus.getDefault().register(this)
        PushRegistrar.onActivityResumed(this)
        val accountManager = Global.accountManager()
        val activeOrDefaultAccount = accountManager.account
        // The socket service is bound only for a logged-in account whose session has realtime
        // enabled.
        if (activeOrDefaultAccount.isLoggedIn()) {
            val accountManager = Global.accountManager()
            val sessionInfo = accountManager.account.info()
            if (sessionInfo.isRealtimeEnabled) {
                WebSocketService.bindWebSocketService(this)
            }
        }

        EventTracker2.track("abtest", "redesign", "a", null)
    }

    /**
     * 界面刷新
     */
    fun refreshMainFragment() {
        mainFragment?.clearDetail()
    }

    /**
     * Built lazily by getSkittleController and destroyed in onDestroy.
     */
    private var skittlesController: SkittleController? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main_voice
    }


    override fun getSkittleController(evernoteFragment: EvernoteFragment): SkittleController {
        if (skittlesController == null) {
            // The controller attaches to the note-list container found in this layout.
            val containerView = findViewById<ViewGroup>(R.id.fragment_container_note_list)

            val config = SkittleConfig()
            config.attachTo(this, containerView)
            skittlesController = config
        }
        return skittlesController!!
    }

    /**
     * {@inheritDoc}
     */
    override fun handleFragmentAction(sourceFragment: Fragment, intent: Intent, requestCode: Int, options: Bundle?) {
        // Only NoteActivity intents, and only when isAvailable(this) holds, are intercepted; every
        // other intent goes to the base handling.
        if (isAvailable(this) && intent.component != null && intent.component?.className == NoteActivity::class.java.name) {
            // An intent whose pad landscape edit-click extra is true is not intercepted and goes
            // to the base class instead.
            if (intent.hasExtra("intent_param_pad_land_edit_click") && intent.getBooleanExtra("intent_param_pad_land_edit_click", false)) {
                super.handleFragmentAction(sourceFragment, intent, requestCode, options)
                return
            }
            // The editor is built as a fragment from the intent, stored in mMainFragment and shown
            // as the main fragment's detail, instead of starting a new activity.
            val newNoteFragment = NewNoteFragment.newInstance(intent, account, ContentClass.fromIntent(intent))
            mMainFragment = newNoteFragment
            if (mainFragment != null) {
                mainFragment!!.showDetail(newNoteFragment)
            }
            return

        }
        super.handleFragmentAction(sourceFragment, intent, requestCode, options)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // The OCR requests (camera 401, album 404, bind-mobile 1001) go to OcrManager, as on MainActivity.
        if (401 == requestCode || 404 == requestCode || 1001 == requestCode) {
            OcrManager.getInstance().handleActivityResult(this, null, requestCode, intent)
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onActiveAccountChanged(abstractAccount: AbstractAccount) {
        super.onActiveAccountChanged(abstractAccount)
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    fun handleNewIntent(activity: VoiceMainActivity, intent: Intent?, isFromCreate: Boolean) {
        if (intent == null) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "handleNewIntent() intent == null")
            }
            return
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "onNewIntent() intent == null")
            }
            return
        }
        // Handling is posted to mHandler, so it runs after onNewIntent returns, with isFromCreate
        // set to true.
        mHandler.post {
            handleNewIntent(
                this,
                intent,
                true
            )
        }
    }

    /** A note list that another screen hands on (a notebook picked, or all notes): the main list shows it. */
    @Keep
    @RxBusSubscribe
    fun rxBusEvent(bean: HomeRxBusBean) {
        // A bean without an intent is ignored, as is any event that arrives before the main
        // fragment exists.
        bean.intent?.let { mainFragment?.handleExternalIntent(this, it) }
    }

    override fun setStatusBarGrayBg() {
        // Replaces the base status bar color with the yxcommon_day_fcfcfc color resource.
        ToolbarUtils.applySystemBarColors(this, resources.getColor(R.color.yxcommon_day_fcfcfc))
    }

    override fun onDestroy() {
        // Unregistering first keeps bus events from reaching the activity while it is being torn
        // down.
        RxBus.getDefault().unregister(this)
        skittlesController?.onDestroy()
        // Unbinds only when a connection is stored and the service reports itself bound; the
        // stored connection is then cleared, and an unbind failure is logged at error level, not
        // thrown.
        if (WebSocketService.getServiceConnection() != null && WebSocketService.isBound()) {
            try {
                val serviceConnection = WebSocketService.getServiceConnection()
                unbindService(serviceConnection!!)
                WebSocketService.setServiceConnection(null)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "unbindService error:" + e.message)
                }
            }
        }
        super.onDestroy()
    }

}

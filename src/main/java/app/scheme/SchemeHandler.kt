/*
 * Routes incoming scheme links after bringing this app's launch activity to the front.
 * handleJoinScheme sorts links by prefix into three paths. Group-join links go to
 * JoinGroupRunnable after 500 ms. Join and apply links go to JoinGroupObserver after a one-second
 * RxJava timer. Any other link gets a fixed notice dialog after 500 ms. handleNotifyScheme
 * forwards notify-detail links to DeepLinkHandler after 800 ms. Each deferred step looks up the
 * account or foreground Activity when it runs, not when the link arrived.
 */
package app.scheme

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.annotation.RequiresApi
import app.velvitra.share.VelviTraJoinHelper
import app.market.DeepLinkHandler
import com.evernote.Evernote
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AppLocator
import com.evernote.util.ToastUtils
import com.obnevio.profile.dialog.ProfileJoinDialog
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger

/**
 * 处理 scheme 拉起
 */
open class SchemeHandler : AnkoLogger {

    /**
     * Runs on the main thread after the delay. With no network it only shows a toast; otherwise
     * ProfileJoinDialog performs the join. The deep link is reported in both cases.
     */
    private class JoinGroupRunnable(private val schemeUrl: String) : Runnable {
        override fun run() {
            if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                ToastUtils.show(
                    Evernote.getAppContext().resources.getString(R.string.network_is_unreachable),
                    Toast.LENGTH_LONG
                )
            } else {
                ProfileJoinDialog(schemeUrl).joinNoteFromUri()
            }
            Evernote.onDeepLink(AppLocator.accountManager().activeOrDefaultAccount)
        }

    }

    /**
     * Only onComplete does work: the timer source emits one value, which onNext ignores, then
     * completes, and onError ignores errors.
     */
    class JoinGroupObserver(private val schemeUrl: String) : Observer<Any> {
        override fun onComplete() {
            // The login check happens when the timer completes, not when the link arrived, so a
            // user signed out by then gets only the toast.
            if (!AppLocator.accountManager().hasActiveAccount()) {
                ToastUtils.show(R.string.co_space_scheme_unloginin_toast)
            } else {
                Evernote.onDeepLink(AppLocator.accountManager().activeOrDefaultAccount)
                val uri = Uri.parse(schemeUrl)
                var spaceId: String? = null
                var timestamp: String? = null
                var key: String? = null
                var channel: String? = null
                // Each contains check matches the name anywhere in the link text, for example
                // inside another value. getQueryParameter then returns null when no such parameter
                // exists, leaving the variable null.
                if (uri.toString().contains("guid")) {
                    spaceId = uri.getQueryParameter("guid")
                }
                if (uri.toString().contains("timestamp")) {
                    timestamp = uri.getQueryParameter("timestamp")
                }
                if (uri.toString().contains("key")) {
                    key = uri.getQueryParameter("key")
                }
                if (uri.toString().contains("channel")) {
                    channel = uri.getQueryParameter("channel")
                }
                // TextUtils.isEmpty treats both a missing and an empty guid as absent. Timestamp,
                // key and channel may be missing and are sent as empty strings.
                if (TextUtils.isEmpty(spaceId)) {
                    ToastUtils.show(
                        "SpaceId is null",
                        Toast.LENGTH_LONG
                    )
                } else {
                    // Double-checked creation under the class lock, so concurrent callers share
                    // one VelviTraJoinHelper. The !! below relies on that instance having been
                    // set.
                    if (VelviTraJoinHelper.getInstance() == null) {
                        synchronized(
                            VelviTraJoinHelper::class.java
                        ) {
                            if (VelviTraJoinHelper.getInstance() == null) {
                                VelviTraJoinHelper.setInstance(VelviTraJoinHelper())
                            }
                        }
                    }
                    VelviTraJoinHelper.getInstance()!!.requestJoin(
                        spaceId ?: "",
                        timestamp ?: "",
                        key ?: "",
                        channel ?: ""
                    )
                }
            }
        }

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
        }

        override fun onError(e: Throwable) {

        }

    }

    private class SchemeDialogRunnable : Runnable {
        override fun run() {
            val activity = AppLocator.visibility().activity() ?: return
            // Uses whichever Activity is in front when this runs; nothing is shown if there is none.
            val builder = AlertDialog.Builder(activity)
                .setPositiveButton(
                    R.string.scheme_dialog_ok,
                    DismissClickListener.getInstance()
                )
                .setCancelable(false)
                .setMessage(R.string.scheme_dialog_content)
            val schemeDialog = builder.create()
            schemeDialog.show()
        }

        /**
         * A single shared listener whose click only dismisses. Because setCancelable(false) is
         * used, this button is the user's only way to close the dialog.
         */
        private class DismissClickListener private constructor() :
            DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }

            companion object {
                private val sInstance: DismissClickListener = DismissClickListener()

                fun getInstance(): DismissClickListener {
                    return sInstance
                }
            }
        }

        companion object {
            private val sInstance: SchemeDialogRunnable = SchemeDialogRunnable()

            fun getInstance(): SchemeDialogRunnable {
                return sInstance
            }
        }

    }

    private class NotifyDetailRunnable(private val uri: Uri) : Runnable {
        override fun run() {
            DeepLinkHandler.handleDeepLink(uri)
            Evernote.onDeepLink(AppLocator.accountManager().activeOrDefaultAccount)
        }

    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun handleJoinScheme(schemeUrl: String) {
        // Logs the raw link only when AnkoLogger's loggerTag is enabled at INFO level.
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, schemeUrl.toString() ?: "null")
        }

        SplashPresenter.isShown = true

        var intent = Evernote.getAppContext().packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName)

        Evernote.getAppContext().startActivity(intent)

        // 加入群组链接
        if (schemeUrl.startsWith("yxbj://profile/joinGroup")) {
            // Without a signed-in account the group-join link is dropped, after the app has
            // already been launched.
            if (!AppLocator.accountManager().hasActiveAccount()) {
                return
            } else {
                Handler(Looper.getMainLooper()).postDelayed(
                    JoinGroupRunnable(schemeUrl),
                    500
                )
            }
        } else if (schemeUrl.startsWith("yinxiangbiji://velvitra/join")
            || schemeUrl.startsWith("yinxiangbiji://velvitra/apply")
        ) {

            // timer(1, SECONDS) emits once and completes, which triggers
            // JoinGroupObserver.onComplete. observeOn delivers that callback on the main thread.
            Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(JoinGroupObserver(schemeUrl))

        } else {
            // 其他链接：已登录时弹出提示对话框
            try {
                if (!AppLocator.accountManager().hasActiveAccount()) {
                    return
                }
                // Handler() binds to the calling thread's Looper and throws if that thread has
                // none. The catch logs that failure, or any other, instead of letting it
                // propagate.
                Handler().postDelayed(
                    SchemeDialogRunnable.getInstance(),
                    500
                )
            } catch (e: Exception) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, e.toString() ?: "null")
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun handleNotifyScheme(schemeUri: Uri) {

        // Links with other prefixes are ignored without launching anything.
        if(schemeUri.toString().startsWith("xg_voicenote://com.xg.push/notify_detail")) {
            SplashPresenter.isShown = true

            val intent = Evernote.getAppContext().packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName)
            Evernote.getAppContext().startActivity(intent)

            // This path waits 800 ms, longer than the 500 ms used by the other paths here.
            Handler(Looper.getMainLooper()).postDelayed(NotifyDetailRunnable(schemeUri), 800)
        }
    }

    companion object {
        /**
         * Not created automatically: getInstance returns null until setInstance is called, and the
         * field has no synchronization.
         */
        private var instance: SchemeHandler? = null

        @JvmStatic
        fun getInstance(): SchemeHandler? {
            return instance
        }

        @JvmStatic
        fun setInstance(instance: SchemeHandler?) {
            Companion.instance = instance
        }
    }
}

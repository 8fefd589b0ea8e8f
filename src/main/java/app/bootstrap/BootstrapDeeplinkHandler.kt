/*
 * Switches the app's bootstrap server in response to an incoming deeplink. onSchemeUri accepts
 * only a URI with the expected prefix whose Base64 serviceUrl resolves to an accepted host. It
 * then logs out, restarts the launch activity and, 500 ms later, runs DelayedDeeplink. That calls
 * handleBootstrapDeeplink, which compares the decoded URL with the stored override and, when they
 * differ, waits for the landing screen before writeBootstrapFile saves the URL and queues a
 * bootstrap reload. The object keeps no state of its own; the rule throughout is that the file is
 * written only while LandingActivityV7 is current.
 */
package app.bootstrap

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.client.BootstrapManager
import com.evernote.client.EvernoteService
import com.evernote.ui.TestPreferenceActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AppLocator
import com.evernote.util.ToastUtils
import com.evernote.weburl.WebUrls
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import java.io.BufferedWriter
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.TimeUnit
import logging.core.Logger

/**
 * 处理 bootstrap/switch server 相关的 deeplink 逻辑
 */
object BootstrapDeeplinkHandler {

    /**
     * Used when serviceUrl decodes to an empty string; its host is also one of the hosts
     * hasTrustedServer accepts.
     */
    private const val DEFAULT_SERVICE_URL = "https://app.obnevio.com"

    /**
     * 处理 deeplink，并更新环境
     */
    private fun handleBootstrapDeeplink(uri: Uri) {
        // Only DelayedDeeplink calls this, so onSchemeUri has already checked the host; the prefix
        // test repeats that method's filter.
        if (uri.toString().startsWith("evervoicenote://openWithBoots7rap")) {
            val context = Evernote.getAppContext()
            try {
                // Decoded exactly as in hasTrustedServer, so the address written is the one that
                // was checked; a decoding failure lands in the catch below.
                val serverUrlBytes = Base64.decode(uri.getQueryParameter("serviceUrl"), Base64.NO_WRAP)
                var serverUrl = String(serverUrlBytes)
                if (TextUtils.isEmpty(serverUrl)) {
                    serverUrl = DEFAULT_SERVICE_URL
                }

                val bootstrapFile = TestPreferenceActivity.getBootstrapFile(context)
                if (!bootstrapFile.exists()) {
                    bootstrapFile.createNewFile()
                }
                val bootstrapInfo = BootstrapManager.loadBootstrapOverrides()
                // A missing china entry counts as empty, so any non-empty URL differs from it.
                val oldServiceUrl = bootstrapInfo.chinaUrl ?: ""
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "handleBoots7rapDeeplink oldServiceUrl=$oldServiceUrl,serverUrl from deeplink=$serverUrl")
                }
                // An unchanged URL means nothing is logged out or written.
                if (serverUrl != oldServiceUrl) {
                    //有已经登录的帐号，需要退出登录
                    if (AppLocator.accountManager().hasActiveAccount()) {
                        logOutAccount()
                        // The logout is only queued, so the write waits for the landing screen;
                        // polling starts at count 0.
                        scheduleDelayedRetry(serverUrl, 0)
                    }
                    //在登录页
                    if (isLandingActivityShowing()) {
                        writeBootstrapFile(serverUrl)
                    }
                }
            } catch (e: Exception) {
                // Any failure, from decoding to file I/O, ends here with the same toast
                // onSchemeUri shows for a rejected host.
                e.printStackTrace()
                ToastUtils.show("验证失败", Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Only a server on one of the service's own hosts is taken (the default one, the China bootstrap
     * server that BootstrapSession falls back to, or a host WebUrls trusts); an empty address means
     * the default one.
     */
    private fun hasTrustedServer(uri: Uri): Boolean = runCatching {
        // A missing or malformed parameter throws inside runCatching, which getOrDefault turns
        // into false.
        val serverUrl = String(Base64.decode(uri.getQueryParameter("serviceUrl"), Base64.NO_WRAP))
        // Comparison uses the parsed host alone; an empty decoded string is first replaced by the
        // default address.
        val host = Uri.parse(serverUrl.ifEmpty { DEFAULT_SERVICE_URL }).host
        host == Uri.parse(DEFAULT_SERVICE_URL).host || host == "app.notes-cn.example" || WebUrls.isTrustedHost(host)
    }.getOrDefault(false)

    /**
     * Gates every bootstrap write.
     */
    private fun isLandingActivityShowing(): Boolean =
        AppLocator.visibility().currentActivity() is LandingActivityV7

    private fun logOutAccount() {
        // Without a signed-in account nothing is queued.
        if (AppLocator.accountManager().hasActiveAccount()) {
            val intent = Intent("com.obnevio.voicenote.action.LOG_OUT")
            AppLocator.accountManager().putAccountToIntent(intent, AppLocator.accountManager().activeOrDefaultAccount)
            EvernoteService.enqueueIntent(intent)
        }
    }

    private fun scheduleDelayedRetry(serviceUrl: String, count: Int) {
        // Fires once after 300 ms on the main thread, where RetryConsumer checks the current
        // activity; errors are only printed.
        Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(RetryConsumer(count, serviceUrl)
                        , Consumer<Throwable> { it.printStackTrace() }
                        , Functions.EMPTY_ACTION
                        , Functions.emptyConsumer()
                )
    }

    //bootstrap文件写入
    @Throws(IOException::class)
    private fun writeBootstrapFile(serverUrl: String) {
        val bootstrapFile = TestPreferenceActivity.getBootstrapFile(Evernote.getAppContext())
        if (!bootstrapFile.exists()) {
            bootstrapFile.createNewFile()
        }
        // 转义引号和反斜杠，避免破坏 JSON 结构
        val jsonSafeUrl = serverUrl.replace("\\", "\\\\").replace("\"", "\\\"")
        // The same URL fills both the china and intl entries.
        val bootstrapInfoStr = """
            {
            "china":"$jsonSafeUrl",
            "intl":"$jsonSafeUrl"
            
            }
            """.trimIndent()
        val fw = FileWriter(bootstrapFile.absoluteFile)
        val bw = BufferedWriter(fw)
        // use closes the BufferedWriter and with it the FileWriter, even if write throws; the file
        // is overwritten, not appended.
        bw.use { it.write(bootstrapInfoStr) }
        val getBootstrapIntent = Intent("com.obnevio.voicenote.action.ACTION_GET_BOOTSTRAP_INFO")
        // Queued only after the file is closed, so the service sees the complete contents.
        EvernoteService.enqueueIntent(getBootstrapIntent)
    }

    /**
     * Each retry builds a new instance carrying count plus one.
     */
    private class RetryConsumer(
            private val retryCount: Int,
            private val serviceUrl: String
    ) : Consumer<Long> {

        @Throws(IOException::class)
        override fun accept(aLong: Long) {
            var retryCount = retryCount
            if (!isLandingActivityShowing()) {
                // Trace: ticks with counts 0 to 4 reschedule and the tick with 5 stops, so there
                // are at most six checks, about 1.8 s; if the landing screen never appears,
                // nothing is written.
                if (retryCount < 5) {
                    retryCount++
                    scheduleDelayedRetry(serviceUrl, retryCount)
                }
            } else {
                // An IOException thrown here reaches the error consumer in scheduleDelayedRetry
                // and is only printed.
                writeBootstrapFile(serviceUrl)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun onSchemeUri(schemeUri: Uri) {
        if (schemeUri.toString().startsWith("evervoicenote://openWithBoots7rap")) {
            // A rejected address stops before any logout or restart.
            if (!hasTrustedServer(schemeUri)) {
                ToastUtils.show("验证失败", Toast.LENGTH_LONG)
                return
            }
            logOutAccount()
            SplashPresenter.isShown = true
            val context = Evernote.getAppContext()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            context.startActivity(intent)
            // The handler posts to the main looper, so DelayedDeeplink runs on the main thread
            // after the restart has been requested.
            Handler(Looper.getMainLooper()).postDelayed(DelayedDeeplink(schemeUri), 500)
        }
    }

    /**
     * Carries the URI across the delay; run applies the server switch first, then calls
     * Evernote.onDeepLink with the active or default account.
     */
    private class DelayedDeeplink(private val uri: Uri) : Runnable {

        override fun run() {
            handleBootstrapDeeplink(uri)
            Evernote.onDeepLink(AppLocator.accountManager().activeOrDefaultAccount)
        }
    }

}

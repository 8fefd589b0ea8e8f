/*
 * Keeps the active account's paywall info as a JSON file in the database directory. loadInfo reads
 * that file and falls back to the bundled sn_config.json asset. fetchInfo and refreshIfStale call
 * the server on the io scheduler and hand results to writeInfoToFile. That method stores the JSON
 * and, only when the write succeeds, records the update time that refreshIfStale checks for its
 * one-day window.
 */
package paywall.info

import android.annotation.SuppressLint
import e.s.q.client.RetrofitClient
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.util.AppLocator
import com.obnevio.supernote.paywall.model.FreeTrialStatus
import com.obnevio.supernote.paywall.model.PaywallInfo
import com.google.gson.Gson
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

/**
 * @description 付费墙信息获取与缓存本地类
 */
class PaywallInfoStore private constructor() {
    fun loadInfo(): PaywallInfo? {
        return cachePath.let {
            val configFile = File(it)
            // The elvis covers the whole if-expression, so a missing file and an unparsable file
            // both fall back to the asset; if the asset also fails, the result is null.
            val info = if (!configFile.exists()) null
            else {
                parseInfo(FileInputStream(configFile))
            } ?: runCatching {
                parseInfo(Evernote.getAppContext().resources.assets.open("sn_config.json"))
            }.getOrNull()
            // Whatever was stored, every returned info has its freeTrialStatus overwritten with
            // the USE_END code.
            info?.apply {
                this.freeTrialStatus = FreeTrialStatus.USE_END.code
            }
        }
    }

    private fun parseInfo(inputStream: InputStream): PaywallInfo? {
        return runCatching {
            val strBuilder = StringBuilder()
            // forEachLine closes the reader when done; lines are joined without breaks, which JSON
            // parsing tolerates.
            BufferedReader(InputStreamReader(inputStream)).forEachLine { strBuilder.append(it) }
            Gson().fromJson(strBuilder.toString(), PaywallInfo::class.java)
        }.getOrNull()
    }

    /**
     * @description 获取新的配置信息 不论更新结果如何 有更新时机
     */
    @SuppressLint("CheckResult")
    fun fetchInfo(callbackBlock: () -> Unit) {
        // The token is read synchronously before subscribing, so a throw from getAuthTokenOrThrow
        // reaches the caller and callbackBlock never runs.
        val account = AppLocator.accountManager().activeOrDefaultAccount
        // callbackBlock runs after success or error, on the thread that ends the stream, usually
        // an io thread; errors are otherwise dropped.
        RetrofitClient.getInstance().retrofit!!.create(PaywallApi::class.java)
            .updateFreeTrial(account.getAuthTokenOrThrow())
            .subscribeOn(Schedulers.io())
            .doFinally(ActionRunnable(callbackBlock))
            .subscribe({
                writeInfoToFile(it)
            }, {
                //ignore
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }


    //fetch free trial info by the interval of a day
    @SuppressLint("CheckResult")
    fun refreshIfStale() {
        val account = AppLocator.accountManager().activeOrDefaultAccount
        if (!account.isLoggedIn()) return
        // Example: last update 23 hours ago gives 82,800,000 ms, which is not above 86,400,000, so
        // it returns. The force flag skips this check.
        if (!AppPrefs.Flags.FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO.value && System.currentTimeMillis() - AppLocator.accountManager().activeOrDefaultAccount
                .settings().snPaywallInfoUpdateTime.value <= 24 * 3600 * 1000L) return
        // runCatching only catches synchronous throws such as the token lookup; stream errors go
        // to the ignoring consumer.
        runCatching {
            RetrofitClient.getInstance().retrofit!!.create(PaywallApi::class.java)
                .fetchFreeTrialInfo(AppLocator.accountManager().activeOrDefaultAccount.getAuthTokenOrThrow())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    writeInfoToFile(it)
                }, {
                    //ignore
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }
    }

    /**
     * FileOutputStream truncates, so each write replaces the whole file; a null info is written as
     * "null", which later parses to null and sends loadInfo to the asset.
     */
    private fun writeInfoToFile(info: PaywallInfo?) {
        File(cachePath).apply {
            if (!this.exists()) {
                this.createNewFile()
            }
        }.let {
            runCatching {
                BufferedWriter(OutputStreamWriter(FileOutputStream(it))).use { writer ->
                    writer.write(Gson().toJson(info))
                    writer.flush()
                }
            }.onSuccess {
                // A failed fetch or write leaves the time unchanged, so the next refreshIfStale
                // call tries again.
                AppLocator.accountManager().activeOrDefaultAccount.settings().snPaywallInfoUpdateTime.set(
                    System.currentTimeMillis()
                )
            }
        }
    }

    companion object {
        private val instance = PaywallInfoStore()
        /**
         * The path is built once, with the userId of the account active when the companion first
         * loads; switching accounts later does not change it.
         */
        private val cachePath =
            "${AppLocator.file().databaseDir}/sn_config_${AppLocator.accountManager().activeOrDefaultAccount.userId}"
        fun getInstance() = instance
        val sharedInstance
            get() = getInstance()
    }
}

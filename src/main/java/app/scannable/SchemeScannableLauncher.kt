/*
 * Handles a deep link with the expected scan prefix by starting this app's launch activity. Then,
 * 500 ms later on the main thread, it passes the same URI to ScanPaymentFlow.handleOpenUri and
 * reports the deep link for the active or default account. Links with any other prefix are
 * ignored.
 */
package app.scannable

import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AppLocator

object SchemeScannableLauncher {

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun handleScannableScheme(schemeUri: Uri) {

        if(schemeUri.toString().startsWith("evervoicenote://openWithScannable")) {
            SplashPresenter.isShown = true

            val intent = Evernote.getAppContext().packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName)
            Evernote.getAppContext().startActivity(intent)

            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    ScanPaymentFlow.handleOpenUri(schemeUri)
                    Evernote.onDeepLink(AppLocator.accountManager().activeOrDefaultAccount)
                }
            }, 500L)
        }
    }
}

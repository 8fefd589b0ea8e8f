package app.monitoring.startup

import android.app.Application
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.AppCenterService

/**
 * Starts the crash and analytics services with the app's secret.
 */
object CrashServiceStarter {
    @JvmStatic
    fun start(application: Application, appSecret: String, vararg services: Class<out AppCenterService>) {
        AppCenter.start(application, appSecret, *services)
    }
}

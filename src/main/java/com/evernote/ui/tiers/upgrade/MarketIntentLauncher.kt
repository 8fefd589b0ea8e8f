package com.evernote.ui.tiers.upgrade

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import logging.core.Logger
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.ToastUtils

object MarketIntentLauncher {
    
    @JvmStatic
    @Suppress("DEPRECATION")
    fun openMarketPage(context: Context, pkgName: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            intent.data = Uri.parse("market://details?id=$pkgName")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 添加这个标志
            // Only index 0, the store package, is used here; the activity name at index 1 is not.
            val marketPackageAndActivity = findMarketPackageAndActivity(context)
            if (marketPackageAndActivity != null) {
                intent.`package` = marketPackageAndActivity[0]
            }
            val packageManager = context.packageManager
            val list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES)
            val valid = list.size > 0

            if (valid) {
                // Even when the market intent resolves, a true DeviceHelper.isSamsungDevice()
                // replaces it with the intent from buildSamsungAppsIntent.
                if (DeviceHelper.isSamsungDevice())
                    return buildSamsungAppsIntent(context)
           } else {
                // The toast shows before the fallback is tried, so it appears even when a chooser
                // comes back.
                ToastUtils.show("没有安装应用商店", Toast.LENGTH_LONG)
                return openWebDownloadPage(context, pkgName) ?: intent
            }
        } catch (e: Exception) {
            // Any exception, including one from the package manager, is logged when level 6 is
            // loggable and gets the same web fallback.
            if (Logger.isLoggable(6, null)) Logger.log(6, null, null, "goToMarket error:$e")
            return openWebDownloadPage(context, pkgName) ?: intent
        }
        return intent
    }

    private fun buildSamsungAppsIntent(context: Context): Intent {
        // The query carries this app's own package name, not the pkgName given to openMarketPage.
        val uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.packageName)
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // An explicit class name targets one activity, so starting this intent throws
        // ActivityNotFoundException if that component is absent.
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main")
        intent.data = uri
        return intent
    }
        /**
         * 用以跳转到Web下载页面: returns the intent that opens it (null if none), which the caller
         * starts in place of the market's
         *
         * @param context 上下文
         * @param pkgName 目标应用安装包名
         */
        private fun openWebDownloadPage(context: Context, pkgName: String): Intent? {
            // An empty package name gives null, and openMarketPage then returns its market intent.
            if (TextUtils.isEmpty(pkgName)) {
                return null
            }
            try {
                val appurl = "https://a.app.qq.com/o/simple.jsp?pkgname=$pkgName"
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(appurl)
                // The chooser lets the user pick which app opens the URL; its title is empty.
                val targetIntent = Intent.createChooser(intent, "")
                return targetIntent
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) Logger.log(6, null, null, "launchWebToDownloadApp throw exception:$e")
            }
            return null

        }

    /**
     * Checks stores in a fixed order and returns the first match as a package and activity pair,
     * or null. Because the branches run in order, a matching manufacturer branch wins over any
     * later store that is also installed.
     */
    private fun findMarketPackageAndActivity(context: Context): Array<String?>? {
        val result = arrayOfNulls<String?>(2)
        if (isManufacturer("") && hasActivityForPackage(context, "")) {
            result[0] = ""
            result[1] = "com.xiaomi.market.ui.AppDetailActivity"
        } else if (isManufacturer("vivo") && hasActivityForPackage(context, "")) {
            result[0] = ""
            result[1] = "com.bbk.appstore.ui.AppStoreTabActivity"
        } else if (isManufacturer("oppo") && hasActivityForPackage(context, "com.oppo.market")) {
            result[0] = "com.oppo.market"
            result[1] = ""
        } else if (isManufacturer("") && hasActivityForPackage(context, "")) {
            result[0] = ""
            result[1] = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity"
        } else if (isManufacturer("") && hasActivityForPackage(context, "")) {
            result[0] = ""
            result[1] = "com.meizu.flyme.appcenter.activitys.AppMainActivity"
        } else if (isManufacturer("samsung") && hasActivityForPackage(context, "com.sec.android.app.samsungapps")) {
            result[0] = "com.sec.android.app.samsungapps"
            result[1] = "com.sec.android.app.samsungapps.Main"
        } else if (isManufacturer("") && hasActivityForPackage(context, "")) {
            result[0] = ""
            result[1] = "zte.com.market.view.zte.drain.ZtDrainTrafficActivity"
        } else if (hasActivityForPackage(context, "com.coolapk.market")) {//酷安应用
            result[0] = "com.coolapk.market"
            result[1] = "com.coolapk.market.activity.AppViewActivity"
        } else if (hasActivityForPackage(context, "")) {
            result[0] = ""
            result[1] = "com.qihoo.appstore.distribute.SearchDistributionActivity"
        } else if (hasActivityForPackage(context, "com.tencent.android.qqdownloader")) {//应用宝
            result[0] = "com.tencent.android.qqdownloader"
            result[1] = "com.tencent.pangu.link.LinkProxyActivity"
        } else if (hasActivityForPackage(context, "com.pp.assistant")) {//豌豆荚
            result[0] = "com.pp.assistant"
            result[1] = "com.pp.assistant.activity.MainActivity"
        } else if (hasActivityForPackage(context, "com.wandoujia.phoenix2")) {//豌豆荚
            result[0] = "com.wandoujia.phoenix2"
            result[1] = "com.pp.assistant.activity.PPMainActivity"
        } else if (hasActivityForPackage(context, "")) {
            result[0] = ""
            result[1] = "com.pp.assistant.activity.PPMainActivity"
        }
        // Null when no branch set a non-empty package, which leaves the intent in openMarketPage
        // unpinned.
        return if (TextUtils.isEmpty(result[0])) {
            null
        } else result
    }

    /**
     * Compares the trimmed, lower-cased Build.MANUFACTURER with the argument exactly, so only a
     * lower-case argument can match: "oppo" matches " OPPO " but "Oppo" never does. A null or
     * empty argument returns false.
     */
    @JvmStatic fun isManufacturer(manufacturer: String?): Boolean {
        return if (TextUtils.isEmpty(manufacturer)) {
            false
        } else Build.MANUFACTURER != null && Build.MANUFACTURER.trim { it <= ' ' }.toLowerCase().compareTo(manufacturer!!) == 0
    }

    private fun hasActivityForPackage(context: Context, pkgName: String): Boolean {
        val pkgManager = context.packageManager
        // True when at least one activity is found for an intent that sets only the package.
        val intent = Intent().setPackage(pkgName)
        val activities: List<ResolveInfo> = pkgManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS)
        return activities.size >= 1
    }
}

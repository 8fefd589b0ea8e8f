package app.market;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ToastUtils;
import com.obnevio.profile.join.ApplyJoinDialogs;
import com.obnevio.voicenote.R;

import java.util.List;

/**
 * Goto market
 */
public class MarketLauncher {
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(MarketLauncher.class);
    public static String appPackage = "com.obnevio.voicenote";
    public static String launchActivityName = "";

    /**
     * Logs Build.BRAND at error level and returns it; openAppMarket compares the result to choose
     * its store path.
     */
    public static String getPhoneBrand() {
        String phoneType = Build.BRAND;
        LOGGER.error("手机型号：" + phoneType);
        return Build.BRAND;
    }

    private static String[] findInstalledMarket(Context context) {
        // 按顺序返回第一个已安装的应用市场：[包名, 界面类名]，都未安装时返回 null
        String[] result = new String[2];
        if (isPackageInstalled(context, "com.xiaomi.market")) {
            result[0] = "com.xiaomi.market";
            result[1] = "com.xiaomi.market.ui.AppDetailActivity";
        } else if (isPackageInstalled(context, "com.bbk.appstore")) {
            result[0] = "com.bbk.appstore";
            result[1] = "com.bbk.appstore.ui.AppStoreTabActivity";
        } else if (isPackageInstalled(context, "com.oppo.market")) {
            result[0] = "com.oppo.market";
            result[1] = "a.a.a.aoz";
        } else if (isPackageInstalled(context, "com.huawei.appmarket")) {
            result[0] = "com.huawei.appmarket";
            result[1] = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
        } else if (isPackageInstalled(context, "zte.com.market")) {
            result[0] = "zte.com.market";
            result[1] = "zte.com.market.view.zte.drain.ZtDrainTrafficActivity";
        } else if (isPackageInstalled(context, "com.coolapk.market")) {
            result[0] = "com.coolapk.market";
            result[1] = "com.coolapk.market.activity.AppViewActivity";
        } else if (isPackageInstalled(context, "com.qihoo.appstore")) {
            result[0] = "com.qihoo.appstore";
            result[1] = "com.qihoo.appstore.distribute.SearchDistributionActivity";
        } else if (isPackageInstalled(context, "com.meizu.mstore")) {
            result[0] = "com.meizu.mstore";
            result[1] = "com.meizu.flyme.appcenter.activitys.AppMainActivity";
        } else if (isPackageInstalled(context, "com.tencent.android.qqdownloader")) {
            result[0] = "com.tencent.android.qqdownloader";
            result[1] = "com.tencent.pangu.link.LinkProxyActivity";
        } else if (isPackageInstalled(context, "com.pp.assistant")) {
            result[0] = "com.pp.assistant";
            result[1] = "com.pp.assistant.activity.MainActivity";
        } else if (isPackageInstalled(context, "com.wandoujia.phoenix2")) {
            result[0] = "com.wandoujia.phoenix2";
            result[1] = "com.pp.assistant.activity.PPMainActivity";
        } else if (isPackageInstalled(context, "com.UCMobile")) {
            result[0] = "com.UCMobile";
            result[1] = "com.pp.assistant.activity.PPMainActivity";
        } else if (isPackageInstalled(context, "com.sec.android.app.samsungapps")) {
            result[0] = "com.sec.android.app.samsungapps";
            result[1] = "com.sec.android.app.samsungapps.Main";
        }
        // result[0] stays null when no branch matched, and TextUtils.isEmpty counts null as empty,
        // so the caller gets null rather than an array of two nulls.
        if (TextUtils.isEmpty(result[0])) {
            return null;
        }
        return result;
    }

    /**
     * Treats a package as installed when queryIntentActivities, given an intent that carries only
     * that package, returns a non-empty list.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        List<ResolveInfo> resolveInfos = context
                .getPackageManager()
                .queryIntentActivities(
                        new Intent().setPackage(packageName),
                        PackageManager.GET_INTENT_FILTERS);
        return resolveInfos != null && resolveInfos.size() >= 1;
    }

    /**
     * Returns the class name of the component in this app's launch intent, or an empty string when
     * there is no launch intent or it has no component.
     */
    public static String getLaunchActivityName(Context activity) {
        String className = "";
        PackageManager pm ;
        pm = activity.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
        ComponentName cn = intent != null?intent.getComponent():null;
        if (cn == null) {
            return className;
        }
        className = cn.getClassName();
        return className;
    }

    /**
     * Targets the store's main activity explicitly, with a web detail URI for this package.
     * NEW_TASK is needed because the application context, not an activity, starts it. Any failure,
     * such as that activity not being present, is printed and swallowed.
     */
    public static void openSamsungMarket() {
        Context context = Evernote.getAppContext();
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.getPackageName());
        Intent goToMarket = new Intent();
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goToMarket.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        goToMarket.setData(uri);
        try {
            context.startActivity(goToMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAppMarket() {
        try {
            Context context = Evernote.getAppContext();
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String[] market = findInstalledMarket(context);
            if (market != null) {
                //找到已安装的应用市场时，直接指定其包名和界面
                goToMarket.setPackage(market[0]);
                goToMarket.setClassName(market[0], market[1]);
            }

            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(goToMarket, PackageManager.GET_ACTIVITIES);
            if (list.size() > 0) {
                String phoneType = getPhoneBrand();
                // This branch ignores goToMarket and the store chosen above; openSamsungMarket
                // builds its own intent for its own store component.
                if ("SAMSUNG".equalsIgnoreCase(phoneType)) {
                    openSamsungMarket();
                } else {
                    context.startActivity(goToMarket);
                }
            } else {
                ToastUtils.show(R.string.toast_no_app_store);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNotificationGuideDialog(Activity activity) {
        boolean isAlreadyClickDialog = AppPrefs.xgClickAllowNotificationDialog.get();
        // Both conditions must hold. Once either dialog action has set the flag, the guide is not
        // shown again, even if notifications are turned off later.
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()
                && !isAlreadyClickDialog) {
            ApplyJoinDialogs.createApplyTipsDialog(
                    activity,
                    activity.getResources().getString(R.string.dialog_guid_notify_title),
                    activity.getResources().getString(R.string.dialog_guid_notify_message),
                    activity.getResources().getString(R.string.dialog_guid_notify_btn_ok),
                    activity.getResources().getString(R.string.dialog_guid_notify_btn_cancel),
                    null,
                    new NotificationSettingsAction(activity),
                    new EnableFlagTask()).show();
        }
    }
}

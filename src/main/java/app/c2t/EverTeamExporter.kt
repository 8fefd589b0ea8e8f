/*
 * Drives exporting a note or material item to EverTeam, from the pre-checks through confirmation,
 * upload and reporting of the result. startExportFlow checks the activity, guid, network and
 * service level, then asks checkConnection whether the account is bound before the confirm prompt
 * opens. startExport shows a progress dialog and posts the sync-import request, whose
 * SyncImportCallback closes that dialog and passes the reply to handleExportResponse. The single
 * progressDialog field is shared by startExport and both dismiss methods. Failures go through
 * showDialogOrNotify, which shows a dialog on the visible activity or else a system notification.
 */
package app.c2t

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import app.http.HttpManager
import net.melsatia.TextResponseCallback
import com.evernote.Evernote
import com.evernote.account.ServiceLevel
import com.evernote.client.analytics.EventTracker2
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.NotificationHelper
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.c2t.bean.C2tCheckConnectionResponseBean
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.voicenote.R
import org.jetbrains.anko.alert

/**
 * 导出笔记/素材到 EverTeam 的助手类
 */
object EverTeamExporter {

    /** 导出进度窗口 */
    private var progressDialog: DialogInterface? = null

    /**
     * 显示导出到 EverTeam 的确认对话框
     */
    fun showExportPrompt(
        activity: Activity,
        type: Int,
        guid: String?
    ) {
        val isMaterial = isMaterial(type)
        val key = if (isMaterial) {
            "material_confirm_export_prompt"
        } else {
            "note_confirm_export_prompt"
        }

        // The prompt key is logged with action show, and the confirm dialog receives the same key
        // along with type and guid.
        C2tViewHelper.logEvent(key, "show")

        activity.alert(ExportConfirmDialog(isMaterial, activity, type, guid, key)
        ).show()
    }

    /**
     * 关闭导出进度对话框
     */
    fun dismissPrompt() {
        // Clearing the field after dismissing makes a repeated call a no-op; dismissProgress does
        // exactly the same.
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun getDialogKey(type: Int) = if (isMaterial(type)) {
        "ctxt_c2t_dialog_exportMaterialToEverTeam"
    } else {
        "ctxt_c2t_dialog_exportNoteToEverTeam"
    }

    /**
     * Shows a generic failure dialog with no title on a live visible activity, or a failure
     * notification when none is visible.
     */
    fun showFailure(type: Int) {
        showDialogOrNotify(type, null, R.string.export_failed) { activity ->
            activity.alert(ResourceMessageDialog(null, R.string.export_failed)).show()
        }
    }

    /** 类型 3 为素材 */
    fun isMaterial(type: Int) = type == 3

    /**
     * A null or empty body counts as failure before any parsing.
     */
    fun handleExportResponse(response: String?, type: Int) {
        if (response.isNullOrEmpty()) {
            showFailure(type)
            return
        }

        val resopnse = Gson().fromJson(response, CommonResponseBean::class.java)

        // Status 0 is success, 13015 and 13019 get their own messages, and any other status, e.g.
        // 500, falls to the generic failure.
        when (resopnse.commonResponse.status) {
            // 导出成功
            0 -> {
                C2tViewHelper.logEvent(
                    if (isMaterial(type)) {
                        "material_export_success"
                    } else {
                        "note_export_success"
                    },
                    "show"
                )
                // On success the toast and the notification are both shown, whether or not an
                // activity is visible.
                ToastUtils.show(R.string.export_success)
                showExportNotification(success = true, type = type)
            }

            // 需先绑定 EverTeam
            13015 -> {
                // The unbound prompt event is logged only when a dialog can actually be shown; the
                // failed event is logged inside showDialogOrNotify.
                showDialogOrNotify(type, R.string.export_failed, R.string.before_export_bind_et_reminder) { activity ->
                    C2tViewHelper.logEvent("unbound_prompt", "show")
                    activity.alert(ReminderDialog).show()
                }
            }

            // 需升级 EverTeam
            13019 -> {
                // With no visible activity, the notification carries the export-failed title and
                // the upgrade message instead of the dialog.
                showDialogOrNotify(type, R.string.export_failed, R.string.export_failed_upgrade_et) { activity ->
                    activity.alert(ResourceMessageDialog(R.string.export_failed, R.string.export_failed_upgrade_et)
                    )
                        .show()
                    C2tViewHelper.logEvent(
                        if (isMaterial(type)) {
                            "material_export_failed_et_paywall"
                        } else {
                            "note_export_failed_et_paywall"
                        },
                        "show"
                    )
                }
            }

            else -> showFailure(type)
        }
    }

    /** 显示导出进度对话框并发起导出请求 */
    fun startExport(
        activity: Activity,
        type: Int,
        guid: String?
    ) {
        val key = if (isMaterial(type)) {
            "material_exporting_prompt"
        } else {
            "note_exporting_prompt"
        }

        C2tViewHelper.logEvent(key, "show")

        // The handle is kept so SyncImportCallback can close it through dismissProgress; starting
        // another export before this one finishes replaces it.
        progressDialog = activity.alert(ExportProgressDialog(activity, key))
            .show()

        val request = HttpManager.getInstance().newPostRequest()
        // The endpoint host comes from the active or default account's service URL.
        val etUrl = GlobalServices.accountManager().getActiveOrDefaultAccount().info().getServiceUrl()
        request.setUrl("$etUrl/third/businessService/syncImport")
        request.addParam("type", type.toString())
        request.addParam("guid", guid)
        // Here the auth token travels in an auth header, while checkConnection sends it as a form
        // parameter.
        request.addHeader("auth", GlobalServices.accountManager().getActiveOrDefaultAccount().info().getAuthToken())
        request.execute(SyncImportCallback(type))
    }

    fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Public wrapper that lets callers outside this object reach the private trackExport.
     */
    fun trackExportEvent(type: Int, guid: String?) {
        trackExport(type, guid)
    }

    fun startExportFlow(context: Activity?, type: Int, guid: String?) {
        // A null or finishing activity, or a null or empty guid, ends the flow silently.
        if (context == null || context.isFinishing) return
        if (guid.isNullOrEmpty()) return

        if (DeviceHelper.isOffline(context)) {
            ToastUtils.show(R.string.generic_communications_error)
            return
        }

        // Any service level other than PRO or PREMIUM counts as free and gets the upsell dialog
        // instead of an export.
        val isFreeAccount = GlobalServices.accountManager().getActiveOrDefaultAccount().info().getServiceLevel() != ServiceLevel.PRO &&
            GlobalServices.accountManager().getActiveOrDefaultAccount().info().getServiceLevel() != ServiceLevel.PREMIUM

        if (isFreeAccount) {
            // The string saw_upsell takes the place of the guid as the event's second field.
            trackExport(type, "saw_upsell")
            val dialog = ExportUpsellDialog(type, context)
            context.alert(dialog).show()
        } else {
            // 828：查询连接状态时显示的对话框
            (context as? EvernoteFragmentActivity)?.takeUnless { it.isFinishing }?.betterShowDialog(828)

            // The lambda first removes dialog 828 if the activity is still alive, then branches on
            // the result.
            checkConnection { unbind ->
                (context as? EvernoteFragmentActivity)?.takeUnless { it.isFinishing }?.betterRemoveDialog(828)
                // null means the check failed or the reply lacked the flag, false means connected
                // so the confirm prompt opens, true means unbound so the bind reminder opens.
                when (unbind) {
                    null -> ToastUtils.show(R.string.query_failed_retry)
                    false -> showExportPrompt(context, type, guid)
                    true -> {
                        C2tViewHelper.logEvent("unbound_prompt", "show")
                        val dialog = ReminderDialog
                        context.alert(dialog).show()
                    }
                }
            }
        }
    }

    /**
     * Posts to getConnection with fixed type 2 and source 1, and ConnectionCheckCallback hands
     * block the inverse of hasConnection.
     */
    fun checkConnection(block: (unbind: Boolean?) -> Unit) {
        val request = HttpManager.getInstance().newPostRequest()
        val etUrl = GlobalServices.accountManager().getActiveOrDefaultAccount().info().getServiceUrl()
        request.setUrl("$etUrl/third/businessService/business/getConnection")
        request.addParam("type", "2")
        request.addParam("source", "1")
        request.addParam("personalAuthToken", GlobalServices.accountManager().getActiveOrDefaultAccount().info().getAuthToken())
        request.execute(ConnectionCheckCallback(block))
    }

    /**
     * Defaults are evaluated in declaration order, so title and contentRes can depend on type and
     * success; e.g. success with type 3 yields the material title and material success text.
     */
    private fun showExportNotification(
        context: Context = Evernote.getAppContext(),
        success: Boolean = false,
        type: Int,
        @StringRes title: Int? = if (isMaterial(type)) {
            R.string.export_material_to_et
        } else {
            R.string.export_note_to_et
        },
        @StringRes contentRes: Int = if (success) {
            if (isMaterial(type)) {
                R.string.export_material_to_et_success
            } else {
                R.string.export_note_to_et_success
            }
        } else {
            R.string.export_failed
        }
    ) {
        val notificationsBuilder = ENNotificationsBuilder(context)
        notificationsBuilder.useErrorChannel()
        val builder = notificationsBuilder.setContentText(Evernote.getAppContext().getString(contentRes))
        // A null title, as passed from showFailure, leaves the notification without a title.
        title?.let { builder.setContentTitle(Evernote.getAppContext().getString(title)) }
        // 81：导出结果通知的 id
        NotificationHelper.showNotification(
            context,
            GlobalServices.accountManager().getActiveOrDefaultAccount(),
            81,
            builder.build()
        )
    }

    /**
     * Every caller is a failure path, so the failed event is logged before choosing the surface.
     */
    private fun showDialogOrNotify(
        type: Int,
        @StringRes titleRes: Int?,
        @StringRes messageRes: Int,
        action: (Activity) -> Unit
    ) {
        C2tViewHelper.logEvent(
            if (isMaterial(type)) {
                "material_export_failed"
            } else {
                "note_export_failed"
            },
            "show"
        )

        // A live visible activity receives action; otherwise a notification is built from titleRes
        // and messageRes.
        val activity = GlobalServices.visibility()
            .getVisibleActivity()

        if (activity != null && !activity.isFinishing) {
            action(activity)
        } else {
            showExportNotification(
                success = false,
                title = titleRes,
                contentRes = messageRes,
                type = type
            )
        }
    }

    /**
     * The label depends only on type; the second argument is forwarded unchanged.
     */
    private fun trackExport(type: Int, guid: String?) {
        EventTracker2.trackEvent(
            EventTracker2.getCategory(),
            guid,
            if (isMaterial(type)) {
                "ctxt_c2t_dialog_exportMaterialToEverTeam"
            } else {
                "ctxt_c2t_dialog_exportNoteToEverTeam"
            },
            null
        )
    }

    class ConnectionCheckCallback(
        private val block: (unbind: Boolean?) -> Unit
    ) : TextResponseCallback() {
        override fun onSuccess(code: Int, response: String?) {
            // A null body skips parsing and yields null, so block gets the same value as on a
            // transport failure.
            val checkConnectionResponse = if (response == null) {
                null
            } else {
                Gson().fromJson(response, C2tCheckConnectionResponseBean::class.java)
            }
            // hasConnection true gives false, false gives true, and missing data or a missing flag
            // gives null.
            block(checkConnectionResponse?.data?.hasConnection?.not())
        }

        /**
         * Any failure code is reported as null, which startExportFlow shows as a query-failed
         * toast.
         */
        override fun onFailure(errorCode: Int, response: String?) {
            block(null)
        }
    }
}

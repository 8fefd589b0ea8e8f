/*
 * Configures a non-cancellable upgrade prompt shown at export time. The upgrade button records
 * accepted_upsell for type and opens the PRO tier screen for the active or default account. The
 * other button records dismissed_upsell and only closes the dialog.
 */
package app.c2t

import android.app.Activity
import android.content.DialogInterface
import com.evernote.account.ServiceLevel
import com.evernote.bezier.ClientUtils
import com.evernote.util.AppLocator
import com.obnevio.voicenote.R
import org.jetbrains.anko.AlertBuilder

/**
 * 导出时提示升级到专业版
 */
internal class ExportUpsellDialog(
        private val type: Int,
        private val activity: Activity
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.isCancelable = false
        builder.titleResource = R.string.upgrade_unlock_export_data_to_et
        builder.messageResource = R.string.upgrade_professional_export_data_to_et
        builder.positiveButton(R.string.upgrade) {
            EverTeamExporter.trackExportEvent(type, "accepted_upsell")
            val account = AppLocator.accountManager().activeOrDefaultAccount
            // getDialogKey(type) ties the tier screen to this export type.
            activity.startActivity(ClientUtils.createTierIntent(account, activity, ServiceLevel.PRO, EverTeamExporter.getDialogKey(type)))
        }
        builder.negativeButton(R.string.not_now) {
            EverTeamExporter.trackExportEvent(type, "dismissed_upsell")
        }
    }

}

/*
 * Fills an Anko alert builder with a non-cancellable export confirmation whose title depends on
 * isMaterial. Confirming calls EverTeamExporter.startExport with type and guid, and each button
 * logs its click under action.
 */
package app.c2t

import android.app.Activity
import android.content.DialogInterface
import com.obnevio.voicenote.R
import org.jetbrains.anko.AlertBuilder

/**
 * 导出的确认对话框
 */
internal class ExportConfirmDialog(
        private val isMaterial: Boolean,
        private val activity: Activity,
        private val type: Int,
        private val guid: String?,
        private val action: String
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        // Not cancellable, so the dialog closes only through the two buttons, both of which log an
        // event.
        builder.isCancelable = false
        builder.titleResource = if(isMaterial) R.string.confirm_sure_export_material_to_et else R.string.confirm_sure_export_note_to_et
        builder.positiveButton(R.string.apply) {
            EverTeamExporter.startExport(activity, type, guid)
            C2tViewHelper.logEvent(action, "click_ok")
        }
        builder.negativeButton(R.string.cancel) {
            C2tViewHelper.logEvent(action, "click_cancel")
        }
    }
}

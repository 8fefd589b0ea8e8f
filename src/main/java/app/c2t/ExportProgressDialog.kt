/*
 * Builds a non-cancellable progress dialog from the dialog_c2t_exporting layout; tapping its hide
 * text calls EverTeamExporter.dismissPrompt and logs the click under action.
 */
package app.c2t

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.voicenote.R
import org.jetbrains.anko.AlertBuilder

/**
 * 导出进度对话框
 */
internal class ExportProgressDialog(
        private val activity: Activity,
        private val action: String
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.isCancelable = false
        val view = activity.layoutInflater.inflate(R.layout.dialog_c2t_exporting, null)
        // The safe calls skip any view the layout lacks instead of failing.
        view.findViewById<TextView>(R.id.tv_hide)?.setOnClickListener {
            EverTeamExporter.dismissPrompt()
            C2tViewHelper.logEvent(action, "click_hide")
        }
        view.findViewById<TextView>(R.id.tv_content)?.text = Evernote.getAppContext().getString(R.string.exporting_to_et)
        // Both texts are fixed resource strings set once; nothing here updates them while the
        // export runs.
        view.findViewById<TextView>(R.id.tv_num)?.text = Evernote.getAppContext().getString(R.string.one_in_total)
        builder.customView = view
    }

}

/*
 * Singleton builder for a non-cancellable reminder shown before export, whose single button only
 * closes the dialog.
 */
package app.c2t

import android.content.DialogInterface
import com.obnevio.voicenote.R
import org.jetbrains.anko.AlertBuilder

/**
 * 导出前的绑定提醒对话框
 */
internal object ReminderDialog : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.isCancelable = false
        builder.titleResource = R.string.reminder_word
        builder.messageResource = R.string.before_export_bind_et_reminder
        builder.positiveButton(R.string.got_it) { }
    }

}

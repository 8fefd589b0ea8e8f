/*
 * When the dialog is shown, gives the privacy dialog's message text LinkMovementMethod so its
 * links can be tapped. A missing dialog or text view is skipped, and any throwable is swallowed.
 */
package com.obnevio.main.activity

import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.widget.TextView

internal class DialogLinkShowListener(private val activity: SupportActivity) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        try {
            SupportActivity.getPrivacyDialog(activity)?.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        } catch (throwable: Throwable) {
            // 哪怕抛出异常也不做任何处理
        }
    }
}

/*
 * Relays SSO result broadcasts to the stored callback only when RESULT_PACKAGE equals this app's
 * package name, so a null context or a missing package is ignored. A missing code becomes 2, and
 * missing data becomes an empty string.
 */
package com.obnevio.ssologin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class YxSsoLoginReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val packageName = intent?.getStringExtra("RESULT_PACKAGE") ?: ""
        if (packageName == context?.packageName) {
            val code = intent?.getIntExtra("RESULT_CODE", 2)
                    ?: 2
            val data = (intent?.getStringExtra("RESULT_DATA") ?: "")
            getCallback()?.onResult(data, code)
        }
    }
}

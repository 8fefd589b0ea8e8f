/*
 * Handles the positive button of the apply-permission prompt. It builds an InviteRequest and sends
 * it through the shared SharingRpcClient, along with the default account's email and account id.
 */
package com.obnevio.profile.dialog

import android.content.DialogInterface
import app.sharing.SharingRpcClient
import app.notify.model.InviteRequest
import com.evernote.util.AppLocator as GlobalServices

/**
 * @param defaultUserId space的所有者的userId
 */
internal class ApplyPermissionListener(private val defaultUserId: String?, private val guid: String?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val email = GlobalServices.accountManager().defaultAccount.info().email

        val mRequest = InviteRequest()
        if (defaultUserId != null) {
            mRequest.setUserId(defaultUserId)
        }

        // Without a note guid nothing is sent, even though the request was already built. The
        // client singleton is created on first use if none is set.
        if (guid != null) {
            if (null == SharingRpcClient.getInstance()) {
                synchronized(SharingRpcClient::class.java) { SharingRpcClient.setInstance(SharingRpcClient()) }
            }
            SharingRpcClient.getInstance()!!.sendNotification(mRequest, email, 6, guid, GlobalServices.accountManager().defaultAccount.info().accountId.toString())
        }
    }
}

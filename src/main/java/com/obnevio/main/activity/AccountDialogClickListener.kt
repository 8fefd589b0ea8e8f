/*
 * Dialog button listener whose action is fixed at construction: sign-out logs out unless the
 * session is locked, and dismiss removes a dialog from the owning activity.
 */
package com.obnevio.main.activity

import android.content.DialogInterface
import android.widget.ImageButton
import com.obnevio.voicenote.R

/**
 * owner is typed Any, but both branches cast it to AccountInformationActivity, so any other owner
 * throws ClassCastException on click.
 */
class AccountDialogClickListener(private val actionType: Int, private val owner: Any) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(actionType){
            ACCOUNT_ACTION_SIGN_OUT ->{
                val sessionInfo = (owner as AccountInformationActivity).account.info()
                if (sessionInfo.isLocked) {
                    owner.showDialog(903)
                } else {
                    owner.logOut()
                }
                val dismiss = owner.findViewById<ImageButton>(R.id.dismiss)

            }
            ACCOUNT_ACTION_DISMISS ->{
                (owner as AccountInformationActivity).removeDialog(901)
            }
            else -> {throw NullPointerException()}
        }
    }

    companion object{
        /**
         * Only these two codes are handled; any other actionType throws NullPointerException when
         * a button is pressed.
         */
        private const val ACCOUNT_ACTION_SIGN_OUT = 0
        private const val ACCOUNT_ACTION_DISMISS = 1
    }
}

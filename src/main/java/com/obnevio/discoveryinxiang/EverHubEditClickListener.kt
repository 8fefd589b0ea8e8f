/*
 * Handles the two buttons of the own-words edit screen: confirm submits the content field's
 * trimmed text, and back closes the screen.
 */
package com.obnevio.discoveryinxiang

import android.view.View
import android.widget.EditText
import com.obnevio.voicenote.R

class EverHubEditClickListener(val type: Int, val parent: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            TYPE_CONFIRM -> {
                // Both branches cast parent, which must be an EverHubOwnWordsEditActivity or the
                // cast throws; any other type value does nothing.
                parent as EverHubOwnWordsEditActivity
                val pre = parent.findViewById<EditText>(R.id.et_content)!!.text.toString()
                EverHubOwnWordsEditActivity.submitOwnWords(this.parent, pre.trim())
            }
            TYPE_BACK -> {
                parent as EverHubOwnWordsEditActivity
                parent.finish()
            }
        }
    }

    companion object {
        const val TYPE_CONFIRM = 0
        const val TYPE_BACK = 1
    }
}

/*
 * Forwards a click on a normal row to the adapter's item listener, along with the row's position.
 */
package com.evernote.ui.note

import android.view.View

class NormalHolderClickListener(
    private val adapter: RtePortraitAdapter,
    private val holder: RtePortraitAdapter.ViewNormalHolder,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.onItemClickListener?.onItemClick(holder.adapterPosition)

    }
}

/*
 * Click handler for a template option row that passes its fixed option to the holder's adapter
 * through `optionSelected`.
 */
package com.evernote.ui.templates.gallery

import android.view.View
import com.evernote.android.ce.binding.OptionsPopupOption

class OptionClickListener(private val holder: TemplateOptionsBottomSheetAdapter.TemplateOptionsViewHolder, private val option: OptionsPopupOption) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        holder.adapter.optionSelected(option)
    }
}

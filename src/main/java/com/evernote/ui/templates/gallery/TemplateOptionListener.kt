package com.evernote.ui.templates.gallery

import com.evernote.android.ce.binding.OptionsPopupOption

interface TemplateOptionListener {
    /**
     * The correlation id of the editor's options popup request and the chosen option, whose id is
     * option.id; an OptionsPopupResponse needs both.
     */
    fun onOptionSelected(correlationId: String, option: OptionsPopupOption)
}

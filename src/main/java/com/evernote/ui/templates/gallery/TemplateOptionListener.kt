package com.evernote.ui.templates.gallery

import com.evernote.android.ce.binding.OptionsPopupOption

interface TemplateOptionListener {
    /**
     * Both the option's id and the whole option are passed, so a listener can act on the id
     * without reading it out of the option.
     */
    fun onOptionSelected(optionId: String, option: OptionsPopupOption)
}

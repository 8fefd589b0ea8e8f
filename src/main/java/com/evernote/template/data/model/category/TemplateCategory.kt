package com.evernote.template.data.model.category

/**
 * A section of the template gallery that a screen can open it on.
 */
enum class TemplateCategory {
    /** The templates of the note editor. */
    UNO
}

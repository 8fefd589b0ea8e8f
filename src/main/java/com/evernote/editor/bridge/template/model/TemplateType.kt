package com.evernote.editor.bridge.template.model

/** The kind of editor that a template gallery serves: plain notes, or super notes. */
enum class TemplateType {
    NOTE,
    SUPERNOTE
}

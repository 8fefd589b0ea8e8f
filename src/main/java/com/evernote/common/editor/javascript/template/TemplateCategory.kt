package com.evernote.common.editor.javascript.template

/** The template editor a page is opened for: super note templates, or notebook (note) templates. */
enum class TemplateCategory {
    SUPER_TEMPLATE,
    NOTEBOOK_TEMPLATE
}

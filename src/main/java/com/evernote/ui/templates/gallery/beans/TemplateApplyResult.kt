package com.evernote.ui.templates.gallery.beans

/**
 * What applying a template made: a note, a notebook, a space or a space notebook.
 */
abstract class TemplateApplyResult

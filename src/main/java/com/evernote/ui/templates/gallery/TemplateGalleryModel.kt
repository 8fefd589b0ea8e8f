package com.evernote.ui.templates.gallery

/**
 * The template gallery's model side: what a screen hands out so that the outcome of applying a
 * template chosen in the gallery reaches it (see [TemplateResultProvider]).
 */
object TemplateGalleryModel {
    /** Receives the result of a template apply, as [TemplateDataApplier] reports it. */
    interface ResultHandler : TemplateDataApplier.ApplyCallback
}

/*
 * Lets an implementer expose a gallery ResultHandler, which may be null.
 */
package com.evernote.ui.templates.gallery

interface TemplateResultProvider {
    fun getResultHandler(): TemplateGalleryModel.ResultHandler?
}

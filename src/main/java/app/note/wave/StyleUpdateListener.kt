/*
 * Callback invoked after CommonEditorStyleManager applies a style update.
 */
package app.note.wave

interface StyleUpdateListener {
    fun onStyleUpdated(styles: CommonEditorStyleManager)
}

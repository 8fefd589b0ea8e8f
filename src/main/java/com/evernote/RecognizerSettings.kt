package com.evernote

import com.evernote.ce.editor.DynamicEditorData
import com.evernote.util.Global
import java.io.FileNotFoundException

/**
 * Reads Global and Pref again on every call and caches nothing, so a changed test preference takes
 * effect on the next read.
 */
class RecognizerSettings internal constructor(): DynamicEditorData {

    /**
     * Declared so that Java callers must handle FileNotFoundException if the external path lookup
     * fails.
     */
    @Throws(FileNotFoundException::class)
    override fun getExternalPath(): String {
        return Global.file().evernoteExternalPath
    }

    /**
     * The feature is on only in debug builds.
     */
    override fun isFeatureEnabled(): Boolean {
        return Global.features().isDebugBuild
    }

    override fun isUseExternalMindmapEditor(): Boolean {
        return Pref.Test.KEY_USE_EXTERNAL_MINDMAP_EDITOR.value
    }

    override fun isUseExternalCommonEditor(): Boolean {
        return Pref.Test.KEY_USE_EXTERNAL_COMMON_EDITOR.value
    }

    override fun isUseExternalSuperTemplateEditor(): Boolean {
        return Pref.Test.KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR.value
    }

    override fun isForceReportSpacyClient(): Boolean {
        return Pref.Test.FORCE_REPORT_SPACY_CLIENT.value
    }

    override fun getExternalMindmapEditorUrl(): String {
        return Pref.Test.EXTERNAL_MINDMAP_EDITOR_URL.value
    }

    override fun getExternalCommonEditorUrl(): String {
        return Pref.Test.EXTERNAL_COMMON_EDITOR_URL.value
    }

    override fun getExternalSuperTemplateEditorUrl(): String {
        return Pref.Test.EXTERNAL_SUPER_TEMPLATE_EDITOR_URL.value
    }

}

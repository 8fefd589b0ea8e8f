/*
 * Answers DynamicEditorData queries from app-wide state. The external path comes from the storage
 * paths' base directory and the feature switch from the debug-build flag. Every remaining flag and
 * URL is the current value of a test preference, read fresh on each call.
 */
package com.evernote

import com.evernote.ce.editor.DynamicEditorData
import com.evernote.util.AppLocator as Global
import java.io.FileNotFoundException

/**
 * The internal constructor limits creation to this module.
 */
class RecognizerSettings internal constructor(): DynamicEditorData {

    @Throws(FileNotFoundException::class)
    override fun getExternalPath(): String {
        return Global.file().baseDir
    }

    /**
     * True only in debug builds, whatever the preferences hold.
     */
    override fun isFeatureEnabled(): Boolean {
        return Global.features().isDebugBuild
    }

    override fun isUseExternalMindmapEditor(): Boolean {
        return AppPrefs.TestPrefs.keyUseExternalMindmapEditor.value
    }

    override fun isUseExternalCommonEditor(): Boolean {
        return AppPrefs.TestPrefs.keyUseExternalCommonEditor.value
    }

    override fun isUseExternalSuperTemplateEditor(): Boolean {
        return AppPrefs.TestPrefs.keyUseExternalSuperTemplateEditor.value
    }

    override fun isForceReportSpacyClient(): Boolean {
        return AppPrefs.TestPrefs.forceReportSpacyClient.value
    }

    override fun getExternalMindmapEditorUrl(): String {
        return AppPrefs.TestPrefs.externalMindmapEditorUrl.value
    }

    override fun getExternalCommonEditorUrl(): String {
        return AppPrefs.TestPrefs.externalCommonEditorUrl.value
    }

    override fun getExternalSuperTemplateEditorUrl(): String {
        return AppPrefs.TestPrefs.externalSuperTemplateEditorUrl.value
    }

}

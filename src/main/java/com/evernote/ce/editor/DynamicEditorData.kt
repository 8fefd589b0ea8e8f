package com.evernote.ce.editor

import java.io.FileNotFoundException

/**
 * Where the editors that are loaded at run time come from: the folder they are kept in and, per
 * editor, whether an outside address replaces the bundled one and which address it is.
 */
interface DynamicEditorData {

    @Throws(FileNotFoundException::class)
    fun getExternalPath(): String

    fun isFeatureEnabled(): Boolean

    fun isUseExternalMindmapEditor(): Boolean

    fun isUseExternalCommonEditor(): Boolean

    fun isUseExternalSuperTemplateEditor(): Boolean

    fun isForceReportSpacyClient(): Boolean

    fun getExternalMindmapEditorUrl(): String

    fun getExternalCommonEditorUrl(): String

    fun getExternalSuperTemplateEditorUrl(): String

    /** The names that the editor manager and the editor wrappers use. */
    @Throws(FileNotFoundException::class)
    fun rootPath(): String = getExternalPath()

    fun isEnabled(): Boolean = isFeatureEnabled()

    fun isDynamicEnabled(): Boolean = isFeatureEnabled()

    /** The download feature version that the server is told: 3 when the spacy client is reported. */
    fun isV3Enabled(): Boolean = isForceReportSpacyClient()

    fun ceUrl(): String = getExternalCommonEditorUrl()

    fun mindMapUrl(): String = getExternalMindmapEditorUrl()

    fun supernoteUrl(): String = getExternalSuperTemplateEditorUrl()

    /** The super-template editor's download switch, address and the label its toast shows. */
    fun isDownloadEnabled(): Boolean = isUseExternalSuperTemplateEditor()

    fun editorUrl(): String = getExternalSuperTemplateEditorUrl()

    fun label(): String = getExternalSuperTemplateEditorUrl()
}

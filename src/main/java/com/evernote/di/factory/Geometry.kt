package com.evernote.di.factory

/**
 * The fixed address of each editor: the page bundled in the app's assets, or none for the native
 * editor, which is no web page.
 */
enum class Geometry(val value: String) {
    CE_UNO("file:///android_asset/ce/uno/index.html"),
    CE_CLASSIC("file:///android_asset/ce/classic/index.html"),
    NATIVE(""),
    CE_UNO_DOWNLOAD_LATEST("file:///android_asset/ce/uno/index.html"),
    MIND_MAP("file:///android_asset/ce/mindmap/index.html"),
    SUPERNOTE_TEMPLATE("file:///android_asset/ce/supernote/index.html")
}

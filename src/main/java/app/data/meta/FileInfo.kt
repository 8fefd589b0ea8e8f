/*
 * Mutable holder of a file's name, MIME type and path.
 */
package app.data.meta

class FileInfo {
    var name: String? = null
    var mimeType: String = ""
    var path: String? = null

}

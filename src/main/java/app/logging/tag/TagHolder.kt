package app.logging.tag

/**
 * Global mutable tag: the guid of the notebook last picked, which new notes go to; empty until set
 * and after resetTag.
 */
object TagHolder {
    private var tag: String = ""

    @JvmStatic
    val latestSelectNotebookGuid: String
        get() = tag

    @JvmStatic
    fun getTag(): String = tag

    @JvmStatic
    fun setTag(value: String) {
        tag = value
    }

    @JvmStatic
    fun get(): String = tag

    @JvmStatic
    fun set(value: String) {
        tag = value
    }

    @JvmStatic
    fun resetTag() {
        tag = ""
    }
}

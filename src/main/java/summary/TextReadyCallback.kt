package summary

interface TextReadyCallback {
    /** The text (or shard id) that was asked for is ready; null when there is none. */
    fun onTextReady(text: String?)
}

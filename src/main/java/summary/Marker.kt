package summary

interface Marker {
    /** The text (or shard id) that was asked for is ready; null when there is none. */
    fun onTextReady(text: String?)
}

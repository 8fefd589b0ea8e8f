package summary

/**
 * Receives the outcome of a summary request, either the summary text or a bare failure.
 */
interface SummaryCallback {
    fun onSuccess(summary: String)
    fun onFailure()
}

/*
 * Receives the sync-import reply, always closing the progress dialog first, then sends failures to
 * showFailure and bodies to handleExportResponse.
 */
package app.c2t

import net.melsatia.TextResponseCallback

class SyncImportCallback(private val type: Int) : TextResponseCallback() {
    override fun onFailure(errorCode: Int, response: String?) {
        EverTeamExporter.dismissProgress()
        EverTeamExporter.showFailure(type)
    }

    override fun onSuccess(code: Int, response: String?) {
        EverTeamExporter.dismissProgress()
        EverTeamExporter.handleExportResponse(response, type)
    }
}

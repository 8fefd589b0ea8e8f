package com.evernote.workspace

/**
 * Why a workspace update was refused: a name or description in the wrong format.
 */
enum class WorkspaceErrorCode {
    NO_ERROR,
    BAD_DATA_FORMAT_NAME,
    BAD_DATA_FORMAT_DESC
}

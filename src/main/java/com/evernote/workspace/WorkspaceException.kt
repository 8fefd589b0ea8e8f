/*
 * An exception whose only payload is a workspace error code.
 */
package com.evernote.workspace

class WorkspaceException(val error: WorkspaceErrorCode): Exception()

package com.evernote

/**
 * Thrown when the service refuses an operation for lack of permission.
 */
class PermissionDeniedException : Exception()

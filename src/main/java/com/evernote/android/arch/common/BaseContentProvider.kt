/*
 * Gives content providers a base where query, insert, update, delete and getType all throw
 * UnsupportedOperationException unless a subclass overrides them, and onCreate reports success
 * with no setup. Subclasses call rejectAccess to stop with a SecurityException naming the URI.
 */
package com.evernote.android.arch.common

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

abstract class BaseContentProvider : ContentProvider() {

    /**
     * Returns Nothing, so a subclass can use a call as an expression, e.g. as the else branch of a
     * when over URIs.
     */
    protected fun rejectAccess(uri: Uri): Nothing {
        throw SecurityException(NotAllowedMessage + uri)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()
    override fun getType(uri: Uri): String? = throw UnsupportedOperationException()
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun onCreate() = true
    
    companion object {
        private const val NotAllowedMessage = "Not allowed to access "
    }
}

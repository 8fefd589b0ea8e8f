/*
 * Gives other apps read-only access to the active account's data. openFile and openAssetFile serve
 * resource files. query serves selected rows of notes, note attributes and resources, and passes
 * two preference lookups on to EvernoteProvider. Each file open and each query goes through
 * EvernoteProvider.checkAccess. Before any read, injectComponent points fileHelper and database at
 * the active account, so both fields follow the account of the latest call. Incoming URIs carry
 * the com.evernote.evernoteprovider authority, and rewriteUri maps them to this app's authority
 * before they reach the helpers.
 */
package com.evernote.provider

import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.evernote.android.arch.common.BaseContentProvider
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountManager
import com.evernote.util.AppLocator
import java.io.File

class ThirdPartyIntegrationProvider : BaseContentProvider() {
    /**
     * Filled by injectComponent from the current account; unset until the first successful
     * openFile or query call.
     */
    lateinit var fileHelper: dagger.Lazy<FileHelper>
    lateinit var database: SQLiteDatabase
    /**
     * Filled in attachInfo. It maps notes/<note>/resources/<resource> paths to code 1, the only
     * shape openFile accepts.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /** Its active account is null while no one is signed in, which the calls below answer with nothing. */
    private val accountManager: AccountManager
        get() = AppLocator.accountManager()

    /** The account's file helper and database serve the calls that follow. */
    private fun injectComponent(account: AbstractAccount) {
        // Each get() reads account.linkedNoteProvider again, because this lambda-built Lazy does
        // not cache. Both fields are overwritten on every call.
        fileHelper = dagger.Lazy { account.linkedNoteProvider }
        database = account.getDatabase().readableDatabase
    }

    /** The table's own column names, the only projection entries the strict queries below pass through. */
    private fun columnsOf(table: String): Set<String> =
        database.rawQuery("SELECT * FROM $table LIMIT 0", null).use { it.columnNames.toSortedSet(String.CASE_INSENSITIVE_ORDER) }

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        uriMatcher.addURI(info.authority, "notes/*/resources/*", 1)
    }

    private fun rewriteUri(uri: Uri): Uri {
        return Uri.parse(uri.toString().replace("com.evernote.evernoteprovider", "com.obnevio.voicenote.yinxiangprovider"))
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        // Offset 0 with an unknown length exposes the whole file, and all checks happen in
        // openFile.
        return AssetFileDescriptor(openFile(uri, mode), 0, AssetFileDescriptor.UNKNOWN_LENGTH)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Only the exact mode "r" passes, so modes such as "rw" or "w" are rejected before any
        // other check.
        if (!"r".equals(mode)) {
            rejectAccess(uri)
        }
        EvernoteProvider.checkAccess(context, uri, mode)
        if (uriMatcher.match(uri) != 1) {
            rejectAccess(uri)
        }
        val account = accountManager.getActiveAccount()
        // rejectAccess never returns normally, which is what lets account be treated as non-null
        // after this check.
        if (null == account) {
            rejectAccess(uri)
        }
        injectComponent(account)
        // The lookup runs on the rewritten URI, and a null path from the helper is rejected.
        val file = fileHelper.get().getFileForUri(rewriteUri(uri), mode) ?: rejectAccess(uri)
        return ParcelFileDescriptor.open(File(file), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        EvernoteProvider.checkAccess(context, uri, "r")

        // URIs are compared as whole strings, so an extra segment, a query or a trailing slash
        // falls to else and yields null. Without an active account, the three table branches also
        // yield null.
        return when (uri.toString()) {
            // notes
            "content://com.evernote.evernoteprovider/allaccountnotes/contentclass/lg.qmemo",
            "content://com.evernote.evernoteprovider/allaccountnotes" -> {
                accountManager.getActiveAccount()?.let {
                    injectComponent(it)
                    // A strict builder rejects any column missing from this map, so only columns
                    // of the table that the caller asked for are passed through, each prefixed with
                    // the table name; the caller's selection is kept in its own parentheses after
                    // the fixed filter.
                    val columns = columnsOf("notes")
                    // Take the projection ["Title", "linked_notebook_guid", "x"] against a notes
                    // table that has a title column. The map becomes Title to notes.Title and
                    // linked_notebook_guid to "null as linked_notebook_guid", because the column
                    // set ignores case, and x is dropped.
                    val map = projection?.filter { it == "linked_notebook_guid" || it in columns }?.associate {
                        it to
                                when (it) {
                                    "linked_notebook_guid" -> "null as $it"
                                    else -> "notes.$it"
                                }
                    } ?: emptyMap()
                    SQLiteQueryBuilder().apply {
                        isStrict = true
                        tables = "notes"
                        projectionMap = map
                        // Only active notes of the lg.qmemo content class with no restrictions are
                        // visible through this branch.
                        appendWhere("notes.content_class='lg.qmemo' AND notes.is_active=1 AND notes.note_restrictions=0")
                    }.query(
                        database,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                    )

                }
            }

            "content://com.evernote.evernoteprovider/noteattrdata" -> {
                accountManager.getActiveAccount()?.let {
                    injectComponent(it)
                    val columns = columnsOf("note_attribs_map_data")
                    // This uses the same filtering as above but without a synthetic column, and a
                    // null projection leaves the map empty.
                    val map = projection?.filter { it in columns }?.associate {
                        it to
                                "note_attribs_map_data.$it"

                    } ?: emptyMap()
                    return SQLiteQueryBuilder().apply {
                        isStrict = true
                        tables = "note_attribs_map_data"
                        projectionMap = map
                    }.query(
                        database,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                    )
                }
            }

            "content://com.evernote.evernoteprovider/resources" -> {
                accountManager.getActiveAccount()?.let {
                    injectComponent(it)
                    val columns = columnsOf("resources")
                    val map = projection?.filter { it in columns }?.associate {
                        it to
                                "resources.$it"

                    } ?: emptyMap()
                    return SQLiteQueryBuilder().apply {
                        isStrict = true
                        tables = "resources"
                        projectionMap = map
                    }.query(
                        database,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                    )
                }
            }

            "content://com.evernote.evernoteprovider/preference/username" -> {
                // Preference lookups need no active account and are forwarded under the rewritten
                // authority.
                return EvernoteProvider.queryPreference(rewriteUri(uri))
            }

            "content://com.evernote.evernoteprovider/preference/is_loggedin" -> {
                return EvernoteProvider.queryPreference(rewriteUri(uri))
            }

            else -> null
        }
    }
}

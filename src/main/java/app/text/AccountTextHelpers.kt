/*
 * Top-level helpers over the account manager, sync service and error logger; JvmName and
 * JvmMultifileClass merge them with the other TextHelpers files into one facade, so Java calls
 * them as static TextHelpers methods.
 */
@file:JvmName("TextHelpers")
@file:JvmMultifileClass

package app.text

import com.evernote.client.AbstractAccount
import com.evernote.client.SyncService
import com.evernote.util.AppLocator
import com.evernote.util.ErrorReporter
import com.evernote.logging.tagged.TaggedLogger
import android.content.Context

fun isAccountFlagSet(): Boolean {
    // Reads the active account, or the default one when none is active, on every call.
    return AppLocator.accountManager().getActiveOrDefaultAccount().sessionInfo.isEvernoteChina()
}

fun getAccountSession(sessionKey: String, label: String): AbstractAccount {
    val session = AppLocator.accountManager()
    val sessionInfo: AbstractAccount =
        session.getActiveOrDefaultAccount()
    return sessionInfo
}

fun startSyncService(type: Class<*>, builder: StringBuilder, context: Context, flags: SyncService.SyncOptions?) {
    // The builder is changed in place: the class name goes after whatever it already held, and
    // that whole text is what startSync receives.
    builder.append(type.name)
    SyncService.startSync(context, flags, builder.toString())
}

fun accountIterator(): Iterator<AbstractAccount> {
    val location = AppLocator.accountManager().getAccounts()
    return location.iterator()
}

fun logAppendedFormattedInt(value: Int, builder: StringBuilder, logger: TaggedLogger, throwable: Throwable?) {
    // The logged message is the builder's full text, earlier content included, logged with the
    // throwable at error level.
    builder.append(ErrorReporter.getStackTraceString(value))
    logger.error(builder.toString(), throwable)
}

fun appendClassAndDispatch(type: Class<*>, builder: StringBuilder, context: Context, flags: SyncService.SyncOptions?) {
    startSyncService(type, builder, context, flags)
}

/** This build is the Obnevio one when the app's package says so. */
fun isObnevioBuild(): Boolean = com.evernote.Evernote.getAppContext().packageName.startsWith("com.obnevio")

fun logAppendedCallers(depth: Int, builder: StringBuilder, logger: TaggedLogger, throwable: Throwable?) {
    logAppendedFormattedInt(depth, builder, logger, throwable)
}

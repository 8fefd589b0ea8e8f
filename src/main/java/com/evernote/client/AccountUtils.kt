package com.evernote.client

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.evernote.android.plurals.PluralsProvider
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.util.AppLocator
import com.obnevio.voicenote.R
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

object AccountUtils {
    /**
     * Shared logger for all account helpers; close failures are reported through it.
     */
    internal val LOGGER: TaggedLogger = TaggedLogger.forClass(AccountUtils::class.java)
    /**
     * Local part of dot-separated atoms, a domain of dot-separated labels, and a final label of at
     * least two letters.
     */
    private var EMAIL_REGEX = "[A-Za-z0-9!#\$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#\$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})"

    /**
     * Compiled once from the regex above.
     */
    private val EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX)

    @JvmStatic
    fun getAllAccountInfos(): MutableList<AppAccountInfo> {
        return getAccountInfos(AppLocator.accountManager().getAllAccounts())
    }

    /**
     * Closes all account databases.
     */
    @Synchronized
    @JvmStatic
    fun closeAllDatabases() {
        for (account in AppLocator.accountManager().getAllAccounts()) {
            try {
                // A failure on one database is logged and the loop goes on, so the remaining
                // databases still get closed.
                account.database.close()
            } catch (e: Exception) {
                LOGGER.error("Error while closing all DBs", e)
            }

        }
    }

    @JvmStatic
    fun putAccountFromIntent(source: Intent?, target: Intent?) {
        AppLocator.accountManager().putAccount(target, AppLocator.accountManager().getAccountFromIntent(source))
    }

    /**
     * Finds the account referenced by the bundle, by USER_ID first and by WIDGET_USER_ID otherwise.
     * The context stored in the bundle selects the matching variant of the account.
     *
     * @param bundle data used to find the account
     * @return the account, or null if none matches
     */
    internal fun getAccountFromBundle(bundle: Bundle?): AbstractAccount? {
        if (bundle == null) {
            return null
        }

        var account: AbstractAccount? = null
        // The key is checked first because getInt would yield 0 for a missing key.
        if (bundle.containsKey("USER_ID")) {
            account = AppLocator.accountManager().getAccountById(bundle.getInt("USER_ID", 0))
        }

        if (account != null) {
            //apply the requested business context
            if (account.info().isBusinessUser() && bundle.containsKey("BUSINESS_CONTEXT")) {
                if (bundle.getBoolean("BUSINESS_CONTEXT", false)) {
                    // True selects the local only variant, false the logged in variant.
                    account = getLocalVariant(account)
                } else {
                    account = getLoggedInVariant(account)
                }
            }
        }

        // WIDGET_USER_ID is consulted only when USER_ID found no account.
        return if (account != null) {
            account
        } else if (bundle.containsKey("WIDGET_USER_ID")) {
            val userId = bundle.getInt("WIDGET_USER_ID", 0)
            val widgetAccount = AppLocator.accountManager().getAccountById(userId)
            if (widgetAccount != null) {
                //apply the requested widget context
                if (widgetAccount.info().isBusinessUser() && bundle.containsKey("WIDGET_USER_CONTEXT")) {
                    val context = bundle.getInt("WIDGET_USER_CONTEXT", 0)
                    // Context 1 selects the logged in variant, 2 the local only variant, and any
                    // other value keeps the account as found.
                    if (context == 1) {
                        getLoggedInVariant(widgetAccount)
                    } else if (context == 2) {
                        getLocalVariant(widgetAccount)
                    } else {
                        widgetAccount
                    }
                } else {
                    widgetAccount
                }
            } else {
                null
            }
        } else null

    }

    /**
     * Returns the first local only account. No consideration is made about
     * account state - enabled, logged in, authenticated, etc.
     *
     * @return the first local only account or null if none exist
     */
    @Synchronized
    @JvmStatic
    fun getBusinessAccount(): AbstractAccount? {
        // Only getAccounts(false) is searched; the first match in its order wins.
        for (account in AppLocator.accountManager().getAccounts(false)) {
            if (account.isLocalOnly()) {
                return account
            }
        }

        return null
    }

    /**
     * Retrieves the local only account for the specified account.
     *
     * @param account The account to use as a basis to look for the
     * corresponding local only account.
     *
     * @return The local only account of the same user; the given account if it is null,
     * already local only or has no such variant; null if its info has no business account.
     */
    @Synchronized
    @JvmStatic
    fun getLocalVariant(account: AbstractAccount?): AbstractAccount? {
        if (account == null || account.isLocalOnly()) {
            return account
        }

        // Only an account whose info has a business account can have a local only variant.
        if (!account.info().isBusinessUser()) {
            return null
        }

        for (currentAccount in AppLocator.accountManager().getAccounts(false)) {
            // A variant is another account with the same user id and the requested state.
            if (currentAccount.userId == account.userId && currentAccount.isLocalOnly()) {
                return currentAccount
            }
        }
        return account
    }

    /**
     * Retrieves the logged in account for the specified account.
     *
     * @param account The account to use as a basis to look for the
     * corresponding logged in account.
     *
     * @return The logged in account of the same user; the given account if it is null,
     * already logged in or has no such variant; null if its info has no business account.
     */
    @Synchronized
    @JvmStatic
    fun getLoggedInVariant(account: AbstractAccount?): AbstractAccount? {
        // Only an account whose info has a business account can have a logged in variant.
        if (account == null || account.isLoggedIn()) {
            return account
        }

        if (!account.info().isBusinessUser()) {
            return null
        }

        for (currentAccount in AppLocator.accountManager().getAccounts(false)) {
            if (currentAccount.userId == account.userId && currentAccount.isLoggedIn()) {
                return currentAccount
            }
        }
        return account
    }

    /**
     * @return a key that represents the account: the negated user id for a logged in account
     * whose info has a business account, else the user id. If account is null then 0.
     */
    @JvmStatic
    fun getAccountKey(account: AbstractAccount?): Int {
        if (account == null) {
            return 0
        }
        // Negation keeps the logged in and local only variants of one user apart, e.g. user 42
        // gives -42 and 42; this assumes user ids are positive.
        return if (account.isLoggedIn() && account.info().isBusinessUser()) {
            -account.userId
        } else {
            account.userId
        }
    }

    /**
     * The key under which the account manager keeps the account: the user id, negated for the
     * legacy business view of an account.
     */
    @JvmStatic
    fun getUserId(account: AbstractAccount): Int {
        return if (account is LegacyBusinessAccount) -account.getUserId() else account.getUserId()
    }

    /** Other names of [getUserId] that the clipper, bundler and quick-note callers use. */
    @JvmStatic
    fun getAccountId(account: AbstractAccount): Int = getUserId(account)

    @JvmStatic
    fun buildParticipant(account: AbstractAccount): Int = getUserId(account)

    /** Other names of [getLocalVariant] (the business view) and [getLoggedInVariant] (the personal one). */
    @JvmStatic
    fun resolveBusinessAccount(account: AbstractAccount?): AbstractAccount? = getLocalVariant(account)

    @JvmStatic
    fun getBusinessAccountFor(account: AbstractAccount?): AbstractAccount? = getLocalVariant(account)

    @JvmStatic
    fun resolvePersonalAccount(account: AbstractAccount?): AbstractAccount? = getLoggedInVariant(account)

    @JvmStatic
    fun getPersonalAccountFor(account: AbstractAccount?): AbstractAccount? = getLoggedInVariant(account)

    /**
     * Whether a free trial may be offered to the account: a signed-in account at the free level
     * that is not part of a business.
     */
    @JvmStatic
    fun isEligibleForFreeTrial(account: AbstractAccount?): Boolean {
        if (account == null || !account.isLoggedIn()) {
            return false
        }
        val info = account.info()
        return info.serviceLevel == com.evernote.account.ServiceLevel.BASIC && !info.isBusinessUser
    }

    @JvmStatic
    fun isAccountRecent(account: AbstractAccount): Boolean {
        // True when the info timestamp is less than 7 days (604800000 ms) before now; a future
        // timestamp also counts as recent.
        return System.currentTimeMillis() - account.info().getAccountCreatedDate() < TimeUnit.DAYS.toMillis(7)
    }

    /**
     * Collects the [AppAccountInfo] of each given account.
     *
     * @param accounts the accounts, may be null
     * @return the account infos, empty if there are no accounts
     */
    @JvmStatic
    fun getAccountInfos(accounts: Iterable<AbstractAccount>?): MutableList<AppAccountInfo> {
        val accountInfos = ArrayList<AppAccountInfo>()
        if (accounts != null) {
            for (account in accounts) {
                accountInfos.add(account.info())
            }
        }
        return accountInfos
    }

    @JvmStatic
    fun validatePassword(activity: Activity, password: String?, needConfirm: Boolean): String? {
        val invalidPassword = activity.getString(R.string.invalid_password) + " " + activity.getString(R.string.please_try_again)

        if (password == null) {
            return invalidPassword
        }

        // Drops leading and trailing characters up to and including the space, so control
        // characters go as well.
        val updatedPassword = password.trim { it <= ' ' }
        val pluralFormatter = ComponentResolver.instance.find(activity, PluralsProvider::class.java).formatter
        // Length limits are checked on the trimmed password, before the character check.
        if (needConfirm && (TextUtils.isEmpty(updatedPassword) || updatedPassword.length < 6)) {
            return pluralFormatter.format(R.string.plural_password_too_short, "N", Integer.toString(6))
        }
        // Too long is reported whether or not confirmation is needed.
        if (updatedPassword.length > 64) {
            return pluralFormatter.format(R.string.plural_password_too_long, "N", Integer.toString(64))
        }
        // Allows only ASCII letters, digits and the listed symbols, with a length of 6 to 64.
        if (!Pattern.compile("^[A-Za-z0-9!#\$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}\$").matcher(updatedPassword).matches()) {
            // no error for a short password when no confirmation is needed
            if (!needConfirm && (TextUtils.isEmpty(updatedPassword) || updatedPassword.length < 6)) {
                // Without confirmation, an empty or short password passes even though it fails the
                // pattern.
                return null
            }
            return invalidPassword
        }

        return null
    }

    // orders by user id; for the same user the account that is not local only comes first
    val ACCOUNT_COMPARATOR = Comparator<AbstractAccount> { lhs, rhs ->
        when {
            lhs == rhs -> 0
            // Equal user ids put the local only account after the other one; this is not
            // antisymmetric when both are local only.
            lhs.userId == rhs.userId -> if (lhs.isLocalOnly()) 1 else -1
            else -> if (lhs.userId < rhs.userId) -1 else 1
        }
    }
}

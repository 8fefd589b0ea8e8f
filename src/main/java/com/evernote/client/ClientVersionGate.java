package com.evernote.client;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.auth.UserStoreClient;
import com.evernote.thrift.TException;
import com.evernote.help.ElapsedTimer;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.util.concurrent.TimeUnit;

/**
 * Utility class to perform {@link UserStoreClient#checkVersion(String, short, short)}.
 * <p>
 * The result of the check is cached.  The checks are performed periodically.
 * </p>
 */
public class ClientVersionGate {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ClientVersionGate.class);

    private static ElapsedTimer versionCheckTimer = new ElapsedTimer(TimeUnit.DAYS.toMillis(1));

    private static boolean lastSupportedResult = true;

    /**
     * Performs the version gate check.
     * <p>
     * The version gate check is only performed on an interval; in between, this method returns without checking.
     * </p>
     * @param userStore the {@link UserStoreClient}
     * @param authToken the value passed to the version check
     */
    public static void checkForUnsupportedVersion(UserStoreClient userStore, String authToken)
            throws ClientVersionGate.UnsupportedVersionException {

        // Outside the one-day interval nothing is checked and no exception is thrown, even if the
        // last check found the version unsupported.
        if (versionCheckTimer.isExpired()) {
            LOG.debug("checkForUnsupportedVersion - checking version", null);

            // Starts as supported so that a failed server call leaves it true and does not block
            // the client.
            boolean versionSupported = true;
            Exception thrown = null;

            try {
                LOG.debug("checkForUnsupportedVersion - version = 1.28", null);
                versionSupported = checkVersion(userStore, authToken);
            } catch (Exception ex) {
                LOG.error("checkForUnsupportedVersion - exception thrown: ", ex);
                thrown = ex;
            } finally {
                // Restarted in finally so that a failed call also waits a full day before the next
                // check.
                versionCheckTimer.start();
                LOG.debug("checkForUnsupportedVersion - versionSupported = " + versionSupported, null);
            }

            // Cached for getLastSupportedResult; an exception during the check stores true.
            lastSupportedResult = versionSupported;

            if (!versionSupported) {
                throw new UnsupportedVersionException(thrown != null ? thrown.getMessage() : "");
            }
        }
    }

    private static boolean checkVersion(UserStoreClient userStore, String authToken) throws TException {

        // test-only overrides that force an unsupported result
        if (!Evernote.isCustomBuild() && AppLocator.features().isTestBuild()) {
            if (AppLocator.accountManager().isLoggedIn()
                    && AppPrefs.TestPrefs.forceUnsupportedVersionAfterLogin.value()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN is on; returning false",
                        null);
                return false;
            }
            if (AppPrefs.TestPrefs.forceUnsupportedVersionBeforeLogin.value()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN is on; returning false",
                        null);
                return false;
            }
        }

        // Version 1.28 is sent, matching the debug line above; both must change together.
        return  userStore.checkVersion(
                authToken,
                (short) 1,
                (short) 28);
    }

    /**
     * Resets the check interval and checks the version again through a bootstrap session.
     * <p>
     * Skipped on public builds.
     * </p>
     */
    public static void forceRefreshStatus() {
        // isCustomBuild is treated as the public build here, so the refresh runs only on other
        // builds.
        if (Evernote.isCustomBuild()) {
            LOG.debug(
                    "forceRefreshStatus - called on public build; aborting", null);
        } else {

            LOG.debug("forceRefreshStatus - resetting and refreshing", null);

            // Resetting the timer makes the following check run at once instead of waiting for the
            // interval.
            versionCheckTimer.reset();
            BootstrapSession bs = new BootstrapSession(null, 0);

            if (!Evernote.isCustomBuild()) {
                try {
                    // The result is stored in lastSupportedResult; a thrown
                    // UnsupportedVersionException is dropped.
                    checkForUnsupportedVersion(bs.bootstrapClient,
                            bs.clientId);
                } catch (Exception ex) {
                    // swallow
                }
            }
        }
    }

    public static boolean getLastSupportedResult() {
        LOG.debug("lastSupportedResult - returning " + lastSupportedResult, null);
        return lastSupportedResult;
    }

    public static class UnsupportedVersionException extends Exception {
        public UnsupportedVersionException(String error) {
            super("Client version " + error + " not supported.");
        }
    }
}

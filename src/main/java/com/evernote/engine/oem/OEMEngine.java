/*
 * Fetches OEM messages from a remote endpoint and gets them on screen, either through registered
 * listeners or through OEMEngineMessageActivity. refresh builds a request with buildRefreshRequest
 * and runs it on the io scheduler. It passes the parsed OEMResponse to handleOEMResponse, which
 * stores the server's settings in OEMEngineState and OEMEngineClock and then caches the response
 * in the oemResponse field. The cached response is offered to listeners, newest first, by
 * attemptToShowOEMResponse, or launched by showMostRecentOEMResponse, which then clears it. The
 * single instance from getInstance holds the cached response, the message-showing flag and the
 * in-flight refresh Single, and checkForMessages only reports whether the server answered a
 * lighter request successfully.
 */
package com.evernote.engine.oem;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.deeplink.InterfacerRegistry;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.ErrorReporter;
import com.evernote.util.AppLocator;
import com.evernote.util.LocaleUtil;
import com.evernote.util.PromoManager;
import com.evernote.util.condition.HttpClients;
import com.evernote.util.condition.UserAgentInterceptor;

import app.text.TextHelpers;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds on the keyed listener registry, so OEMEngineInterface listeners are added and removed by
 * string key, and getInterfacers supplies the listeners that each new response is offered to.
 */
public class OEMEngine extends InterfacerRegistry<OEMEngine.OEMEngineInterface> {

    protected static final TaggedLogger logger = TaggedLogger.forClass(OEMEngine.class);
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static OEMEngine instance = null;
    /**
     * Last parsed response that has not been launched yet; null means nothing is cached.
     * handleOEMResponse sets it, and showMostRecentOEMResponse, wipeOEMEngineState and
     * cleanUpCachedResponses clear it.
     */
    private OEMResponse oemResponse;
    /**
     * Updated through setMessageShowing; while it is true, showMostRecentOEMResponse will not
     * start another message activity.
     */
    private boolean messageShowing;
    /**
     * Holds the shared refresh between the first refresh call that passes every check and delivery
     * of its result, so callers arriving in between get the same Single instead of a second
     * request.
     */
    private Single<Boolean> refreshObservable = null;
    /**
     * True for non-custom builds and turns on the extra debug line in setMessageShowing.
     */
    private static final boolean debugMode = !Evernote.isCustomBuild();

    @Override
    protected TaggedLogger getLogger() {
        return logger;
    }

    /**
     * The stage host is chosen only when the build is not custom, debug logging is on and the
     * useStageOemUrl test pref is enabled; every other combination returns the production host.
     */
    String getBaseUrl() {
        if (!Evernote.isCustomBuild()) {
            if (AppLocator.features().isDebugLoggingEnabled() && AppPrefs.TestPrefs.useStageOemUrl.isEnabled()) {
                return "https://stage.app-host.example/android/oem/";
            }
            return "https://app-host.example/android/oem/";
        }
        return "https://app-host.example/android/oem/";
    }

    /**
     * Shared by refresh and checkForMessages. For example, a logged-out full refresh with no
     * messageId gets base?logged_in=false&user_agent=...&oem_user_agent=..., while the light check
     * also carries check_has_messages=true.
     */
    static okhttp3.Request.Builder buildRefreshRequest(OEMEngine engine, Context context, String messageId, boolean onlyCheckHasMessages) {
        Uri.Builder builder = Uri.parse(engine.getBaseUrl()).buildUpon();
        if (!TextUtils.isEmpty(messageId)) {
            builder.appendQueryParameter("message", messageId);
        }
        if (onlyCheckHasMessages) {
            builder.appendQueryParameter("check_has_messages", "true");
        }
        // The current account must be non-null, because its login state is read both for the query
        // and for the auth token.
        AbstractAccount abstractAccount = AppLocator.accountManager().getAccount();
        // Appending the boolean to an empty builder gives the literal "true" or "false".
        builder.appendQueryParameter("logged_in", TextHelpers.newBuilderWith("").append(abstractAccount.isLoggedIn()).toString());
        builder.appendQueryParameter("user_agent", UserAgentInterceptor.createDefaultUserAgent());
        builder.appendQueryParameter("oem_user_agent", PromoManager.getInstance(context).getOemUserAgent());
        String urlString = builder.toString();
        logger.debug("constructRefreshRequest - target url = " + urlString, null);
        // An auth token is attached only for a logged-in account; otherwise null is passed.
        // Accept-Language then carries the current locale string.
        okhttp3.Request.Builder requestBuilder = EInkGlHelper.buildAuthRequest(urlString, abstractAccount.isLoggedIn() ? abstractAccount.getSessionInfo().getAuthToken() : null);
        requestBuilder.addHeader("Accept-Language", LocaleUtil.getLocale().toString());
        return requestBuilder;
    }

    /**
     * Applies the server's settings before anything is displayed. Because the allow-to-run flag is
     * written before allowedToRun is read, a single response can switch the engine off for itself
     * and for every later refresh.
     */
    static void handleOEMResponse(OEMEngine engine, OEMResponse oemResponse) {
        // An unparsed response changes nothing: the previous settings and any cached response stay
        // as they were.
        if (!oemResponse.isParsed()) {
            logger.warn("handleOEMResponse - oemResponse.responseOk() returned false; aborting", null);
        } else {
            // The clock ignores rates below 1 minute and unchanged rates, so only a new positive
            // value is stored.
            OEMEngineClock.getInstance().setNewRefreshRate(oemResponse.getRefreshRate());
            OEMEngineState.setBlockOriginalPromoActivation(oemResponse.shouldSkipOem());
            OEMEngineState.setBlockNativeOnboarding(oemResponse.shouldSkipOnboarding());
            OEMEngineState.setAllowOEMEngineToRun(oemResponse.isAllowToRun());
            if (!engine.allowedToRun()) {
                logger.error("handleOEMResponse - allowedToRun() returned false; aborting", null);
                return;
            }
            String assetFile;
            // With the test pref on, the server HTML is replaced by a bundled asset chosen by the
            // current login state.
            if (AppPrefs.TestPrefs.useTestHtmlOemEngine.isEnabled()) {
                if (AppLocator.accountManager().getAccount().isLoggedIn()) {
                    assetFile = "test_oem_engine_logged_in.html";
                } else {
                    assetFile = "test_oem_engine_logged_out.html";
                }
                oemResponse.overrideHtml(InterfacerRegistry.readAssetFile(assetFile));
                oemResponse.setRandomMessageId();
            }
            // In every branch below, the older unshown response is either replaced or dropped.
            if (engine.oemResponse != null) {
                logger.warn("handleOEMResponse - we already had a valid OEM message that we did not show; overwriting it", null);
            }
            // Three cases. If the HTML can be shown, the response is cached and offered to
            // listeners. If it cannot and the HTML is empty, the cache is cleared. Otherwise the
            // response is kept, so a later showMostRecentOEMResponse or refresh can test
            // okToShowHtml again.
            synchronized (engine) {
                if (oemResponse.okToShowHtml()) {
                    logger.debug("handleOEMResponse - okToShowHTML returned true", null);
                    engine.oemResponse = oemResponse;
                    engine.attemptToShowOEMResponse();
                } else if (TextUtils.isEmpty(oemResponse.getHtml())) {
                    logger.debug("handleOEMResponse - okToShowHTML returned false and HTML is empty so not keeping the response in memory", null);
                    engine.oemResponse = null;
                } else {
                    logger.debug("handleOEMResponse - okToShowHTML returned false and HTML is not empty so not attempting to show message right now", null);
                    engine.oemResponse = oemResponse;
                }
            }
        }
    }

    /**
     * Logs the constructor breadcrumb only on the call that creates the instance.
     */
    public static synchronized OEMEngine getInstance() {
        OEMEngine oEMEngine;
        synchronized (OEMEngine.class) {
            if (instance == null) {
                instance = new OEMEngine();
                BreadcrumbLog.logOemEngine("constructor");
            }
            oEMEngine = instance;
        }
        return oEMEngine;
    }

    /**
     * Returns true only when a logged-out refresh would pass the same checks that refresh applies
     * before a request: the preconditions, no account logged in, and the clock permitting a
     * refresh.
     */
    public boolean shouldExtendLoadingForLanding(Context context) {
        if (AppLocator.features().isCallerLoggingEnabled()) {
            TextHelpers.logAppendedCallers(3, TextHelpers.newBuilderWith("shouldExtendLoadingForLanding - called from: "), logger, null);
        }
        if (!checkPreconditions("shouldExtendLoadingForLanding", context)) {
            logger.debug("shouldExtendLoadingForLanding - all refresh preconditions did not pass; returning false", null);
            return false;
        } else if (AppLocator.accountManager().isAnyAccountLoggedIn()) {
            logger.debug("shouldExtendLoadingForLanding - someone is logged in; returning false", null);
            return false;
        } else if (OEMEngineClock.getInstance().allowedToRefresh()) {
            return true;
        } else {
            logger.debug("shouldExtendLoadingForLanding - OEMEngineClock says we cannot refresh; aborting", null);
            return false;
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, logging it under methodName.
     * Failure points, in order: engine disabled, data usage not agreed, null context, no network,
     * and two or more accounts.
     */
    private boolean checkPreconditions(@NonNull String methodName, @Nullable Context context) {
        if (!allowedToRun()) {
            TextHelpers.logConcatDetail(methodName, " - allowedToRun() returned false; returning false", logger, null);
            return false;
        } else if (ErrorReporter.shouldBlockDataUsage()) {
            logger.warn(methodName + " - user hasn't agreed to data usage yet; returning false", null);
            return false;
        } else if (context == null) {
            TextHelpers.logConcatDetail(methodName, " - activity is null; returning false", logger, null);
            return false;
        } else if (DeviceHelper.isNetworkUnreachable(context)) {
            TextHelpers.logConcatError(methodName, " - network is unreachable; returning false", logger, null);
            return false;
        } else if (!(AppLocator.accountManager().getAccountCount() < 2)) {
            TextHelpers.logConcatError(methodName, " - not more than one account allowed; returning false", logger, null);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the persisted flag, which defaults to true until a parsed response writes it.
     */
    private boolean allowedToRun() {
        if (OEMEngineState.isAllowedToRun()) {
            return true;
        }
        logger.debug("allowedToRun - allowOEMEngineToRun() returned false; returning false", null);
        return false;
    }

    /**
     * Launches the cached response only when it exists and okToShowHtml is true, no message is
     * currently showing, and there are fewer than two accounts. It returns true only when the
     * activity was started; any exception is logged and gives false.
     */
    public synchronized boolean showMostRecentOEMResponse(@NonNull Context context, @NonNull String callerDetails) {
        boolean responseOk;
        boolean show = false;
        logger.debug("showMostRecentOEMResponse - called from caller = " + callerDetails, null);
        try {
            String str;
            StringBuilder append;
            boolean showingMessage;
            if (this.oemResponse == null || !this.oemResponse.okToShowHtml()) {
                responseOk = false;
            } else {
                responseOk = true;
            }
            TaggedLogger taggedLogger = logger;
            str = "showMostRecentOEMResponse - responseOk = ";
            append = new StringBuilder().append(str).append(responseOk).append("; mIsShowingMessage = ");
            if (this.messageShowing) {
                showingMessage = true;
            } else {
                showingMessage = false;
            }
            taggedLogger.debug(append.append(showingMessage).toString(), null);
            // With the double negation removed: show when responseOk is true, no message is
            // showing, and the account count is below 2.
            if (!(!responseOk || this.messageShowing || AppLocator.accountManager().getAccountCount() >= 2)) {
                show = true;
            }
            if (show) {
                logger.debug("showMostRecentOEMResponse - going to show OEMREsponse in a OEMEngineMessageActivity", null);
                context.startActivity(OEMEngineMessageActivity.createIntent(context, this.oemResponse));
                // Cleared after launch so the same response cannot start a second activity; the
                // activity gets it through the intent.
                this.oemResponse = null;
                return true;
            }
            logger.debug("showMostRecentOEMResponse - skipping showing a message this time", null);
            return false;
        } catch (Exception e) {
            logger.error("showMostRecentOEMResponse - exception thrown: ", e);
            return false;
        }
    }

    /**
     * Called while the engine's lock is held, from handleOEMResponse and from the cached-response
     * shortcut in refresh. It stops at the first listener whose refreshDone returns true. It
     * leaves oemResponse in place, so a later showMostRecentOEMResponse can still launch it.
     */
    private void attemptToShowOEMResponse() {
        if (this.oemResponse != null) {
            boolean callbackDoneHappened = false;
            TaggedLogger taggedLogger = logger;
            TextHelpers.logAppendedBoolean(TextHelpers.newBuilderWith("attemptToShowOEMResponse - interface list is empty = "), super.isInterfacerListEmpty(), taggedLogger, null);
            List<OEMEngineInterface> interfacerList = getInterfacers();
            // The most recently registered interfacer gets the first chance to handle the response
            Collections.reverse(interfacerList);
            // getInterfacers must return an ArrayList here, otherwise this cast throws
            // ClassCastException.
            Iterator it = ((ArrayList) interfacerList).iterator();
            while (it.hasNext()) {
                try {
                    if (((OEMEngineInterface) it.next()).refreshDone()) {
                        callbackDoneHappened = true;
                        break;
                    }
                } catch (Exception e) {
                    // A throwing listener does not stop the loop; the next listener is tried. The
                    // failure is tracked with the message id as the action, for example id "abc"
                    // gives "abc_error".
                    logger.error("attemptToShowOEMResponse - exception thrown calling refreshDone on OEMEngineInterface: ", e);
                    trackEvent(this.oemResponse.getMessageId(), "_error");
                }
            }
            if (callbackDoneHappened) {
                logger.debug("attemptToShowOEMResponse - OEM response was handled", null);
            } else {
                logger.error("attemptToShowOEMResponse - OEM response was NOT handled!", null);
            }
        } else {
            logger.error("attemptToShowOEMResponse - mOEMResponse is null; aborting", null);
        }
    }

    /**
     * Resets the clock's lastRefresh to -1 so the next allowedToRefresh returns true. It then
     * deletes both pref files, which removes the stored refresh rate, shown message ids and all
     * three flags. The clock's in-memory refresh rate keeps its current value.
     */
    public void wipeOEMEngineState() {
        logger.debug("wipeOEMEngineState - called", null);
        OEMEngineClock.getInstance().resetTimeLastRefreshed("wipeOEMEngineState");
        this.oemResponse = null;
        Prefs.clearPrefs(Evernote.getAppContext(), "OEMEngineClock");
        Prefs.clearPrefs(Evernote.getAppContext(), "OEMEngineStateFile");
    }

    /**
     * Reads the persisted BlockOriginalPromoActivation flag, which is false until a parsed
     * response sets it.
     */
    public boolean isNativePromoBlocked() {
        boolean doBlock = OEMEngineState.isOriginalPromoBlocked();
        if (AppLocator.features().isDebugLoggingEnabled()) {
            TextHelpers.logConcatBoolean("blockNativePromoActivation - returning ", doBlock, logger, null);
        }
        return doBlock;
    }

    /**
     * Nothing runs until the Single is subscribed. The work then runs on the io scheduler and
     * emits true only when a response arrives with a 2xx status. The body is never parsed, and
     * this path neither checks the preconditions nor touches the clock.
     */
    public Single<Boolean> checkForMessages(final Context context) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                long requestStartTime = System.currentTimeMillis();
                try {
                    // The test delay applies only when debug logging is on, no account is logged
                    // in and the pref is above 0.
                    if (AppLocator.features().isDebugLoggingEnabled() && !AppLocator.accountManager().isAnyAccountLoggedIn()
                            && AppPrefs.TestPrefs.checkMessagesDelay.intValue(0) > 0) {
                        OEMEngine.logger.warn("checkForMessages - sleeping = " + AppPrefs.TestPrefs.checkMessagesDelay.intValue(0), null);
                        Thread.sleep(AppPrefs.TestPrefs.checkMessagesDelay.intValue(0));
                    }
                    okhttp3.Request.Builder requestBuilder = OEMEngine.buildRefreshRequest(OEMEngine.this, context, null, true);
                    if (AppLocator.features().isDebugLoggingEnabled()) {
                        OEMEngine.logger.debug("checkForMessages - url = " + requestBuilder.build().toString(), null);
                    }
                    okhttp3.Response response = AppLocator.httpClient().newCall(requestBuilder.build()).execute();
                    boolean hasMessages = response != null && response.isSuccessful();
                    // Closed straight after the status is read, because only success matters here.
                    okhttp3.internal.Util.closeQuietly(response);
                    OEMEngine.logger.debug("checkForMessages - hasMessages = " + hasMessages, null);
                    e.onSuccess(Boolean.valueOf(hasMessages));
                } catch (Throwable th) {
                    // tryOnError does not throw if the subscriber has already gone, and the
                    // onErrorReturn below turns any error into false.
                    e.tryOnError(th);
                } finally {
                    OEMEngine.logger.debug("checkForMessages - entire call took = " + (System.currentTimeMillis() - requestStartTime), null);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturn(new io.reactivex.functions.Function<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable e) throws Exception {
                OEMEngine.logger.error("checkForMessages - exception thrown: ", e);
                return Boolean.valueOf(false);
            }
        });
    }

    /**
     * Emits true only when a request got a 2xx response and OEMResponse was built and handled
     * without throwing. Each early exit emits false at once. isUserRequest bypasses only the clock
     * check, not the preconditions or the cached-response shortcut.
     */
    public synchronized Single<Boolean> refresh(final Context context, final String messageId, boolean isUserRequest) {
        if (AppLocator.features().isCallerLoggingEnabled()) {
            logger.debug("refresh - called with message = " + messageId + "; from: " + ErrorReporter.getStackTraceString(3), null);
        }
        if (!checkPreconditions("shouldExtendLoadingForLanding", context)) {
            logger.debug("shouldExtendLoadingForLanding - all refresh preconditions did not pass; aborting", null);
            return Single.just(Boolean.valueOf(false));
        }
        // If a showable response is already cached, it is offered to listeners again and no
        // request is made; the caller still gets false.
        if (this.oemResponse != null && this.oemResponse.okToShowHtml()) {
            logger.debug("refresh - the cached mOEMResponse is okay to show so shortcutting to showing that now", null);
            attemptToShowOEMResponse();
            return Single.just(Boolean.valueOf(false));
        }
        if (!OEMEngineClock.getInstance().allowedToRefresh()) {
            if (!isUserRequest) {
                logger.debug("refresh - OEMEngineClock says we cannot refresh; aborting", null);
                return Single.just(Boolean.valueOf(false));
            }
            logger.warn("refresh - OEMEngineClock says we cannot refresh but ignoreOEMChecks param is true; continuing", null);
        }
        // A refresh already in flight is shared rather than repeated, so its messageId wins over
        // the one passed now.
        if (this.refreshObservable == null) {
            logger.debug("refresh - called", null);
            BreadcrumbLog.logOemEngine("startRefresh");
            this.refreshObservable = Single.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean isNewMessageAvailable;
                    long requestStartTime = System.currentTimeMillis();
                    try {
                        if (AppLocator.features().isDebugLoggingEnabled() && !AppLocator.accountManager().isAnyAccountLoggedIn()
                                && AppPrefs.TestPrefs.refreshDelay.intValue(0) > 0) {
                            OEMEngine.logger.warn("refresh - sleeping = " + AppPrefs.TestPrefs.refreshDelay.intValue(0), null);
                            Thread.sleep(AppPrefs.TestPrefs.refreshDelay.intValue(0));
                        }
                        // false asks for the full message rather than the check_has_messages
                        // variant.
                        okhttp3.Request.Builder requestBuilder = OEMEngine.buildRefreshRequest(OEMEngine.this, context, messageId, false);
                        if (AppLocator.features().isDebugLoggingEnabled()) {
                            OEMEngine.logger.debug("refresh - url = " + requestBuilder.build().toString(), null);
                        }
                        okhttp3.Response response = AppLocator.httpClient().newCall(requestBuilder.build()).execute();
                        // A non-2xx or missing response gives false, but the finally block below
                        // still updates the clock.
                        if (response == null || !response.isSuccessful()) {
                            OEMEngine.logger.warn("refresh - response is null or not successful; aborting", null);
                            okhttp3.internal.Util.closeQuietly(response);
                            isNewMessageAvailable = false;
                        } else {
                            try {
                                OEMResponse oemResponse = new OEMResponse(response);
                                OEMEngine.handleOEMResponse(OEMEngine.this, oemResponse);
                            } finally {
                                okhttp3.internal.Util.closeQuietly(response);
                            }
                            // True means a response was received and passed on, even if
                            // handleOEMResponse then discarded it as unparsed or disabled.
                            isNewMessageAvailable = true;
                        }
                    } catch (Exception e) {
                        OEMEngine.logger.error("refresh - exception thrown: ", e);
                        isNewMessageAvailable = false;
                    } finally {
                        OEMEngine.logger.debug("refresh - entire call took = " + (System.currentTimeMillis() - requestStartTime), null);
                        BreadcrumbLog.logOemEngine("finallyRefresh");
                        // Because the stamp is written in finally, failed and successful requests
                        // both start a new wait period.
                        OEMEngineClock.getInstance().updateLastRefreshed();
                    }
                    return Boolean.valueOf(isNewMessageAvailable);
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturnItem(Boolean.valueOf(false)).cache().doOnEvent(new io.reactivex.functions.BiConsumer<Boolean, Throwable>() {
                @Override
                public void accept(Boolean aBoolean, Throwable throwable) throws Exception {
                    // Once the refresh finishes, the next call starts a new one
                    OEMEngine.this.refreshObservable = null;
                }
            });
        } else {
            // The Single already stored is returned, so this caller receives the in-flight result.
            logger.debug("refresh - already refreshing; aborting", null);
        }
        return this.refreshObservable;
    }

    /**
     * Drops the cached response when it no longer fits the given logged-in or logged-out state;
     * otherwise the cache stays.
     */
    public void cleanUpCachedResponses(boolean shouldBeCleaningForLoggedInUser) {
        if (this.oemResponse == null) {
            logger.debug("cleanUpCachedResponses - no cached OEMResponse; aborting", null);
        } else if (this.oemResponse.isMessageApplicableForUserAuthState(shouldBeCleaningForLoggedInUser)) {
            logger.debug("cleanUpCachedResponses - no cleaning needed", null);
        } else {
            logger.debug("cleanUpCachedResponses - message no longer valid for auth state; clearning mOEMResponse", null);
            this.oemResponse = null;
        }
    }

    /**
     * True even when the cached response is not showable right now.
     */
    public boolean hasCachedResponse() {
        return this.oemResponse != null;
    }

    /**
     * Only isShowing=true records the id as shown; setting it to false clears the flag but leaves
     * the id recorded.
     */
    synchronized void setMessageShowing(String messageId, boolean isShowing) {
        if (debugMode) {
            logger.debug("setMessageShowing - messageId = " + messageId + "; showingMessage = " + isShowing, null);
        }
        this.messageShowing = isShowing;
        if (isShowing) {
            OEMEngineState.markMessageShown(messageId);
        }
    }

    /**
     * The category depends on whether any account is logged in, and action and label are joined
     * into one event value, for example "abc" and "_error" give "abc_error".
     */
    void trackEvent(@NonNull String action, @NonNull String label) {
        String category;
        if (AppLocator.accountManager().isAnyAccountLoggedIn()) {
            category = "and_oem_fle";
        } else {
            category = "and_oem_reg";
        }
        EventTracker2.trackEvent("app_communication", category, action + label);
    }

    /**
     * Listeners added here are the ones attemptToShowOEMResponse offers each showable response to.
     */
    public void registerInterfacer(String key, OEMEngineInterface interfacer) {
        TextHelpers.logConcatError("registerInterfacer - called with key = ", key, logger, null);
        super.addInterfacer(key, interfacer);
    }

    /**
     * Removes the listener stored under the same key used in registerInterfacer.
     */
    public void deregisterInterfacer(String key) {
        TextHelpers.logConcatError("deregisterInterfacer - called with key = ", key, logger, null);
        super.removeInterfacer(key);
    }

    /**
     * refreshDone returns true when the listener handled the response, which stops the search for
     * further listeners.
     */
    public interface OEMEngineInterface extends InterfacerRegistry.Listener {
        boolean refreshDone();
    }
}

/*
 * Runs a messaging engine as a JavaScript page inside an off-screen WebView and relays calls and
 * messages between that page and the app. Initialization starts from initialize, or lazily through
 * ensureInitialized when an activity is passed, waits on a background thread, then builds the
 * WebView through mainHandler; only after the page finishes loading is an InitializeRequest sent
 * through a PlacementClient that writes Thrift binary messages into the WebView. Most outgoing
 * calls (visibility, user actions, server responses, placement requests) check initialization
 * first and only log exceptions. Incoming show and dismiss requests go to the registered handlers
 * in reverse of the order getHandlers returns, until one accepts. shutdown detaches and destroys
 * the WebView on the main thread and clears the client, so the next use builds a fresh one.
 */
package com.evernote.engine.comm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.deeplink.HandlerRegistry;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messaging.args.PlacementClient;
import com.evernote.inappmessage.ClientType;
import com.evernote.inappmessage.Config;
import com.evernote.inappmessage.DebugParams;
import com.evernote.inappmessage.InAppMessage;
import com.evernote.inappmessage.InitializeRequest;
import com.evernote.inappmessage.MessageContent;
import com.evernote.inappmessage.MessageResponse;
import com.evernote.inappmessage.Placement;
import com.evernote.inappmessage.Priority;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.ui.WebViewRenderClient;
import com.evernote.util.ErrorReporter;
import com.evernote.util.AppLocator;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UrlUtils;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts the comm engine in a hidden {@link WebView} and dispatches the messages it wants to show to the
 * registered {@link CommEngineMessageHandler}s.
 */
public class CommEngine extends HandlerRegistry<CommEngineMessageHandler> implements CommEngineMessageHandler {

    /**
     * Holds the last response built by createAndPushTestMessage; it is assigned before that
     * method's initialization check, so it is set even when the method returns false.
     */
    public static MessageResponse testMessage;

    protected static final TaggedLogger logger = TaggedLogger.forClass(CommEngine.class);

    /**
     * Created lazily by getInstance.
     */
    private static CommEngine sInstance;

    /**
     * Sent as the supported placements in every InitializeRequest; Arrays.asList gives a
     * fixed-size list, so it cannot be added to or removed from.
     */
    protected static final List<Placement> sSupportedPlacements = Arrays.asList(Placement.FULLSCREEN,
            Placement.BANNER,
            Placement.CARD);

    /**
     * Synchronized so that two threads making the first call at the same time still get a single
     * shared instance.
     */
    public static synchronized CommEngine getInstance() {
        if (sInstance == null)
            sInstance = new CommEngine();
        return sInstance;
    }

    /**
     * Volatile because it is assigned on the main handler in internalInitialize and cleared in
     * shutdown, while other threads read it; the keyword makes each write visible to those
     * threads.
     */
    protected volatile WebView webView;
    /**
     * Registered with the page under the name "commsEngine"; getClientHandler reads the message
     * bridge from it.
     */
    protected CommEngineJavascriptBridge javascriptBridge;
    /**
     * Guarded by its own monitor in setActivePlacements.
     */
    protected final Set<Placement> activePlacements = new HashSet<Placement>();

    /**
     * Read from a test preference and forwarded into the debug parameters of the
     * InitializeRequest.
     */
    public static boolean isAlwaysProcessServerResponse() {
        return AppPrefs.TestPrefs.allowInjectTestContentCommEngine.value();
    }

    /**
     * Built lazily by getCommEngineClient over the current webView and set back to null by
     * shutdown.
     */
    protected PlacementClient commEngineClient;

    /**
     * Starts initialization if it was never requested and an activity is available.
     *
     * @param activity An optional activity used to trigger initialization
     * @return True if the CommEngine is initialized and {@link PlacementClient} can be called.
     */
    private boolean ensureInitialized(@Nullable Activity activity) {
        // A non-null activity starts initialization only when none was ever requested and none is
        // in progress; passing null only reports state. Because initialization is asynchronous,
        // the call that starts it still returns false, since initialized is set later in
        // onPageFinished.
        if (!initializeCalled && activity != null && !initializing.get()) {
            logger.debug("commEngineInitialized - mInitializeCalled is false; calling initialize now", null);
            initialize(activity);
        }
        // Once internalInitialize has thrown, this flag makes the method return false whatever
        // initialized says; nothing here clears it.
        if (errorInitializing) {
            logger.debug("commEngineInitialized - mErrorInitializing is true; returning false", null);
            return false;
        }
        return initialized;
    }

    /**
     * @return The client handler of the javascript bridge, or null if not yet initialised
     */
    @Nullable
    private CommMessageBridge getClientHandler() {
        return getClientHandler(null);
    }

    /**
     * @param activity An optional activity used to trigger initialization
     * @return The client handler of the javascript bridge, or null if not yet initialised
     */
    @Nullable
    private CommMessageBridge getClientHandler(@Nullable Activity activity) {
        if (!ensureInitialized(activity)) {
            logger.warn("getClientHandler - commEngineInitialized returned false; returning null", null);
            return null;
        }
        // Read into a local so the null check and the use below see the same bridge even if the
        // field is replaced.
        CommEngineJavascriptBridge bridge = javascriptBridge;
        if (bridge == null) {
            logger.warn("getClientHandler - mCommEngineJavascriptBridge is null; returning null", null);
            return null;
        }
        return bridge.getCommEngineClientHandler();
    }

    /**
     * Starts initialization of the comm engine on a background thread after a short delay.
     * Initialization runs only once at a time and only for a logged in account.
     */
    public void initialize(Context callerContext) {
        logger.debug("initialize - called", null);
        // An Activity is swapped for the application context so the WebView built later is not
        // tied to that activity's lifetime; other contexts are used as given.
        final Context context = (callerContext instanceof Activity) ? Evernote.getAppContext() : callerContext;
        if (context == null) {
            logger.warn("initialize - context is null; aborting!", null);
            return;
        }
        final AppAccountInfo accountInfo = AppLocator.accountManager().getAccount().getAccountInfo();
        if (accountInfo == null) {
            logger.warn("initialize - accountInfo is null (probably not logged in yet); aborting!", null);
            return;
        }
        if (initialized) {
            logger.warn("initialize - already initialized; aborting!", null);
            return;
        }
        // getAndSet claims the in-progress flag atomically, so only one caller gets past this
        // point. Every later path that gives up must set the flag back to false, as the next check
        // and the thread below do.
        if (initializing.getAndSet(true)) {
            logger.warn("initialize - initialization already in progress; aborting!", null);
            return;
        }
        if (!accountInfo.hasCommEngineUrl()) {
            logger.debug("initialize - isCommEngineUrlSet() returned false; aborting", null);
            initializing.set(false);
            return;
        }
        // Set before the thread starts so ensureInitialized does not start a second run. It is
        // reset only when the user turns out to be logged out after the wait, which allows a later
        // retry.
        initializeCalled = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A 3.5 second delay before any engine work. If the sleep is interrupted, that
                    // is logged and the run continues.
                    Thread.sleep(3500L);
                } catch (Exception e) {
                    logger.error("initialize - exception thrown while sleeping thread: ", e);
                }
                // When the test gate refuses, initializeCalled stays true, so ensureInitialized
                // will not retry on its own, unlike the logged-out case below.
                if (!EngineControllerTest.enginesAllowedToInitialize()) {
                    logger.debug("initialize - EngineControllerTest does not allow initialization; aborting", null);
                    initializing.set(false);
                    return;
                }
                if (!AppLocator.accountManager().isLoggedIn()) {
                    logger.debug("initialize - no user currently logged in; aborting", null);
                    initializing.set(false);
                    initializeCalled = false;
                    return;
                }

                // WebView objects must be created and used on the UI thread, so the actual setup
                // is posted to mainHandler. The in-progress flag is cleared there, after success
                // or failure.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            internalInitialize(context);
                        } catch (Throwable t) {
                            logger.error("internalInitialize - throwable thrown initializing: ", t);
                            errorInitializing = true;
                        }
                        // This only ends the start-up phase; initialized becomes true later, when
                        // onPageFinished has sent the InitializeRequest without error.
                        initializing.set(false);
                    }
                });
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void internalInitialize(final Context context) throws Exception {
        // Builds the WebView, its clients and the JavaScript bridge, then loads the bundled page.
        // Readiness is reported asynchronously through onPageFinished below.
        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the console message as handled by this client.
                logger.debug("onConsoleMessage - consoleMessage = " + consoleMessage.message() + "; from line = " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), null);
                return true;
            }
        });

        // Resolved now, while the context is at hand, and captured for use in onPageFinished.
        final String uiLanguage = context.getResources().getString(R.string.ui_language);
        WebViewClient webViewClient = new WebViewRenderClient() {
            @Override
            protected boolean onRenderCrashed() {
                // A crashed or killed renderer makes the WebView unusable, so the whole engine is
                // shut down and initialize runs again with its usual delay.
                super.onRenderCrashed();
                shutdown();
                initialize(context);
                return true;
            }

            @Override
            protected boolean onRenderKilled() {
                super.onRenderKilled();
                shutdown();
                initialize(context);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                logger.debug("onPageFinished - url = " + url, null);
                try {
                    InitializeRequest initializeRequest = new InitializeRequest();

                    initializeRequest.setClientType(ClientType.ANDROID_NEW);
                    initializeRequest.setSupportedPlacements(sSupportedPlacements);
                    initializeRequest.setSavedState(CommEngineState.getState());
                    initializeRequest.setLocale(LocaleUtil.getLocale().toString());
                    initializeRequest.setUiLanguage(uiLanguage);
                    initializeRequest.setNativeClientVersion(1);

                    // Debug parameters turn on every logging flag and frequent syncs, and pass
                    // along the test preference for always processing server responses.
                    if (AppLocator.features().isDebugParamsEnabled()) {
                        initializeRequest.setDebugParams(new DebugParams());
                        initializeRequest.getDebugParams().setApiLogging(true);
                        initializeRequest.getDebugParams().setDataLogging(true);
                        initializeRequest.getDebugParams().setStateLogging(true);
                        initializeRequest.getDebugParams().setSyncLogging(true);
                        initializeRequest.getDebugParams().setFrequentSyncs(true);
                        initializeRequest.getDebugParams().setAlwaysProcessServerResponse(CommEngine.isAlwaysProcessServerResponse());
                        logger.debug("onPageFinished - request = " + initializeRequest.toString(), null);
                    }

                    // The first call here creates the PlacementClient over the webView that has
                    // just loaded.
                    getCommEngineClient().initialize(initializeRequest);
                    initialized = true;
                } catch (Exception exception) {
                    logger.error("onPageFinished - exception thrown initializing comm engine:  ", exception);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView perform every navigation itself.
                return false;
            }
        };

        webView.setWebViewClient(webViewClient);

        // setWebContentsDebuggingEnabled is a KitKat API, which is why this method is marked with
        // TargetApi.
        if (debugMode) {
            ErrorReporter.canUseNativeHandler();
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The bridge receives this instance so that calls from the page reach the engine. The name
        // "commsEngine" must match the one removed in shutdown.
        javascriptBridge = new CommEngineJavascriptBridge(this);
        webView.addJavascriptInterface(javascriptBridge, "commsEngine");
        // Passing true also clears cached files on disk, so the bundled page and its resources
        // load fresh.
        webView.clearCache(true);

        Evernote.isPublicBuild();
        if (debugMode)
            logger.debug("internalInitialize - loading bundled CommEngine", null);
        webView.loadUrl("file:///android_asset/comm_engine.html");
    }

    public boolean isShowingPlacement(@Nullable Placement p) {
        if (p == null) {
            logger.warn("isShowingPlacement - placement is null; returning false", null);
            return false;
        }
        CommMessageBridge commEngineClientHandler = getClientHandler();
        if (commEngineClientHandler == null) {
            logger.warn("isShowingPlacement - commEngineClientHandler is null; returning false", null);
            return false;
        }
        // showingPlacements lives on the bridge and tracks what is on screen; while the engine is
        // not initialized, every placement reports as not showing.
        return commEngineClientHandler.showingPlacements.contains(p);
    }

    /**
     * Consumes a back press only while a FULLSCREEN placement is showing. After a local dismissal
     * it returns true even if the engine could not be told or is not initialized; it returns false
     * only when nothing is showing or the dismissal itself throws.
     */
    public boolean dismissFullscreenOnBack() {
        final CommMessageBridge commMessageBridge = getClientHandler();
        if (commMessageBridge == null || !commMessageBridge.showingPlacements.contains(Placement.FULLSCREEN)) {
            return false;
        }

        try {
            // The message is dismissed locally first; the engine is notified only afterwards, so a
            // failure in that notification does not keep the message on screen.
            commMessageBridge.dismissMessage(Placement.FULLSCREEN);
            CommEngine commEngine = commMessageBridge.commEngine;
            logger.debug("placementWasDismissed - called", null);
            if (!commEngine.isCommEngineInitialized()) {
                logger.warn("placementWasDismissed - commEngineInitialized returned false; aborting!", null);
            } else {
                try {
                    commEngine.getCommEngineClient().placementWasDismissed(Placement.FULLSCREEN);
                } catch (Exception e) {
                    logger.error("placementWasDismissed - exception thrown:  ", e);
                }
            }
            return true;
        } catch (Exception e) {
            CommMessageBridge.logger.warn("onBackPressed - exception thrown: ", e);
        }

        return false;
    }

    /**
     * Call this API to let comm engine know that the client is in the right position on the screen and ready to show the placement.
     */
    public void onPlacementVisible(Placement placement) {
        logger.debug("placementIsVisible - called", null);
        if (!isCommEngineInitialized()) {
            logger.warn("placementIsVisible - commEngineInitialized returned false; aborting!", null);
            return;
        }
        try {
            getCommEngineClient().placementIsVisible(placement);
        } catch (Exception e) {
            logger.error("placementIsVisible - exception thrown:  ", e);
        }
    }

    /**
     * Call this API to let comm engine know that the client is NOT in a right position on the screen and not ready to
     * show the placement.
     *
     * @param placement An {@link Placement} that isn't visible anymore
     */
    public void onPlacementNotVisible(Placement placement) {
        logger.debug("placementWillNotBeVisible - called", null);
        if (!isCommEngineInitialized()) {
            logger.warn("placementWillNotBeVisible - commEngineInitialized returned false; aborting!", null);
            return;
        }
        try {
            getCommEngineClient().placementWillNotBeVisible(placement);
        } catch (Exception e) {
            logger.error("placementWillNotBeVisible - exception thrown:  ", e);
        }
    }

    @Nullable
    /** A message URI that test builds load from the app's assets (see TestAssets). */
    public boolean isAutomationURI(String uri) {
        return com.evernote.automation.TestAssets.isAssetUri(uri);
    }

    /**
     * Takes the userAction query parameter out of a message URL and reports it to the engine. For
     * a url ending in ?userAction=close, the engine receives userAction(placement, "close"), and
     * the url returned no longer carries that parameter. Without the parameter, or on any
     * exception, the url is returned unchanged.
     */
    public String preprocessUrl(Placement placement, String url) {
        if (!isCommEngineInitialized()) {
            logger.warn("preprocessUrl - commEngineInitialized returned false; returning original url passed", null);
            return url;
        }
        if (TextUtils.isEmpty(url)) {
            logger.warn("preprocessUrl - url is null or 0-length; returning the original (empty) url passed", null);
            return url;
        }
        logger.debug("preprocessUrl - called", null);
        try {
            // The cast expects UrlUtils to return a LinkedHashMap. A ClassCastException is caught
            // below, like any other, and the url comes back unmodified.
            LinkedHashMap<String, String> queryParams = (LinkedHashMap<String, String>) UrlUtils.getQueryParams(url);
            String userAction = queryParams.get("userAction");
            if (!TextUtils.isEmpty(userAction)) {
                if (debugMode)
                    logger.debug("preprocessUrl - userAction = " + userAction + "; placement = " + placement + "; url = " + url, null);
                getCommEngineClient().userAction(placement, userAction);

                // Remove the userAction query param after it was passed to comm engine.
                url = UrlUtils.removeQueryParamsFromUrl(url, "userAction");
            }
        } catch (Exception e) {
            logger.error("preprocessUrl - exception thrown:  ", e);
        }
        return url;
    }

    /**
     * Call this method whenever your application receives server response messages.
     */
    public void processServerResponse(final MessageResponse messageResponse) {
        logger.debug("processServerResponse - called", null);
        if (!isCommEngineInitialized()) {
            logger.warn("processServerResponse - commEngineInitialized returned false; aborting!", null);
            return;
        }
        try {
            getCommEngineClient().processServerResponse(messageResponse);
        } catch (Exception exception) {
            logger.error("processServerResponse - exception thrown processing messages:  ", exception);
        }
    }

    /**
     * A finished load here triggers onPageFinished, which sends a new InitializeRequest.
     */
    public void loadCommEngineUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Asks comm engine, through {@link PlacementClient#requestPlacement(Placement)}, for each of the given placements.
     * A call to this should be considered a request only.
     *
     * To check if a placement is showing, see {@link CommEngine#isShowingPlacement(Placement)}.
     */
    public void requestPlacements(@NonNull Set<Placement> placements, @Nullable Activity activity) {
        // A non-null activity may start initialization; on that first call the method still
        // returns here, because initialization completes later.
        if (!ensureInitialized(activity)) {
            logger.warn("requestPlacement - commEngineInitialized returned false; aborting!", null);
            return;
        }
        logger.debug("requestPlacement - called", null);
        try {
            // One try surrounds the whole loop, so an exception on one placement skips all the
            // placements after it.
            for (Placement placement : placements)
                getCommEngineClient().requestPlacement(placement);
        } catch (Exception exception) {
            logger.error("requestPlacement - exception thrown:  ", exception);
        }
    }

    @Override
    protected TaggedLogger getLogger() {
        return logger;
    }

    @Override
    public boolean dismissMessage(Placement p) {
        logger.debug("dismissMessage - called for placement = " + p, null);
        if (!isCommEngineInitialized()) {
            logger.warn("dismissMessage - commEngineInitialized returned false; returning false", null);
            return false;
        }
        // The list is cast to ArrayList and reversed, so handlers are tried from the end of
        // getHandlers' order, and the first one that returns true ends the search.
        ArrayList<CommEngineMessageHandler> handlers = (ArrayList<CommEngineMessageHandler>) getHandlers();
        Collections.reverse(handlers);
        for (CommEngineMessageHandler handler : handlers)
            if (handler.dismissMessage(p))
                return true;
        logger.error("dismissMessage - no interface handled dismissing the message; returning false", null);
        return false;
    }

    @Override
    public boolean shutdown() {
        // The base registry must agree to shut down first; if it refuses, the WebView and flags
        // are left untouched.
        if (!super.shutdown()) {
            logger.error("shutdown - super.shutdown() returned false so aborting shutdown", null);
            return false;
        }

        if (webView != null) {
            // The fields are cleared at once, so other threads see the engine as gone and
            // getCommEngineClient cannot reuse a client bound to the old view. The view itself is
            // torn down later on the main thread.
            final WebView webview = webView;
            webView = null;
            commEngineClient = null;

            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The interface and both clients are removed before about:blank loads, so
                        // that load cannot reach onPageFinished and send another
                        // InitializeRequest; destroy comes last.
                        webview.stopLoading();
                        webview.removeJavascriptInterface("commsEngine");
                        webview.setWebChromeClient(null);
                        webview.setWebViewClient(null);
                        webview.loadUrl("about:blank");
                        webview.destroy();
                    }
                });
            } catch (Exception e) {
                logger.error("shutdown - exception thrown shutting down: ", e);
            }
        } else {
            logger.warn("shutdown - mWebView was already null; skipping shutdown of mWebView", null);
        }

        // Cleared even when there was no WebView, so isCommEngineInitialized reports false
        // afterwards.
        initialized = false;
        return true;
    }

    /**
     * Exposes the base class's register call under this name.
     */
    public void registerHandler(String deepLinkPattern, CommEngineMessageHandler deepLinkHandler) {
        super.register(deepLinkPattern, deepLinkHandler);
    }

    /**
     * After the host of embedded CARD and BANNER messages is destroyed, both are removed from
     * showingPlacements so isShowingPlacement no longer reports them. FULLSCREEN is left as it is.
     */
    public void cleanUpAfterEmbeddedViewParentOnDestroy() {
        logger.warn("cleanUpAfterEmbeddedViewParentOnDestroy - called", null);

        CommMessageBridge handler = getClientHandler();
        if (handler == null)
            return;

        Placement[] placements = new Placement[] { Placement.CARD, Placement.BANNER };
        for (Placement placement : placements) {
            handler.showingPlacements.remove(placement);
        }
    }

    @Override
    public boolean show(Placement placement, String url, Priority priority) {
        logger.debug("show - called for placement = " + placement, null);

        if (!isCommEngineInitialized()) {
            logger.warn("show - commEngineInitialized returned false; returning false", null);
            return false;
        }

        // Handlers are tried in the same reversed order as in dismissMessage. Each attempt is
        // wrapped in pre and post breadcrumbs that record the placement and whether that handler
        // showed it.
        ArrayList<CommEngineMessageHandler> handlers = (ArrayList<CommEngineMessageHandler>) getHandlers();
        Collections.reverse(handlers);
        for (CommEngineMessageHandler handler : handlers) {
            BreadcrumbLog.logCommPre(placement.toString());

            boolean show = handler.show(placement, url, priority);

            BreadcrumbLog.logCommPost(placement.toString(), show);

            if (show)
                return true;
        }

        logger.warn("show - no interface handled showing the message; returning false", null);
        return false;
    }

    /**
     * Removes only the named placement from showingPlacements, so isShowingPlacement reports it as
     * not showing; the exception is only logged.
     */
    public void cleanUpFollowingException(Exception exception, Placement placementToStopWaitingFor) {
        logger.warn("cleanUpFollowingException - called with exception: ", exception);
        CommMessageBridge handler = getClientHandler();
        if (handler == null)
            return;

        handler.showingPlacements.remove(placementToStopWaitingFor);
    }

    /** Keeps the placements that the engine's page reports as available for messages. */
    public void setActivePlacements(List<Placement> placements) {
        synchronized (activePlacements) {
            activePlacements.clear();
            activePlacements.addAll(placements);
        }
    }

    /**
     * Passes null, so this check never starts initialization.
     */
    public boolean isCommEngineInitialized() {
        return ensureInitialized(null);
    }

    /**
     * Builds a one-message response with IMMEDIATE priority for the given placement and template,
     * and a 100 ms cooldown. It is refused on public builds and is always stored in testMessage
     * before being pushed.
     */
    public boolean createAndPushTestMessage(Placement p, String templateUri, @Nullable Activity activity) {
        if (Evernote.isPublicBuild()) {
            logger.warn("createAndPushTestMessage - this method cannot be called on public builds", null);
            return false;
        }

        MessageContent messageContent = new MessageContent();
        messageContent.setTemplateUri(templateUri);

        InAppMessage inAppMessage = new InAppMessage();
        String uuid = Evernote.newUuid();
        inAppMessage.setKey(uuid);
        inAppMessage.setPriority(Priority.IMMEDIATE);
        inAppMessage.setPlacement(p);
        inAppMessage.setContent(messageContent);
        inAppMessage.setOffline(false);
        inAppMessage.setExpires(2000000000000L);

        MessageResponse messageResponse = new MessageResponse();
        messageResponse.addToMessages(inAppMessage);
        Config config = new Config();
        config.setCooldownPeriodMillis(100L);
        messageResponse.setConfig(config);

        testMessage = messageResponse;

        // Checks the shared instance, not this object.
        if (!getInstance().isCommEngineInitialized()) {
            ToastUtils.show("CommEngine is not yet initialized! Queued the test message for next sync.", Toast.LENGTH_LONG);
            return false;
        }

        try {
            // Any exception while pushing the message is only logged; the toast and the true
            // result follow regardless.
            CommMessageBridge clientHandler = getClientHandler(activity);
            clientHandler.commEngine.processServerResponse(messageResponse);
        } catch (Exception e) {
            logger.error("createAndPushTestMessage - exception thrown:  ", e);
        }
        ToastUtils.show("Injected message for placement = " + p.name(), Toast.LENGTH_LONG);
        return true;
    }

    /**
     * Creates the client on first use over whatever webView holds at that moment. Because shutdown
     * clears the client, the next call after a re-initialization binds to the new view.
     */
    protected PlacementClient getCommEngineClient() {
        if (commEngineClient == null) {
            if (debugMode)
                logger.debug("getCommEngineClient - initializing mCommEngineClient", null);
            JsMessageOutputStream outputStream = new JsMessageOutputStream(webView);
            TBinaryProtocol protocol = new TBinaryProtocol(outputStream, false, true);
            commEngineClient = new PlacementClient(protocol);
        }
        return commEngineClient;
    }
}

/*
 * Receives calls from the JS-side comm components and turns them into work for the CommEngine:
 * showing and dismissing placements, fetching HTML, saving state, recording analytics events and
 * syncing messages with the server. Calls arrive on worker threads. Work that touches the display
 * or showingPlacements is posted to the main thread, while network work runs on a background
 * thread or on the RxJava io scheduler, with sync results delivered back on the main thread. show
 * adds a placement to the set only after a successful display, and dismissMessage forwards a
 * dismissal only for a placement in that set.
 */
package com.evernote.engine.comm;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.render.ThriftHttpTransport;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.messaging.rpc.SyncMessagesClient;
import com.evernote.messaging.rpc.bridge.PlacementBridge;
import com.evernote.inappmessage.AnalyticsEvent;
import com.evernote.inappmessage.Config;
import com.evernote.inappmessage.InAppMessageIdentifier;
import com.evernote.inappmessage.MessageRequest;
import com.evernote.inappmessage.MessageResponse;
import com.evernote.inappmessage.Placement;
import com.evernote.inappmessage.Priority;
import com.evernote.inappmessage.ShowRequest;
import com.evernote.util.ActivityTracker;
import com.evernote.util.AppLocator;
import com.evernote.util.ThreadHelper;
import com.evernote.util.condition.HttpClients;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the {@link PlacementBridge} interface. Basically, it is an "adapter" class that
 * allows the Comm Engine to communicate with JS-based Comm Components via the
 * {@link com.evernote.messaging.rpc.bridge.CommEngineClient}.
 */
public class CommMessageBridge implements PlacementBridge {

    protected static final TaggedLogger logger = TaggedLogger.forClass(CommMessageBridge.class);

    /**
     * True for non-custom builds; enables the verbose response logging in getMessages.
     */
    private static final boolean debugEnabled = !Evernote.isCustomBuild();

    protected CommEngine commEngine;

    /**
     * Placements currently displayed by commEngine. It is read and changed only inside main-thread
     * runnables, so the plain HashSet is never touched from two threads at once.
     */
    protected Set<Placement> showingPlacements = new HashSet<>();

    public CommMessageBridge(CommEngine commEngine) {
        this.commEngine = commEngine;
    }

    @WorkerThread
    public void dismissMessage(final Placement placement) throws com.evernote.thrift.TException {
        logger.debug("dismissMessage - called with placement = " + placement, null);

        // The membership check and removal run on the main thread, so they cannot interleave with
        // show's add. A placement that is not showing, whether never shown or already dismissed,
        // is logged and skipped, so duplicate dismiss calls reach commEngine at most once.
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (showingPlacements.contains(placement)) {
                    showingPlacements.remove(placement);

                    commEngine.dismissMessage(placement);
                } else {
                    logger.warn("dismissMessage - mShowingPlacementsSet does not have placement in it; not calling dismissMessage!",
                            null);
                }
            }
        });
    }

    @WorkerThread
    public void fetchHtml(final String uri) throws com.evernote.thrift.TException {
        // An empty activity list is taken to mean the app is in the background, and the fetch is
        // skipped entirely, so no htmlFetched reply is sent for this uri.
        if (ActivityTracker.getAllActivities().isEmpty()) {
            logger.debug("fetchHtml - no active activities so app is likely backgrounded; aborting fetch",
                    null);
            return;
        }

        ThreadHelper.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // safety check to load test HTML for automation
                    if (AppLocator.features().isTestHtmlAllowed() && CommEngine.getInstance().isAutomationURI(uri)) {
                        logger.debug("fetchHtml - uri, " + uri +
                                ", is a test URI; loading HTML from local file",
                                null);
                        commEngine.getCommEngineClient().htmlFetched(uri, com.evernote.automation.TestAssets.readHtml(uri));
                        return;
                    }

                    Request.Builder requestBuilder = EInkGlHelper.buildRequest(uri);

                    Request request = requestBuilder.build();

                    // The call blocks, which is acceptable because this runnable already runs off
                    // the main thread.
                    Response response = HttpClients.getClient(false, false, true, 20L, 0L, 0L).newCall(request).execute();

                    // Only a 200 response with a non-empty body is handed to htmlFetched. Any
                    // other status, an empty body or an exception leaves the JS side with no reply
                    // for this uri, only a log entry.
                    if ((response != null) && (response.code() == 200)) {
                        String htmlContent = response.body().string();

                        if (TextUtils.isEmpty(htmlContent)) {
                            logger.error("fetchHtml - htmlContent is empty; aborting",
                                    null);
                            return;
                        }

                        commEngine.getCommEngineClient().htmlFetched(uri, htmlContent);
                    } else {
                        logger.warn("fetchHtml - response is null or non-200; aborting",
                                null);
                        if (response != null) {
                            response.close();
                        }
                    }
                } catch (Exception e) {
                    logger.error("fetchHtml - exception thrown: ", e);
                }
            }
        });
    }

    @WorkerThread
    public void log(final String message) throws com.evernote.thrift.TException {
        logger.debug("log - called with message = " + message, null);
    }

    /** Keeps the page's state; the next initialize hands it back (CommEngineState.getState). */
    @WorkerThread
    public void saveInAppMessageState(byte[] state) throws com.evernote.thrift.TException {
        // Delegates entirely to CommEngineState, so a null array is ignored and nothing is stored
        // unless an account is logged in.
        CommEngineState.saveState(state);
    }

    @WorkerThread
    public void placementsAvailable(List<Placement> placements) throws com.evernote.thrift.TException {
        try {
            // Exceptions from the engine are logged and swallowed, so they never propagate back
            // across the bridge.
            commEngine.setActivePlacements(placements);
        } catch (Exception e) {
            logger.warn("placementsAvailable - exception thrown: ", e);
        }
    }

    @WorkerThread
    public void sendAnalyticsEvent(final AnalyticsEvent event) throws com.evernote.thrift.TException {
        if (event == null) {
            logger.warn("sendAnalyticsEvent - called with null event; aborting", null);
        } else {
            logger.debug("sendAnalyticsEvent - called", null);

            EventTracker2.trackEvent(event.getCategory(), event.getAction(), event.getLabel());
        }
    }

    @WorkerThread
    public void show(final ShowRequest request) throws com.evernote.thrift.TException {
        if (request == null) {
            logger.warn("show - called with null request; aborting", null);
            return;
        }

        // The request's fields are read on the calling thread before posting, so the runnable
        // works from these captured values.
        final Placement placement = request.getPlacement();
        final Priority priority = request.getPriority();
        final String html = request.getHtml();

        logger.debug("show - called with placement = " + placement + "; priority = " + priority, null);

        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This read runs on the main thread, where adds and removes also happen, so two
                // quick show calls for one placement cannot both pass it; the add happens only
                // after a successful display.
                if (showingPlacements.contains(placement)) {
                    logger.warn("show - already showing message for placement = " + placement + "; ignoring call to show", null);
                    return;
                }

                if (commEngine == null) {
                    logger.warn("show - mCommEngine is null; aborting!", null);
                    return;
                }

                boolean didDisplay = commEngine.show(placement, html, priority);

                // A placement is recorded only when the display succeeded, so a failed show can be
                // retried by a later call, and dismissMessage ignores that placement in the
                // meantime.
                if (didDisplay) {
                    showingPlacements.add(placement);
                } else {
                    logger.warn("show - call to commEngine.show() did not successfully show", null);
                }
            }
        });
    }

    @WorkerThread
    public void getMessages(final MessageRequest request) throws com.evernote.thrift.TException {
        logger.debug("getMessages - called from thread " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName(),
                null);

        // Automation builds never reach the server, so the test-message override below is never
        // reached in them either.
        if (AppLocator.features().isAutomationBuild()) {
            logger.warn("getMessages - isAutomationBuild() returned true; aborting!", null);
            return;
        }

        if (request == null) {
            logger.warn("getMessages - request is null; aborting!", null);
            return;
        }

        io.reactivex.Single.fromCallable(new Callable<MessageResponse>() {
            @Override
            public MessageResponse call() throws Exception {
                // for debugging purposes only; if a test message exists, return it instead of server result
                if (CommEngine.isAlwaysProcessServerResponse() && (CommEngine.testMessage != null)) {
                    logger.debug("Overriding response using test message", null);

                    CommEngine.testMessage.setMessageRequestGuid(request.getGuid());

                    // remove any matches
                    for (int i = 0; i < request.getKnownMessages().size(); i++) {
                        InAppMessageIdentifier knownMessage = request.getKnownMessages().get(i);
                        for (int j = CommEngine.testMessage.getMessagesSize() - 1; j >= 0; j--) {
                            if (CommEngine.testMessage.getMessages().get(j).getKey().equals(knownMessage.getKey())) {
                                CommEngine.testMessage.getMessages().remove(j);
                            }
                        }
                    }

                    return CommEngine.testMessage;
                }

                // Normal path: builds a new Thrift binary client over HTTP to the account's
                // message store URL, with a directory from AppLocator.file() as the transport's
                // temp dir, then calls syncMessages with the account's auth token.
                AppAccountInfo accountInfo = AppLocator.accountManager().getAccount().getInfo();

                // get the messaging URL from the account
                String messagingUrl = accountInfo.getMessageStoreUrl();
                File tempDir = new File(AppLocator.file().getDirectoryPath(0));

                ThriftHttpTransport thriftHttpTransport =
                        new ThriftHttpTransport(messagingUrl, tempDir);
                com.evernote.thrift.protocol.TBinaryProtocol protocol =
                        new com.evernote.thrift.protocol.TBinaryProtocol(thriftHttpTransport, false, true);
                SyncMessagesClient messagingClient =
                        new SyncMessagesClient(protocol);

                return messagingClient.syncMessages(accountInfo.getAuthToken(),
                        request);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.BiConsumer<MessageResponse, Throwable>() {
            @Override
            public void accept(MessageResponse messageResponse, Throwable throwable) throws Exception {
                if (throwable != null) {
                    logger.warn("getMessages failed", throwable);
                } else if (messageResponse != null) {
                    try {
                        if (debugEnabled) {
                            logger.debug("getMessages - number of messages returned = " + messageResponse.getMessagesSize(), null);

                            logger.debug("getMessages - messageResponse = " + messageResponse.toString(), null);
                        }

                        // In always-process mode the server's config is replaced by a new one with
                        // a 10 ms cooldown, so messages are not held back by the cooldown period.
                        // Any other settings the server sent in its config are dropped.
                        if (CommEngine.isAlwaysProcessServerResponse()) {
                            logger.debug("In debug mode, keep cooldown period very low", null);
                            Config config = new Config();
                            config.setCooldownPeriodMillis(10L);
                            messageResponse.setConfig(config);
                        }

                        if (commEngine != null) {
                            commEngine.processServerResponse(messageResponse);
                            logger.debug("getMessages - completed call to processServerResponse",
                                    null);
                        } else {
                            logger.warn("getMessages - mCommEngine is null; skipping call to processServerResponse",
                                    null);
                        }
                    } catch (Exception e) {
                        // Processing failures are only logged; nothing here retries the sync.
                        logger.error("getMessages - exception thrown processing messages:  ", e);
                    }
                }
            }
        });
    }
}

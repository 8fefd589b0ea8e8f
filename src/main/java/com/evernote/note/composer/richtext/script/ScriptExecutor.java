/*
 * Feeds JavaScript commands to an EnWebView one at a time and evaluates them on the main thread.
 * An init script runs first; commands submitted while the state is NONE or RUNNING wait in a FIFO
 * queue, and each runNextCommand call either runs the next queued command or, when the queue is
 * empty, marks the executor READY so the next submit runs at once. Scripts reaching executeScript
 * from other threads are posted to a main-looper Handler and come back through handleMessage.
 * Submitting SHUTDOWN_COMMAND shuts the web view down, after which later commands and posted
 * scripts are dropped.
 */
package com.evernote.note.composer.richtext.script;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.AppLocator;
import com.evernote.util.StringHelper;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class ScriptExecutor implements Handler.Callback {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ScriptExecutor.class);

    /**
     * Sentinel recognised by identity in runCommand, which handles it before toScript could be
     * called.
     */
    public static final ScriptCommand SHUTDOWN_COMMAND = new ScriptCommand(Integer.MIN_VALUE) {
        @Override
        String toScript() {
            throw new IllegalStateException("this should not get called");
        }
    };

    /**
     * Static, so one evaluateJavascript failure in any executor moves every executor to the
     * loadUrl path; nothing in this class clears it.
     */
    protected static boolean forceLoadUrl = false;

    private ExecutorState state = ExecutorState.NONE;
    private final EnWebView webView;
    private final String trailerScript;
    private final Queue<ScriptCommand> pendingCommands = new LinkedList<>();

    /**
     * Bound to the main looper so handleMessage, and with it every posted script, runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public ScriptExecutor(EnWebView webView, String trailerScript) {
        this.webView = webView;
        this.trailerScript = trailerScript;
    }

    private void runCommand(ScriptCommand command) {
        if (command == SHUTDOWN_COMMAND) {
            state = ExecutorState.SHUTDOWN;
            try {
                webView.shutDown();
            } catch (Throwable th) {
                LOG.error("Failed to shutdown webview", th);
            }
        } else {
            executeScript(command.toScript());
        }
    }

    /**
     * Run a JavaScript string on the main thread. To ensure this is invoked on
     * the main thread, it uses a message handler.
     *
     * @param script JavaScript to run.
     */
    @SuppressLint("NewApi")
    private void executeScript(final String script) {
        // Set before the thread check, so a script handed to the handler already counts as in
        // flight and later submits queue behind it.
        state = ExecutorState.RUNNING;
        if (DeviceHelper.isMainThread()) {
            LOG.debug("executing js: " + redactForLog(script));
            // The try/catch logs a throwing script to the console and still runs the trailer:
            // script "a()" with trailer "b()" becomes
            // "try{a()}catch(ex){console.error(ex);};b();". The listed invisible characters are
            // then stripped and U+2028 becomes a backslash followed by n.
            String s = String.format(Locale.US, "try{%s}catch(ex){console.error(ex);};%s;", script, trailerScript)
                    .replaceAll("[\u2029\u200B\u200C\u200D\uFEFF]", "")
                    .replaceAll("[\u2028]", "\\\\n");
            if (forceLoadUrl) {
                LOG.debug("sForceUseLoadUrl: " + redactForLog(script));
                // A javascript: URL is URL-decoded before it runs, so literal percent signs are
                // encoded as %25.
                String ns = s.replace("%", "%25");
                webView.loadUrl("javascript:" + ns);
            } else {
                try {
                    LOG.debug("evaluateJavascript: " + redactForLog(script));
                    webView.evaluateJavascript(s, null);
                } catch (IllegalStateException ise) {
                    LOG.error("evaluateJavascript failed, falling back to loadUrl", ise);
                    // The retry now takes the loadUrl branch, so the recursion goes only one level
                    // deep.
                    forceLoadUrl = true;
                    executeScript(script);
                }
            }
        } else {
            LOG.debug("Posting script for execution on the main thread");
            handler.sendMessage(handler.obtainMessage(0, script));
        }
    }

    /**
     * Checks keywords in order and returns a fixed label at the first hit: "plainText" is matched
     * case-sensitively, the rest ignore case, and "find" is masked only when find logging is not
     * allowed. A script holding both "auth" and "paste" logs as "auth".
     */
    private String redactForLog(String script) {
        final String sTOOLONG = "********";
        if (script.contains("plainText")) {
            return sTOOLONG;
        }
        if (StringHelper.indexOfIgnoreCase(script, ".setup") != -1) {
            return "EN.setup";
        }
        if (StringHelper.indexOfIgnoreCase(script, "auth") != -1) {
            return "auth";
        }
        if (StringHelper.indexOfIgnoreCase(script, "rte.content") != -1) {
            return "rte.content";
        }
        if (!AppLocator.features().isFindLoggingAllowed() && StringHelper.indexOfIgnoreCase(script, "find") != -1) {
            return "find";
        }
        if (StringHelper.indexOfIgnoreCase(script, "paste") != -1) {
            return "paste";
        }
        return script;
    }

    /**
     * Only READY runs the command directly, normally moving the state to RUNNING; NONE and RUNNING
     * queue it, and after shutdown it is logged and discarded.
     */
    public synchronized void submit(final ScriptCommand command) {
        switch (state) {
            case READY:
                LOG.debug("executing directly");
                runCommand(command);
                break;
            case SHUTDOWN:
                LOG.error("Command submitted after shutdown: " + command);
                break;
            case RUNNING:
            case NONE:
            default:
                pendingCommands.add(command);
                break;
        }
    }

    /**
     * Without force the script runs only from NONE; with force it runs in any state.
     */
    public synchronized void init(final String script, final boolean force) {
        if ((state != ExecutorState.NONE) && (!force)) {
            LOG.warn("this executor was already initialized");
        } else {
            LOG.debug("executing init script");
            executeScript(script);
        }
    }

    public synchronized boolean isShutdown() {
        return state == ExecutorState.SHUTDOWN;
    }

    public synchronized void runNextCommand() {
        if (state == ExecutorState.SHUTDOWN) {
            LOG.error("Webview is shut down, we should not be here");
        } else if (pendingCommands.isEmpty()) {
            state = ExecutorState.READY;
        } else {
            LOG.debug("executing from queue");
            runCommand(pendingCommands.remove());
        }
    }

    /**
     * Erase the state of the executor
     */
    public synchronized void reset() {
        // Back in NONE, submits queue until init runs again; removing what-0 messages cancels
        // scripts posted but not yet handled.
        state = ExecutorState.NONE;
        pendingCommands.clear();
        handler.removeMessages(0);
    }

    @Override
    public synchronized boolean handleMessage(Message msg) {
        // A script posted before shutdown is discarded instead of reaching the shut-down web view.
        if (state == ExecutorState.SHUTDOWN) {
            LOG.debug("Webview is shut down, dropping posted script");
            return true;
        }
        executeScript((String) msg.obj);
        return true;
    }

    private enum ExecutorState {
        NONE, READY, RUNNING, SHUTDOWN
    }
}

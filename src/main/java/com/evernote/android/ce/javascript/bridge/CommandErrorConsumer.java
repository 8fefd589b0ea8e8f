/*
 * RxJava consumer that logs a failed bridge command at ERROR level, together with the throwable,
 * but only when the logger reports that level as loggable.
 */
package com.evernote.android.ce.javascript.bridge;

import android.util.Log;
import com.evernote.ce.bridge.command.BridgeCommand;

public final class CommandErrorConsumer<T> implements io.reactivex.functions.Consumer {
    public final int caseIndex;
    public final Object command;

    @Override
    public final void accept(Object o) {
        int index = caseIndex;
        // Indices 0 and 1 both lead to the same log call; any other value reaches throw null,
        // which raises a NullPointerException.
        if (index != 0) {
            if (index != 1) {
                throw null;
            }
            // The casts assume the item is a Throwable and command is a BridgeCommand; other types
            // fail with ClassCastException.
            Throwable e = (Throwable) o;
            if (logging.core.Logger.isLoggable(Log.ERROR, null)) {
                logging.core.Logger.log(Log.ERROR, null, e, "Could not execute command :: " + (BridgeCommand) command);
            }
            return;
        }
        Throwable e = (Throwable) o;
        if (logging.core.Logger.isLoggable(Log.ERROR, null)) {
            logging.core.Logger.log(Log.ERROR, null, e, "Could not execute command :: " + (BridgeCommand) command);
        }
    }

    public CommandErrorConsumer(int caseIndex, Object command) {
        this.caseIndex = caseIndex;
        this.command = command;
    }
}

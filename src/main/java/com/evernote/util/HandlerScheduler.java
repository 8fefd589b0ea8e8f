/*
 * Runs TaskResults.Result tasks on the thread of a given Looper after a delay, optionally
 * cancelling pending ones first.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerScheduler
    implements TaskResults
{

    public HandlerScheduler(Looper looper)
    {
        // Each message carries its Runnable in obj, and only schedule sends messages to this
        // private handler.
        handler = new Handler(looper) {

            @Override
            public void handleMessage(Message message)
            {
                ((Runnable)message.obj).run();
            }

        };
    }

    public void schedule(TaskResults.Result result, long l, boolean flag)
    {
        // With flag set, earlier pending work is cancelled by message code when the result has
        // one, else by the same Runnable instance. Coded results go out as messages so they can be
        // removed by code later.
        if(flag)
            if(result.hasCode())
                handler.removeMessages(result.getCode());
            else
                handler.removeCallbacks(result);
        if(result.hasCode())
        {
            Handler handler1 = handler;
            handler1.sendMessageDelayed(handler1.obtainMessage(result.getCode(), result), l);
            return;
        } else
        {
            handler.postDelayed(result, l);
            return;
        }
    }

    private final Handler handler;
}

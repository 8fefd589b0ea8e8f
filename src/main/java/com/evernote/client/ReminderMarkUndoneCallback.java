/*
 * Handles the result of an asynchronous mark-undone of a reminder: a failure is logged with its
 * exception, while success logs and, if refresh was set at construction, restarts the reminder
 * service through ReminderUtil; a cancellation does nothing.
 */
package com.evernote.client;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.util.ReminderUtil;

/**
 * Callback handler for an external mark-undone of a reminder.
 */
class ReminderMarkUndoneCallback implements AsyncCallback
{
    final ReminderService service;
    final boolean refresh;

    ReminderMarkUndoneCallback(ReminderService service, boolean refresh)
    {
        this.service = service;
        this.refresh = refresh;
    }

    @Override
    public void onCancelled()
    {
    }

    @Override
    public void onResult(Exception e, Object result)
    {
        // Success is signalled by a null exception; the result object is not used.
        if (e != null)
        {
            ReminderService.log.debug("ReminderService: external mark undone reminder", e);
        }
        else
        {
            if (refresh)
            {
                service.getApplicationContext();
                ReminderUtil.startReminderService();
            }
            ReminderService.log.debug("ReminderService: external mark undone reminder successful", null);
        }
    }
}

/*
 * Async callback for an external reminder removal. On success it restarts the reminder service
 * only when notifyOnSuccess is set, success and failure are both logged, and cancellation does
 * nothing.
 */
package com.evernote.client;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.util.ReminderUtil;

class ReminderRemoveCallback implements AsyncCallback {
    final ReminderService service;
    /**
     * False skips the service restart, but success is still logged.
     */
    final boolean notifyOnSuccess;

    ReminderRemoveCallback(ReminderService service, boolean notifyOnSuccess) {
        this.service = service;
        this.notifyOnSuccess = notifyOnSuccess;
    }

    @Override
    public void onResult(Exception exception, Object returnValue) {
        if (exception != null) {
            ReminderService.log.debug("ReminderService: external remove reminder", exception);
        } else {
            if (notifyOnSuccess) {
                service.getApplicationContext();
                ReminderUtil.startReminderService();
            }
            ReminderService.log.debug("ReminderService: external remove reminder successful", null);
        }
    }

    @Override
    public void onCancelled() {
    }
}

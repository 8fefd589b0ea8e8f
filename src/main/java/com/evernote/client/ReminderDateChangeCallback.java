/*
 * Async callback for an external reminder date change. On success it restarts the reminder service
 * through ReminderUtil; either way it logs the outcome, and cancellation does nothing.
 */
package com.evernote.client;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.util.ReminderUtil;

class ReminderDateChangeCallback implements AsyncCallback {
    final ReminderService service;

    ReminderDateChangeCallback(ReminderService service) {
        this.service = service;
    }

    @Override
    public void onResult(Exception exception, Object returnValue) {
        if (exception != null) {
            // Failures are only logged at debug level; nothing is retried.
            ReminderService.log.debug("ReminderService: external date change", exception);
        } else {
            service.getApplicationContext();
            ReminderUtil.startReminderService();
            ReminderService.log.debug("ReminderService: external date change successful", null);
        }
    }

    @Override
    public void onCancelled() {
    }
}

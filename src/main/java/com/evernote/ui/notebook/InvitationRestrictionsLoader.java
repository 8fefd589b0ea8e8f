/*
 * Fetches invitation restrictions through the sharing session's client into the activity; a
 * failure shows dialog 1276 instead, and onRestrictionsLoaded runs afterwards in both cases.
 */
package com.evernote.ui.notebook;

class InvitationRestrictionsLoader implements Runnable {

    final NotebookShareActivity activity;

    InvitationRestrictionsLoader(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.invitationRestrictions = activity.getSharingSession().getClient().getInvitationRestrictions();
        } catch (Exception e) {
            activity.betterShowDialog(1276);
        } finally {
            activity.onRestrictionsLoaded();
        }
    }
}

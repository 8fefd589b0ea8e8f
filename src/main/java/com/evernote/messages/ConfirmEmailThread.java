package com.evernote.messages;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;

class ConfirmEmailThread extends Thread {

  final EmailConfirmActivity activity;

  ConfirmEmailThread(EmailConfirmActivity act) {
    this.activity = act;
  }

  @Override
  public void run() {
    try {
      final EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(),
        activity.getAccount().getSessionInfo());
      session.confirmEmail();
      // Refreshes the user so the confirmed state is loaded into the session.
      session.refreshUser();
    } catch (Exception e) {
      EmailConfirmActivity.logger.error("error confirming email", e);
    }
  }
}

package com.evernote.messages;

import android.content.Intent;

import com.evernote.messaging.MessageUtil;
import com.evernote.ui.phone.ActivityRouter;

import java.util.List;

class OpenWorkChatTask implements Runnable {

  final WorkChatLoadingActivity activity;

  OpenWorkChatTask(WorkChatLoadingActivity act) {
    this.activity = act;
  }

  /**
   * Fetches unread threads off the UI thread, then opens either the message list or the single
   * thread on the UI thread.
   */
  @Override
  public void run() {
    final List<MessageUtil.ThreadSummary> threads = activity.getAccount().getMessageStore()
      .getUnreadMessages(0L);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The activity may have exited while the store was read; nothing is started then,
        // including finishLoading.
        if (activity.mbIsExited) {
          return;
        }

        if (threads == null || threads.isEmpty()) {
          if (WorkChatLoadingActivity.DEBUG) {
            WorkChatLoadingActivity.LOG.debug("No unread message", null);
          }
        } else {
          boolean moreThanOneThread = false;
          final long threadId = threads.get(0).threadId;
          // Several messages from one thread still count as a single thread.
          for (int i = 1; i < threads.size(); ++i) {
            if (!(threads.get(i).threadId == threadId)) {
              moreThanOneThread = true;
              break;
            }
          }

          Intent intent = null;
          if (moreThanOneThread) {
            if (WorkChatLoadingActivity.DEBUG) {
              WorkChatLoadingActivity.LOG.debug("More than one thread", null);
            }

            intent = ActivityRouter.createVoiceMainIntent3750(activity);
          } else {
            if (WorkChatLoadingActivity.DEBUG) {
              WorkChatLoadingActivity.LOG.debug("Just one thread", null);
            }

            intent = new Intent();
            intent.setAction("com.obnevio.voicenote.action.VIEW_MESSAGE_THREAD");
            intent.putExtra("FRAGMENT_ID", 3750);
            intent.setClass(activity, ActivityRouter.getMessageThreadActivity());
            intent.putExtra("ExtraThreadId", threadId);
            intent.putExtra("view_new_message", "from_work_chat_onboarding");
          }

          // Recorded only when something is opened, not when there are no unread messages.
          activity.getAccount().settings().workChatOpened.setValue(true);

          activity.startActivity(intent);
        }

        // Runs whether or not an intent was started.
        activity.finishLoading();
      }
    });
  }
}

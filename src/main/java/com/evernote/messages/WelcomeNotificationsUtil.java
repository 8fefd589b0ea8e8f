package com.evernote.messages;

/**
 * When the welcome notification is next due: BackgroundTaskService schedules its local run for
 * that time, and the run shows the notification (MessageManager.showWelcomeNotifications).
 */
public final class WelcomeNotificationsUtil {

    private WelcomeNotificationsUtil() {
    }

    /**
     * The time a snoozed welcome notification comes back, while that is still ahead; 0 when none
     * waits.
     */
    public static long getNextNotificationTime() {
        MessageManager manager = MessageManager.getInstance2();
        MessageCard.MessageType type = MessageCard.MessageType.WELCOME_CAMERA;
        if (manager.getState(type) != MessageCard.CardState.SNOOZED) {
            return 0;
        }
        long time = manager.getTime(type);
        return time > System.currentTimeMillis() ? time : 0;
    }
}
